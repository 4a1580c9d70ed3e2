/*
 * Checks that the app's launcher, reached through StartApp.launch just as a home-screen tap would,
 * is LoginActivity with the country label set and the number, password, PIN and login views all
 * inflated.
 */
package com.ixdarex.bdapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.ixdarex.bdapp.auth.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void launcherShowsTheLoginForm() throws Exception {
        Activity activity = StartApp.launch();
        assertTrue(activity instanceof LoginActivity);
        assertEquals("Bangladesh", ((TextView) activity.findViewById(R.id.countryTv)).getText().toString());
        // These views are only checked for presence; findViewById returns null for any id the
        // layout lacks, which fails the assertion.
        for (int id : new int[]{R.id.numberEt, R.id.passwordEt, R.id.pinEt, R.id.loginBtn}) {
            assertNotNull(activity.findViewById(id));
        }
    }
}
