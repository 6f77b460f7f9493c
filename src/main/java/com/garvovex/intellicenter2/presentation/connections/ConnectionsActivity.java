/*
 * Shows the systems the signed-in account can reach, hosted in a ConnectionsFragment, and lets the
 * user filter them, search on the server, log off, or connect to a local system by typed IP
 * address. Text typed in the search field filters the fragment's adapter on the device through
 * filterList. A toolbar search, a refresh or the fragment's refreshData goes through
 * getProperties, which sends a GET_CONNECTIONS intent with the account token to BackgroundService.
 * The manual-connect dialog checks the address and passcode, saves them, asks BackgroundService to
 * open a web socket, and starts a 15-second timer that reopens the dialog with a timeout message.
 * The activity is registered on the Otto bus from the end of onCreate until onDestroy, and
 * receives timeout and logoff events in that span.
 */
package com.garvovex.intellicenter2.presentation.connections;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.InetAddresses;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;

import com.newrelic.agent.android.NewRelic;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LogoffMessageEvent;
import com.garvovex.intellicenter2.application.bus.events.RequestTimeoutEvent;
import com.garvovex.intellicenter2.application.bus.events.WebSocketEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.migrationFlow.MigrationPopup;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.adapter.ConnectionsAdapter;
import com.garvovex.intellicenter2.presentation.applicationSettings.ChangePasswordFragment;
import com.garvovex.intellicenter2.presentation.applicationSettings.ChangeUsernameDialogFragment;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.presentation.view.InstallationPhoneView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DUtils;
import com.garvovex.intellicenter2.util.DialogFactory;
import com.squareup.otto.Subscribe;

import java.util.HashMap;

import timber.log.Timber;

/**
 * As a RefreshListener it routes refreshData to getProperties. As a ProgressListener it shows or
 * hides the shared progress bar, and it checks connectivity before showing it.
 */
public class ConnectionsActivity extends NextGenActivity
        implements RefreshListener, ProgressListener {

    /**
     * On first launch this is a new fragment; after recreation it is the one the fragment manager
     * restored into R.id.container. filterList and getProperties skip the fragment's parts while
     * this is null.
     */
    private ConnectionsFragment fragment;
    private Toolbar toolbar;
    private TextView logoutFromSystemScreen;

    private ImageView cancelSearchButton;
    public EditText searchText;

    private Button connectToLocalSystemButton;
    /**
     * Holds the service-mode or time-out-mode alert built in onCreate, so onDestroy can cancel it
     * if it is still on screen.
     */
    AlertDialog alertServiceMode;
    /**
     * Each connectManualLocalIp call replaces this with a new dialog; onDestroy cancels it only
     * while it is showing.
     */
    Dialog dialogIp;
    /**
     * Sent as the "filter" parameter by getProperties; the search view's close listener sets it
     * back to "all".
     */
    private String filter = "all";
    /**
     * Added to the request as "term" only when non-empty, so a blank search asks for the
     * unfiltered list.
     */
    private String searchTerm = "";
    private final String MULTIPLE_PROPERTIES = "MULTIPLE_PROPERTIES";
    private Intent request;

    /**
     * Key in the "PREFS" file. manuallyConnect writes it, and the manual-connect dialog reads it
     * to prefill the address.
     */
    public static final String last_connected_local_ip_address = "last_connected_local_ip_address";

    private ProgressBar mProgress = null;
    /**
     * Assigned each time the dialog's OK passes validation, and cancelled in onDestroy.
     */
    private CountDownTimer manualConnectTimer;

    private ImageView startSearchButton;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_connections);
        toolbar = (Toolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(toolbar);

        // The migration popup appears only when the launching intent carries showPopup=true; the
        // countdown flag defaults to 0 when absent.
        if (getIntent().getBooleanExtra("showPopup", false)){
            MigrationPopup migrationPopup = new MigrationPopup(this,
                    getIntent().getIntExtra("IsMigrationCountdownEnabled", 0));
            migrationPopup.showMigrationPasswordSuccess();
        }

        connectToLocalSystemButton = (Button) findViewById(R.id.local_connect_button);
        connectToLocalSystemButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                connectManualLocalIp("", "");
            }
        });

        logoutFromSystemScreen = (TextView) findViewById(R.id.logout_from_system_screen);
        logoutFromSystemScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleLogoff("");
            }
        });

        searchText = (EditText)findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher()
            {

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after)
                {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count)
                {
                    // Runs on every keystroke, so the list is filtered as the user types and the
                    // cancel icon shows only while there is text. The listener is added before
                    // cancelSearchButton is looked up, which works because it fires only on later
                    // edits.
                    if (s.length() > 0) {
                        cancelSearchButton.setVisibility(View.VISIBLE);
                    } else {
                        cancelSearchButton.setVisibility(View.GONE);
                    }
                    filterList(s.toString());
                }

                @Override
                public void afterTextChanged(Editable s)
                {

                }

            }
        );

        cancelSearchButton = (ImageView) findViewById(R.id.cancel_search);
        cancelSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text also triggers onTextChanged with an empty string, so the list
                // is unfiltered and the icon hidden by that path too.
                searchText.setText("");
                filterList("");
                cancelSearchButton.setVisibility(View.GONE);
            }
        });
        cancelSearchButton.setVisibility(View.GONE);

        startSearchButton = (ImageView) findViewById(R.id.search_icon);
        startSearchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The icon works as a toggle. If the field already has focus, it applies the
                // current text and hides the keyboard; otherwise it focuses the field and opens
                // the keyboard.
                if (searchText.hasFocus()) {
                    filterList(searchText.getText().toString());
                    InputMethodManager inputManager = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                } else {
                    searchText.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager)  getSystemService(INPUT_METHOD_SERVICE);
                    inputManager.showSoftInput(searchText, InputMethodManager.SHOW_IMPLICIT);
                }
            }
        });

        // A null bundle means first creation: a new fragment gets the bypass flag copied from the
        // intent and is added. On recreation the framework has already restored the fragment, so
        // it is looked up by container id instead of adding a second one.
        if (savedInstanceState == null) {
            Bundle arguments = new Bundle(1);
            arguments.putBoolean("bypass_auto_get_connections", getIntent().getBooleanExtra("bypass_auto_get_connections", false));
            fragment = new ConnectionsFragment();
            fragment.setArguments(arguments);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
            searchTerm = "";
        } else {
            fragment = (ConnectionsFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        }

        // The logoff_message extra chooses the alert. The two exact texts, compared ignoring case
        // (for example "service mode is active."), get a titled dialog with a hint added. Any
        // other non-null text is shown as it is, and null shows nothing.
        String alert_message = getIntent().getStringExtra("logoff_message");
        if (alert_message!=null && alert_message.equalsIgnoreCase("Service Mode is active.")){
            AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionsActivity.this);
            builder.setTitle("IntelliCenter2");
            builder.setMessage(alert_message+"\nTo access the system, please disable Service Mode.")
                    .setPositiveButton(android.R.string.ok, null);
            alertServiceMode = builder.create();
            // Showing a dialog on an activity that is finishing can fail, so the isFinishing check
            // skips it in that case.
            if (!isFinishing() && !alertServiceMode.isShowing()) {
                alertServiceMode.show();
            }
        }else if (alert_message!=null && alert_message.equalsIgnoreCase("Time out Mode is active.")){
            AlertDialog.Builder builder = new AlertDialog.Builder(ConnectionsActivity.this);
            builder.setTitle("IntelliCenter2");
            builder.setMessage(alert_message+"\nTo access the system, please disable Time Out Mode.")
                    .setPositiveButton(android.R.string.ok, null);
            alertServiceMode = builder.create();
            if (!isFinishing() && !alertServiceMode.isShowing()) {
                alertServiceMode.show();
            }
        }else if (alert_message!=null){
                    new AlertDialog.Builder(this)
                            .setMessage(alert_message)
                            .setPositiveButton(android.R.string.ok, null)
                            .show();
        }

        // Registration comes last, after the views and fragment exist, so that bus handlers run
        // against a set-up screen.
        BusProvider.getInstance().register(this);
    }

    /**
     * Filters the adapter, then collapses and re-expands groups 1 and 0 with a data-change notice
     * in between, so both groups redraw their filtered children and end up expanded. Nothing
     * happens until the fragment has an adapter.
     */
    public void filterList(String query){
        if (fragment != null && fragment.getConnectionsAdapter() != null) {
            ConnectionsAdapter adapter = fragment.getConnectionsAdapter();
            adapter.filter(query);
            ExpandableListView expandableListView = fragment.getConnectionsForm();

            expandableListView.collapseGroup(1);
            adapter.notifyDataSetChanged();
            expandableListView.expandGroup(1);
            expandableListView.collapseGroup(0);
            adapter.notifyDataSetChanged();
            expandableListView.expandGroup(0);
        }
    }

    private SearchView searchView;

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.connections, menu);

        MenuItem searchItem = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Only a submitted query reaches the server; onQueryTextChange consumes the change and
        // does nothing, so typing in this SearchView does not filter the list.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            public boolean onQueryTextSubmit(String query) {
                searchTerm = query;
                getProperties();
                searchView.clearFocus();
                return true;
            }

            public boolean onQueryTextChange(String newText) {
                return true;
            }
        });
        // Closing the search clears the term, resets the filter to "all" and reloads the full
        // list. Returning false lets the SearchView run its own close handling.
        searchView.setOnCloseListener(() -> {
            searchTerm = "";
            filter = "all";
            getProperties();
            return false;
        });
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Cases that break fall through to return true, which marks the item as handled.
        // action_search needs no work here because the SearchView handles it. Unknown ids return
        // false so other handlers may take them.
        switch (item.getItemId()) {

            case R.id.action_connect_local_ip:
                connectManualLocalIp("", "");
                return true;

            case R.id.action_change_username_email:
                new ChangeUsernameDialogFragment().show(getSupportFragmentManager(), "change_username_email_fragment");
                break;

            case R.id.action_change_password:
                new ChangePasswordFragment().show(getSupportFragmentManager(), "change_password_fragment");

                break;

            case R.id.action_logoff:
                handleLogoff("");
                break;

            case R.id.action_refresh:
                getProperties();
                break;

            case R.id.action_search:
                break;

            case android.R.id.home:
                Toast.makeText(getApplication(), "Back", Toast.LENGTH_LONG).show();
                return true;

            default:
                return false;
        }
        return true;
    }

    /**
     * Builds and shows the manual-connect dialog. Callers pass empty strings for a plain open; the
     * timeout path passes a headline and a detail that appear under the passcode field. When the
     * device is offline, only the offline alert appears. Each call creates a new dialog and a new
     * LocalModeAuthentication.
     */
    private void connectManualLocalIp(String addiltionalMessage, String errorDetail) {
        if (!DUtils.isOnline(ConnectionsActivity.this)) {
            showOfflineAlert();
        } else {
            LocalModeAuthentication localauth = new LocalModeAuthentication(this);

            dialogIp = new Dialog(this, R.style.Theme_Dialog);
            dialogIp.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
            dialogIp.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            // The call is made on the activity's window.
            getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialogIp.setContentView(R.layout.dialog_manual_ipaddress);

            EditText mIpAddress = dialogIp.findViewById(R.id.ipAddress);
            EditText mPasscode  = dialogIp.findViewById(R.id.passcode);
            // Masks the passcode as password text.
            mPasscode.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            TextView mIpAddressErrorMsg = dialogIp.findViewById(R.id.ipAddress_error_msg);
            TextView mPasscodeErrorMsg = dialogIp.findViewById(R.id.passcode_error_msg);
            TextView mPasscodeErrorMsg2 = dialogIp.findViewById(R.id.passcode_error_msg2);
            // The second error line stays hidden unless a detail message is passed in (see the end
            // of this method).
            mPasscodeErrorMsg2.setVisibility(View.GONE);

            Button mOkButton = (Button) dialogIp.findViewById(R.id.ok_button);
            TextView mCancelButton = (TextView) dialogIp.findViewById(R.id.cancel_button);

            mIpAddress.addTextChangedListener(new TextWatcher()
                                              {

                                                  @Override
                                                  public void beforeTextChanged(CharSequence s, int start, int count, int after)
                                                  {

                                                  }

                                                  @Override
                                                  public void onTextChanged(CharSequence s, int start, int before, int count)
                                                  {
                                                      // Editing the address clears its error; the passcode
                                                      // field below does the same for its own error.
                                                      mIpAddressErrorMsg.setText("");
                                                  }

                                                  @Override
                                                  public void afterTextChanged(Editable s)
                                                  {

                                                  }

                                              }
            );

            mPasscode.addTextChangedListener(new TextWatcher()
                                             {

                                                 @Override
                                                 public void beforeTextChanged(CharSequence s, int start, int count, int after)
                                                 {

                                                 }

                                                 @Override
                                                 public void onTextChanged(CharSequence s, int start, int before, int count)
                                                 {
                                                     mPasscodeErrorMsg.setText("");
                                                 }

                                                 @Override
                                                 public void afterTextChanged(Editable s)
                                                 {

                                                 }

                                             }
            );

            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ip = mIpAddress.getText().toString();
                    String passcode = mPasscode.getText().toString();

                    if (ip.isEmpty()) {
                        mIpAddressErrorMsg.setText("IP Address is required");
                    } else if (validateIP(ip) == false) {
                        mIpAddressErrorMsg.setText("Invalid IP Address Format");
                    } else if (validatePasscode(passcode) == false) {
                        mPasscodeErrorMsg.setText("Passcode is not correct");
                    } else {
                        // Save IP address and passcode, manually connect
                        localauth.savePasscodeForLocalProperty(ip, passcode);
                        // The address and passcode are saved before connecting, so a timeout
                        // reopens the dialog prefilled with what was just entered.
                        manuallyConnect(ip);
                        dialogIp.cancel();
                        // The timer runs 15 000 ms with 1 000 ms ticks that do nothing. When it
                        // finishes, it hides progress and reopens this dialog with the timeout
                        // text. A connection that opens the dashboard first finishes this screen,
                        // and onDestroy cancels the timer.
                        manualConnectTimer = new CountDownTimer(15 * 1000, 1000) {
                            public void onFinish() {
                                hideProgress();
                                // Show the "connection timed out" alert
                                connectManualLocalIp(
                                        "The connection request has timed out.",
                                        "Please confirm the IP address displayed in the settings of your IntelliCenter control panel and try again."
                                );
                            }

                            public void onTick(long millisUntilFinished) {
                            }
                        }.start();
                    }
                }
            });

            mCancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialogIp.cancel();
                }
            });

            // Prefills from the last address stored in "PREFS" and from the passcode saved for
            // that address. Empty values leave a hint instead of text.
            final SharedPreferences specialPrefs = getSharedPreferences("PREFS", Context.MODE_PRIVATE);
            final String lastConnectedIP = specialPrefs.getString(last_connected_local_ip_address, "");
            if(lastConnectedIP.isEmpty()){
                mIpAddress.setHint("Enter IP Address");
            } else{
                mIpAddress.setText(lastConnectedIP);
            }
            final String lastConnectedPasscode = localauth.loadPasscodeForLocalProperty(lastConnectedIP);
            if (lastConnectedPasscode.isEmpty()) {
                mPasscode.setHint("Enter Passcode");
            } else {
                mPasscode.setText(lastConnectedPasscode);
            }

            // The dialog cannot be dismissed by Back or by touching outside it; only Cancel, or OK
            // with valid input, closes it.
            dialogIp.setCancelable(false);
            if (!isFinishing() && dialogIp != null && !dialogIp.isShowing()){
                dialogIp.show();
            }

            // The message is set after show(), on views inside the dialog's content, so the open
            // dialog shows the timeout text at once.
            if (!addiltionalMessage.isEmpty()) {
                mPasscodeErrorMsg.setText(addiltionalMessage);
                mPasscodeErrorMsg2.setVisibility(View.VISIBLE);
                mPasscodeErrorMsg2.setText(errorDetail);
            }
        }
    }

    private boolean validateIP(String ip) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return InetAddresses.isNumericAddress(ip);
        } else {
            String[] parts = ip.split("\\.");
            if (parts.length == 4) {
                boolean valid = true;
                for (String part : parts) {
                    valid &= part.matches("\\d{1,3}") && Integer.parseInt(part) <= 255;
                }
                if (valid) {
                    return true;
                }
            }
            parts = ip.split("\\:");
            if (parts.length == 8) {
                return true;
            }
            return false;
        }
    }

    /**
     * An empty passcode is accepted. Otherwise it must be exactly four characters that
     * Integer.parseInt accepts; for example, "0042" passes and "12a4" fails.
     */
    private boolean validatePasscode(String passcode) {
        if (passcode.isEmpty()) {
            return true;
        }
        if (passcode.length() != 4) {
            return false;
        }

        try {
            Integer.parseInt(passcode);
        } catch (Exception e) {
            return false;
        }

        return true;
    }

    /**
     * Clears all local DB tables first and logs any failure without stopping. It then shows
     * progress, stores this IP as the last connected address, and blanks last_connected_property
     * before asking BackgroundService to open a web socket to the IP on port "6680". An exception
     * from startService is swallowed.
     */
    public void manuallyConnect(String ip) {

        try {
            getDB().clearAllTables();
        } catch (Exception ex) {
            Timber.d(ex.getMessage());
        }

        showProgress();

        Intent msgIntent = new Intent(ConnectionsActivity.this, BackgroundService.class);
        msgIntent.setAction("com.garvovex.intellicenter2.action.OPEN_WEB_SOCKET");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.IP_ADDRESS", ip);
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.PORT", "6680");
        ConnectionsActivity.this.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString(last_connected_local_ip_address, ip).apply();
        ConnectionsActivity.this.getSharedPreferences("PREFS", Context.MODE_PRIVATE).edit().putString("last_connected_property", "").apply();    // clear the Saved Property
        try {
            startService(msgIntent);
        } catch (Exception e) {
        }


    }


    /**
     * Otto calls this on the thread that posted the event. The progress bar is hidden on the UI
     * thread, the posting thread then sleeps for one second, and after that a NewRelic custom
     * event is recorded and a toast is shown on the UI thread.
     */
    @Subscribe
    public void requestTimeoutEvent(final RequestTimeoutEvent event) {
        runOnUiThread(() -> hideProgress());
        try {
            Thread.sleep(1000);
        } catch (Exception ex) {
        }
        runOnUiThread(() -> {
            NewRelic.recordCustomEvent("NotResponding", new HashMap());
            Toast.makeText(ConnectionsActivity.this, "Request timed out. Please check if system is connected and try again.", Toast.LENGTH_LONG).show();
        });
    }

    @Subscribe
    public void webSocketEventAvailable(final WebSocketEvent event) {
    }

    /**
     * Passes the event's message to handleLogoff, the same path the logout link and menu item use
     * with an empty message.
     */
    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event"+event.toString());
        handleLogoff(event.getMessage());
    }

    /**
     * Builds the request parameters, for example {filter=all} when there is no term, or
     * {filter=all, term=pool} after submitting "pool". With no account it only logs. With a token
     * it sends GET_CONNECTIONS and empties the fragment's remote list until the reply arrives.
     * With a null token it only logs.
     */
    private void getProperties() {
        HashMap<String, Object> requestParameters = new HashMap<>();
        requestParameters.put("filter", filter);
        if (!searchTerm.isEmpty())
            requestParameters.put("term", searchTerm);

        if(getAccount() == null){
            Timber.e("Account is null. In local mode?");
        }else if (getAccount().getToken() !=  null){
            request = new Intent(this, BackgroundService.class);
            request.setAction("com.garvovex.intellicenter2.action.GET_CONNECTIONS");
            request.putExtra("com.garvovex.intellicenter2.extra.TOKEN", getAccount().getToken());
            request.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST",  requestParameters);
            startService(request);
            if (fragment != null) {
                fragment.ClearRemoteList();
            }
        }else {
            Timber.e("could not get the getAccount().getToken()");
        }
    }

    @Override
    public void refreshData() {
        getProperties();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Sets the AutoLogin session flag each time the screen resumes. When online, the progress
        // bar follows the stored logged-in status: it is shown when logged in and hidden
        // otherwise.
        AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = true;
        if (!DUtils.isOnline(ConnectionsActivity.this)) {
            showOfflineAlert();
        }else {
            if (!PreferenceSettings.getInstance(this).getLoggedInStatus()) {
                hideProgress();
            } else {
                showProgress();
            }
        }
    }

    @Override
    public void onPause(){
        // Hides progress so no bar stays visible while the screen is not in front, and sets the
        // InstallationPhoneView flag.
        super.onPause();
        hideProgress();

        InstallationPhoneView.comingBackToSystemsScreen = true;
    }

    // From ProgressListener

    @Override
    public void hideProgressBar(){
        hideProgress();
    }

    @Override
    public void showProgressBar(){
        // Callers through ProgressListener get the offline alert instead of a bar when there is no
        // connection.
        if (!DUtils.isOnline(ConnectionsActivity.this)) {
            showOfflineAlert();
        } else {
            showProgress();
        }
    }

    // end From ProgressListener

    public void showProgress() {
        // Each call hides any earlier bar, then takes a new bar from DialogFactory and replaces
        // mProgress. hideProgress acts only on the one stored last.
        if (mProgress != null)
            mProgress.setVisibility(View.GONE);
        mProgress = DialogFactory.DProgressBar(this);
        mProgress.setVisibility(View.VISIBLE);
    }

    /**
     * Only the bar stored last in mProgress is hidden; with no bar yet this does nothing.
     */
    public void hideProgress() {
        if (mProgress != null)
            mProgress.setVisibility(View.GONE);
    }

    /**
     * Builds a new alert on every call, so repeated calls can stack alerts. BadTokenException from
     * showing on a window that is gone is caught and logged.
     */
    private void showOfflineAlert() {
        final Dialog dialog = new Dialog(this, R.style.Theme_Dialog_Alert);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setContentView(R.layout.dialog_offline_alert);

        Button okButton = (Button) dialog.findViewById(R.id.ok_button);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });

        try {
            if (!isFinishing()){
                dialog.show();
            }

        } catch (WindowManager.BadTokenException e) {
            Timber.e(e.toString());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Cancelling the timer here stops its onFinish from hiding progress and reopening the
        // dialog on a destroyed activity.
        if (alertServiceMode!= null && alertServiceMode.isShowing()) {
            alertServiceMode.cancel();
        }
        if (dialogIp != null && dialogIp.isShowing())
            dialogIp.cancel();
        if (manualConnectTimer != null)
            manualConnectTimer.cancel();

        // Pairs with the register call in onCreate.
        BusProvider.getInstance().unregister(this);
    }

    @Override
    public void onBackPressed() {
        // super is not called, so Back never leaves this screen; the user must log out instead.
        Toast.makeText(this, "Please press Logout button to exit", Toast.LENGTH_SHORT).show();
    }

}
