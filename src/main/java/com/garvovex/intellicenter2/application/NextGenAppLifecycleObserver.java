/*
 * Counts the app's started activities to tell ConnectionStatus when the whole app moves to the
 * background or comes back. It does not react to single screens changing. checkUserMigrationStatus
 * reads the stored account and server URL on the caller's thread, then makes the blocking
 * DetectIcUser call on a new thread. If the user still has to migrate, it opens
 * ConnectionsActivity with the popup extras.
 */
package com.garvovex.intellicenter2.application;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.garvovex.intellicenter2.application.api.calls.migrationCalls.DetectIcUser;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.data.model.migrationModel.DetectIcUserModel;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.service.ConnectionStatus;

/**
 * Follows the app's activities to tell the session watchdog when the app goes to the background
 * and comes back, and checks the account's migration status with the account service.
 */
public class NextGenAppLifecycleObserver implements Application.ActivityLifecycleCallbacks {

    private final NextGenApplication application;
    /**
     * Number of activities started and not yet stopped. Only its crossings of zero matter: A
     * starts (0 to 1, foreground), B starts (1 to 2), A stops (2 to 1, nothing happens), B stops
     * (1 to 0, background).
     */
    private int startedActivities = 0;

    public NextGenAppLifecycleObserver(NextGenApplication application) {
        this.application = application;
    }

    /**
     * Asks the account service, off the main thread, whether the logged-in user still has to
     * migrate; if so the systems screen opens with the migration popup.
     */
    public void checkUserMigrationStatus() {
        PreferenceSettings settings = PreferenceSettings.getInstance(application);
        AccountDetails account = settings.getAccount();
        // Without an account or token there is nothing to ask, so no thread is started.
        if (account == null || account.getToken() == null) {
            return;
        }
        String url = settings.getBaseUrl(settings.getServerEnvironment());
        // ApiCall.execute blocks on the network, so it runs on its own thread rather than the
        // caller's.
        new Thread(() -> {
            DetectIcUserModel status = new DetectIcUser(url, account.getUsername(), account.getToken()).execute();
            // A null status means the call failed, since ApiCall returns null on a RetrofitError.
            // The popup opens only for a registered user (non-zero) whose migration is not
            // complete (zero).
            if (status != null && status.getUserRegistration() != 0 && status.getMigrationComplete() == 0) {
                Intent intent = new Intent(application, ConnectionsActivity.class);
                // The intent is started from the application context rather than an activity,
                // which needs FLAG_ACTIVITY_NEW_TASK.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("showPopup", true);
                intent.putExtra("IsMigrationCountdownEnabled", status.getIsMigrationCountdownEnabled());
                application.startActivity(intent);
            }
        }).start();
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Post-increment compares the old count, so only the first started activity reports the
        // foreground.
        if (startedActivities++ == 0) {
            ConnectionStatus.getInstance().setAppInForeground();
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Pre-decrement compares the new count, so only the last stopped activity reports the
        // background.
        if (--startedActivities == 0) {
            ConnectionStatus.getInstance().setAppInBackground();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
