/*
 * Keeps local-mode passcodes, one per IP address, and a warning flag in the
 * "LocalModeAuthentication" preferences file. It also reads local security settings from the
 * entity named "UFFFE" through the inherited NextGenDB lookup. Passcodes are stored under
 * "passcode_" plus the IP text, so saving and loading must use the same address string.
 */
package com.garvovex.intellicenter2.presentation.connections;

import android.content.Context;
import android.content.SharedPreferences;

import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

public class LocalModeAuthentication extends NextGenDB {
    private static final String sharedPrefName = "LocalModeAuthentication";
    private static final String passcodeKey = "passcode_";
    private static final String showUnsecuredLocalModeWarningKey = "showUnsecuredLocalModeWarning";
    private final Context context;

    public LocalModeAuthentication(Context context) {
        super(context);
        this.context = context;
    }

    public String loadPasscodeForLocalProperty(String IPAddress) {
        SharedPreferences specialPrefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        return specialPrefs.getString(passcodeKey + IPAddress, "");
    }

    public void savePasscodeForLocalProperty(String ipAddressStr, String passcode) {
        SharedPreferences specialPrefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        // The literal prefix matches passcodeKey, so loadPasscodeForLocalProperty finds what this
        // writes.
        String currentLanguage = "passcode_" + ipAddressStr;
        specialPrefs.edit().putString(currentLanguage, passcode).apply();
    }

    /**
     * Returns true only when the entity exists and its ENABLE value is exactly "ON", compared
     * case-sensitively. A missing entity or parameter gives false.
     */
    public boolean isLocalModeSecurityEnabled() {
        Entity SEC = getEntityByObjectName("UFFFE");
        if (SEC == null) {
            return false;
        }

        String enableStr = SEC.getParamString("ENABLE", "OFF");
        if (enableStr.equals("ON"))
            return true;
        return false;
    }

    /**
     * A missing entity gives false. Otherwise the pin must equal the stored PASSWRD value exactly,
     * and a null pin returns false.
     */
    public boolean isLocalModeAdminPinCorrect(String pin) {
        Entity SEC = getEntityByObjectName("UFFFE");
        if (SEC == null) {
            return false;
        }

        String adminPinCorrect = SEC.getParamString("PASSWRD", "");
        return adminPinCorrect.equals(pin);
    }

    public boolean showUnsecuredLocalModeWarning() {
        SharedPreferences specialPrefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        // Defaults to true until setUnsecuredLocalModeWarning stores a value.
        return specialPrefs.getBoolean(showUnsecuredLocalModeWarningKey, true);
    }

    public void setUnsecuredLocalModeWarning(boolean status) {
        SharedPreferences specialPrefs = context.getSharedPreferences(sharedPrefName, Context.MODE_PRIVATE);
        specialPrefs.edit().putBoolean(showUnsecuredLocalModeWarningKey, status).apply();
    }

}
