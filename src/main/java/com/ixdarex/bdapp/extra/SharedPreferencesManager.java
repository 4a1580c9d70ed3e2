/*
 * Wraps one private preferences file with typed accessors. The setters take their key from the
 * caller, but getUID, getPIN and getPassword read the fixed keys "uid", "app_pin" and "pass". A
 * value saved under any other key is therefore invisible to its getter. Every write uses apply(),
 * which updates memory at once and writes to disk in the background.
 */
package com.ixdarex.bdapp.extra;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved values: push tokens, the logged-in uid, PIN and password, and whether the popup
 * notice is still to be shown. clearPreferences() on logout resets them all.
 */
public class SharedPreferencesManager {

    public SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        // MODE_PRIVATE limits the file to this app. Within one process, every instance opened on
        // "bdapp_prefs" shares the same SharedPreferences object.
        preferences = context.getSharedPreferences("bdapp_prefs", Context.MODE_PRIVATE);
    }

    public void saveToken(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getToken(String key) {
        // These getters return null for a key that was never saved or was removed by
        // clearPreferences.
        return preferences.getString(key, null);
    }

    public void saveAdminToken(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getAdminToken(String key) {
        return preferences.getString(key, null);
    }

    public void saveUID(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getUID() {
        return preferences.getString("uid", null);
    }

    public void savePIN(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getPIN() {
        return preferences.getString("app_pin", null);
    }

    public void savePassword(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getPassword() {
        return preferences.getString("pass", null);
    }

    public boolean getDialog() {
        // Defaults to true, so the notice shows until setDialog(false) is saved, and shows again
        // after a clear.
        return preferences.getBoolean("show_dialog", true);
    }

    public void setDialog(boolean show) {
        preferences.edit().putBoolean("show_dialog", show).apply();
    }

    public void clearPreferences() {
        preferences.edit().clear().apply();
    }
}
