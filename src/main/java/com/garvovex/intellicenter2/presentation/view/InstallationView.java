/*
 * Abstract base for an installation list row. CreateView stores the list parent, inflates the
 * subclass layout and runs initChildViews. UpdateView records the installation, connection and
 * group that later taps read, and a single tap opens ConnectionDetailsActivity with those values.
 * connectToProperty clears the database and builds a BackgroundService intent to open a web
 * socket, either locally by host and port or remotely by token and property UUID. It then hides
 * the list and shows progress.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.view.GestureDetectorCompat;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.application.model.LocalConnection;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.connections.ConnectionDetailsActivity;
import com.garvovex.intellicenter2.presentation.connections.ProgressListener;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.presentation.login.SplashScreenActivity;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.ConnectionStatus;

import timber.log.Timber;

public abstract class InstallationView extends LinearLayout {

    protected Context context;
    protected ViewGroup parent;
    protected TextView poolName;
    protected Installation installation;
    /**
     * connectToProperty treats group 0 as local and any other value as remote.
     */
    protected int groupNumber;
    private final GestureDetectorCompat gestureDetector;
    protected Button btnConnect;
    protected LocalConnection connection;

    public InstallationView(Context context) {
        super(context);
        this.context = context;

        // A single tap on the row opens its details. Taking the touch-down lets the row, not the
        // list, receive the lift.
        gestureDetector = new GestureDetectorCompat(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }
            @Override public boolean onSingleTapUp(MotionEvent e) { showDetails(); return true; }
        });

        // Each row registers itself with the application's event bus when constructed.
        BusProvider.getUInstance().register(this);
    }

    /**
     * The parent kept here is what connectToProperty hides once a connection starts, so CreateView
     * must run before any connect.
     */
    public View CreateView(LayoutInflater inflater, ViewGroup parent) {
        this.parent = parent;

        View view = inflater.inflate(getLayoutId(), null);
        initChildViews(view);
        return view;
    }

    /**
     * Subclasses call this first; it binds the title and button and forwards the row's touches to
     * the gesture detector.
     */
    protected void initChildViews(View view) {
        poolName = view.findViewById(R.id.pool_name);
        btnConnect = view.findViewById(R.id.btn_connect);

        view.setOnTouchListener((view1, motionEvent) -> gestureDetector.onTouchEvent(motionEvent));
    }

    /**
     * Subclasses call this before their own binding so that their click handlers and showDetails
     * see the current values.
     */
    public void UpdateView(Installation installation, int groupNumber, LocalConnection connection, boolean isLocal) {
        this.installation = installation;
        this.connection = connection;
        this.groupNumber = groupNumber;
    }

    public void showDetails() {
        Intent intent = new Intent(context, ConnectionDetailsActivity.class);
        intent.putExtra("Installation", installation);
        intent.putExtra("Connection", connection);
        intent.putExtra("Group", groupNumber);
        context.startActivity(intent);
    }

    protected abstract int getLayoutId();

    /**
     * The database tables are cleared before anything else, and a failure there is only logged.
     */
    public void connectToProperty() {
        try {
            NextGenApplication.getInstance().getDB().clearAllTables();
        } catch(Exception e) {
            Timber.d(e.getMessage());
        }
        Intent serviceIntent = new Intent(getContext(), BackgroundService.class);
        serviceIntent.setAction("com.garvovex.intellicenter2.action.OPEN_WEB_SOCKET");
        final AutoLogin autoLogin = new AutoLogin(context);
        // The title's current text is saved as the property name; on the phone row in local mode
        // that text is the host address.
        String poolNameText = poolName.getText().toString();
        // Local: the host and port go into the intent, and the host and name are stored in the
        // "PREFS" file and through AutoLogin before the static local flag is set. Remote: this
        // needs an account, an installation and its UUID. If any is missing, a toast appears and
        // the method returns without starting the service, after the tables were already cleared.
        if (groupNumber == 0) {
            serviceIntent.putExtra("com.garvovex.intellicenter2.extra.IP_ADDRESS", connection.getHost());
            serviceIntent.putExtra("com.garvovex.intellicenter2.extra.PORT", connection.getPort());
            context.getSharedPreferences("PREFS", 0).edit().putString("last_connected_local_ip_address", connection.getHost()).apply();
            context.getSharedPreferences("PREFS", 0).edit().putString("last_connected_property", poolNameText).apply();
            autoLogin.saveLastConnectedLocalPropertyName(poolNameText);
            autoLogin.saveLastConnectedLocalPropertyIP(connection.getHost());
            SplashScreenActivity.IS_LOCAL_PROPERTY_CONNECTED = true;
            
        } else {
            SplashScreenActivity.IS_LOCAL_PROPERTY_CONNECTED = false;
            AccountDetails accountDetails = PreferenceSettings.getInstance(context).getAccount();
            if (accountDetails != null) {
                serviceIntent.putExtra("com.garvovex.intellicenter2.extra.TOKEN", accountDetails.getToken());

                if (installation != null) {
                    String propertyUuid = installation.getPropertyUUID();
                    if (propertyUuid != null) {
                        serviceIntent.putExtra("com.garvovex.intellicenter2.extra.PROPERTY", propertyUuid);
                        autoLogin.saveLastConnectedRemotePropertyName(poolNameText);
                        autoLogin.saveLastConnectedRemotePropertyID(propertyUuid);
                        context.getSharedPreferences("PREFS", 0).edit().putString("last_connected_property", poolNameText).apply();
                    } else {
                        try {
                            NextGenToast.makeText(context, "Cannot connect.  Please logoff and log back in again.", Toast.LENGTH_SHORT).show();
                        } catch(Exception e) {};
                        return;
                    }
                } else {
                    try {
                        NextGenToast.makeText(context, "Cannot connect.  Please logoff and log back in again.", Toast.LENGTH_SHORT).show();
                    } catch(Exception e) {};
                    return;
                }
            } else {
                try {
                    NextGenToast.makeText(context, "Cannot connect.  Please logoff and log back in again.", Toast.LENGTH_SHORT).show();
                } catch(Exception e) {};

                return;
            }
        }
        // The pool name is published before the service starts. The list parent is then hidden,
        // and if the hosting context implements ProgressListener its progress bar is shown;
        // otherwise the cast failure is ignored.
        ConnectionStatus.getInstance().setCurrentPoolname(poolNameText);
        context.startService(serviceIntent);

        parent.setVisibility(View.GONE);
        try {
            ((ProgressListener)getContext()).showProgressBar();
        } catch (ClassCastException cce) {
            // do nothing
        }
    }

}
