package com.garvovex.intellicenter2.migrationFlow;

import android.app.Activity;
import android.app.AlertDialog;

import com.garvovex.intellicenter2.R;

/**
 * Tells a user whose account is being migrated that the migration password is set. With the
 * countdown enabled (1) it also warns that the migration period is running out.
 */
public class MigrationPopup {

    private final Activity activity;
    private final int isMigrationCountdownEnabled;

    public MigrationPopup(Activity activity, int isMigrationCountdownEnabled) {
        this.activity = activity;
        this.isMigrationCountdownEnabled = isMigrationCountdownEnabled;
    }

    public void showMigrationPasswordSuccess() {
        String message = activity.getString(R.string.migration_password_success);
        if (isMigrationCountdownEnabled == 1) {
            message += "\n\n" + activity.getString(R.string.migration_countdown);
        }
        if (!activity.isFinishing()) {
            new AlertDialog.Builder(activity)
                    .setTitle(R.string.migration_title)
                    .setMessage(message)
                    .setPositiveButton(android.R.string.ok, null)
                    .show();
        }
    }
}
