/*
 * Shows the splash screen, waits two seconds, then routes the user using the saved auto login
 * option: offline goes to Login, and online either starts a login through BackgroundService, opens
 * a local web socket, or falls back to Login. The results of those service calls come back as Otto
 * bus events (LoginEvent, WebSocketEvent, RequestTimeoutEvent), and the handlers move on to Home,
 * Connections or Login and finish this activity. Bus registration in onCreate and unregistration
 * in onDestroy set the window in which those events are received. The static flags are public and
 * outlive this instance.
 */
package com.garvovex.intellicenter2.presentation.login;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.core.splashscreen.SplashScreen;

import com.newrelic.agent.android.NewRelic;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenAppLifecycleObserver;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LoginEvent;
import com.garvovex.intellicenter2.application.bus.events.RequestTimeoutEvent;
import com.garvovex.intellicenter2.application.bus.events.WebSocketEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DUtils;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import timber.log.Timber;

public class SplashScreenActivity extends NextGenActivity {

    /**
     * Assigned in onCreate and written by onResume, the auto login branch and the bus handlers, so
     * those must not run before onCreate has set it.
     */
    private TextView statusLabel;

    private final String connectedString = "Connected.  Requesting Configuration";
    private final String loadingString = "Please Wait... Loading";

    /**
     * Per-instance guard that stops a later onResume from sending a second login or web socket
     * request; it is never reset, so only a new instance retries.
     */
    private boolean autoLoginRequested = false;

    /**
     * Cleared when an auto local or remote login starts, and set back to true by
     * sendToSystemScreen(true). Being static, it keeps its value across activity instances in the
     * same process.
     */
    public static boolean IS_FIRST_AUTO_CONNECT = true;

    /**
     * Set to true only on the "Auto Connect Local" path; nothing in this class sets it back to
     * false.
     */
    public static boolean IS_LOCAL_PROPERTY_CONNECTED = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The androidx splash screen must be installed before super.onCreate so the themed launch
        // screen is in place when the activity is created.
        SplashScreen.installSplashScreen(this);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_splash_screen);
        statusLabel = findViewById(R.id.splash_progress_label);

        // Registered from creation rather than resume, so login and web socket results are still
        // delivered while the activity is paused during a routing step.
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        Timber.d("setLoadingString");
        statusLabel.setText(loadingString);

        //short delay so the splash screen stays visible. The wait runs off the main thread and
        //the routing below runs back on it.
        // Runs on every onResume, so each return to this activity repeats the 2000 ms wait
        // before routing.
        new Thread(() -> {
            try {
                // An interruption only prints the stack trace; routing still goes ahead
                // afterwards.
                Thread.sleep(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            // Intents, finish() and view updates run here on the main thread, after the background
            // sleep.
            runOnUiThread(() -> {
        // Left with Back during the wait: nothing is routed.
        if (isFinishing()) {
            return;
        }

        //initially we just need to check if we have network connection.
        if(!DUtils.isOnline(this)){
            //offline: redirect user to login page.
            Intent intent = new Intent(this, LoginActivity.class);
            // Same flag as every other route out of this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            // Finishing removes the splash from the back stack, so Back from Login does not return
            // here.
            finish();
            return;
        }
        //online: try the saved auto login options once per activity instance.
        if (!autoLoginRequested) {
            // Set before the call so the guard already holds if checkAutoLoginOptions leads to
            // another resume.
            autoLoginRequested = true;
            checkAutoLoginOptions();
        }
            });
        }).start();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        BusProvider.getInstance().unregister(this);
    }


    /* AUTO LOGIN HANDLING  */

    private void checkAutoLoginOptions() {

        // Only the three literal option strings below are recognised; any other value falls to the
        // last branch and opens Login.
        AutoLogin autoLoginHelper = new AutoLogin(this);
        String selectedOption = autoLoginHelper.getAutoLoginOption();

        if (selectedOption.equals("Auto Connect Local"))
        {
            Timber.d("****** AutoLogin DEBUG ****** autoLocalConnect");

            IS_LOCAL_PROPERTY_CONNECTED = true;
            IS_FIRST_AUTO_CONNECT = false;

            HashMap<String, Object> attributes = new HashMap<String, Object>();
            attributes.put("LoginMode", "Auto Connect Local");

            PreferenceSettings preferenceSettings = PreferenceSettings.getInstance(this);
            AwsEncryptedPassword password = new AwsEncryptedPassword();
            // A null result means no usable stored username; it is then left out of the analytics
            // attributes.
            String username = password.decryptString(preferenceSettings.getUsername());
            if (username != null)
                attributes.put("Email", username);

            // Recorded before the credentials are checked, so it is logged even when the local
            // connect path is taken without a login.
            NewRelic.recordCustomEvent("LoginMode", "LoginMode", attributes);

            String autoPassword = password.decryptString(preferenceSettings.getPassword());

            // With both credentials the remote login runs first, and its success event reaches
            // checkAutoConnectOptions, which sees "Auto Connect Local" again and calls
            // autoLocalConnect; without them the local connect starts right away.
            if ((username != null) && (autoPassword != null))
            {
                Timber.d("****** AutoLogin DEBUG ****** Logging in ");
                remoteLogin(username, autoPassword);
            }
            else
            {
                autoLocalConnect();
            }


        }
        else if(selectedOption.equals("Auto Connect Remote") || selectedOption.equals("Auto Login Only"))
        {
            statusLabel.setText(loadingString);

                PreferenceSettings preferenceSettings = PreferenceSettings.getInstance(this);
                AwsEncryptedPassword password = new AwsEncryptedPassword();
                String username = password.decryptString(preferenceSettings.getUsername());
                String pass = password.decryptString(preferenceSettings.getPassword());

                // Both values must decrypt; if either is null, Login is shown and
                // IS_FIRST_AUTO_CONNECT is left unchanged.
                if((username != null) && (pass != null)){
                    HashMap<String, Object> attributes = new HashMap<String, Object>();

                    if (selectedOption.equals("Auto Connect Remote"))
                    {
                        attributes.put("LoginMode", "Auto Connect Remote");
                    }
                    else
                    {
                        attributes.put("LoginMode", "Auto Login Only");
                    }
                    attributes.put("Email", username);
                    NewRelic.recordCustomEvent("LoginMode", "LoginMode", attributes);

                    Timber.d("****** AutoLogin DEBUG ****** Logging in ");
                    remoteLogin(username, pass);
                    // Cleared only after the login request has been sent to the service.
                    IS_FIRST_AUTO_CONNECT = false;
                }
                else {
                    Timber.d("****** AutoLogin DEBUG ****** No AutoLogin.  Show Login screen ");
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);

                    finish();
                }
        }
        else {
            Timber.d("****** AutoLogin DEBUG ****** No AutoLogin.  Show Login screen ");
            Intent intent = new Intent(this, LoginActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);

            finish();
        }
    }


    /**
     * Sends a LOGIN action to BackgroundService carrying the username, the password and the
     * encrypted form from AwsEncryptedPassword, and records the account in
     * Security.currentEmailAccount. The outcome comes back as a LoginEvent. From API 26 a
     * foreground service start is used, since background service starts are restricted there.
     */
    public void remoteLogin(String username, String password)
    {
        Security.currentEmailAccount = username;
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.LOGIN");
        intent.putExtra("com.garvovex.intellicenter2.extra.USERNAME", username);
        AwsEncryptedPassword encryptedPw = new AwsEncryptedPassword();
        String encryptedPassword = encryptedPw.getEncryptedPassword(username, password, this);
        intent.putExtra("com.garvovex.intellicenter2.extra.PASSWORD", password);
        intent.putExtra("com.garvovex.intellicenter2.extra.ENCRYPTED_PASSWORD", encryptedPassword);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
        {
            getApplicationContext().startForegroundService(intent);
        }
        else
        {
            getApplicationContext().startService(intent);
        }
    }


    @Subscribe
    public void loginEventAvailable(LoginEvent event) {
        // Only finished events are acted on; events with isRunning() true are ignored. A finished
        // event with an error goes to Login.
        if (!event.isRunning() && event.isError()) {
            Timber.d("****** AutoLogin DEBUG ****** login error, going to login page ");
            // Otto calls handlers on the posting thread, which may not be the main thread, so
            // navigation is posted to it.
            runOnUiThread(() -> {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
            });
        } else if (!event.isRunning()) {
            Timber.d("****** AutoLogin DEBUG ****** Logged in ");
            runOnUiThread(() -> {
                statusLabel.setText(loadingString);

                PreferenceSettings preferenceSettings = PreferenceSettings.getInstance(SplashScreenActivity.this);
                preferenceSettings.setLoggedInStatus(true);

                checkAutoConnectOptions();
            });
        }
    }

    @Subscribe
    public void webSocketEventAvailable(WebSocketEvent event) {
        // Need to update UI elements on the UI thread
        if (event.isConnected()) {
            Timber.d("****** AutoLogin DEBUG ****** websockect connected, going to dashboard ");
            runOnUiThread(() -> {
                statusLabel.setText(connectedString);
                Intent intent = new Intent(SplashScreenActivity.this, HomeActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
                finish();
            });
        } else if (event.isError()) {
            Timber.d("****** AutoLogin DEBUG ****** websockect error, going to systems ");
            runOnUiThread(() -> sendToSystemScreen(true));
        }
    }

    @Subscribe
    public void requestTimeoutEvent(RequestTimeoutEvent event){
        // Any request timeout ends the splash and shows Connections with auto connect re-enabled.
        runOnUiThread(() -> sendToSystemScreen(true));
    }

    /**
     * Opens ConnectionsActivity and finishes this screen. With resetAutoConnect true it also
     * re-runs the migration check and sets IS_FIRST_AUTO_CONNECT back to true; the "Auto Login
     * Only" path passes false, which leaves the flag as it was.
     */
    private void sendToSystemScreen(boolean resetAutoConnect){

        Intent intent = new Intent(SplashScreenActivity.this, ConnectionsActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
        if(resetAutoConnect) {
            //re-check the user migration status and allow auto connect again.
            new NextGenAppLifecycleObserver(NextGenApplication.getInstance()).checkUserMigrationStatus();
            IS_FIRST_AUTO_CONNECT = true;
        }
    }


    public void autoLocalConnect()
    {
        // An empty string means no local address has been saved, so Connections is shown instead.
        String lastConnectedLocalPropertyIP = new AutoLogin(this).getLastConnectedLocalPropertyIP();
        if (lastConnectedLocalPropertyIP.length() > 0)
        {
            connectLocally(lastConnectedLocalPropertyIP);
        }
        else
        {
            Timber.d("****** AutoLogin DEBUG ****** No last connected prop found.. going to systems screen");
            sendToSystemScreen(true);
        }
    }

    /**
     * Asks BackgroundService to open a web socket to the given address, with the port passed as
     * the string "6680". Before that it saves the address and clears the last remote property in
     * the "PREFS" file. The connection result arrives as a WebSocketEvent.
     */
    public void connectLocally(String ipAddress)
    {
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.OPEN_WEB_SOCKET");
        intent.putExtra("com.garvovex.intellicenter2.extra.IP_ADDRESS", ipAddress);
        intent.putExtra("com.garvovex.intellicenter2.extra.PORT", "6680");
        // Two separate edits, each written in the background by apply(); the order of the two keys
        // is not significant.
        getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("last_connected_local_ip_address", ipAddress).apply();
        getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("last_connected_property", "").apply();
        try
        {
            // A failure to start the service is logged and the user is sent to the Connections
            // screen.
            startService(intent);
        }
        catch (Exception e)
        {
            Timber.d("Cannot connect locally");
            sendToSystemScreen(true);
        }
    }

    /**
     * Called only from the login success handler, so credentials are already accepted when one of
     * these branches runs.
     */
    private void checkAutoConnectOptions(){

        AutoLogin autoLoginHelper = new AutoLogin(this);
        String selectedOption = autoLoginHelper.getAutoLoginOption();
        /**
         * After a successful login:
         * -   Auto Connect Remote, opens a web socket to the last connected remote property.
         * -   Auto Connect Local, opens a web socket to the last connected local property.
         * -   Otherwise the systems screen is shown.
         */
        if(selectedOption.equals("Auto Connect Remote")){
            String lastConnectedRemotePropertyID = new AutoLogin(this).getLastConnectedRemotePropertyID();
            // An empty ID means no remote property has been saved yet, so Connections is shown.
            if (lastConnectedRemotePropertyID.length() > 0)
            {
                connectRemotely(lastConnectedRemotePropertyID);
            }
            else {
                Timber.d("****** AutoLogin DEBUG ****** No last connected prop found.. going to systems screen");
                sendToSystemScreen(true);
            }
        }
        else if (selectedOption.equals("Auto Connect Local"))
        {
                autoLocalConnect();
        }
        else {
            Timber.d("****** AutoLogin DEBUG ****** AutoLogin only.. Go to Systems screen");
            sendToSystemScreen(false);
        }
    }

    /**
     * A remote web socket needs the token from the stored AccountDetails; without it the user is
     * sent back to Login instead.
     */
    private void connectRemotely(String property) {
        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.OPEN_WEB_SOCKET");

        PreferenceSettings preferenceSettings = PreferenceSettings.getInstance(this);
        final AccountDetails accountDetails = preferenceSettings.getAccount();

        if((accountDetails != null) && (property != null)){
            Timber.d("****** AutoLogin DEBUG ****** account details found, starting websocket");
            intent.putExtra("com.garvovex.intellicenter2.extra.TOKEN", accountDetails.getToken());
            intent.putExtra("com.garvovex.intellicenter2.extra.PROPERTY", property);
            // Started from the application context; the result comes back through
            // webSocketEventAvailable.
            getApplicationContext().startService(intent);
        }
        else{
            Timber.d("****** AutoLogin DEBUG ****** account details NOT found, going to login");
            Intent intent2 = new Intent(this, LoginActivity.class);
            intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent2);
            finish();
        }

    }

}
