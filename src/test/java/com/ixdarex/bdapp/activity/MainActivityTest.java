/*
 * Opens the dashboard for a signed-in account and checks that start-up stores this device's
 * messaging token on the user record and in preferences and copies the admin token from the
 * database into preferences. It then checks that the bottom navigation swaps in the matching
 * fragment for each item.
 */
package com.ixdarex.bdapp.activity;

import static org.junit.Assert.*;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.extra.Constants;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.fragments.DashboardFragment;
import com.ixdarex.bdapp.fragments.HistoryFragment;
import com.ixdarex.bdapp.fragments.SupportFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void savesTokensAndNavigates() {
        Fixtures.reset();
        String uid = Fixtures.signedIn("Rahim", "01711111111", 50);
        // Puts the admin device token in the database so it can be expected in preferences under
        // adToken.
        Fixtures.put(Constants.FIREBASE_TOKEN_DB + "/token", "admin-device");
        MainActivity m = Robolectric.buildActivity(MainActivity.class).setup().get();
        Fixtures.idle();
        // Read after idle() so the token task has finished; Fixtures gave the record token plus
        // the uid, so a match shows start-up overwrote it.
        String token = FirebaseMessaging.getInstance().getToken().getResult();
        assertEquals(token, Fixtures.read("users/" + uid + "/token").getValue(String.class));
        SharedPreferencesManager p = new SharedPreferencesManager(m);
        assertEquals(token, p.getToken("token"));
        assertEquals("admin-device", p.getAdminToken("adToken"));

        // ends on Profile: a detached SupportFragment's listener toasts with no context on later tests' writes
        int[] items = {R.id.home, R.id.history, R.id.home, R.id.profile};
        Class<?>[] screens = {DashboardFragment.class, HistoryFragment.class, DashboardFragment.class, SupportFragment.class};
        // Each step checks the fragment in fragment_container against the class at the same index
        // in screens.
        for (int i = 0; i < items.length; i++) {
            m.bottomNavigation.setSelectedItemId(items[i]);
            Fixtures.idle();
            assertEquals(screens[i], m.getSupportFragmentManager().findFragmentById(R.id.fragment_container).getClass());
        }
    }
}
