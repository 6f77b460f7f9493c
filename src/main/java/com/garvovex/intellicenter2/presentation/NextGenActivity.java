/*
 * Shared base activity. Each one, when resumed, registers itself with ConnectionStatus as the
 * screen that handles session events. It reaches the application's single database and the stored
 * account. It forwards parameter lists to BackgroundService through an intent action. The logoff
 * paths hop to the UI thread, then clear tables, close the socket and mark the status
 * disconnected, in that order. Only after that do they reset the task to the login or systems
 * screen.
 */
package com.garvovex.intellicenter2.presentation;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.login.LoginActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserListActivity;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.ConnectionStatus;

/**
 * Base of the app's activities: the shared database, the account, parameter updates through
 * BackgroundService, and the navigation that menus, the session watchdog and logoffs use.
 */
public class NextGenActivity extends AppCompatActivity implements NextGenDB.DatabaseProvider {

    @Override
    protected void onResume() {
        super.onResume();
        // The session watchdog logs off through the activity in front.
        ConnectionStatus.getInstance().setNextGenActivity(this);
    }

    @Override
    public NextGenDB getDB() {
        // Every activity gets the same NextGenDB from the application, so data written on one
        // screen is seen on all.
        return ((NextGenApplication) getApplication()).getDB();
    }

    public AccountDetails getAccount() {
        return PreferenceSettings.getInstance(this).getAccount();
    }

    /**
     * The message travels as a Serializable extra, so its objects must be serializable as well.
     */
    public void sendUpdate(ObjectListMessage objectListMessage) {
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        // BackgroundService chooses its work by this action string.
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", objectListMessage);
        startService(intent);
    }

    /**
     * Clears local data, closes the socket and the stored authentication, then shows the login
     * screen. May be called from the watchdog's timer thread.
     */
    public void handleLogoff(String reason) {
        // Called from a timer thread, so all the work is posted to the UI thread. The session is
        // closed before the stored authentication is removed and the login screen starts.
        runOnUiThread(() -> {
            closeSession();
            PreferenceSettings.getInstance(this).removeStoredAuthentication();
            startClearingTask(new Intent(this, LoginActivity.class));
        });
    }

    /**
     * Leaves the installation but stays logged in: back to the systems screen, which shows the
     * reason.
     */
    public void handleLogoffToSystem(String reason) {
        runOnUiThread(() -> {
            closeSession();
            Intent intent = new Intent(this, ConnectionsActivity.class);
            // The systems screen reads this extra to show why the installation was left.
            intent.putExtra("logoff_message", reason);
            startClearingTask(intent);
        });
    }

    public void handleHome() {
        Intent intent = new Intent(this, HomeActivity.class);
        // With CLEAR_TOP and SINGLE_TOP, an existing HomeActivity in the stack is brought forward
        // and the screens above it are closed, instead of a new one being made.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    public void handleConnections() {
        Intent intent = new Intent(this, ConnectionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        // This activity is closed as well, so back does not return to it.
        finish();
    }

    /**
     * Unlike the logoff paths, this resets the task without closing the session or removing the
     * stored authentication.
     */
    public void handleLogin() {
        startClearingTask(new Intent(this, LoginActivity.class));
    }

    public void handleMangeUsers() {
        startActivity(new Intent(this, UserListActivity.class));
    }

    /**
     * Clears the local tables first, then asks BackgroundService to close the socket, flagged as
     * closed by hand, and finally marks ConnectionStatus as disconnected.
     */
    private void closeSession() {
        NextGenDB db = getDB();
        if (db != null) {
            db.clearAllTables();
        }
        Intent socketClosedIntent = new Intent(this, BackgroundService.class);
        socketClosedIntent.putExtra("CLOSE_SOCKET_BY_HAND", true);
        socketClosedIntent.setAction("com.garvovex.intellicenter2.action.CLOSE_WEB_SOCKET");
        startService(socketClosedIntent);
        ConnectionStatus.getInstance().disconnected();
    }

    private void startClearingTask(Intent intent) {
        // NEW_TASK with CLEAR_TASK removes every activity of the task before the target starts;
        // finish also ends this one, so back cannot reach the old screens.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        finish();
    }
}
