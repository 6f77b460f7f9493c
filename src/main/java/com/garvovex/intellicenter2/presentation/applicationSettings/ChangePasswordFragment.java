/*
 * Lets the signed-in user change the account password. changePassword checks the fields on the UI
 * thread and builds a ChangePassword call from the saved account, its token and both passwords
 * encrypted for that user name. It runs the call on a worker thread while the OK button is
 * disabled. The worker updates a kept password on success and posts the result to showResult on
 * the UI thread, which closes the dialog or re-enables OK with an error.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.api.calls.ChangePassword;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.login.AwsEncryptedPassword;

/**
 * Changes the account password through the cloud. The passwords travel encrypted as at login; a
 * password kept for auto login is replaced by the new one.
 */
public class ChangePasswordFragment extends DialogFragment {

    private EditText oldPassword;
    private EditText newPassword;
    private EditText confirmPassword;
    /**
     * Shows the reason for the last refusal; it is cleared when a call starts.
     */
    private TextView errorText;
    /**
     * Disabled while a call runs, and enabled again only on failure.
     */
    private Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_change_password, container, false);

        oldPassword = rootView.findViewById(R.id.change_password_old);
        newPassword = rootView.findViewById(R.id.change_password_new);
        confirmPassword = rootView.findViewById(R.id.change_password_confirm);
        errorText = rootView.findViewById(R.id.change_password_error);
        okButton = rootView.findViewById(R.id.change_password_ok);
        Button cancelButton = rootView.findViewById(R.id.change_password_cancel);

        okButton.setOnClickListener(v -> changePassword());
        cancelButton.setOnClickListener(v -> dismiss());
        return rootView;
    }

    private void changePassword() {
        final String oldText = oldPassword.getText().toString();
        final String newText = newPassword.getText().toString();
        // Both fields are checked before the match, so empty fields report "required" rather than
        // a mismatch.
        if (oldText.isEmpty() || newText.isEmpty()) {
            errorText.setText(R.string.change_password_required);
            return;
        }
        // Only the new password is compared with the confirmation; the old one is checked by the
        // server call.
        if (!newText.equals(confirmPassword.getText().toString())) {
            errorText.setText(R.string.change_password_mismatch);
            return;
        }

        final Context context = getContext();
        final PreferenceSettings settings = PreferenceSettings.getInstance(context);
        // Without a saved account there is no user name or token to send, so nothing is called.
        AccountDetails account = settings.getAccount();
        if (account == null) {
            errorText.setText(R.string.change_account_missing);
            return;
        }

        AwsEncryptedPassword encryption = new AwsEncryptedPassword();
        // Old and new passwords are each encrypted with the account's user name; the URL is the
        // base for the currently chosen server environment.
        final ChangePassword call = new ChangePassword(settings.getBaseUrl(settings.getServerEnvironment()),
                encryption.getEncryptedPassword(account.getUsername(), oldText, context),
                encryption.getEncryptedPassword(account.getUsername(), newText, context),
                account.getToken());

        errorText.setText("");
        // Disabling OK keeps a second tap from starting a parallel call before this one answers.
        okButton.setEnabled(false);
        // execute runs on its own thread so the UI thread is not blocked while waiting for the
        // answer.
        new Thread(() -> {
            call.execute();
            final boolean success = call.isSuccess();
            // An empty saved password means none is kept for auto login, so nothing is stored;
            // otherwise the new password replaces it in encrypted form.
            if (success && !settings.getPassword().isEmpty()) {
                settings.savePassword(encryption.encryptString(newText));
            }
            // getActivity is null once the fragment is detached, and the result is then dropped.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> showResult(success));
            }
        }).start();
    }

    private void showResult(boolean success) {
        // The dialog may have been closed while the call ran, and touching its views or dismissing
        // it would then fail.
        if (!isAdded()) {
            return;
        }
        if (success) {
            NextGenToast.makeText(requireContext(), R.string.change_password_done, Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            // Re-enabled so the user can correct the fields and try again.
            okButton.setEnabled(true);
            errorText.setText(R.string.change_password_failed);
        }
    }
}
