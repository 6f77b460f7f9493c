package com.garvovex.intellicenter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.presentation.login.AwsEncryptedPassword;
import com.garvovex.intellicenter2.presentation.login.LoginActivity;
import com.garvovex.stubs.CloudStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchRouteTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        CloudStandIn.start();
        PreferenceSettings.getInstance(RuntimeEnvironment.getApplication()).saveBaseUrl(CloudStandIn.baseUrl());
    }

    @After
    public void tearDown() {
        host.shutdown();
        CloudStandIn.stop();
        // PreferenceSettings is a process-wide singleton: what a test saved would reach the next one.
        PreferenceSettings settings = PreferenceSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.clearAllData();
        settings.saveBaseUrl(PreferenceSettings.DEFAULT_BASE_URL);
    }

    @Test
    public void launcherWithNoSavedLoginRoutesToLogin() {
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 5000));
        // Only the splash screen and the login screen show, so with nothing saved the splash
        // screen goes straight to login.
        assertEquals(Arrays.asList("SplashScreenActivity", "LoginActivity"), host.shown());
        assertNotNull(host.current().findViewById(R.id.login_email));
    }

    @Test
    public void loginRefusesAnEmptyPassword() {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_email)).setText("owner@example.com");
        login.findViewById(R.id.login_button).performClick();

        // An empty password is refused before any login service is started.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
        TextView error = login.findViewById(R.id.login_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(login.getString(R.string.login_empty_fields), error.getText().toString());
        // The progress indicator stays hidden, since no request was made.
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
    }

    @Test
    public void goodLoginKeepsWhatTheSplashReadsBackAndOpensSystems() {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_email)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("secret1");
        ((Spinner) login.findViewById(R.id.login_auto_option)).setSelection(3);
        login.findViewById(R.id.login_button).performClick();

        // The service request is checked before waiting, right after the click, with the login
        // action and the typed username.
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
        assertEquals("com.garvovex.intellicenter2.action.LOGIN", sent.getAction());
        assertEquals("owner@example.com", sent.getStringExtra("com.garvovex.intellicenter2.extra.USERNAME"));

        // LoginTask asks the cloud stand-in for a token.
        assertTrue(host.waitFor(() -> host.current() instanceof ConnectionsActivity, 10000));
        // The account saved after the token arrives carries the email that was typed.
        assertEquals("owner@example.com", PreferenceSettings.getInstance(login).getAccount().getUsername());

        PreferenceSettings settings = PreferenceSettings.getInstance(login);
        AwsEncryptedPassword encryption = new AwsEncryptedPassword();
        // The saved username and password are encrypted; decrypting them gives back what was
        // typed.
        assertEquals("owner@example.com", encryption.decryptString(settings.getUsername()));
        assertEquals("secret1", encryption.decryptString(settings.getPassword()));
        assertEquals("Auto Connect Local", new AutoLogin(login).getAutoLoginOption());
    }

    @Test
    public void refusedLoginShowsTheErrorAndSavesNothing() {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_email)).setText("owner@example.com");
        ((EditText) login.findViewById(R.id.login_password)).setText("wrong");
        login.findViewById(R.id.login_button).performClick();

        TextView error = login.findViewById(R.id.login_error);
        assertTrue(host.waitFor(() -> error.getVisibility() == View.VISIBLE, 10000));
        // The refusal text is checked literally, not through a string resource.
        assertEquals("Login failed. Please check your email and password.", error.getText().toString());
        assertTrue(host.current() instanceof LoginActivity);
        assertEquals(View.VISIBLE, error.getVisibility());
        // The login button is enabled again after the refusal, so the user can retry.
        assertTrue(login.findViewById(R.id.login_button).isEnabled());
        // The saved password reads back empty, so the refused password was never kept.
        assertEquals("", PreferenceSettings.getInstance(login).getPassword());
    }
}
