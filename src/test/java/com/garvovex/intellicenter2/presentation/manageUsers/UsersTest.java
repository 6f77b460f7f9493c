/*
 * Tests the manage-users screens for a system reached through the cloud relay, with CloudStandIn
 * and ControllerStandIn running. setUp saves the cloud base URL, an encrypted username and
 * password, Auto Connect Remote and a property id, then launches the app. It waits for the
 * dashboard and for administrator status, and opens manage users from the drawer. Tests read the
 * list through its adapter, filter and search it through menu items, delete users from the detail
 * screen and from ticked rows, and add users. tearDown clears all preferences and restores the
 * default base URL.
 */
package com.garvovex.intellicenter2.presentation.manageUsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.SearchView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.data.model.PropertyUser;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.presentation.login.AwsEncryptedPassword;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.stubs.CloudStandIn;
import com.garvovex.stubs.ControllerStandIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Manage users, reached from the dashboard of a system connected through the cloud relay. */
@RunWith(RobolectricTestRunner.class)
public class UsersTest {

    private final AppHost host = new AppHost();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set at the end of setUp. Every helper reads the list from this activity.
     */
    private UserListActivity users;

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        CloudStandIn.start();
        PreferenceSettings settings = PreferenceSettings.getInstance(app);
        // Points the app's cloud calls at CloudStandIn for this test.
        settings.saveBaseUrl(CloudStandIn.baseUrl());
        AwsEncryptedPassword encryption = new AwsEncryptedPassword();
        // Username and password are saved in the form encryptString produces.
        settings.saveUsername(encryption.encryptString("owner@example.com"));
        settings.savePassword(encryption.encryptString("secret1"));
        new AutoLogin(app).saveAutoLoginOption("Auto Connect Remote");
        new AutoLogin(app).saveLastConnectedRemotePropertyID("PROP-BACKYARD");
        host.launchLauncher();
        // Up to forty seconds are allowed for the launcher to sign in and reach the dashboard.
        assertTrue(host.waitFor(() -> host.current() instanceof HomeActivity, 40000));
        HomeActivity home = (HomeActivity) host.current();
        // The dashboard fetches the users; the signed-in one's role makes them an administrator.
        assertTrue(host.waitFor(() -> new Security(home).isAdmin(), 10000));
        Menu drawer = ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu();
        drawer.performIdentifierAction(R.id.action_manageUsers, 0);
        host.pump();
        // If the check fails, its message names the screen that is on top instead.
        assertTrue(String.valueOf(host.current()), host.current() instanceof UserListActivity);
        users = (UserListActivity) host.current();
    }

    @After
    public void tearDown() {
        host.shutdown();
        CloudStandIn.stop();
        ControllerStandIn.stop();
        PreferenceSettings settings = PreferenceSettings.getInstance(app);
        // Clearing all data also drops the base URL, so the default is saved back afterwards.
        settings.clearAllData();
        settings.saveBaseUrl(PreferenceSettings.DEFAULT_BASE_URL);
    }

    @Test
    public void listsFiltersAndSearches() {
        // All five users must be loaded before filtering starts.
        assertTrue(host.waitFor(() -> names().size() == 5, 10000));
        // Each status filter must show exactly the listed names in this order. The all filter
        // lists every one of the five.
        filter(R.id.status_no_response, "guest@example.com");
        filter(R.id.status_bounced, "typo@example.com");
        filter(R.id.status_expired, "old@example.com");
        filter(R.id.status_accepted, "family@example.com", "owner@example.com");
        filter(R.id.status_all, "family@example.com", "guest@example.com", "old@example.com", "owner@example.com", "typo@example.com");

        MenuItem search = ((Toolbar) users.findViewById(R.id.tool_bar_user_list)).getMenu().findItem(R.id.action_search);
        // Selecting the search item comes before the query is submitted. Submitting "sam" must
        // narrow the list to one user.
        users.onOptionsItemSelected(search);
        ((SearchView) search.getActionView()).setQuery("sam", true);
        assertTrue(host.waitFor(() -> names().equals(List.of("family@example.com")), 10000));
    }

    @Test
    public void showsAPersonAndDeletesUsers() {
        assertTrue(host.waitFor(() -> names().size() == 5, 10000));
        ListView list = users.findViewById(R.id.listView);
        // Position 1 is the second of the five loaded names. No row view is passed.
        list.performItemClick(null, 1, 1);
        host.pump();
        Activity person = host.current();
        assertTrue(person instanceof PersonDetailActivity);
        assertEquals("guest@example.com", text(person, R.id.user_email));
        assertEquals("NORESPONSE", text(person, R.id.user_status));
        // Deletion asks twice: the first dialog is confirmed, the second is declined, and the user
        // is still expected to be gone from the list.
        person.onOptionsItemSelected(new RoboMenuItem(R.id.action_deleteUser));
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.waitFor(() -> !names().contains("guest@example.com"), 10000));

        // Two more ticked in the list.
        layOut(users);
        // The list has row views only after layOut, and tick searches those views.
        tick("old@example.com");
        tick("typo@example.com");
        // The two ticked rows are deleted through the same pair of dialog answers, leaving two
        // users.
        users.findViewById(R.id.delete_users_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(host.waitFor(() -> names().equals(List.of("family@example.com", "owner@example.com")), 10000));
    }

    @Test
    public void addsAUserOnceAndRefusesAnEmptyAddress() {
        assertTrue(host.waitFor(() -> names().size() == 5, 10000));
        users.findViewById(R.id.invite_user_button).performClick();
        host.pump();
        Activity add = host.current();
        assertTrue(add instanceof AddUserActivity);
        // An empty address is refused on the spot, with an error on the email field.
        add.findViewById(R.id.add_user_button).performClick();
        host.pump();
        assertNotNull(((EditText) add.findViewById(R.id.add_user_email)).getError());

        ((EditText) add.findViewById(R.id.add_user_email)).setText("family@example.com");
        add.findViewById(R.id.add_user_button).performClick();
        // The button being enabled again marks the end of the failed request. Only then is the
        // toast read.
        assertTrue(host.waitFor(() -> add.findViewById(R.id.add_user_button).isEnabled(), 10000));
        assertEquals("Could not add the user.", ShadowToast.getTextOfLatestToast());

        ((EditText) add.findViewById(R.id.add_user_email)).setText("new@example.com");
        add.findViewById(R.id.add_user_button).performClick();
        // A new address is added once, which raises the count from five to six.
        assertTrue(host.waitFor(() -> names().contains("new@example.com"), 10000));
        assertEquals(6, names().size());
    }

    /** Presses a button of the dialog on top, whichever AlertDialog class shows it. */
    private void answer(int button) {
        // pump before reading lets the dialog show. pump after the click runs the click's work.
        host.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog instanceof android.app.AlertDialog) {
            ((android.app.AlertDialog) dialog).getButton(button).performClick();
        } else {
            ((AlertDialog) dialog).getButton(button).performClick();
        }
        host.pump();
    }

    /**
     * The expected names are compared in order, so an empty shown list expects an empty list.
     */
    private void filter(int item, String... shown) {
        users.onOptionsItemSelected(new RoboMenuItem(item));
        assertTrue(host.waitFor(() -> names().equals(List.of(shown)), 10000));
    }

    /**
     * Only rows that currently have a child view are searched. A name that is not laid out fails
     * with an AssertionError.
     */
    private void tick(String email) {
        ListView list = users.findViewById(R.id.listView);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (email.equals(((TextView) row.findViewById(R.id.text1)).getText().toString())) {
                row.findViewById(R.id.checkBox).performClick();
                return;
            }
        }
        throw new AssertionError("no row " + email);
    }

    private static void layOut(Activity activity) {
        // Gives the window a fixed 1080 by 1920 layout, so the ListView creates its row views.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Reads userName from the adapter's items, not from the row views, so rows off screen are
     * counted too.
     */
    private List<String> names() {
        ListView list = users.findViewById(R.id.listView);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((PropertyUser) list.getAdapter().getItem(i)).userName);
        }
        return names;
    }
}
