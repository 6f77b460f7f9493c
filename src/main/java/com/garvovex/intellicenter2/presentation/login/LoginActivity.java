/*
 * Validates the form, then asks BackgroundService to log in with the trimmed e-mail, the plain
 * password and the password encrypted under the e-mail. It holds both values until the service
 * answers over the Otto bus in loginEventAvailable. Events still running are ignored, and an error
 * re-enables the form with a message. Success stores the credentials and the spinner's option
 * value, then leaves for ConnectionsActivity. The spinner shows labels from one string array,
 * while another array, read by position, gives the value that is stored.
 */
package com.garvovex.intellicenter2.presentation.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LoginEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.squareup.otto.Subscribe;

/**
 * E-mail and password form. Sends the LOGIN intent as the splash screen's remote login does; on
 * a good LoginEvent it keeps the credentials (encrypted) and the auto login choice that the
 * splash screen reads back, then opens the systems screen.
 */
public class LoginActivity extends NextGenActivity {

    private EditText emailField;
    private EditText passwordField;
    private Spinner autoLoginSpinner;
    private Button loginButton;
    private ProgressBar progressBar;
    private TextView errorLabel;

    /**
     * Set by attemptLogin and read by saveLogin once the service reports success; they are the
     * values of the last attempt, not the current field text.
     */
    private String pendingUsername;
    private String pendingPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        emailField = findViewById(R.id.login_email);
        passwordField = findViewById(R.id.login_password);
        autoLoginSpinner = findViewById(R.id.login_auto_option);
        loginButton = findViewById(R.id.login_button);
        progressBar = findViewById(R.id.login_progress);
        errorLabel = findViewById(R.id.login_error);

        String[] optionLabels = getResources().getStringArray(R.array.auto_login_option_labels);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, optionLabels);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        autoLoginSpinner.setAdapter(adapter);

        String[] optionValues = getResources().getStringArray(R.array.auto_login_option_values);
        // No match leaves the spinner at its first item; the loop does not break, so with repeated
        // values the last match wins.
        String savedOption = new AutoLogin(this).getAutoLoginOption();
        for (int i = 0; i < optionValues.length; i++) {
            if (optionValues[i].equals(savedOption)) {
                autoLoginSpinner.setSelection(i);
            }
        }

        // The stored user name is encrypted; decryptString gives null when nothing is stored or it
        // cannot be read, and then the field stays empty.
        String savedEmail = new AwsEncryptedPassword().decryptString(PreferenceSettings.getInstance(this).getUsername());
        if (savedEmail != null) {
            emailField.setText(savedEmail);
        }

        loginButton.setOnClickListener(v -> attemptLogin());

        // Registered from creation to destruction, so a login answer still reaches the activity
        // while it is in the background.
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BusProvider.getInstance().unregister(this);
    }

    private void attemptLogin() {
        String username = emailField.getText().toString().trim();
        // The password is not trimmed, so leading or trailing spaces are part of it, and a
        // password of only spaces passes the empty check.
        String password = passwordField.getText().toString();
        if (username.isEmpty() || password.isEmpty()) {
            showError(getString(R.string.login_empty_fields));
            return;
        }

        errorLabel.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);
        // The disabled button keeps a second request from starting until an answer comes back and
        // loginEventAvailable enables it again.
        loginButton.setEnabled(false);
        pendingUsername = username;
        pendingPassword = password;

        Security.currentEmailAccount = username;
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.LOGIN");
        intent.putExtra("com.garvovex.intellicenter2.extra.USERNAME", username);
        intent.putExtra("com.garvovex.intellicenter2.extra.PASSWORD", password);
        intent.putExtra("com.garvovex.intellicenter2.extra.ENCRYPTED_PASSWORD",
                new AwsEncryptedPassword().getEncryptedPassword(username, password, this));
        startService(intent);
    }

    @Subscribe
    public void loginEventAvailable(LoginEvent event) {
        if (event.isRunning()) {
            return;
        }
        // Otto calls the subscriber on the posting thread, so the view changes are moved to the UI
        // thread.
        runOnUiThread(() -> {
            progressBar.setVisibility(View.GONE);
            loginButton.setEnabled(true);
            if (event.isError()) {
                String message = event.getMessage();
                showError(message != null && !message.isEmpty() ? message : getString(R.string.login_failed));
                return;
            }
            saveLogin();
            Intent intent = new Intent(this, ConnectionsActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
            finish();
        });
    }

    private void saveLogin() {
        AwsEncryptedPassword encryption = new AwsEncryptedPassword();
        PreferenceSettings settings = PreferenceSettings.getInstance(this);
        settings.saveUsername(encryption.encryptString(pendingUsername));
        settings.savePassword(encryption.encryptString(pendingPassword));
        settings.setLoggedInStatus(true);
        String[] optionValues = getResources().getStringArray(R.array.auto_login_option_values);
        // The selected position indexes the values array, so both arrays must list the options in
        // the same order and length.
        new AutoLogin(this).saveAutoLoginOption(optionValues[autoLoginSpinner.getSelectedItemPosition()]);
    }

    private void showError(String message) {
        errorLabel.setText(message);
        errorLabel.setVisibility(View.VISIBLE);
    }
}
