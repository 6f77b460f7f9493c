/*
 * Keeps the app's user settings in the default SharedPreferences, reached through one lazily
 * created instance. Account details are stored as Gson JSON, while usernames, password, server
 * environment and base URL are stored as plain strings. putAndCommit and removeKey commit
 * synchronously through one shared editor, and the public save, remove and clear methods that use
 * them then notify any registered DataSetObserver. The local-connection, logged-in and
 * unit-of-measurement values live only in static fields, so they are not persisted and reset when
 * the process restarts.
 */
package com.garvovex.intellicenter2.application.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.application.model.AccountDetails;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Static singleton class responsible to manage the user's preferences
 */
public final class PreferenceSettings {

    public static final String DEV = "DEV";
    public static final String QA = "QA";
    public static final String UAT = "UAT";
    public static final String PROD = "PROD";

    /**
     * Read through settings and written through the single editor made from it, so every write in
     * this class except the popup count goes through that one editor.
     */
    private final SharedPreferences settings;
    private final SharedPreferences.Editor editor;
    private final DataSetObservable dataSetObservable;
    /**
     * Created on the first getInstance call and kept for the process; contexts passed later do not
     * replace it.
     */
    private static PreferenceSettings INSTANCE;
    private static Boolean localConnection = false;
    private static Boolean loggedInStatus = false;
    private static String unitOfMeasurement = "METRIC";
    /**
     * Replaced on every getInstance call, so it holds the most recent caller's context, which the
     * popup-count methods use.
     */
    private static Context appContext;

    public static final String KEY_SERVER_ENVIRONMENT = "server_environment";
    public static final String KEY_ACCOUNT_DETAILS = "account_details";
    public static final String KEY_ENCRYPTED_PASSWORD = "encrypted_password";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_ALL_USERNAMES = "all_usernames";
    public static final String KEY_LAST_CONNECTED_DEVICE = "last_connected_device";
    public static final String KEY_BASE_URL = "base_url";
    public static final String DEFAULT_BASE_URL = "https://prod-api.example/service/";

    /**
     * @return instance of the settings object
     */
    public static PreferenceSettings getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new PreferenceSettings(context);
        }
        appContext = context;
        return INSTANCE;
    }

    private PreferenceSettings(Context context) {
        settings = PreferenceManager.getDefaultSharedPreferences(context);
        editor = settings.edit();
        dataSetObservable = new DataSetObservable();
    }

    public void registerObserver(DataSetObserver observer) {
        dataSetObservable.registerObserver(observer);
    }

    public void unregisterObserver(DataSetObserver observer) {
        dataSetObservable.unregisterObserver(observer);
    }

    /**
     * @param accountDetails saves the account details in SharedPreferences by converting it to json
     */
    public void saveAccount(AccountDetails accountDetails) {
        // Serializes with Gson and commits before notifying, so observers that call getAccount see
        // the new value.
        String accountDetailsJson = new Gson().toJson(accountDetails);
        putAndCommit(KEY_ACCOUNT_DETAILS, accountDetailsJson);
        notifyDataSetChanged();
    }

    /**
     * @return deserialized account details
     */
    public AccountDetails getAccount() {
        // Returns null when nothing is stored or the stored JSON fails to parse, so callers must
        // treat null as no account.
        if (!settings.contains(KEY_ACCOUNT_DETAILS)) {
            return null;
        }

        try {
            AccountDetails accountDetails = new Gson().fromJson(
                    settings.getString(KEY_ACCOUNT_DETAILS, null),
                    AccountDetails.class);
            return accountDetails;
        } catch (Exception e) {
            return null;
        }
    }

    public void removeStoredAuthentication() {
        removeKey((KEY_ACCOUNT_DETAILS));
        notifyDataSetChanged();
    }

    /**
     * Clears the remembered username and both password keys, but leaves the account JSON and the
     * list of all usernames.
     */
    public void removeSavedCredentials() {
        removeKey((KEY_USERNAME));
        removeKey(KEY_PASSWORD);
        removeKey(KEY_ENCRYPTED_PASSWORD);
        notifyDataSetChanged();
    }

    public void saveServerEnvironment(String env) {
        putAndCommit(KEY_SERVER_ENVIRONMENT, env);
        notifyDataSetChanged();
    }

    public void saveUsername(String username) {
        addUsername(username);
        // The name joins the comma list before it becomes the current username, and the two writes
        // commit separately.
        putAndCommit(KEY_USERNAME, username);
        notifyDataSetChanged();
    }

    private void addUsername(String username) {
        // Names are stored as one comma-joined string. Example: "" plus "a" gives "a", then adding
        // "b" gives "a,b". A name already in the list is not added again.
        String usernames = settings.getString(KEY_ALL_USERNAMES, "");
        // With nothing stored, split yields one empty string, so an empty username matches it and
        // is never appended.
        if (!Arrays.asList(usernames.split(",")).contains(username)) {
            if (usernames.length() == 0)
                usernames = usernames.concat(username);
            else
                usernames = usernames.concat("," + username);
        }
        putAndCommit(KEY_ALL_USERNAMES, usernames);
    }

    public ArrayList<String> getUsernames() {
        String usernames = settings.getString(KEY_ALL_USERNAMES, "");
        // An empty store gives a one-element list holding an empty string, not an empty list;
        // copying into a new ArrayList makes the result resizable.
        return new ArrayList<String>(Arrays.asList(usernames.split(",")));
    }

    public String getUsername() {
        // Returns an empty string, not null, when no username is saved.
        return settings.getString(KEY_USERNAME, "");
    }

    public String getServerEnvironment() {
        return PROD;
    }

    public void savePassword(String encryptedPassword) {
        // Stores the value as given under KEY_PASSWORD; getPassword reads it back, or returns an
        // empty string if it is absent.
        putAndCommit(KEY_PASSWORD, encryptedPassword);
        notifyDataSetChanged();
    }

    public String getPassword() {
        return settings.getString(KEY_PASSWORD, "");
    }

    void notifyDataSetChanged() {
        // Calls onChanged on every registered DataSetObserver, on the calling thread.
        dataSetObservable.notifyChanged();
    }

    public void clearAllData() {
        // Removes the credential, account and environment keys with one commit each; the username
        // list, base URL and popup count are kept.
        removeKey((KEY_USERNAME));
        removeKey(KEY_PASSWORD);
        removeKey(KEY_ENCRYPTED_PASSWORD);
        removeKey(KEY_ACCOUNT_DETAILS);
        removeKey(KEY_SERVER_ENVIRONMENT);
        notifyDataSetChanged();
    }

    boolean putAndCommit(String key, String value) {
        // Because the editor is shared, this commit also writes any uncommitted edits on it;
        // commit blocks until the write finishes and returns whether it succeeded.
        editor.putString(key, value);
        return editor.commit();
    }

    boolean removeKey(String key) {
        editor.remove(key);
        return editor.commit();
    }

    public String getUnitOfMeasurement() {
        return PreferenceSettings.unitOfMeasurement;
    }

    public void setUnitOfMeasurement(String unitOfMeasurement) {
        PreferenceSettings.unitOfMeasurement = unitOfMeasurement;
    }

    public Boolean isLocalConnection() {
        return PreferenceSettings.localConnection;
    }

    public void setLocalConnection(boolean localConnection) {
        PreferenceSettings.localConnection = localConnection;
    }

    public Boolean getLoggedInStatus() {
        return PreferenceSettings.loggedInStatus;
    }

    public void setLoggedInStatus(boolean loggedInStatus) {
        PreferenceSettings.loggedInStatus = loggedInStatus;
    }

    public void saveMarketingPopupVisibleStatus(int count) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Uses a separate editor and apply, which writes asynchronously, unlike putAndCommit, and
        // no observers are notified.
        prefs.edit().putInt("days_left_popup", count).apply();
    }

    public int getMarketingPopupVisibleStatus() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(appContext);
        // Returns 1 when no count was saved.
        return prefs.getInt("days_left_popup", 1);
    }

    /**
     * The cloud API's address (the remote relay's too): the stored setting, else the given one.
     */
    public String getBaseUrl(String serverEnvironmentKey) {
        // Returns the value saved by saveBaseUrl, or DEFAULT_BASE_URL when none was saved.
        return settings.getString(KEY_BASE_URL, DEFAULT_BASE_URL);
    }

    public void saveBaseUrl(String baseUrl) {
        putAndCommit(KEY_BASE_URL, baseUrl);
        notifyDataSetChanged();
    }
}
