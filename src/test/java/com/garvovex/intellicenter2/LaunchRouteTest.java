package com.garvovex.intellicenter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garvovex.intellicenter2.presentation.login.LoginActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class LaunchRouteTest {

    private final AppHost host = new AppHost();

    @After
    public void tearDown() {
        host.shutdown();
    }

    @Test
    public void launcherWithNoSavedLoginRoutesToLogin() {
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 5000));
        assertEquals(Arrays.asList("SplashScreenActivity", "LoginActivity"), host.shown());
        assertNotNull(host.current().findViewById(R.id.login_email));
    }

    @Test
    public void loginRefusesAnEmptyPassword() {
        LoginActivity login = host.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_email)).setText("owner@example.com");
        login.findViewById(R.id.login_button).performClick();
        host.pump();

        TextView error = login.findViewById(R.id.login_error);
        assertEquals(View.VISIBLE, error.getVisibility());
        assertEquals(login.getString(R.string.login_empty_fields), error.getText().toString());
        assertEquals(View.GONE, login.findViewById(R.id.login_progress).getVisibility());
    }
}
