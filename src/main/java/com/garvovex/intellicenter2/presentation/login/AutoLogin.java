/*
 * Keeps the auto login choice and the last local and remote installation in the private
 * "AutoLogin" shared preferences, one key per value. It also holds two process-wide flags that are
 * never stored. Every getter falls back to "" when nothing was saved, and each save writes one key
 * through its own edit.
 */
package com.garvovex.intellicenter2.presentation.login;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved auto login choice ("Auto Connect Local", "Auto Connect Remote", "Auto Login Only" or
 * none) and the last installation connected to, locally and remotely.
 */
public class AutoLogin {

    /**
     * Static and not stored, so the value lasts only while the process lives and starts false in
     * each new one. It is shared by every AutoLogin instance and by any class that reads it.
     */
    public static boolean DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = false;
    public static boolean DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = false;

    private static final String PREFS_NAME = "AutoLogin";
    private static final String KEY_OPTION = "auto_login_option";
    private static final String KEY_LOCAL_NAME = "last_connected_local_property_name";
    private static final String KEY_LOCAL_IP = "last_connected_local_property_ip";
    private static final String KEY_REMOTE_NAME = "last_connected_remote_property_name";
    private static final String KEY_REMOTE_ID = "last_connected_remote_property_id";

    private final SharedPreferences preferences;

    public AutoLogin(Context context) {
        preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public String getAutoLoginOption() {
        return preferences.getString(KEY_OPTION, "");
    }

    public void saveAutoLoginOption(String option) {
        save(KEY_OPTION, option);
    }

    public String getLastConnectedLocalPropertyIP() {
        return preferences.getString(KEY_LOCAL_IP, "");
    }

    public String getLastConnectedRemotePropertyID() {
        return preferences.getString(KEY_REMOTE_ID, "");
    }

    public void saveLastConnectedLocalPropertyName(String name) {
        save(KEY_LOCAL_NAME, name);
    }

    public void saveLastConnectedLocalPropertyIP(String ip) {
        save(KEY_LOCAL_IP, ip);
    }

    public void saveLastConnectedRemotePropertyName(String name) {
        save(KEY_REMOTE_NAME, name);
    }

    public void saveLastConnectedRemotePropertyID(String id) {
        save(KEY_REMOTE_ID, id);
    }

    /**
     * apply() updates the in-memory preferences at once and writes to disk in the background, so a
     * get right after a save already sees the new value.
     */
    private void save(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }
}
