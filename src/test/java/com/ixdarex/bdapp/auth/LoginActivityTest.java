/*
 * Tests login and registration. login() builds a fresh LoginActivity for each call, fills in the
 * number, password and PIN, and clicks login. It then runs Fixtures.idle and lets delayed
 * main-looper tasks run before returning the activity. The tests check field errors and toasts,
 * whether MainActivity starts, the FirebaseAuth user and the values saved in
 * SharedPreferencesManager.
 */
package com.ixdarex.bdapp.auth;

import static com.ixdarex.bdapp.Fixtures.PASSWORD;
import static com.ixdarex.bdapp.Fixtures.PIN;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.ixdarex.bdapp.Fixtures;
import com.ixdarex.bdapp.R;
import com.ixdarex.bdapp.activity.MainActivity;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;
import com.ixdarex.bdapp.models.UserModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    static final String PHONE = "01711111111";
    // toast words: "blocked", "active"
    static final String BLOCKED = "\u09ac\u09cd\u09b2\u0995", INACTIVE = "\u09b8\u0995\u09cd\u09b0\u09bf\u09af\u09bc";

    /**
     * A new activity each time, so errors and started intents never carry over between attempts.
     */
    static LoginActivity login(String number, String password, String pin) {
        LoginActivity a = Robolectric.buildActivity(LoginActivity.class).setup().get();
        a.numberEt.setText(number);
        a.passwordEt.setText(password);
        a.pinEt.setText(pin);
        a.loginBtn.performClick();
        Fixtures.idle();
        // Also runs tasks posted with up to 500 ms delay, so work the click schedules later
        // finishes before the asserts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        return a;
    }

    @Test
    public void loginSignsInSavesAndOpensMain() {
        Fixtures.reset();
        String uid = Fixtures.account("Rahim", PHONE, 50);
        LoginActivity a = login(PHONE, PASSWORD, PIN);
        assertEquals(MainActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        assertTrue(a.isFinishing());
        assertEquals(uid, FirebaseAuth.getInstance().getUid());
        SharedPreferencesManager p = new SharedPreferencesManager(a);
        // A successful login saves the uid, PIN and password in SharedPreferencesManager.
        assertEquals(uid, p.getUID());
        assertEquals(PIN, p.getPIN());
        assertEquals(PASSWORD, p.getPassword());
    }

    @Test
    public void wrongPinIsRefused() {
        Fixtures.reset();
        Fixtures.account("Rahim", PHONE, 50);
        LoginActivity a = login(PHONE, PASSWORD, "9999");
        assertEquals("Wrong PIN. please try again!", a.pinEt.getError().toString());
        // A wrong PIN starts nothing and leaves no signed-in user.
        assertNull(shadowOf(a).getNextStartedActivity());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void formChecksAndRefusals() {
        Fixtures.reset();
        String uid = Fixtures.account("Rahim", PHONE, 50);
        LoginActivity a = login("", PASSWORD, PIN);
        // The forgot link only shows a toast; the empty number gets an error.
        a.findViewById(R.id.forgotLay).performClick();
        assertTrue(ShadowToast.getTextOfLatestToast().contains("\u09aa\u09be\u09b8\u0993\u09df\u09be\u09b0\u09cd\u09a1"));
        assertNotNull(a.numberEt.getError());
        assertNotNull(login(PHONE, "12345", PIN).passwordEt.getError());
        assertNotNull(login(PHONE, PASSWORD, "123").pinEt.getError());
        assertEquals("No user found with phone number: 01800000000",
                login("01800000000", PASSWORD, PIN).numberEt.getError().toString());
        assertEquals("Wrong Password. please try again!", login(PHONE, "wrong12", PIN).passwordEt.getError().toString());
        // An upper-cased password is refused, so the comparison is case-sensitive.
        assertEquals("Wrong Password. please try again!", login(PHONE, PASSWORD.toUpperCase(), PIN).passwordEt.getError().toString());
        // status true blocks the account: no screen starts and the blocked toast appears.
        Fixtures.put("users/" + uid + "/status", true);
        assertNull(shadowOf(login(PHONE, PASSWORD, PIN)).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(BLOCKED));
        // With status still true and active now false, the toast shows the inactive text.
        Fixtures.put("users/" + uid + "/active", false);
        login(PHONE, PASSWORD, PIN);
        assertTrue(ShadowToast.getTextOfLatestToast().contains(INACTIVE));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
    }

    @Test
    public void registrationWritesAnInactiveUser() {
        Fixtures.reset();
        RegisterActivity r = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        r.nameEt.setText("Karim");
        // A ten-digit number is refused, and neither a user row nor a signed-in user results.
        r.numberEt.setText("0181234567");
        r.emailEt.setText("karim@bdapp.test");
        r.passwordEt.setText("secret2");
        r.pinEt.setText("4321");
        r.registerBtn.performClick();
        Fixtures.idle();
        assertNotNull(r.numberEt.getError());
        assertFalse(Fixtures.read("users").exists());
        assertNull(FirebaseAuth.getInstance().getCurrentUser());

        r.numberEt.setText("01812345678");
        r.registerBtn.performClick();
        Fixtures.idle();
        assertTrue(r.isFinishing());
        String uid = FirebaseAuth.getInstance().getUid();
        UserModel u = Fixtures.read("users/" + uid).getValue(UserModel.class);
        assertEquals(uid, u.getUid());
        // A new user is stored with balance 0, active false and status false.
        assertEquals("Karim|01812345678|karim@bdapp.test|secret2|4321|0|false|false",
                String.join("|", u.getName(), u.getPhone(), u.getEmail(), u.getPassword(), u.getPin(),
                        "" + u.getBalance(), "" + u.isActive(), "" + u.isStatus()));

        // Signed out first, so the login attempt runs against the new inactive account.
        FirebaseAuth.getInstance().signOut();
        assertNull(shadowOf(login("01812345678", "secret2", "4321")).getNextStartedActivity());
        assertTrue(ShadowToast.getTextOfLatestToast().contains(INACTIVE));
    }
}
