/*
 * Tests the dashboard's weather requests, rating popup, drawer and toolbar navigation, logoff,
 * status-message bell and notifications list, remotes dialog and firmware prompt. Each test starts
 * ControllerStandIn and registers itself on the Otto bus, so onForecast collects every
 * GetWeatherEvent posted. Navigation is checked with assertOpens, which waits for the host to show
 * a new activity of the target class. Dialogs and toasts are read through Robolectric's shadow
 * registries after host.pump has run the pending work.
 */
package com.garvovex.intellicenter2.presentation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetWeatherEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.presentation.applicationSettings.ApplicationContactusActivity;
import com.garvovex.intellicenter2.presentation.applicationSettings.ApplicationSettingsActivity;
import com.garvovex.intellicenter2.presentation.applicationSettings.NotificationsActivity;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.presentation.login.LoginActivity;
import com.garvovex.intellicenter2.presentation.settings.ConnectionLogActivity;
import com.garvovex.intellicenter2.presentation.settings.InstallationSettingsActivity;
import com.garvovex.stubs.ControllerStandIn;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The dashboard's menus, weather, rating popup, remotes dialog and firmware prompt. */
@RunWith(RobolectricTestRunner.class)
public class HomeMenuTest {

    private final AppHost host = new AppHost();
    /**
     * The Robolectric application, which holds the started-service intents and the preferences.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by onForecast and read only by the weather test.
     */
    private final List<GetWeatherEvent> forecasts = new ArrayList<>();

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        // The bus is a shared singleton. tearDown unregisters before anything else, so a finished
        // test instance stops receiving events.
        BusProvider.getInstance().register(this);
    }

    @After
    public void tearDown() {
        BusProvider.getInstance().unregister(this);
        host.shutdown();
        ControllerStandIn.stop();
    }

    @Subscribe
    public void onForecast(GetWeatherEvent event) {
        // Events are kept in arrival order, and the weather test reads the first one.
        forecasts.add(event);
    }

    @Test
    public void weatherIsAskedForTheSystemZipAndAFailedCallLeavesTheDashboardUp() {
        HomeActivity home = host.openDashboard();

        // What the dashboard has started and the host has not yet handed to the service.
        String zip = ControllerStandIn.param("_5451", "ZIP");
        // Reads service intents the dashboard has started but the host has not yet handed to the
        // service. Both weather actions must carry the ZIP the controller reports for _5451.
        assertEquals(zip, zipOf(shadowOf(app).getAllStartedServices(), "GET_WEATHER"));
        assertEquals(zip, zipOf(shadowOf(app).getAllStartedServices(), "GET_WEATHER_CURRENT_CONDITIONS"));

        // HttpsAction runs the forecast call; no cloud answers yet, so it reports no forecast.
        assertTrue(host.waitFor(() -> !forecasts.isEmpty(), 20000));
        assertNull(forecasts.get(0).getForecasts());
        // A wait that never succeeds gives any finish triggered by the failure half a second to
        // happen before isFinishing is checked.
        host.waitFor(() -> false, 500);
        assertFalse(home.isFinishing());
        // With no forecast, the weather action frame stays hidden.
        assertEquals(View.GONE, home.findViewById(R.id.frameWeatherAction).getVisibility());
    }

    @Test
    public void ratingPopupShowsWhenItsCounterComesDueAndOnlyWithAnAccount() {
        // On a first open with no saved account, no sheet shows and the counter reads 1.
        PreferenceSettings settings = PreferenceSettings.getInstance(app);
        host.openDashboard();
        assertNull(ratingSheet());
        assertEquals(1, settings.getMarketingPopupVisibleStatus());

        // With an account saved and the counter set to 2, the next launch shows no sheet and
        // leaves the counter at 1. The launch after that shows the sheet.
        settings.saveAccount(new AccountDetails("owner@example.com", "", "token", "3600", 200, ""));
        settings.saveMarketingPopupVisibleStatus(2);
        host.launch(HomeActivity.class, new Intent());
        assertNull(ratingSheet());
        assertEquals(1, settings.getMarketingPopupVisibleStatus());

        host.launch(HomeActivity.class, new Intent());
        Dialog sheet = ratingSheet();
        assertNotNull(sheet);
        ((RatingBar) sheet.findViewById(R.id.rating_bar)).setRating(4);
        sheet.findViewById(R.id.rating_submit).performClick();
        // The feedback call fails without the cloud: the user is told, the question comes back.
        String failed = app.getString(R.string.rating_failed);
        assertTrue(host.waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()), 20000));
        assertEquals(1, settings.getMarketingPopupVisibleStatus());
    }

    @Test
    public void drawerAndToolbarOpenTheirTargets() {
        HomeActivity home = host.openDashboard();
        Menu drawer = ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu();
        // toolbarMenu is filled in after the dashboard shows, so it is waited for before any
        // toolbar pick.
        assertTrue(host.waitFor(() -> home.toolbarMenu != null, 5000));

        assertOpens(() -> home.toolbarMenu.performIdentifierAction(R.id.action_notifications, 0), NotificationsActivity.class);
        assertOpens(() -> drawer.performIdentifierAction(R.id.action_notifications, 0), NotificationsActivity.class);
        assertOpens(() -> drawer.performIdentifierAction(R.id.action_settings, 0), InstallationSettingsActivity.class);
        assertOpens(() -> drawer.performIdentifierAction(R.id.action_connection_log, 0), ConnectionLogActivity.class);
        assertOpens(() -> drawer.performIdentifierAction(R.id.action_about, 0), ApplicationSettingsActivity.class);
        // The about screen opened just before must show the controller's VER value from _5451.
        assertEquals(ControllerStandIn.param("_5451", "VER"),
                ((TextView) host.current().findViewById(R.id.ic_version)).getText().toString());
        // Hidden on a local connection; it opens its screen when picked.
        assertFalse(drawer.findItem(R.id.action_contact_us).isVisible());
        assertOpens(() -> drawer.performIdentifierAction(R.id.action_contact_us, 0), ApplicationContactusActivity.class);

        // Manage users on a local connection shows a toast and opens no screen, so pump is used
        // instead of assertOpens.
        drawer.performIdentifierAction(R.id.action_manageUsers, 0);
        host.pump();
        assertEquals("Not Supported In Local Mode", ShadowToast.getTextOfLatestToast());

        // Managing installations opens the systems screen and finishes the dashboard.
        assertOpens(() -> drawer.performIdentifierAction(R.id.action_manageInstallations, 0), ConnectionsActivity.class);
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoffClosesTheSessionAndShowsLogin() {
        HomeActivity home = host.openDashboard();
        Menu drawer = ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu();

        // Logoff opens login, finishes the dashboard and removes the _5451 entity from its
        // database.
        assertOpens(() -> drawer.performIdentifierAction(R.id.action_logoff, 0), LoginActivity.class);
        assertTrue(home.isFinishing());
        assertNull(home.getDB().getEntity("_5451"));
    }

    @Test
    public void statusMessagesHeldAtConnectShowOnTheBellAndInNotifications() {
        // The stand-in holds an alert (MODE 0) and a warning (MODE 1) before the app connects.
        HomeActivity home = host.openDashboard();
        // Both held messages must be stored before the bell is checked.
        assertTrue(host.waitFor(() -> home.getDB().getAllStatusMessages().size() == 2, 10000));
        // The bell shows the badge half a second after the messages arrive.
        assertTrue(host.waitFor(() -> {
            // Each poll moves the paused main looper 600 ms on, past the half-second delay before
            // the badge icon is set.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return home.toolbarMenu.findItem(R.id.action_notifications).getIcon().getConstantState()
                    == home.getDrawable(R.drawable.ic_notifications_badge).getConstantState();
        }, 5000));
        assertOpens(() -> home.toolbarMenu.performIdentifierAction(R.id.action_notifications, 0), NotificationsActivity.class);
        Activity screen = host.current();
        ListView list = screen.findViewById(R.id.listView_notifications);
        Spinner filter = screen.findViewById(R.id.spinner_notifications);

        // Filter position 0 lists both messages. Positions 1 and 2 each leave one, the IntelliChem
        // message and the Filter Pump message. pump runs the spinner's selection handling before
        // the count is read.
        assertEquals(2, list.getAdapter().getCount());
        filter.setSelection(1);
        host.pump();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowText(list).startsWith("IntelliChem"));
        filter.setSelection(2);
        host.pump();
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(rowText(list).startsWith("Filter Pump"));
    }

    @Test
    public void remotesDialogDisablesThenEnablesTheRemotes() {
        HomeActivity home = host.openDashboard();
        Menu drawer = ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu();
        // The remotes list must be loaded into the database before the drawer item is picked.
        assertTrue(host.waitFor(() -> !home.getDB().getAllRemotes().isEmpty(), 5000));

        // The dialog first offers to disable all remotes. Once REM01 reads OFF, the same item
        // offers to enable them.
        confirmRemotes(drawer, home.getString(R.string.yes_disable_all));
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("REM01", "ENABLE")), 5000));

        confirmRemotes(drawer, home.getString(R.string.yes_enable_all));
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("REM01", "ENABLE")), 5000));
    }

    @Test
    public void firmwarePromptAnswersTheSystemInFlag() {
        // Waits for the push subscriptions before any firmware update is pushed.
        openSubscribedDashboard();

        // Confirming the 1.070 prompt sets IN to YES, and the controller then reports the install
        // with an "Install in Progress" dialog.
        answerFirmwarePrompt("YES:1.070", DialogInterface.BUTTON_POSITIVE);
        assertTrue(host.waitFor(() -> "YES".equals(ControllerStandIn.param("_5451", "IN")), 5000));
        // The controller reports the install under way.
        assertTrue(host.waitFor(() -> "Install in Progress".equals(
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString()), 5000));

        // A later prompt for 1.080 is declined, which sets IN to NO.
        answerFirmwarePrompt("YES:1.080", DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.waitFor(() -> "NO".equals(ControllerStandIn.param("_5451", "IN")), 5000));
    }

    /** The dashboard with its push subscriptions in place: their reply stores the status singleton. */
    private static String rowText(ListView list) {
        // Builds row 0 through getView with no view to reuse, so the text is read without laying
        // out the list.
        View row = list.getAdapter().getView(0, null, list);
        return ((TextView) row.findViewById(R.id.textView_notification_description)).getText().toString();
    }

    private HomeActivity openSubscribedDashboard() {
        HomeActivity home = host.openDashboard();
        // Polls the database until the _57A7 entity is stored.
        assertTrue(host.waitFor(() -> home.getDB().getEntity("_57A7") != null, 5000));
        return home;
    }

    private void answerFirmwarePrompt(String update, int button) {
        // The version is everything after the first colon. For example, "YES:1.070" has its colon
        // at index 3, so substring(4) gives "1.070". With no colon, indexOf returns -1 and the
        // whole string is kept.
        String version = update.substring(update.indexOf(':') + 1);
        ControllerStandIn.change("_5451", "UPDATE", update);
        // Checking for the version in the message keeps a still-showing prompt from an earlier
        // update from satisfying the wait for a later one.
        assertTrue(host.waitFor(() -> {
            AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
            return prompt != null && prompt.isShowing() && "Firmware Update".equals(shadowOf(prompt).getTitle().toString())
                    && shadowOf(prompt).getMessage().toString().contains(version);
        }, 5000));
        // The latest dialog is clicked without a null check, because the wait above has just seen
        // it showing. pump then runs the click's work.
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        host.pump();
    }

    private void confirmRemotes(Menu drawer, String offer) {
        // The remotes dialog is an AppCompat AlertDialog, so it is read through ShadowDialog and
        // not ShadowAlertDialog.
        drawer.performIdentifierAction(R.id.enable_disable_spa_sides_remotes, 0);
        host.pump();
        androidx.appcompat.app.AlertDialog dialog = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The positive button's label must match the expected offer before it is pressed, which
        // shows whether disable or enable is on offer.
        assertEquals(offer, dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    private void assertOpens(Runnable pick, Class<? extends Activity> target) {
        // Counts the activities shown before the pick. The wait needs both a larger count and a
        // target-class current activity, so a screen that was already on top does not pass.
        int shown = host.shown().size();
        pick.run();
        assertTrue(target.getSimpleName(),
                host.waitFor(() -> host.shown().size() > shown && target.isInstance(host.current()), 5000));
    }

    private Dialog ratingSheet() {
        // pump lets a sheet posted by the launch appear first. The method returns the first
        // showing BottomSheetDialog, or null when none is showing.
        host.pump();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof BottomSheetDialog && dialog.isShowing()) {
                return dialog;
            }
        }
        return null;
    }

    /**
     * Matches the full action name built from the prefix and returns the first matching intent's
     * ZIP extra, or null when no intent matches.
     */
    private static String zipOf(List<Intent> intents, String action) {
        for (Intent intent : intents) {
            if (("com.garvovex.intellicenter2.action." + action).equals(intent.getAction())) {
                return intent.getStringExtra("ZIP");
            }
        }
        return null;
    }
}
