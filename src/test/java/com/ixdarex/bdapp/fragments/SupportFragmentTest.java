/*
 * Checks the three contact cards of the support screen on the profile tab. checkCards clicks each
 * card and expects a view intent built from the stored handles. It then makes every intent
 * unresolvable and expects each card's toast instead. putSupport seeds those handles, and
 * profileTab starts MainActivity and switches to the profile item. A second test expects a generic
 * error toast when no handles are stored.
 */
package com.ixdarex.bdapp.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;

import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class SupportFragmentTest {

    /** Clicks each card of a support screen; checks the view intents it starts, then the toast when no app takes them. */
    public static void checkCards(View ms, View tg, View wp) {
        Application app = RuntimeEnvironment.getApplication();
        while (shadowOf(app).getNextStartedActivity() != null) ;
        String[] expected = {"fb-messenger://user/bdapp.help", "https://t.me/bdapp_help", "https://api.whatsapp.com/send?phone=+8801700000000"};
        View[] cards = {ms, tg, wp};
        for (int i = 0; i < 3; i++) {
            cards[i].performClick();
            Intent intent = shadowOf(app).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(expected[i], intent.getDataString());
        }
        // From here on, startActivity throws ActivityNotFoundException for any intent that no
        // activity resolves, which holds for all three, so the second round expects each card's
        // toast.
        shadowOf(app).checkActivities(true);
        String[] toasts = {"Please Install Facebook Messenger", "Please Install Telegram", "Whatsapp app not installed in your phone"};
        for (int i = 0; i < 3; i++) {
            cards[i].performClick();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
        }
    }

    public static void putSupport() {
        Map<String, Object> sp = new HashMap<>();
        sp.put("fb", "bdapp.help");
        sp.put("tg", "bdapp_help");
        sp.put("wp", "01700000000");
        Fixtures.put("support/sp_", sp);
    }

    public static MainActivity main() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    private static MainActivity profileTab() {
        MainActivity activity = main();
        activity.bottomNavigation.setSelectedItemId(R.id.profile);
        Fixtures.idle();
        return activity;
    }

    @Test
    public void profileTabCardsOpenTheStoredHandles() {
        Fixtures.reset();
        Fixtures.signedIn("Rahim", "01711111111", 100);
        putSupport();
        SupportFragment fragment = (SupportFragment) profileTab().getSupportFragmentManager().findFragmentById(R.id.fragment_container);
        checkCards(fragment.ms_card, fragment.tg_card, fragment.wp_card);
    }

    @Test
    public void missingSupportNodeSaysSo() {
        Fixtures.reset();
        Fixtures.signedIn("Rahim", "01711111111", 100);
        // Clears toasts from earlier tests so the latest one comes from this screen; putSupport is
        // not called here, so support/sp_ is absent.
        ShadowToast.reset();
        profileTab();
        assertEquals("Something went wrong...", ShadowToast.getTextOfLatestToast());
    }
}
