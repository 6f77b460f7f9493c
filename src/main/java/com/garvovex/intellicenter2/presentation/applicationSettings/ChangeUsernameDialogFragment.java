/*
 * Lets the signed-in user change the account e-mail, which serves as the user name. changeUsername
 * validates the input on the UI thread. It then builds a ChangeUsername call with the current
 * name, the new e-mail, the encrypted password and the account token, and runs it on a worker
 * thread while OK is disabled. On success a kept user name is replaced, and showResult then closes
 * the dialog or shows the failure on the UI thread.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.api.calls.ChangeUsername;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.login.AwsEncryptedPassword;

/**
 * Changes the account's e-mail (its user name) through the cloud, confirmed with the password,
 * which travels encrypted as at login. An e-mail kept for auto login is replaced by the new one.
 */
public class ChangeUsernameDialogFragment extends DialogFragment {

    private EditText newEmail;
    private EditText password;
    private TextView errorText;
    private Button okButton;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.dialog_change_username, container, false);

        newEmail = rootView.findViewById(R.id.change_username_email);
        password = rootView.findViewById(R.id.change_username_password);
        errorText = rootView.findViewById(R.id.change_username_error);
        okButton = rootView.findViewById(R.id.change_username_ok);
        Button cancelButton = rootView.findViewById(R.id.change_username_cancel);

        okButton.setOnClickListener(v -> changeUsername());
        cancelButton.setOnClickListener(v -> dismiss());
        return rootView;
    }

    private void changeUsername() {
        // Trimmed so spaces around a pasted address neither fail the pattern check nor reach the
        // server.
        final String emailText = newEmail.getText().toString().trim();
        final String passwordText = password.getText().toString();
        // An empty field also fails this pattern, so it gets the invalid-address message, not the
        // required one.
        if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            errorText.setText(R.string.change_username_invalid);
            return;
        }
        if (passwordText.isEmpty()) {
            // The password-required text is shared with the change-password dialog.
            errorText.setText(R.string.change_password_required);
            return;
        }

        final Context context = getContext();
        final PreferenceSettings settings = PreferenceSettings.getInstance(context);
        // The current user name and token come from the saved account; with none, no call is
        // built.
        AccountDetails account = settings.getAccount();
        if (account == null) {
            errorText.setText(R.string.change_account_missing);
            return;
        }

        final AwsEncryptedPassword encryption = new AwsEncryptedPassword();
        // Only the password is encrypted, keyed by the current user name; the old and new names go
        // as plain strings.
        final ChangeUsername call = new ChangeUsername(settings.getBaseUrl(settings.getServerEnvironment()),
                account.getUsername(), emailText,
                encryption.getEncryptedPassword(account.getUsername(), passwordText, context),
                account.getToken());

        errorText.setText("");
        // Keeps OK off so a second tap cannot send another request while this one is pending.
        okButton.setEnabled(false);
        // The call blocks while it waits, so it runs off the UI thread.
        new Thread(() -> {
            call.execute();
            final boolean success = call.isSuccess();
            // An empty saved name means auto login keeps none, so nothing is written; otherwise
            // the new e-mail is stored encrypted so auto login uses it.
            if (success && !settings.getUsername().isEmpty()) {
                settings.saveUsername(encryption.encryptString(emailText));
            }
            // When the fragment has been detached, getActivity is null and the result is not
            // shown.
            Activity activity = getActivity();
            if (activity != null) {
                activity.runOnUiThread(() -> showResult(success));
            }
        }).start();
    }

    private void showResult(boolean success) {
        // Skips the update if the dialog was removed while the call ran.
        if (!isAdded()) {
            return;
        }
        if (success) {
            NextGenToast.makeText(requireContext(), R.string.change_username_done, Toast.LENGTH_LONG).show();
            dismiss();
        } else {
            // Re-enabled so the user can correct the input and try again.
            okButton.setEnabled(true);
            errorText.setText(R.string.change_username_failed);
        }
    }
}
