/*
 * Sets up shared test state by driving the database, sign-in and preferences clients through their
 * normal calls. reset() returns all of them and the granted permissions to a blank start;
 * account() adds a sign-in user and its users/{uid} record, and signedIn() adds the session and
 * saved preferences a login would leave. The writing helpers end with idle(), which drains the
 * main looper so queued callbacks have run before the caller continues; call reset() before the
 * other helpers in each test.
 */
package com.ixdarex.bdapp;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;

import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.ixdarex.bdapp.extra.SharedPreferencesManager;

import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/** Test data through the stand-ins' own calls: the stand-ins keep static state between tests. */
public final class Fixtures {
    /**
     * Every account gets this password and PIN, so tests type Fixtures.PIN to pass a PIN check and
     * use 9999 where a wrong PIN is wanted.
     */
    public static final String PASSWORD = "secret1", PIN = "1234";
    /**
     * Never reset, so it keeps growing across tests and each email stays unique even when two
     * accounts share a phone: the first two accounts for one phone get .1 and .2 before the @.
     */
    private static int accounts;

    private Fixtures() {
    }

    /** An empty database that takes every write, nobody signed in, no saved preferences; the permissions the app asks for granted. */
    public static void reset() {
        // Granted up front so the screens' permission checks pass without any prompt being
        // answered in the test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.CAMERA);
        FirebaseAuth.getInstance().signOut();
        FirebaseDatabase.getInstance().denyWrites();
        // Writing null at the root empties the whole tree, so records left by earlier tests are
        // gone.
        FirebaseDatabase.getInstance().getReference().setValue(null);
        new SharedPreferencesManager(RuntimeEnvironment.getApplication()).clearPreferences();
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static void put(String path, Object value) {
        FirebaseDatabase.getInstance().getReference(path).setValue(value);
        idle();
    }

    public static DataSnapshot read(String path) {
        // A one-slot array, because the anonymous listener can only capture effectively final
        // locals; it stays null if the read is cancelled or the callback has not run.
        DataSnapshot[] result = new DataSnapshot[1];
        FirebaseDatabase.getInstance().getReference(path).addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                result[0] = snapshot;
            }

            @Override
            public void onCancelled(DatabaseError error) {
            }
        });
        // Drains the looper so a callback posted to it has run before the slot is read.
        idle();
        return result[0];
    }

    /** A sign-in account and an active users/{uid} record, without signing in. Returns the uid. */
    public static String account(String name, String phone, int balance) {
        String email = phone + "." + (++accounts) + "@bdapp.test";
        FirebaseAuth.getInstance().createUserWithEmailAndPassword(email, PASSWORD);
        idle();
        // Creating a user also signs it in, which is why getUid() yields the new uid here; the
        // sign-out that follows leaves the session empty again.
        String uid = FirebaseAuth.getInstance().getUid();
        FirebaseAuth.getInstance().signOut();
        Map<String, Object> user = new HashMap<>();
        user.put("uid", uid);
        user.put("name", name);
        user.put("phone", phone);
        user.put("email", email);
        user.put("password", PASSWORD);
        user.put("pin", PIN);
        user.put("balance", balance);
        user.put("photo", "");
        user.put("token", "token-" + uid);
        user.put("active", true);
        user.put("status", false);
        put("users/" + uid, user);
        return uid;
    }

    /** As after a login: the account signed in, its uid, PIN and password saved. Returns the uid. */
    public static String signedIn(String name, String phone, int balance) {
        String uid = account(name, phone, balance);
        // The email is read back from the record because the counter has already moved on, so it
        // cannot be rebuilt here.
        FirebaseAuth.getInstance().signInWithEmailAndPassword(read("users/" + uid + "/email").getValue(String.class), PASSWORD);
        SharedPreferencesManager preferences = new SharedPreferencesManager(RuntimeEnvironment.getApplication());
        preferences.saveUID("uid", uid);
        preferences.savePIN("app_pin", PIN);
        preferences.savePassword("pass", PASSWORD);
        // Drains the looper so the sign-in started above has completed before the caller opens a
        // screen.
        idle();
        return uid;
    }
}
