/*
 * Tests the support screen with SupportFragmentTest's stored handles and card checks, plus the
 * toast it shows when no support node exists.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.assertEquals;

import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.fragments.SupportFragmentTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SupportActivityTest {

    @Test
    public void cardsOpenTheStoredHandles() {
        Fixtures.reset();
        SupportFragmentTest.putSupport();
        SupportActivity activity = Robolectric.buildActivity(SupportActivity.class).setup().get();
        Fixtures.idle();
        SupportFragmentTest.checkCards(activity.ms_card, activity.tg_card, activity.wp_card);
    }

    @Test
    public void missingSupportNodeSaysSo() {
        Fixtures.reset();
        // Cleared so that the latest toast can only come from this screen.
        ShadowToast.reset();
        Robolectric.buildActivity(SupportActivity.class).setup();
        Fixtures.idle();
        assertEquals("Something went wrong...", ShadowToast.getTextOfLatestToast());
    }
}
