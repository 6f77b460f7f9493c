/*
 * Runs the home dashboard for a connected installation. On creation it restores cached weather,
 * titles the action bar with the property name, wires the end-side navigation drawer, and starts
 * two timers: one for the progress overlay and one for the pump-firmware check. The first resume
 * of each instance sends intents to BackgroundService asking for remotes, users, covers, cover
 * circuits and weather, and showWeatherButton later renders a weather result handed to it. While
 * resumed it listens on both Otto buses and toggles a lost-communication toolbar item from
 * responsiveness notices. Going back with an empty fragment back stack clears the local database,
 * finishes the activity and asks the service to close the web socket.
 */
package com.garvovex.intellicenter2.presentation.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.navigation.NavigationView;
import com.google.gson.Gson;
import com.newrelic.agent.android.NewRelic;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenAppLifecycleObserver;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LogoffMessageEvent;
import com.garvovex.intellicenter2.application.bus.events.NotificationMessageEvent;
import com.garvovex.intellicenter2.application.bus.events.WebSocketEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.application.model.CurrentConditions;
import com.garvovex.intellicenter2.application.model.Forecast;
import com.garvovex.intellicenter2.application.model.Period;
import com.garvovex.intellicenter2.application.model.Weather;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestQuery;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestUsers;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucket;
import com.garvovex.intellicenter2.presentation.applicationSettings.ApplicationContactusActivity;
import com.garvovex.intellicenter2.presentation.applicationSettings.ApplicationSettingsActivity;
import com.garvovex.intellicenter2.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.intellicenter2.presentation.base.BaseActivity;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.presentation.login.LoginActivity;
import com.garvovex.intellicenter2.presentation.login.SplashScreenActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserPoolsActivity;
import com.garvovex.intellicenter2.presentation.modelPresentation.CoverMapper;
import com.garvovex.intellicenter2.presentation.settings.ConnectionLogActivity;
import com.garvovex.intellicenter2.presentation.settings.InstallationSettingsActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.presentation.tabs.TabActivity;
import com.garvovex.intellicenter2.presentation.view.SpaRemotesDialogFragment;
import com.garvovex.intellicenter2.ratingPopup.RatingBottomSheet;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.ConnectionStatus;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * Serves as HomeFragment's callback, turning a chosen bucket into a TabActivity launch, and as the
 * drawer's item listener. getDB, getAccount, toolbarMenu, postCreate and the handle* and
 * communicationStatus calls are not declared here, so they come from BaseActivity.
 */
public class HomeActivity extends BaseActivity
        implements HomeFragment.Callbacks, NavigationView.OnNavigationItemSelectedListener {

    /**
     * The single overlay dialog. showProgressDialog reuses it while it is still showing, so
     * repeated show calls never stack dialogs.
     */
    private Dialog progressDialog;
    /**
     * Last forecast result. It is saved and restored with the instance state, and its success flag
     * is what sets weatherValid.
     */
    private Weather weather;
    /**
     * Rebuilt on each showWeatherForecast call and shown when the weather frame is tapped.
     */
    private WeatherFragment weatherDialog;
    private CurrentConditions currentConditions;
    /**
     * Set only when a successful forecast is restored from saved state. While it is true,
     * requestWeather sends nothing.
     */
    public Boolean weatherValid = false;
    DrawerLayout drawerLayout;
    ActionBarDrawerToggle actionBarDrawerToggle;
    /**
     * Starts true, so the first onCreate shows the overlay and the first onResume sends the data
     * requests. onResume clears it, so later resumes of the same instance resend nothing. A
     * recreated instance starts at true again.
     */
    private boolean requestData = true;
    /**
     * Set when the weather intents go out and never cleared here, so each instance sends them at
     * most once, even if startService failed.
     */
    private Boolean weatherRequest = false;
    /**
     * Recomputed from the database each time the remotes drawer item is chosen, then passed to the
     * dialog.
     */
    private boolean allRemotesAreEnabled = false;

    // Ensures the lost-communication dialog is shown only once
    private boolean waitLogoffDialogShownOnce = false;

    // Display obsolete pump firmware version pop-up once
    boolean pumpPopupShown = false;

    /**
     * Kept in a field so onDestroy can cancel it and stop its callbacks reading the database and
     * opening dialogs after the activity is gone.
     */
    private CountDownTimer pumpFirmwareTimer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A saved successful result marks the weather as valid, which suppresses a new fetch. It is
        // read before the layout inflates HomeFragment, whose restored view shows it.
        if (savedInstanceState != null) {
            // Same restore as onRestoreInstanceState, done early so the values exist before any
            // fragment draws.
            weather = (Weather) savedInstanceState.getSerializable("weather");
            currentConditions = (CurrentConditions) savedInstanceState.getSerializable("currentConditions");
            if(weather != null) {
                weatherValid = weather.getSuccess();
            }
        }
        setContentView(R.layout.drawer_layout);
        postCreate();

        RatingBottomSheet ratingBottomSheet = new RatingBottomSheet(this);
        ratingBottomSheet.manageRatingPopup();

        checkAutoLoginOptions();

        // Title choice: the stored last property name wins, and its default is the home title
        // string. For example, a stored "" with PROPNAME "Backyard" gives "Backyard", and "" with
        // an empty PROPNAME falls back to title_activity_home.
        SharedPreferences sp = getSharedPreferences("PREFS", Activity.MODE_PRIVATE);
        if (sp != null) {
            String curProperty = sp.getString("last_connected_property", getString(R.string.title_activity_home));
            NextGenDB db = getDB();
            if (db != null) {
                if (db.getSystem() != null) {
                    String prop = db.getSystem().getParamString("PROPNAME", "");
                    // nothing read from preferences, but the system has a property name
                    if (curProperty.length() == 0 & prop.length() > 0) {
                        curProperty = prop;
                    }
                    if (curProperty.length() == 0) {
                        curProperty = getString(R.string.title_activity_home);
                    }
                }
                ActionBar actionBar = getSupportActionBar();
                actionBar.setTitle(curProperty);
            }
        }


        // The overlay stays up for at most 10 s. onFinish hides it whether or not any data has
        // arrived, and onPause also hides it. onTick is empty because only the end matters.
        if (requestData) {
            showProgress(true);

            new CountDownTimer(10000, 1000) {

                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    showProgress(false);

                }
            }.start();
        }

        // The toggle is registered as a drawer listener and synced so its icon matches the drawer
        // state. The home button itself is handled in onOptionsItemSelected, which opens the
        // drawer from the END side.
        drawerLayout = findViewById(R.id.my_drawer_layout);
        actionBarDrawerToggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.nav_open, R.string.nav_close);
        drawerLayout.addDrawerListener(actionBarDrawerToggle);
        actionBarDrawerToggle.syncState();
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_hamburger);
        }

        NavigationView navigationView = (NavigationView) findViewById(R.id.drawer_navigationview);
        // Contact-us is hidden while SplashScreenActivity reports a local property connection.
        if (SplashScreenActivity.IS_LOCAL_PROPERTY_CONNECTED) {
            navigationView.getMenu().findItem(R.id.action_contact_us).setVisible(false);
        }


        // The item is chosen by position, index 8 of the drawer menu, so reordering the menu
        // resource changes which entry turns dark red.
        MenuItem mi = navigationView.getMenu().getItem(8);
        changeMenuItemColor(mi, getColor(R.color.dark_red));
        navigationView.setNavigationItemSelectedListener(this);

        TextView delete_accountTv = navigationView.findViewById(R.id.delete_accountTv);

        // Closes the drawer, then opens the account deletion web form in whatever app handles
        // ACTION_VIEW for that URI.
        delete_accountTv.setOnClickListener(v -> {
            drawerLayout.closeDrawer(Gravity.END);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.account-portal.example/en-us/landing-pages/app-account-deletion-form.html"));
            startActivity(intent);


        });

        // The check runs about every 3 s for 15 s and once more on finish, so a pump that reaches
        // the database during that window is still checked. pumpPopupShown limits this to one
        // dialog.
        pumpFirmwareTimer = new CountDownTimer(15000, 3000) {

            public void onTick(long millisUntilFinished) {
                displayObsoletePumpFirmwareMessage();
            }

            public void onFinish() {
                displayObsoletePumpFirmwareMessage();
            }
        }.start();
    }

    /**
     * Runs the user-migration check only for "Auto Connect Local", or for "Auto Connect Remote"
     * when this is not the first auto-connect of the session. Every other option skips it.
     */
    private void checkAutoLoginOptions() {

        AutoLogin autoLogin = new AutoLogin(this);
        String option = autoLogin.getAutoLoginOption();
        if (option.equals("Auto Connect Local") || (option.equals("Auto Connect Remote") && !SplashScreenActivity.IS_FIRST_AUTO_CONNECT)) {
            NextGenAppLifecycleObserver observer = new NextGenAppLifecycleObserver(NextGenApplication.getInstance());
            observer.checkUserMigrationStatus();
        }

    }

    /**
     * Replaces the title with a SpannableString whose colour span covers every character, from 0
     * to length.
     */
    private void changeMenuItemColor(MenuItem mi, int color) {
        final SpannableString s =
                new SpannableString(mi.getTitle());
        s.setSpan(new ForegroundColorSpan(color), 0, s.length(), 0);
        mi.setTitle(s);
    }

    /**
     * The home button toggles the END-side drawer and consumes the event before
     * actionBarDrawerToggle sees it, so the toggle only receives other items.
     */
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {
            if (drawerLayout.isDrawerOpen(Gravity.END)) {
                drawerLayout.closeDrawer(Gravity.END);
            } else {
                drawerLayout.openDrawer(Gravity.END);
            }
            return true;
        }

        if (actionBarDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void requestUserInformation() {

        // If local then no users.
        Security security = new Security(this);
        if (security.isLocal()) {
            return;
        }

        // Any exception from startService, such as the platform refusing to start a service while
        // in the background, is swallowed, so the screen carries on without the user list.
        RequestUsers requestUsers = new RequestUsers();
        requestUsers.buildUserList("email", "asc", "all", "");
        Intent i = new Intent(this, BackgroundService.class);
        i.setAction("com.garvovex.intellicenter2.action.FETCH_USERS");
        i.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", requestUsers);
        try {
            startService(i);
        } catch (Exception ex) {

        }
    }

    private void requestRemotes(){
        // Uses the bare action "SEND_REQUEST", unlike the namespaced actions below, so the service
        // must match that exact string.
        RequestQuery requestQuery = RequestBuilder.createRemotesRequest();
        Intent i = new Intent(this, BackgroundService.class);
        i.putExtra("com.garvovex.intellicenter2.extra.REQUEST_QUERY", requestQuery);
        i.setAction("SEND_REQUEST");

        try {
            startService(i);
        } catch (Exception ex) {

        }
    }

    private void requestCovers(){
        // Sends the cover parameter query through the generic command-message action. Here a
        // failed start is logged rather than ignored.
        ObjectListMessage<RequestObject> command = CoverMapper.createGetParamMessage();

        Intent i = new Intent(this, BackgroundService.class);
        i.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", command);
        i.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");

        try {
            startService(i);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }

    /**
     * Uses the same action as requestCovers, but startService is not wrapped in a try, so any
     * exception it throws propagates out of onResume.
     */
    private void requestCoverCircuits() {
        ObjectListMessage<RequestObject> command = CoverMapper.createGetCoverCircuitsMessage();

        Intent i = new Intent(this, BackgroundService.class);
        i.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", command);
        i.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");

        startService(i);
    }

    /**
     * Sends only when entity _5451 exists, has a non-empty ZIP, no successful forecast was
     * restored, and no request has gone out yet. Two intents go out: the forecast and the current
     * conditions. Each carries the account token, or "" when there is no account.
     */
    protected void requestWeather() {
        Entity _5451 = getDB().getEntity("_5451");
        if (_5451 != null && !_5451.getParamString("ZIP").isEmpty() && !weatherValid && !weatherRequest) {
            // Set before sending, so a failed start still blocks a retry for this instance.
            weatherRequest = true;
            Intent i = new Intent(this, BackgroundService.class);
            i.setAction("com.garvovex.intellicenter2.action.GET_WEATHER");
            i.putExtra("ZIP", getDB().getEntity("_5451").getParamString("ZIP"));
            AccountDetails ad = this.getAccount();
            if(ad != null){
                i.putExtra("com.garvovex.intellicenter2.extra.TOKEN", getAccount().getToken());
            }else {
                Timber.d("No account details.. in local mode?");
                i.putExtra("com.garvovex.intellicenter2.extra.TOKEN", "");
            }
            try {
                startService(i);
            } catch (Exception ex) {

            }

            //now getting current conditions for UI
            Intent i2 = new Intent(this, BackgroundService.class);
            // Reuses the account looked up for the forecast intent, so both intents carry the same
            // token choice.
            i2.setAction("com.garvovex.intellicenter2.action.GET_WEATHER_CURRENT_CONDITIONS");
            i2.putExtra("ZIP", getDB().getEntity("_5451").getParamString("ZIP"));
            if(ad != null){
                i2.putExtra("com.garvovex.intellicenter2.extra.TOKEN", getAccount().getToken());
            }else {
                Timber.d("No account details.. in local mode?");
                i2.putExtra("com.garvovex.intellicenter2.extra.TOKEN", "");
            }
            try {
                startService(i2);
            } catch (Exception ex) {

            }
        }
    }

    /**
     * Back first unwinds fragment transactions, including the remotes dialog that is added to the
     * back stack. Only at an empty stack does it leave the property.
     */
    @Override
    public void onBackPressed() {
        FragmentManager fm = getSupportFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else {
            disconnectFromProperty();
        }
    }

    /**
     * The order is: clear the local tables and stop the notify timer, finish the activity, then
     * ask the service to close the socket. finish() does not return early, so the close intent is
     * still sent. CLOSE_SOCKET_BY_HAND marks this as a user-initiated close.
     */
    private void disconnectFromProperty() {
        NextGenDB db = getDB();
        if (db != null) {
            db.clearAllTables();
            db.stopNotifyTimer();
        } else {
            Timber.e("getDB() is null");
        }
        finish();
        Timber.d(">>> ----------------- CLOSING SOCKET ON BACK ----------------- <<<");
        Intent i = new Intent(this, BackgroundService.class);
        i.setAction("com.garvovex.intellicenter2.action.CLOSE_WEB_SOCKET");
        i.putExtra("CLOSE_SOCKET_BY_HAND", true);
        startService(i);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // The platform calls this only with a non-null bundle, after onStart. It repeats the
        // onCreate restore with the same values.
        weather = (Weather) savedInstanceState.getSerializable("weather");
        currentConditions = (CurrentConditions) savedInstanceState.getSerializable("currentConditions");
        if(weather != null) {
            weatherValid = weather.getSuccess();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both model types must be Serializable for these puts. Null values are stored as null and
        // read back as null.
        outState.putSerializable("weather", weather);
        outState.putSerializable("currentConditions", currentConditions);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Forces the toolbar menu to be rebuilt on every resume.
        this.invalidateOptionsMenu();

        try {
            // Registers on both buses and ignores any exception, so a registration failure goes
            // unreported. onPause undoes both registrations.
            BusProvider.getInstance().register(this);
            BusProvider.getUInstance().register(this);
        } catch (Exception ex) {

        }
        // Runs once per instance because requestData is cleared first. Later resumes rely on data
        // already requested.
        if (requestData) {
            requestData = false;
            requestRemotes();
            requestUserInformation();

            requestCovers();
            requestCoverCircuits();
            // _5451 is already stored; its first push can come before HomeFragment listens.
            requestWeather();
        }
        // Set on every resume and never cleared here, so it stays set for the rest of the process
        // once the dashboard has been shown.
        AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = true;

    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Unregistering here means bus events are not delivered while the activity is paused.
            BusProvider.getInstance().unregister(this);
            BusProvider.getUInstance().unregister(this);
        } catch (Exception ex) {
        }
        hideProgress();
    }

    @Override
    public void onItemSelected(EntityBucket eb, List<EntityBucket> buckets) {
        // Both the chosen bucket and the full list travel as Gson JSON strings under
        // "chosen_bucket" and "buckets", so TabActivity must parse them back into matching types.
        Intent intent = new Intent(this, TabActivity.class);
        Gson gson = new Gson();
        String selBucket = gson.toJson(eb);
        intent.putExtra("chosen_bucket", selBucket);
        String bucketsString = gson.toJson(buckets);
        intent.putExtra("buckets", bucketsString);
        startActivity(intent);
    }

    /**
     * Draws only from the cached result, and only if that result succeeded. Otherwise it does
     * nothing.
     */
    public void showWeatherButton(View _v) {
        if (weather != null && weather.getSuccess()) {
            showWeatherForecast(_v);
        }
    }

    /**
     * Stores the new pair even when it failed or the view is null, so a later
     * showWeatherButton(View) sees it. weatherValid is left unchanged.
     */
    public void showWeatherButton(Weather weatherNew, CurrentConditions currentConditionsNew, View _v) {
        this.weather = weatherNew;
        this.currentConditions = currentConditionsNew;
        if (_v != null && weather!= null && currentConditions != null && weather.getSuccess()) {
            showWeatherForecast(_v);
        }
    }

    /**
     * Renders from the first forecast and its first period. The text shows "--" when the period
     * has no primary weather, and otherwise shows the current conditions' description.
     */
    private void showWeatherForecast(View _v) {
        LinearLayout llt = (LinearLayout) _v.findViewById(R.id.frameWeatherAction);
        llt.setVisibility(View.VISIBLE);

        String mode = getDB().getEntity("_5451").getParam("MODE").toString();
        Forecast forecast = this.weather.getForecasts().get(0);
        Period period = forecast.getPeriods().get(0);

        TextView txtForecast = (TextView) _v.findViewById(R.id.txtForecast);
        txtForecast.setText(period.getWeatherPrimary() == null ? "--" : currentConditions.getWeather_condition());
        ImageView imgcurrentWeather = (ImageView) _v.findViewById(R.id.imgCurrentWeather);
        imgcurrentWeather.setImageResource(getImageResource(currentConditions.getIcon()));
        TextView txtDay = (TextView) _v.findViewById(R.id.txtDay);
        txtDay.setText(getDay(period.getSunriseISO()));

        // MODE is compared ignoring case. "%.0f" rounds to a whole number, for example 21.6 to
        // "22", using Celsius for METRIC and Fahrenheit for anything else.
        if (mode.equalsIgnoreCase("METRIC")) {
            TextView txtTemperatureC = (TextView) _v.findViewById(R.id.txtCurrentTemperature);
            txtTemperatureC.setText(String.format("%.0f", currentConditions.getTempC()));
        } else {
            TextView txtTemperatureC = (TextView) _v.findViewById(R.id.txtCurrentTemperature);
            txtTemperatureC.setText(String.format("%.0f", currentConditions.getTempF()));
        }

        weatherDialog = new WeatherFragment();

        String timzon = getDB().getEntity("_5451").getParamString("TIMZON");
        int timzoneInt = 0;
        // A TIMZON that does not parse as an int, including an empty one, ends the method here.
        // The visible fields are already filled, but the dialog is not configured and no click
        // listener is set in this call. A value such as "-5" parses to -5.
        try {
            timzoneInt = Integer.parseInt(timzon);
        }catch(Exception ex){
            Timber.e("ERROR: Invalid non integer TimeZone entry in System object _5451");
            return;
        }
        if (timzon == null || timzon.isEmpty() == true) {
        } else {
            weatherDialog.setWeather(this.weather, this.currentConditions, this, mode, timzoneInt);
            LinearLayout frame = (LinearLayout) _v.findViewById(R.id.frameWeatherAction);
                if (frame!=null){
                    // The dialog is shown only when the frame is tapped, using the fragment built
                    // at the top of this call.
                    frame.setOnClickListener(v -> {
                        if(weatherDialog!=null){
                            weatherDialog.show(getSupportFragmentManager(), "weather");
                        }
                    });
                }
        }
    }

    /**
     * On Android, "ZZZZZ" matches an offset written like "-05:00". If parsing fails, date keeps
     * its initial value of now, so the result is the current weekday. The output is always an
     * English day name, such as "Monday".
     */
    private String getDay(String period) {
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US);
        Date date = new Date();
        try {
            date = formatter.parse(period);
        } catch (ParseException e) {
        }

        SimpleDateFormat sdf = new SimpleDateFormat("EEEE", Locale.US);
        return sdf.format(date);
    }

    // Drawable name is the icon file name without its 4-character extension
    private int getImageResource(String icon) {
        // For example, "sunny.png" becomes "sunny". getIdentifier returns 0 when no drawable has
        // that name, and an icon shorter than four characters makes substring throw.
        String rname = String.format("%s", icon.substring(0, icon.length() - 4));
        int resID = getResources().getIdentifier(rname, "drawable", getPackageName());
        return resID;
    }

    @Subscribe
    public void webSocketEventAvailable(WebSocketEvent webSocketEvent) {
        // Only a missing or disconnected event is logged, and nothing else happens.
        if (webSocketEvent == null || !webSocketEvent.isConnected()) {
            Timber.d("======= webSocketEventAvailable" + webSocketEvent.toString());
        }
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event" + event.toString());
        // The event's message is passed straight to handleLogoff, unlike the drawer's logoff,
        // which passes "".
        handleLogoff(event.getMessage());
    }

    @Subscribe
    public void notificationMessageEventAvailable(NotificationMessageEvent notificationMessageEvent) {
        // The message is matched exactly against two fixed English strings. Work runs through
        // runOnUiThread so menu and dialog changes happen on the main thread whatever thread
        // posted the event. Example sequence: not responding, not responding, responding, not
        // responding shows the dialog twice, on the first and fourth events. If toolbarMenu or the
        // item is null, the flag is left untouched.
        if (notificationMessageEvent.getMessage().equals("IntelliCenter is not responding.")) {
            if (toolbarMenu != null) {
                MenuItem menuItem = toolbarMenu.findItem(R.id.action_lost_communication);
                if (menuItem != null) {
                    runOnUiThread(() -> {
                        menuItem.setVisible(true);
                        if(waitLogoffDialogShownOnce) {
                            return;
                        }
                        waitLogoffDialogShownOnce = true;
                        communicationStatus();


                    });
                }

            }

        } else if (notificationMessageEvent.getMessage().equals("IntelliCenter is responding.")) {
            if (toolbarMenu != null) {

                MenuItem menuItem =  toolbarMenu.findItem(R.id.action_lost_communication);
                if(menuItem!=null){
                    runOnUiThread(()->{
                        menuItem.setVisible(false);
                        waitLogoffDialogShownOnce = false;
                    });
                }
            }


        }
    }

    /**
     * Routes to the thread-hopping show or hide.
     */
    protected void showProgress(Boolean status) {
        if (status) {
            showProgress();
        } else {
            hideProgress();
        }
    }

    public void showProgress() {
        try {
            // Posts to the main thread so callers on any thread can use it. Exceptions are
            // swallowed.
            runOnUiThread(this::showProgressDialog);
        } catch (Exception ex) {

        }
    }

    public void hideProgress() {
        try {
            runOnUiThread(this::hideProgressDialog);
        } catch (Exception ex) {

        }
    }


    /**
     * A second call while the overlay is showing returns early. Otherwise it builds an untitled,
     * non-cancelable dialog with a transparent window, so only the progress layout is visible.
     */
    private void showProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            return;
        }
        progressDialog = new Dialog(this);
        progressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressDialog.setContentView(R.layout.dialog_progress);
        progressDialog.setCancelable(false);
        progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        progressDialog.show();
    }

    /**
     * Safe to call when the dialog was never created or is already gone.
     */
    public void hideProgressDialog() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Every touch or key on this screen is reported to the ConnectionStatus singleton.
        ConnectionStatus.getInstance().userActionDetected();
    }

    @Override
    public boolean onNavigationItemSelected(MenuItem menuItem) {

        Security security = new Security(this);
        // The drawer is closed before dispatching, whichever item was chosen.
        drawerLayout.closeDrawer(Gravity.END);

        switch (menuItem.getItemId()) {

            case R.id.action_managePools:
                startActivity(new Intent(this, UserPoolsActivity.class));
                return true;
            case R.id.action_manageUsers:
                // Local mode is checked before admin rights, so local users get the local-mode
                // message even if they are admins.
                if(PreferenceSettings.getInstance(this).isLocalConnection()) {
                    Toast.makeText(this.getApplication(), "Not Supported In Local Mode", Toast.LENGTH_LONG).show();
                    return true;
                }

                if (security.isAdmin()) {
                    handleMangeUsers();
                } else {
                    Toast.makeText(this.getApplication(), "Sorry.  Only Administrators can Manage Users.", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_manageInstallations:
                handleConnections();
                return true;
            case R.id.action_notifications:
                startActivity(new Intent(this, NotificationsActivity.class));
                return true;
            case R.id.action_settings:
                startActivity(new Intent(this, InstallationSettingsActivity.class));
                return true;
            case R.id.enable_disable_spa_sides_remotes:
                if (security.hasSystemConfigAccess()) {
                    // Remotes count as enabled as soon as one of them is ON
                    List<Entity> allRemotes = getDB().getAllRemotes();
                    // Example: remotes with ENABLE OFF, ON, OFF give true. All OFF, or no remotes
                    // at all, give false.
                    allRemotesAreEnabled = false;
                    for (Entity remote : allRemotes) {
                        if (remote.getParamString("ENABLE").equals("ON")) {
                            allRemotesAreEnabled = true;
                            break;
                        }
                    }
                    FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
                    SpaRemotesDialogFragment remotesDialog = SpaRemotesDialogFragment.newInstance(allRemotesAreEnabled);
                    // Adding the dialog to the back stack lets onBackPressed pop it instead of
                    // disconnecting.
                    ft.addToBackStack(null);
                    remotesDialog.show(ft, "remotes_dialog");
                } else {
                    Toast.makeText(this.getApplication(), "Sorry.. You do not have permission to enable/disable remotes", Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.action_about:
                startActivity(new Intent(this, ApplicationSettingsActivity.class));
                return true;
            case R.id.action_contact_us:
                startActivity(new Intent(this, ApplicationContactusActivity.class));
                return true;

            case R.id.action_logoff:
                // Drawer logoff passes an empty message, while a bus logoff passes the event's
                // text.
                handleLogoff("");
                return true;
            case R.id.action_lost_communication:
                communicationStatus();
                return true;
            case R.id.action_ota_progess:
                showOtaProgessMessage();
                return true;
            case R.id.action_connection_log:
                startActivity(new Intent(this, ConnectionLogActivity.class));
                return true;
            case R.id.action_delete_account:
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.account-portal.example/en-us/landing-pages/app-account-deletion-form.html"));
                startActivity(intent);
                return true;
            case android.R.id.home:
                handleLogin();
                return true;

        }

        // Any id not matched above falls through to the activity's options-item handling.
        return super.onOptionsItemSelected(menuItem);
    }

    public void showOtaProgessMessage() {
        // Not cancelable, so the only way out is OK. That starts LoginActivity, and finishAffinity
        // closes every activity in this task's affinity, including this one.
        AlertDialog alertDialog = new AlertDialog.Builder(this).create();
        alertDialog.setTitle("Install in Progress");
        alertDialog.setMessage("The Intellicenter system is installing the update and will reboot. The app will log off now.");
        alertDialog.setCancelable(false);

        alertDialog.setButton(AlertDialog.BUTTON_NEUTRAL, "OK",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        startActivity(new Intent(HomeActivity.this, LoginActivity.class));
                        finishAffinity();
                    }
                });
        alertDialog.show();

    }

    @Override
    protected int getMenuResId() {
        return R.menu.dashboard;
    }

    @Override
    protected void onDestroy() {
        // Cancels the firmware timer and dismisses the overlay, so neither runs or stays attached
        // to a destroyed window.
        super.onDestroy();
        if (pumpFirmwareTimer != null) {
            pumpFirmwareTimer.cancel();
        }
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }

    }

    private void displayObsoletePumpFirmwareMessage() {
        // Determine if pump is using the obsolete firmware version and display pop-up message if so.
        // Skip the check once the user chose not to see the warning again.
        if (hasUserCancelPumpErrMsg() == true) {
            return;
        }

        // Only VER "3.03" or "3.04" triggers the warning. A pump without VER defaults to "0.0" and
        // never matches. The first matching pump ends the loop, so at most one dialog appears per
        // activity instance across all timer ticks. "Do not show" persists across launches;
        // closing the dialog without pressing a button leaves the preference unchanged.
        List<Entity> allPumps = getDB().getAllPumps();

        for (Entity pump : allPumps) {
            String fv = pump.getParamString("VER", "0.0");
            if (fv.equals("3.03") || fv.equals("3.04")) {
                if (pumpPopupShown) {
                    return;
                }

                pumpPopupShown = true;
                new AlertDialog.Builder(HomeActivity.this)
                        .setTitle("Warning")
                        .setMessage("Your IntelliFlo pump is using old firmware. For optimal performance and to prevent any unexpected issues, we recommend that you upgrade it at your earliest convenience. For assistance, please call your pool professional or chat with us at 1-800-555-0100.")
                        .setPositiveButton("Show warning again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setUserCancelPumpErrMsg(false);
                            }
                        })
                        .setNegativeButton("Do not show warning again", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                setUserCancelPumpErrMsg(true);
                            }
                        })
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .show();

                // Guarded by a persisted flag that nothing here resets, so the event is recorded
                // at most once per app install, however many times the dialog appears.
                if (wasPostedToNewRelic() == false) {
                    recordToNewRelic(fv);
                    setPostedToNewRelic();
                }
                break;
            }
        }

    }

    /**
     * Written to default shared preferences. apply() saves asynchronously, so a read straight
     * after sees the in-memory value.
     */
    private void setUserCancelPumpErrMsg(boolean tf) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("USER_CANCEL_PUMP_ERR_MSG", tf);
        editor.apply();
    }

    /**
     * Defaults to false, so the check runs until the user picks "Do not show warning again".
     */
    private boolean hasUserCancelPumpErrMsg() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getBoolean("USER_CANCEL_PUMP_ERR_MSG", false);
    }

    /**
     * Marks the analytics event as sent. Unlike the warning flag, it has no setter for false.
     */
    private void setPostedToNewRelic() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("PUMP_COMM_ERR_POSTED_TO_NEWRELIC", true);
        editor.apply();
    }

    /**
     * Defaults to false, so the first matching pump on an install triggers the event.
     */
    private boolean wasPostedToNewRelic() {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        return sharedPreferences.getBoolean("PUMP_COMM_ERR_POSTED_TO_NEWRELIC", false);
    }

    /**
     * Records a custom analytics event named "PumpCommunication" with the last remote property id,
     * the pump version, the device's ANDROID_ID, and _5451's VER, or "Unknown" when that entity or
     * value is missing.
     */
    private void recordToNewRelic(String pv) {

        String propertyID = new AutoLogin(this).getLastConnectedRemotePropertyID();
        String androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        NextGenApplication application = NextGenApplication.getInstance();
        NextGenDB db = application.getDB();

        Entity system = db.getEntity("_5451");
        String ic3FV = "Unknown";
        if ( system != null ) {
           ic3FV = system.getParamString("VER", "Unknown");
        }

        Map<String, Object> eventAttributes = new HashMap<>();
        eventAttributes.put("propertyID", propertyID);
        eventAttributes.put("pumpVersion",  pv);
        eventAttributes.put("deviceId", androidID);
        eventAttributes.put("firmwareVersion", ic3FV);
        NewRelic.recordCustomEvent("PumpCommunication", eventAttributes);

        return;
    }

}
