/*
 * Shows the migration dialog to a logged-in user and runs its two outcomes on background threads.
 * "Set password" encrypts both entered passwords with the username. It sends them through
 * UpdateMigrationPassword and, only if that succeeds, reports the migration as accepted. It then
 * shows a success or failure dialog on the UI thread. "Later" reports the migration as not
 * accepted and shows nothing.
 */
package com.garvovex.intellicenter2.migrationFlow;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.api.calls.migrationCalls.UpdateMigrationPassword;
import com.garvovex.intellicenter2.application.api.calls.migrationCalls.UpdateMigrationStatus;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.presentation.login.AwsEncryptedPassword;

/**
 * Asks a user whose account is being migrated for the password of the new app (encrypted as at
 * login) and tells the account service whether the migration was accepted ("Later" declines it
 * for now). Once the password is set it says so. With the countdown enabled (1) it also warns
 * that the migration period is running out.
 */
public class MigrationPopup {

    private final Activity activity;
    /**
     * Only the value 1 adds the countdown warning; any other value shows the plain prompt.
     */
    private final int isMigrationCountdownEnabled;

    public MigrationPopup(Activity activity, int isMigrationCountdownEnabled) {
        this.activity = activity;
        this.isMigrationCountdownEnabled = isMigrationCountdownEnabled;
    }

    public void showMigrationPasswordSuccess() {
        PreferenceSettings settings = PreferenceSettings.getInstance(activity);
        AccountDetails account = settings.getAccount();
        // Returns without a dialog when there is no stored account or the activity is already
        // closing.
        if (account == null || activity.isFinishing()) {
            return;
        }
        // The URL and account are read once here and captured by both button handlers.
        String url = settings.getBaseUrl(settings.getServerEnvironment());
        String message = activity.getString(R.string.migration_prompt);
        // With 1 the message becomes the prompt, a blank line, then the countdown text.
        if (isMigrationCountdownEnabled == 1) {
            message += "\n\n" + activity.getString(R.string.migration_countdown);
        }
        // The form is inflated without a parent because the dialog hosts it; its fields are read
        // only when a button is clicked.
        View form = activity.getLayoutInflater().inflate(R.layout.dialog_migration_password, null);
        EditText newPassword = form.findViewById(R.id.migration_password_new);
        EditText confirmPassword = form.findViewById(R.id.migration_password_confirm);
        new AlertDialog.Builder(activity)
                .setTitle(R.string.migration_title)
                .setMessage(message)
                .setView(form)
                .setPositiveButton(R.string.migration_set_password, (dialog, which) -> updatePassword(url, account,
                        newPassword.getText().toString(), confirmPassword.getText().toString()))
                .setNegativeButton(R.string.migration_later, (dialog, which) ->
                        new Thread(() -> new UpdateMigrationStatus(url, "false", account.getToken()).execute()).start())
                .show();
    }

    private void updatePassword(String url, AccountDetails account, String newPassword, String confirmPassword) {
        // Each password is encrypted separately with the account's username before any network
        // call.
        AwsEncryptedPassword encryption = new AwsEncryptedPassword();
        UpdateMigrationPassword call = new UpdateMigrationPassword(url,
                encryption.getEncryptedPassword(account.getUsername(), confirmPassword, activity),
                encryption.getEncryptedPassword(account.getUsername(), newPassword, activity), account.getToken());
        // Both calls block on the network, so they run in sequence on one worker thread.
        new Thread(() -> {
            call.execute();
            // Short-circuit: the "true" status is sent only if the password call succeeded. done
            // also needs a non-null status reply, which ApiCall withholds on a RetrofitError.
            boolean done = call.isSuccess() && new UpdateMigrationStatus(url, "true", account.getToken()).execute() != null;
            // Dialogs must be built on the UI thread, so the result is posted back there.
            activity.runOnUiThread(() -> {
                // The activity may have closed while the calls ran; then no result dialog is
                // shown.
                if (!activity.isFinishing()) {
                    new AlertDialog.Builder(activity)
                            .setTitle(R.string.migration_title)
                            .setMessage(done ? R.string.migration_password_success : R.string.migration_password_failed)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
                }
            });
        }).start();
    }
}
