package com.garvovex.intellicenter2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.InetAddresses;
import android.net.nsd.NsdManager;
import android.net.nsd.NsdServiceInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.ListFragment;
import androidx.appcompat.widget.Toolbar;

import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.presentation.adapter.ConnectionsAdapter;
import com.garvovex.intellicenter2.presentation.connections.ConnectionDetailsActivity;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsFragment;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.presentation.login.AwsEncryptedPassword;
import com.garvovex.intellicenter2.presentation.login.LoginActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserPoolDetailActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserPoolsActivity;
import com.garvovex.intellicenter2.presentation.manageUsers.UserPoolsFragment;
import com.garvovex.intellicenter2.service.actions.WebSocketAction;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.navigation.NavigationView;
import com.garvovex.stubs.CloudStandIn;
import com.garvovex.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNsdManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The cloud account's jobs, driven from the screens against the cloud and controller stand-ins: the
 * systems list, remote and local connects, account edits, log off, weather, rating, migration and
 * the splash screen's saved options.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    /**
     * JUnit makes a new instance for each test method, so every test gets its own host, and
     * tearDown shuts it down.
     */
    private final AppHost host = new AppHost();
    /**
     * The Robolectric application; preferences, string resources and the NSD system service are
     * all reached through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        CloudStandIn.start();
        PreferenceSettings.getInstance(app).saveBaseUrl(CloudStandIn.baseUrl());
    }

    @After
    public void tearDown() {
        host.shutdown();
        CloudStandIn.stop();
        ControllerStandIn.stop();
        // PreferenceSettings is a process-wide singleton: what a test saved would reach the next one.
        PreferenceSettings settings = PreferenceSettings.getInstance(RuntimeEnvironment.getApplication());
        settings.clearAllData();
        settings.saveBaseUrl(PreferenceSettings.DEFAULT_BASE_URL);
    }

    @Test
    public void systemsListSearchAndRefreshAskTheAccountService() {
        ConnectionsActivity systems = logIn("owner@example.com", "secret1");
        assertEquals(List.of("Backyard Pool", "Lake House", "Garden Spa"), remoteNames(systems));

        // The query goes through the toolbar's own search action view, so the same listener the
        // user would trigger handles it.
        SearchView search = (SearchView) ((Toolbar) systems.findViewById(R.id.tool_bar)).getMenu()
                .findItem(R.id.action_search).getActionView();
        // Passing true submits the query as if the search key were pressed, not just typed.
        search.setQuery("austin", true);
        // The filtered list arrives asynchronously; of the three systems, only Backyard Pool is
        // expected to match "austin".
        assertTrue(host.waitFor(() -> remoteNames(systems).equals(List.of("Backyard Pool")), 10000));

        Shadows.shadowOf(systems).clickMenuItem(R.id.action_refresh);
        // Refresh empties the remote list at once, before the new fetch returns.
        assertTrue(remoteNames(systems).isEmpty());
        // The refetch keeps the submitted query, so the list comes back with one system, not
        // three.
        assertTrue(host.waitFor(() -> remoteNames(systems).equals(List.of("Backyard Pool")), 10000));
    }

    @Test
    public void remoteConnectGoesThroughTheRelayToTheDashboard() {
        HomeActivity home = remoteDashboard();
        assertFalse(PreferenceSettings.getInstance(app).isLocalConnection());
        assertNotNull(home.getDB().getEntity("_5451"));
    }

    @Test
    public void tappingARemoteRowShowsItsDetailsFromTheAccountService() {
        ConnectionsActivity systems = logIn("owner@example.com", "secret1");
        // Scrolled to the row, which lies below the fold, then tapped where it shows.
        ExpandableListView list = systems.findViewById(R.id.connections_list);
        // The child index is taken from the adapter's data order, in which Garden Spa is index 2.
        // Passing true expands the remote group and scrolls to that child.
        list.setSelectedChild(ConnectionsAdapter.REMOTE_CONNECTION, remoteNames(systems).indexOf("Garden Spa"), true);
        // Lets the list lay out after the scroll, so the row can be found among the views actually
        // shown.
        host.pump();
        // The row is tapped at its on-screen position, so the touch goes through the list's own
        // click handling rather than a direct performClick.
        host.tapOnScreen(AppHost.findShown(list, "Garden Spa"));
        Activity details = host.current();
        assertTrue(details instanceof ConnectionDetailsActivity);
        assertEquals("42 Elm Ave", AppHost.text(details.findViewById(R.id.address_line1)));
        assertEquals("Denver, CO 80202", AppHost.text(details.findViewById(R.id.address_line2)));
        assertEquals("Alex Owner", AppHost.text(details.findViewById(R.id.owner_name)));
        assertEquals("5550102", AppHost.text(details.findViewById(R.id.phone)));
        assertEquals("owner@example.com", AppHost.text(details.findViewById(R.id.email)));
        assertEquals("Mountain Standard Time", AppHost.text(details.findViewById(R.id.time_zone)));
        host.back();
        // Back finishes the details screen rather than leaving it under the list.
        assertTrue(details.isFinishing());
        // Back on the list, it is fetched again and the spinner shown for that fetch goes.
        assertTrue(host.waitFor(() -> host.current() == systems && remoteNames(systems).size() == 3, 10000));
        ViewGroup content = systems.findViewById(android.R.id.content);
        // Only direct children of the content view are checked; a spinner still shown there would
        // mean the refetch left it behind.
        for (int i = 0; i < content.getChildCount(); i++) {
            assertFalse(content.getChildAt(i) instanceof ProgressBar && content.getChildAt(i).isShown());
        }
    }

    @Test
    public void managePoolsListsTheAccountsInstallationsByStatusAndOpensOne() {
        HomeActivity home = remoteDashboard();
        ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu().performIdentifierAction(R.id.action_managePools, 0);
        host.pump();
        UserPoolsActivity pools = (UserPoolsActivity) host.current();
        assertTrue(host.waitFor(() -> poolNames(pools).equals(List.of("Backyard Pool", "Lake House", "Garden Spa")), 10000));
        Shadows.shadowOf(pools).clickMenuItem(R.id.status_connected);
        // The connected filter drops Lake House and keeps the other two in order.
        assertTrue(host.waitFor(() -> poolNames(pools).equals(List.of("Backyard Pool", "Garden Spa")), 10000));
        // A filter picked while the last one is still loading is the one that shows.
        Shadows.shadowOf(pools).clickMenuItem(R.id.status_all);
        // The second filter is clicked without waiting for the first to load, so a late answer for
        // "all" must not overwrite the disconnected list.
        Shadows.shadowOf(pools).clickMenuItem(R.id.status_disconnected);
        assertTrue(host.waitFor(() -> poolNames(pools).equals(List.of("Lake House")), 10000));

        // Position 0 of the filtered list is Lake House, the only disconnected installation.
        poolList(pools).getListView().performItemClick(null, 0, 0);
        host.pump();
        assertTrue(host.current() instanceof UserPoolDetailActivity);
        assertEquals("Lake House", ((TextView) host.current().findViewById(R.id.pool_name)).getText().toString());
        assertEquals(app.getString(R.string.pool_status_offline),
                ((TextView) host.current().findViewById(R.id.pool_status)).getText().toString());
    }

    @Test
    public void localConnectByIpNeedsThePasscodeWhenTheSystemAsksForOne() {
        ControllerStandIn.change("UFFFE", "ENABLE", "ON");
        ConnectionsActivity systems = logIn("owner@example.com", "secret1");

        connectByIp(systems, "9999");
        // A wrong passcode ends on a new ConnectionsActivity instance, not the one the connect
        // started from, with the refusal in the latest dialog.
        assertTrue(host.waitFor(() -> host.current() != systems && host.current() instanceof ConnectionsActivity, 20000));
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(app.getString(R.string.local_passcode_refused), message.getText().toString());

        // The retry starts from that new systems screen, which is why host.current() is cast
        // rather than reusing systems.
        connectByIp((ConnectionsActivity) host.current(), "1234");
        assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 40000));
        // Reaching the dashboard by IP marks the connection as local.
        assertTrue(PreferenceSettings.getInstance(app).isLocalConnection());
    }

    @Test
    @Config(qualifiers = "large")
    public void deletingAnInstallationRemovesItFromTheAccount() {
        ConnectionsActivity systems = logIn("owner@example.com", "secret1");
        row(systems, "Lake House").findViewById(R.id.delete_connection_btn).performClick();
        // The latest dialog is the confirmation opened by the delete button, and yes confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_yes).performClick();

        assertTrue(host.waitFor(() -> !installationsOf("owner@example.com").contains("PROP-LAKE"), 10000));
        // Only Lake House's installation is removed; the other two stay on the account in their
        // original order.
        assertEquals(List.of("PROP-BACKYARD", "PROP-GARDEN"), installationsOf("owner@example.com"));
        assertTrue(systems.isFinishing());
    }

    @Test
    public void changingThePasswordChecksTheOldOne() {
        ConnectionsActivity systems = logIn("owner@example.com", "secret1");
        Shadows.shadowOf(systems).clickMenuItem(R.id.action_change_password);
        View dialog = dialogView(systems, "change_password_fragment");
        TextView error = dialog.findViewById(R.id.change_password_error);

        // A wrong old password is sent with a valid new one, so the refusal can only come from the
        // old-password check.
        changePassword(dialog, "wrong", "secret9");
        assertTrue(host.waitFor(() -> error.getText().length() > 0, 10000));
        assertEquals(app.getString(R.string.change_password_failed), error.getText().toString());
        assertEquals("secret1", CloudStandIn.password("owner@example.com"));

        changePassword(dialog, "secret1", "secret9");
        assertTrue(host.waitFor(() -> "secret9".equals(CloudStandIn.password("owner@example.com")), 10000));
        // A successful change dismisses the dialog fragment, which is why it can no longer be
        // found by its tag.
        assertTrue(host.waitFor(() -> systems.getSupportFragmentManager().findFragmentByTag("change_password_fragment") == null, 5000));
    }

    @Test
    public void changingTheEmailChecksThePassword() {
        ConnectionsActivity systems = logIn("owner@example.com", "secret1");
        Shadows.shadowOf(systems).clickMenuItem(R.id.action_change_username_email);
        View dialog = dialogView(systems, "change_username_email_fragment");
        TextView error = dialog.findViewById(R.id.change_username_error);

        // A wrong password with a new email must leave the account under its old email.
        changeEmail(dialog, "alex@example.com", "wrong");
        assertTrue(host.waitFor(() -> error.getText().length() > 0, 10000));
        assertEquals(app.getString(R.string.change_username_failed), error.getText().toString());

        changeEmail(dialog, "alex@example.com", "secret1");
        assertTrue(host.waitFor(() -> CloudStandIn.account("alex@example.com") != null, 10000));
        // A successful change moves the account to the new email; the old one no longer resolves.
        assertEquals(null, CloudStandIn.account("owner@example.com"));
    }

    @Test
    public void logOffFromTheDashboardAndFromTheSystemsScreenShowsTheLogin() {
        HomeActivity home = remoteDashboard();
        ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu().performIdentifierAction(R.id.action_logoff, 0);
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 10000));
        // Log off clears the saved account and drops the websocket.
        assertEquals(null, PreferenceSettings.getInstance(app).getAccount());
        assertEquals(null, WebSocketAction.getWebSocket());

        // logIn reuses the login screen that log off just showed; the second log off starts from
        // the systems screen instead of the dashboard.
        logIn("owner@example.com", "secret1").findViewById(R.id.logout_from_system_screen).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 10000));
        assertEquals(null, PreferenceSettings.getInstance(app).getAccount());
    }

    @Test
    public void theDashboardShowsTheWeatherForTheSystemZip() {
        // The dashboard is opened without the cloud login, and the weather strip stays hidden
        // until a forecast arrives.
        HomeActivity home = host.openDashboard();
        View strip = home.findViewById(R.id.frameWeatherAction);
        assertTrue(host.waitFor(() -> strip.getVisibility() == View.VISIBLE, 20000));
        assertEquals("Sunny", ((TextView) home.findViewById(R.id.txtForecast)).getText().toString());
        assertEquals("66", ((TextView) home.findViewById(R.id.txtCurrentTemperature)).getText().toString());

        strip.performClick();
        host.pump();
        View dialog = ((DialogFragment) home.getSupportFragmentManager().findFragmentByTag("weather")).getView();
        // The dialog adds the degree sign and unit to the same 66 shown on the strip.
        assertEquals("66\u00B0F", ((TextView) dialog.findViewById(R.id.weather_temperature)).getText().toString());
        ViewGroup periods = dialog.findViewById(R.id.weather_forecast_container);
        assertEquals(3, periods.getChildCount());
        assertEquals("Showers", ((TextView) periods.getChildAt(2).findViewById(R.id.period_weather)).getText().toString());
        assertEquals("Saturday", ((TextView) periods.getChildAt(2).findViewById(R.id.period_day)).getText().toString());
    }

    @Test
    public void ratingFeedbackReachesTheAccountService() {
        remoteDashboard();
        Dialog sheet = null;
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Keeps the last BottomSheetDialog among the dialogs shown so far, which after
            // reaching the dashboard is the rating sheet.
            sheet = dialog instanceof BottomSheetDialog ? dialog : sheet;
        }
        ((RatingBar) sheet.findViewById(R.id.rating_bar)).setRating(4);
        ((EditText) sheet.findViewById(R.id.rating_message)).setText("Works well");
        sheet.findViewById(R.id.rating_submit).performClick();

        assertTrue(host.waitFor(() -> !CloudStandIn.feedback().isEmpty(), 10000));
        Map<String, Object> feedback = CloudStandIn.feedback().get(0);
        // The star rating reaches the service as the text "4", not as a number.
        assertEquals("4", feedback.get("Feedback"));
        assertEquals("Works well", feedback.get("Message"));
        // The feedback is tied to the installation the dashboard is connected to, Backyard Pool's.
        assertEquals("PROP-BACKYARD", feedback.get("InstallationId"));
        // After submitting, the marketing popup status goes back to 0.
        assertTrue(host.waitFor(() -> PreferenceSettings.getInstance(app).getMarketingPopupVisibleStatus() == 0, 5000));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void migrationPopupSetsTheNewPasswordAndAcceptsTheMigration() {
        saveLogin("mover@example.com", "secret2", "Auto Connect Remote");
        host.launchLauncher();
        assertTrue(host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 20000));
        AlertDialog popup = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(popup.isShowing());
        ((EditText) popup.findViewById(R.id.migration_password_new)).setText("newapp1");
        ((EditText) popup.findViewById(R.id.migration_password_confirm)).setText("newapp1");
        // The new password is typed twice the same way, so the positive button proceeds with it.
        popup.getButton(DialogInterface.BUTTON_POSITIVE).performClick();

        assertTrue(host.waitFor(() -> "newapp1".equals(CloudStandIn.password("mover@example.com")), 10000));
        Map<String, Object> migration = (Map<String, Object>) CloudStandIn.account("mover@example.com").get("migration");
        // Accepting the migration is a separate step from setting the password, so it is waited
        // for on its own.
        assertTrue(host.waitFor(() -> "Accepted".equals(((Map<String, Object>) CloudStandIn.account("mover@example.com")
                .get("migration")).get("MigrationStatus")), 10000));
        // The migration record read above reports the password as updated, holding 1.0.
        assertEquals(1.0, migration.get("PasswordUpdated"));
    }

    @Test
    public void splashWithAutoLoginOnlyLogsInAndShowsTheSystems() {
        saveLogin("owner@example.com", "secret1", "Auto Login Only");
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.current() instanceof ConnectionsActivity, 20000));
        ConnectionsActivity systems = (ConnectionsActivity) host.current();
        assertTrue(host.waitFor(() -> remoteNames(systems).size() == 3, 10000));
        // Nothing is shown between the splash screen and the systems list, so the login screen was
        // skipped.
        assertEquals(List.of("SplashScreenActivity", "ConnectionsActivity"), host.shown());
    }

    @Test
    public void splashWithAutoConnectRemoteOpensTheLastSystemThroughTheRelay() {
        saveLogin("owner@example.com", "secret1", "Auto Connect Remote");
        // The saved property ID tells the splash screen which system to reopen through the relay.
        new AutoLogin(app).saveLastConnectedRemotePropertyID("PROP-GARDEN");
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 40000));
        // The splash screen goes straight to the dashboard, with neither login nor systems list in
        // between.
        assertEquals(List.of("SplashScreenActivity", "HomeActivity"), host.shown());
        assertFalse(PreferenceSettings.getInstance(app).isLocalConnection());
    }

    @Test
    public void aControllerFoundOnTheNetworkConnectsAndTheNextStartOpensItAgain() {
        host.launchLauncher();
        assertTrue(host.waitFor(() -> host.current() instanceof LoginActivity, 10000));
        ((Spinner) host.current().findViewById(R.id.login_auto_option)).setSelection(3);
        ConnectionsActivity systems = logIn("owner@example.com", "secret1");
        // Of the two announced services only this one is expected to be listed, and its row shows
        // it as Home Pool.
        announce("Garvovex\\032-i4-nHome\\032Pool");
        announce("Office printer");
        ConnectionsAdapter adapter = adapter(systems);
        assertTrue(host.waitFor(() -> adapter.getChildrenCount(ConnectionsAdapter.LOCAL_CONNECTION) == 1, 10000));
        // The header is built straight from the adapter, so its count text reflects the adapter's
        // data rather than whatever the list has drawn.
        View header = adapter.getGroupView(ConnectionsAdapter.LOCAL_CONNECTION, true, null, systems.findViewById(R.id.connections_list));
        assertEquals("Local Systems (1)", AppHost.text(header.findViewById(R.id.label)));
        View row = adapter.getChildView(ConnectionsAdapter.LOCAL_CONNECTION, 0, false, null, systems.findViewById(R.id.connections_list));
        assertEquals("Home Pool", AppHost.text(row.findViewById(R.id.online_status)));

        row.findViewById(R.id.btn_connect).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 40000));
        // Closing every screen and relaunching makes the splash screen rely only on what the local
        // connect saved.
        host.shutdown();
        host.launchLauncher();
        // The second start is only done once a dashboard exists and has received controller data
        // again.
        assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity && ((HomeActivity) host.current()).getDB().getEntity("_5451") != null, 40000));
        assertTrue(PreferenceSettings.getInstance(app).isLocalConnection());
        // The account username survives the relaunch along with the local-connection flag.
        assertEquals("owner@example.com", PreferenceSettings.getInstance(app).getAccount().getUsername());
    }

    // ---- helpers ----

    /** What a good login keeps for the splash screen to read back. */
    private void saveLogin(String email, String password, String option) {
        // Username and password are stored encrypted, the same form LaunchRouteTest decrypts after
        // a real login.
        AwsEncryptedPassword encryption = new AwsEncryptedPassword();
        PreferenceSettings settings = PreferenceSettings.getInstance(app);
        settings.saveUsername(encryption.encryptString(email));
        settings.savePassword(encryption.encryptString(password));
        new AutoLogin(app).saveAutoLoginOption(option);
    }

    @SuppressWarnings("unchecked")
    private static List<Object> installationsOf(String email) {
        return (List<Object>) CloudStandIn.account(email).get("installations");
    }

    private View dialogView(ConnectionsActivity systems, String tag) {
        // Lets the pending fragment transaction run, so the dialog fragment can be found by its
        // tag.
        host.pump();
        return ((DialogFragment) systems.getSupportFragmentManager().findFragmentByTag(tag)).getView();
    }

    private static void changePassword(View dialog, String old, String newPassword) {
        ((EditText) dialog.findViewById(R.id.change_password_old)).setText(old);
        ((EditText) dialog.findViewById(R.id.change_password_new)).setText(newPassword);
        ((EditText) dialog.findViewById(R.id.change_password_confirm)).setText(newPassword);
        // The new password goes into both new and confirm fields, so a refusal can only come from
        // the old one.
        dialog.findViewById(R.id.change_password_ok).performClick();
    }

    private static void changeEmail(View dialog, String email, String password) {
        ((EditText) dialog.findViewById(R.id.change_username_email)).setText(email);
        ((EditText) dialog.findViewById(R.id.change_username_password)).setText(password);
        dialog.findViewById(R.id.change_username_ok).performClick();
    }

    /** "Connect to a Local System": the controller stand-in's address and the passcode. */
    private void connectByIp(ConnectionsActivity systems, String passcode) {
        systems.findViewById(R.id.local_connect_button).performClick();
        // The latest dialog is the one the button just opened.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.ipAddress)).setText(ControllerStandIn.HOST);
        ((EditText) dialog.findViewById(R.id.passcode)).setText(passcode);
        dialog.findViewById(R.id.ok_button).performClick();
    }

    /** The local network, as the shadow plays it: a service found, then resolved to the controller stand-in. */
    private void announce(String serviceName) {
        // The discovery and resolve listeners used below are the ones the app itself registered
        // with the shadowed NsdManager.
        ShadowNsdManager network = Shadows.shadowOf((NsdManager) app.getSystemService(Context.NSD_SERVICE));
        NsdServiceInfo service = new NsdServiceInfo();
        service.setServiceName(serviceName);
        service.setServiceType(ConnectionsFragment.SERVICE_TYPE);
        // Takes the first discovery listener registered for the service type; if the app has not
        // started discovery, get(0) fails the test.
        network.getDiscoveryListeners(ConnectionsFragment.SERVICE_TYPE).get(0).onServiceFound(service);
        // Host and port are set only after onServiceFound, so the app sees a found service before
        // it sees where to reach it.
        service.setHost(InetAddresses.parseNumericAddress(ControllerStandIn.HOST));
        service.setPort(ControllerStandIn.DEFAULT_PORT);
        network.getResolveListeners(service).get(0).onServiceResolved(service);
    }

    private ConnectionsActivity logIn(String email, String password) {
        // A login screen already shown, after log off or launch, is reused, so choices made on it
        // such as the auto-login option still apply. Otherwise a login screen is launched
        // directly.
        LoginActivity login = host.current() instanceof LoginActivity ? (LoginActivity) host.current()
                : host.launch(LoginActivity.class, new Intent());
        ((EditText) login.findViewById(R.id.login_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_password)).setText(password);
        login.findViewById(R.id.login_button).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof ConnectionsActivity, 10000));
        ConnectionsActivity systems = (ConnectionsActivity) host.current();
        // Waiting for a non-empty remote list means callers can read rows as soon as this returns.
        assertTrue(host.waitFor(() -> !remoteNames(systems).isEmpty(), 10000));
        return systems;
    }

    /** Logs in as the owner and connects to Backyard Pool through the relay. */
    private HomeActivity remoteDashboard() {
        // The connect button of Backyard Pool's row starts the relay connection.
        connectButton(logIn("owner@example.com", "secret1"), "Backyard Pool").performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 40000));
        return (HomeActivity) host.current();
    }

    private static ListFragment poolList(UserPoolsActivity pools) {
        return (ListFragment) pools.getSupportFragmentManager().findFragmentByTag(UserPoolsFragment.FRAGMENT_TAG);
    }

    private static List<String> poolNames(UserPoolsActivity pools) {
        ListFragment list = poolList(pools);
        List<String> names = new ArrayList<>();
        // A fragment with no adapter yet gives an empty list, so a waitFor on the names keeps
        // polling until the first load.
        for (int i = 0; list.getListAdapter() != null && i < list.getListAdapter().getCount(); i++) {
            names.add(((Installation) list.getListAdapter().getItem(i)).getName());
        }
        return names;
    }

    private static ConnectionsAdapter adapter(ConnectionsActivity systems) {
        // The systems list is the fragment in R.id.container, and its adapter holds both the local
        // and remote groups.
        ConnectionsFragment fragment = (ConnectionsFragment) systems.getSupportFragmentManager().findFragmentById(R.id.container);
        return fragment.getConnectionsAdapter();
    }

    private static List<String> remoteNames(ConnectionsActivity systems) {
        List<String> names = new ArrayList<>();
        // Names come in the adapter's data order, which row and setSelectedChild rely on for
        // positions.
        for (Installation installation : adapter(systems).getRemoteConnectionData()) {
            names.add(installation.getName());
        }
        return names;
    }

    /** The remote row as the list shows it. */
    private static View row(ConnectionsActivity systems, String name) {
        // If the name is absent, indexOf gives -1 and the child view or assertion below fails.
        int position = remoteNames(systems).indexOf(name);
        // The view is built fresh from the adapter, with no view to reuse, so it does not need to
        // be on screen.
        View row = adapter(systems).getChildView(ConnectionsAdapter.REMOTE_CONNECTION, position, false, null,
                systems.findViewById(R.id.connections_list));
        // Checks that the position found maps to the named row before its buttons are used.
        assertEquals(name, ((TextView) row.findViewById(R.id.pool_name)).getText().toString());
        return row;
    }

    private static View connectButton(ConnectionsActivity systems, String name) {
        return row(systems, name).findViewById(R.id.btn_connect);
    }
}
