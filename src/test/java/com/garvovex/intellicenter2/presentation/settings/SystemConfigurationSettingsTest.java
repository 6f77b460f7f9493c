package com.garvovex.intellicenter2.presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.advancedSettings.AdvancedSettingsConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.advancedSettings.AdvancedSettingsConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups.HeaterGroupConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups.HeaterGroupConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.location.LocationConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.notifications.MultiSelectorSpinner;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.notifications.NotificationsConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.personalInfo.PersonalInfoConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.remotes.RemotesConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.SecurityConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.SecurityConfigurationFragment;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.stubs.ControllerStandIn;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Settings -> System Configuration: each label's tabs, what the General Settings tabs and the role
 * editor send, Remotes, and the heater groups under Other equipment.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemConfigurationSettingsTest {

    /**
     * One host per test instance; every navigation and edit helper reads host.current() and pumps
     * this host.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        host.shutdown();
        ControllerStandIn.stop();
    }

    @Test
    public void eachLabelOpensItsTabsAndTheRoleLettersGateSome() {
        // The local role (UFFFE) without "a" (advanced settings), "k" (groups) and "e" (schedules).
        ControllerStandIn.change("UFFFE", "SHOMNU", "vogqzctfluphmnbxiPSC");
        // The role letters must be changed before the dashboard opens, so that the screens read
        // the reduced set.
        Activity menu = openSystemConfiguration();
        // tabsOf finishes each tab screen it opens, so every label here is tapped from the same
        // menu.
        assertEquals(Arrays.asList("Personal Info", "Location", "Notifications", "Security"),
                tabsOf(menu, SystemConfigurationAdapter.GENERAL_SETTINGS));
        assertEquals(Arrays.asList("Circuits", "Feature Circuits"), tabsOf(menu, SystemConfigurationAdapter.CIRCUITS));
        assertEquals(Arrays.asList("Bodies"), tabsOf(menu, SystemConfigurationAdapter.BODIES));
        assertEquals(Arrays.asList("Chemistry"), tabsOf(menu, SystemConfigurationAdapter.CHEMISTRY));
        assertEquals(Arrays.asList("Valves", "Heaters", "Heater Groups", "Covers"), tabsOf(menu, SystemConfigurationAdapter.OTHER_EQUIPMENT));
        assertEquals(Arrays.asList("Pumps"), tabsOf(menu, SystemConfigurationAdapter.PUMPS));
        assertEquals(Arrays.asList("Remotes"), tabsOf(menu, SystemConfigurationAdapter.REMOTES));

        host.back();
        host.back();
        tapRow(host.current(), InstallationSettingsAdapter.SCHEDULES);
        assertTrue(host.waitFor(() -> host.current() instanceof SchedulesActivity, 5000));
        // The schedule's text is found, then climbed to the direct child of the RecyclerView,
        // which is the row the long press acts on.
        View schedule = findText(host.current().getWindow().getDecorView(), "Yard Lights (Running)");
        while (!(schedule.getParent() instanceof RecyclerView)) {
            schedule = (View) schedule.getParent();
        }
        schedule.performLongClick();
        host.pump();
        // Without the schedules letter, the long press only shows this toast. The check below
        // accepts either no dialog at all or one that is not showing.
        assertEquals("Sorry.. You do not have permission to access the schedules", ShadowToast.getTextOfLatestToast());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog == null || !dialog.isShowing());
    }

    @Test
    public void personalInfoSavesTheEditedFieldsOnTheController() {
        View tab = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), PersonalInfoConfigurationFragment.class);
        edit(tab, R.id.name, "Lakeside Pool");
        edit(tab, R.id.owner_name, "Robin Owner");
        edit(tab, R.id.owner_phone, "5550199");
        edit(tab, R.id.owner_email, "robin@example.com");
        // Focusing the name field moves focus off the last edited field, which starts the delayed
        // save described next.
        tab.findViewById(R.id.name).requestFocus();
        // The save runs 3 s after a changed field loses focus.
        idleFor(3000);
        // The email is the last field edited, so the wait is on it and the other three fields are
        // read directly afterwards.
        assertTrue(host.waitFor(() -> "robin@example.com".equals(ControllerStandIn.param("_5451", "EMAIL")), 5000));
        assertEquals("Lakeside Pool", ControllerStandIn.param("_5451", "PROPNAME"));
        assertEquals("Robin Owner", ControllerStandIn.param("_5451", "NAME"));
        assertEquals("5550199", ControllerStandIn.param("_5451", "PHONE"));
    }

    @Test
    public void aPullReloadsAGeneralSettingsTabFromTheControllerAndStopsTheSpinner() throws Exception {
        View tab = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), PersonalInfoConfigurationFragment.class);
        ControllerStandIn.change("_5451", "PROPNAME", "Renamed At The Panel");
        SwipeRefreshLayout pull = tab.findViewById(R.id.swipeRefreshLayout);
        // The spinner is turned on by hand first, so the test can check that the reload turns it
        // off again.
        pull.setRefreshing(true);
        // What the pull gesture calls once it is let go.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(pull)).onRefresh();
        // The condition never holds, so this is only a wait of up to 1 s for the reload's reply.
        // Its result is ignored.
        host.waitFor(() -> false, 1000);
        idleFor(2000);
        assertEquals("Renamed At The Panel", ((EditText) tab.findViewById(R.id.name)).getText().toString());
        assertFalse(pull.isRefreshing());
    }

    @Test
    public void locationSavesTheAddressTimeZoneAndDaylightSaving() {
        View tab = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), LocationConfigurationFragment.class);
        assertEquals("100 Main St", ((EditText) tab.findViewById(R.id.address)).getText().toString());
        edit(tab, R.id.address, "7 Shore Rd");
        edit(tab, R.id.city, "Toronto");
        edit(tab, R.id.state, "ON");
        edit(tab, R.id.zip, "M5V 2T6");
        // Focusing the address field moves focus off the postcode, which starts the delayed save
        // of the edited text fields.
        tab.findViewById(R.id.address).requestFocus();
        ((Spinner) tab.findViewById(R.id.country_spinner)).setSelection(1);
        ((Spinner) tab.findViewById(R.id.timezone_spinner)).setSelection(7);
        tab.findViewById(R.id.dts_container).performClick();
        host.pump();
        idleFor(3000);
        // The spinner positions are picked by index, and the assertions expect them to store "-5"
        // as TIMZON and "Canada" as COUNTRY.
        assertTrue(host.waitFor(() -> "-5".equals(ControllerStandIn.param("_C10C", "TIMZON")), 5000));
        assertEquals("OFF", ControllerStandIn.param("_C10C", "DLSTIM"));
        assertEquals("7 Shore Rd", ControllerStandIn.param("_5451", "ADDRESS"));
        assertEquals("Toronto", ControllerStandIn.param("_5451", "CITY"));
        assertEquals("ON", ControllerStandIn.param("_5451", "STATE"));
        assertEquals("M5V 2T6", ControllerStandIn.param("_5451", "ZIP"));
        assertEquals("Canada", ControllerStandIn.param("_5451", "COUNTRY"));
    }

    @Test
    public void usePhoneLocationFillsTheCoordinatesAndSavesThem() {
        SystemConfigurationTabActivity screen = openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS);
        View tab = tab(screen, LocationConfigurationFragment.class);
        LocationManager locationManager = (LocationManager) screen.getSystemService(Context.LOCATION_SERVICE);
        // A GPS provider is enabled in the shadow, so a location request can be served once the
        // permission is granted.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        answerLocationPermission(screen, tab, PackageManager.PERMISSION_GRANTED);
        // The button stays disabled while a fix is awaited, and is enabled again once one arrives.
        assertFalse(tab.findViewById(R.id.fetch_location).isEnabled());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(43.6426);
        fix.setLongitude(-79.3871);
        shadowOf(locationManager).simulateLocation(fix);
        host.pump();
        // Coordinates are shown and stored with six decimals: a latitude given with four decimals
        // gains two trailing zeros.
        assertEquals("43.642600", AppHost.text(tab.findViewById(R.id.lat)));
        assertTrue(tab.findViewById(R.id.fetch_location).isEnabled());
        idleFor(3000);
        assertTrue(host.waitFor(() -> "43.642600".equals(ControllerStandIn.param("_C10C", "LOCY")), 5000));
        assertEquals("-79.387100", ControllerStandIn.param("_C10C", "LOCX"));
    }

    @Test
    public void usePhoneLocationSendsNothingWhenRefusedAndSaysWhenNoFixComes() {
        SystemConfigurationTabActivity screen = openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS);
        View tab = tab(screen, LocationConfigurationFragment.class);
        answerLocationPermission(screen, tab, PackageManager.PERMISSION_DENIED);
        idleFor(3000);
        assertEquals("30.27", ControllerStandIn.param("_C10C", "LOCY"));
        assertTrue(tab.findViewById(R.id.fetch_location).isEnabled());

        answerLocationPermission(screen, tab, PackageManager.PERMISSION_GRANTED);
        // No provider is enabled and no fix is simulated here, so the test waits up to 15 s for
        // the request to give up and re-enable the button.
        assertTrue(host.waitFor(() -> tab.findViewById(R.id.fetch_location).isEnabled(), 15000));
        assertEquals(screen.getString(R.string.location_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals("30.27", AppHost.text(tab.findViewById(R.id.lat)));
    }

    @Test
    public void notificationsSendEachListsFlagsAndAllOrNone() {
        View tab = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), NotificationsConfigurationFragment.class);
        MultiSelectorSpinner pumps = tab.findViewById(R.id.pumps_cnt);
        // The controller's flags come back first: PUMP "v" ticks the "Over Voltage Alarm" row.
        assertTrue(host.waitFor(() -> pumps.getSelected()[5], 5000));

        pumps.performClick();
        host.pump();
        AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
        // Ticking item 2 and confirming with the positive button makes the list send PUMP as "pv".
        // The other lists are expected to keep the flags they had.
        shadowOf(list).clickOnItem(2);
        list.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        assertTrue(host.waitFor(() -> "pv".equals(ControllerStandIn.flag("PUMP")), 5000));
        assertEquals("vh", ControllerStandIn.flag("CIRCUIT"));
        assertEquals("lo", ControllerStandIn.flag("ICHLOR"));
        assertEquals("af", ControllerStandIn.flag("ICHEM"));
        // The spinner's label counts the ticked rows out of its 8, here 2.
        assertEquals("Pumps (2/8)", pumps.getSelectedItem().toString());

        tab.findViewById(R.id.all_message_btn).performClick();
        assertTrue(host.waitFor(() -> "wpaovies".equals(ControllerStandIn.flag("PUMP")), 5000));
        // The "all" button sends every list's full flag set, not only the pump list's.
        assertEquals("abcdefghijklmno", ControllerStandIn.flag("MAX"));
        assertEquals("locef", ControllerStandIn.flag("ICHLOR"));

        tab.findViewById(R.id.none_message_btn).performClick();
        assertTrue(host.waitFor(() -> "".equals(ControllerStandIn.flag("CIRCUIT")), 5000));
        assertEquals("", ControllerStandIn.flag("HCOMBO"));
        // The "none" button empties every list and resets the spinner's count to 0 of 8.
        assertEquals("Pumps (0/8)", pumps.getSelectedItem().toString());
    }

    @Test
    public void advancedSettingsSendTheClockFlagsAndSensorCalibration() {
        View tab = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), AdvancedSettingsConfigurationFragment.class);
        tap(tab, R.id.radio_24);
        assertTrue(host.waitFor(() -> "HR24".equals(ControllerStandIn.param("_C10C", "CLK24A")), 5000));

        tap(tab, R.id.time);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        // 14:05 is stored as hour, minute and seconds under MIN, that is "14,05,00".
        timePicker.updateTime(14, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The controller reads its clock under MIN.
        assertTrue(host.waitFor(() -> "14,05,00".equals(ControllerStandIn.param("_C10C", "MIN")), 5000));
        tap(tab, R.id.date);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The month argument of updateDate is zero-based, so month 0 reaches the controller as
        // "01" in DAY, followed by an unpadded day and a two-digit year.
        datePicker.updateDate(2027, 0, 5);
        datePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> "01,5,27".equals(ControllerStandIn.param("_C10C", "DAY")), 5000));
        // The 24-hour clock chosen above is why the time shows as "14:05" here, while the 12-hour
        // test below shows "2:05 PM".
        assertEquals("14:05", ((TextView) tab.findViewById(R.id.time)).getText().toString());

        tap(tab, R.id.radio_auto);
        assertTrue(host.waitFor(() -> "URL".equals(ControllerStandIn.param("_C105", "SOURCE")), 5000));
        // With the time taken from the network source (URL), the date can no longer be set by
        // hand.
        assertFalse(tab.findViewById(R.id.date).isEnabled());

        tap(tab, R.id.valve_checkbox);
        tap(tab, R.id.heater_checkbox);
        tap(tab, R.id.vacation_checkbox);
        tap(tab, R.id.manht_checkbox);
        tap(tab, R.id.priority_checkbox);
        tap(tab, R.id.alerts_checkbox);
        // Each checkbox tap writes its own setting. The wait is on the SHOMNU value, and the other
        // stored values are then read directly.
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("_57A7", "SHOMNU")), 5000));
        assertEquals("ON", ControllerStandIn.param("_5451", "VALVE"));
        assertEquals("ON", ControllerStandIn.param("_5451", "HEATING"));
        assertEquals("OFF", ControllerStandIn.param("_5451", "AVAIL"));
        assertEquals("ON", ControllerStandIn.param("_5451", "MANHT"));
        assertEquals("ENGLISH", ControllerStandIn.param("_5451", "MODE"));
        assertEquals("ON", ControllerStandIn.param("_CFEA", "MANOVR"));

        // The first sensor row (Air Sensor) one degree up: the controller calibrates it by +1.
        RecyclerView sensors = tab.findViewById(R.id.recycler_view);
        View plus = sensors.getChildAt(0).findViewById(R.id.plus_button);
        // The plus button is pressed through raw touch down and up events rather than
        // performClick, so its touch handling is what runs.
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        plus.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        assertTrue(host.waitFor(() -> "1".equals(ControllerStandIn.param("_A135", "CALIB")), 5000));
        // The Air Sensor reads 75, so one step up stores CALIB as 1 and PROBE as 76.
        assertEquals("76", ControllerStandIn.param("_A135", "PROBE"));
    }

    @Test
    public void advancedSettingsComeBackWhenTheirViewIsRebuilt() {
        SystemConfigurationTabActivity screen = openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS);
        tab(screen, AdvancedSettingsConfigurationFragment.class);
        Fragment advanced = screen.getSupportFragmentManager().getFragments().stream()
                .filter(AdvancedSettingsConfigurationFragment.class::isInstance).findFirst().get();
        // As the fragment manager does for a fragment that comes back from the back stack.
        screen.getSupportFragmentManager().beginTransaction().detach(advanced).commitNow();
        screen.getSupportFragmentManager().beginTransaction().attach(advanced).commitNow();
        host.pump();
        assertNotNull(findText(advanced.getView(), "Air Sensor"));
    }

    @Test
    public void advancedSettingsShowATimePickedIn12HourForm() {
        View tab = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), AdvancedSettingsConfigurationFragment.class);
        tap(tab, R.id.time);
        TimePickerDialog timePicker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        timePicker.updateTime(14, 5);
        timePicker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> "14,05,00".equals(ControllerStandIn.param("_C10C", "MIN")), 5000));
        // Without the 24-hour option picked, the same 14:05 shows as "2:05 PM".
        assertEquals("2:05 PM", AppHost.text(tab.findViewById(R.id.time)));
    }

    @Test
    public void advancedSettingsScreenConvertsTheSensorsToMetric() {
        HomeActivity home = host.openDashboard();
        // The system entity handed to the screen must already carry both sensors, so the test
        // waits until the database lists 2 of them.
        assertTrue(host.waitFor(() -> home.getDB().getAllSensors().size() == 2, 5000));
        Activity screen = host.launch(AdvancedSettingsConfigurationActivity.class, new Intent()
                .putExtra(AdvancedSettingsConfigurationActivity.EXTRA_ENTITY, home.getDB().getSystem()));
        tap(screen.getWindow().getDecorView(), R.id.radio_metric);
        // The Air Sensor's 75 F is 24 C.
        View air = ((RecyclerView) screen.findViewById(R.id.recycler_view)).getChildAt(0);
        assertEquals("Air Sensor", AppHost.text(air.findViewById(R.id.sensor_name)));
        assertEquals(24, ((ParamControllerView) air.findViewById(R.id.sensor_value)).getCurrentValue());
    }

    @Test
    public void securityEnablesRolesSetsATimeoutAndDeletesARole() {
        View tab = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), SecurityConfigurationFragment.class);
        RecyclerView roles = tab.findViewById(R.id.recycler_view);
        // The guest row stays hidden until security is switched on.
        assertEquals(View.GONE, roles.findViewById(R.id.gsecurity_container).getVisibility());
        tap(roles, R.id.security_container);
        idleFor(3000);
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("UFFFE", "ENABLE")), 5000));
        // With security on, guest access can be given.
        tap(roles, R.id.gsecurity_container);
        idleFor(3000);
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("U0000", "ENABLE")), 5000));

        tap(roleRow(roles, "Family"), R.id.duration_button);
        androidx.appcompat.app.AlertDialog times = (androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog();
        // The item at position 2 of the timeout list is expected to store TIMOUT as "3".
        times.getListView().performItemClick(null, 2, 2);
        assertTrue(host.waitFor(() -> "3".equals(ControllerStandIn.param("U0001", "TIMOUT")), 5000));

        tap(roleRow(roles, "Family"), R.id.delete_button);
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> ControllerStandIn.param("U0001", "SNAME") == null, 5000));
        assertTrue(host.waitFor(() -> findText(roles, "Family") == null, 5000));
    }

    @Test
    public void securityKeepsTheMainToggleWhenTheGuestOneFollowsWithinTheDelay() {
        RecyclerView roles = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), SecurityConfigurationFragment.class)
                .findViewById(R.id.recycler_view);
        tap(roles, R.id.security_container);
        // The guest toggle is tapped before the main toggle's delay has run out. Both must still
        // be saved, not just the later one.
        tap(roles, R.id.gsecurity_container);
        idleFor(3000);
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("U0000", "ENABLE")), 5000));
        assertEquals("ON", ControllerStandIn.param("UFFFE", "ENABLE"));
    }

    @Test
    public void roleEditorChecksThePinThenAddsAndEditsRoles() {
        // Adding the schedules letter "e" to the existing role gives the edit below something to
        // untick.
        ControllerStandIn.change("U0001", "SHOMNU", "vlfpmPSeuz");
        View tab = tab(openTabs(SystemConfigurationAdapter.GENERAL_SETTINGS), SecurityConfigurationFragment.class);
        tap(tab, R.id.add_role);
        assertTrue(host.waitFor(() -> host.current() instanceof SecurityConfigurationActivity, 5000));
        Activity editor = host.current();
        View form = editor.getWindow().getDecorView();
        edit(form, R.id.role, "Kids");
        tap(form, R.id.pool_container);
        tap(form, R.id.lights_container);
        // After the two ticks, the form counts 4 of the 21 permissions.
        assertEquals("4 of 21", ((TextView) form.findViewById(R.id.permissions)).getText().toString());

        assertEquals(editor.getString(R.string.err_pin_length), savedWithPins(editor, "12", "12").getError());
        assertEquals(editor.getString(R.string.err_confirm_pin), savedWithPins(editor, "2468", "2486").getError());
        // The assertions expect this PIN to be refused outright, with the error text shown here.
        assertEquals("Cannot use this PIN", savedWithPins(editor, "6275", "6275").getError());
        // 5678 is the PIN the Family role (U0001) already holds, as the later assertion on PASSWRD
        // shows.
        assertEquals("This pin is already used. Try another pin", savedWithPins(editor, "5678", "5678").getError());
        savedWithPins(editor, "2468", "2468");
        assertTrue(editor.isFinishing());
        assertTrue(host.waitFor(() -> "Kids".equals(ControllerStandIn.param("U0002", "SNAME")), 5000));
        assertEquals("2468", ControllerStandIn.param("U0002", "PASSWRD"));
        // The stored letters are the ones the new role was given: the name field and the two
        // ticked rows produce "lphP".
        assertEquals("lphP", ControllerStandIn.param("U0002", "SHOMNU"));

        // An existing role opens with its letters, the hidden pumps letter ("z") too; unticking
        // schedules ("e") and a new name save.
        RecyclerView roles = tab.findViewById(R.id.recycler_view);
        tap(roleRow(roles, "Family"), R.id.permissions_button);
        assertTrue(host.waitFor(() -> host.current() instanceof SecurityConfigurationActivity && host.current() != editor, 5000));
        View family = host.current().getWindow().getDecorView();
        // The schedules box starts ticked because the role was given the "e" letter at the start
        // of this test.
        assertTrue(((CheckBox) family.findViewById(R.id.schedules_checkbox)).isChecked());
        tap(family, R.id.schedules_container);
        edit(family, R.id.role, "Household");
        shadowOf(host.current()).clickMenuItem(R.id.action_save);
        assertTrue(host.waitFor(() -> "Household".equals(ControllerStandIn.param("U0001", "SNAME")), 5000));
        // The saved letters keep the hidden "z" and lose "e", and saving the new name leaves the
        // PIN 5678 unchanged.
        assertEquals("vzflupmPS", ControllerStandIn.param("U0001", "SHOMNU"));
        assertEquals("5678", ControllerStandIn.param("U0001", "PASSWRD"));
    }

    /** Types the PIN twice and picks Save: the PIN field that shows an error, or the form. */
    private EditText savedWithPins(Activity editor, String pin, String confirm) {
        ((EditText) editor.findViewById(R.id.pin)).setError(null);
        ((EditText) editor.findViewById(R.id.confirm_pin)).setError(null);
        edit(editor.getWindow().getDecorView(), R.id.pin, pin);
        edit(editor.getWindow().getDecorView(), R.id.confirm_pin, confirm);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        host.pump();
        EditText pinField = editor.findViewById(R.id.pin);
        // Returns the PIN field if it shows an error, and otherwise the confirm field. For a save
        // that passes, that field's error is null.
        return pinField.getError() != null ? pinField : editor.findViewById(R.id.confirm_pin);
    }

    /** Scrolls the roles down, as a user does, until the named role's row shows. */
    private View roleRow(RecyclerView roles, String name) {
        // A RecyclerView binds only the rows that fit, so each position is scrolled into view in
        // turn. A 100 ms idle lets the rows be laid out before they are searched.
        for (int position = 0; position < roles.getAdapter().getItemCount(); position++) {
            roles.scrollToPosition(position);
            idleFor(100);
            for (int i = 0; i < roles.getChildCount(); i++) {
                TextView role = roles.getChildAt(i).findViewById(R.id.role);
                // Compares the role name field of every row now bound. Rows without such a field
                // are skipped, and a missing role fails the test after the last position.
                if (role != null && name.contentEquals(role.getText())) {
                    return roles.getChildAt(i);
                }
            }
        }
        throw new AssertionError("no role " + name);
    }

    private void tap(View tab, int id) {
        // Clicks the view with the given id anywhere under the view passed in, then pumps so that
        // any dialog or new screen appears.
        tab.findViewById(id).performClick();
        host.pump();
    }

    @Test
    public void remotesAreEditedAddedAndDeleted() {
        Activity menu = openSystemConfiguration();
        // The remotes must be loaded before their label is tapped, or the list would open empty.
        assertTrue(host.waitFor(() -> !((NextGenActivity) menu).getDB().getAllRemotes().isEmpty(), 5000));
        tapRow(menu, SystemConfigurationAdapter.REMOTES);
        View row = remoteRow("Spa Side");
        ((CheckBox) row.findViewById(R.id.active_checkbox)).performClick();
        select(row.findViewById(R.id.body_spinner), "B1101");
        select(row.findViewById(R.id.pump_control_spinner), "00000");
        idleFor(3000);
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("REM01", "ENABLE")), 5000));
        assertEquals("B1101", ControllerStandIn.param("REM01", "BODY"));
        assertEquals("00000", ControllerStandIn.param("REM01", "PUMP"));
        // A button's circuit is sent as soon as it is picked.
        select(row.findViewById(R.id.shortcut4), "C0004");
        // Button assignments are stored together in BUTTONS. The test checks only that the picked
        // circuit appears in it, not the whole value.
        assertTrue(host.waitFor(() -> ControllerStandIn.param("REM01", "BUTTONS").contains("\"CIRCUIT\":\"C0004\""), 5000));

        // The FAB adds a remote of the type picked.
        host.current().findViewById(R.id.fab).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof RemotesConfigurationActivity, 5000));
        Activity add = host.current();
        // The add screen offers IS10 as its initial type, and saving without changes creates REM02
        // with that subtype.
        assertEquals("IS10", ((Spinner) add.findViewById(R.id.type_spinner)).getSelectedItem());
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertTrue(add.isFinishing());
        assertTrue(host.waitFor(() -> "IS10".equals(ControllerStandIn.param("REM02", "SUBTYP")), 5000));

        // Open again: the new remote is listed and can be deleted.
        host.current().finish();
        tapRow(menu, SystemConfigurationAdapter.REMOTES);
        host.pump();
        // A new remote is listed as "Remote" followed by its object name, since none was given.
        View added = remoteRow("Remote REM02");
        added.findViewById(R.id.delete_button).performClick();
        host.pump();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> ControllerStandIn.param("REM02", "SUBTYP") == null, 5000));
    }

    private void select(Spinner spinner, String objnam) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            // Matches on each item's object name, so every adapter item must be an Entity. The
            // first match is selected, and no match fails the test.
            if (objnam.equals(((Entity) spinner.getAdapter().getItem(i)).getObjectName())) {
                spinner.setSelection(i);
                host.pump();
                return;
            }
        }
        throw new AssertionError("no " + objnam);
    }

    /** Scrolls the list, as a user does, to the remote whose name field shows the given text. */
    private View remoteRow(String name) {
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity, 5000));
        RecyclerView list = host.current().findViewById(R.id.list);
        // Collects every name seen, with "null" for rows without a name field, so that a failure
        // shows what the list did hold.
        StringBuilder shown = new StringBuilder();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            idleFor(100);
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView field = list.getChildAt(i).findViewById(R.id.name);
                if (field != null && name.contentEquals(field.getText())) {
                    return list.getChildAt(i);
                }
                shown.append(field == null ? null : field.getText()).append(',');
            }
        }
        throw new AssertionError("no remote " + name + " in " + shown);
    }

    @Test
    public void heaterGroupsAreCreatedFromTheirTabUnderOtherEquipment() {
        Activity menu = openSystemConfiguration();
        tapRow(menu, SystemConfigurationAdapter.OTHER_EQUIPMENT);
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity, 5000));
        SystemConfigurationTabActivity screen = (SystemConfigurationTabActivity) host.current();
        tab(screen, HeaterGroupConfigurationFragment.class);
        screen.findViewById(R.id.fab).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof HeaterGroupConfigurationActivity, 5000));
        Activity editor = host.current();
        View form = editor.getWindow().getDecorView();
        edit(form, R.id.name, "Both Heaters");
        ((Spinner) form.findViewById(R.id.order_spinner)).setSelection(1);
        tap(form, R.id.add_heater);
        tap(form, R.id.add_heater);
        shadowOf(editor).clickMenuItem(R.id.action_save);
        assertTrue(editor.isFinishing());
        // The group becomes H0003, after the two heaters, and is stored with the HCOMBO subtype.
        assertTrue(host.waitFor(() -> "Both Heaters".equals(ControllerStandIn.param("H0003", "SNAME")), 5000));
        assertEquals("HCOMBO", ControllerStandIn.param("H0003", "SUBTYP"));
        assertEquals("CONCUR", ControllerStandIn.param("H0003", "ACT"));
        assertEquals("H0001 H0002", ControllerStandIn.param("H0003", "CHILD"));

        // Open again: the Heaters tab takes the group (a heater with no address), its tab lists it.
        screen.finish();
        tapRow(menu, SystemConfigurationAdapter.OTHER_EQUIPMENT);
        // Waiting for a tab activity other than the finished one makes sure the groups list is
        // read from a freshly opened screen.
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity && host.current() != screen, 5000));
        View groups = tab((SystemConfigurationTabActivity) host.current(), HeaterGroupConfigurationFragment.class);
        assertNotNull(findText(groups, "Both Heaters"));
    }

    /** The view of the tab that shows the given fragment class. */
    private View tab(SystemConfigurationTabActivity screen, Class<?> fragmentClass) {
        // The fragment's position in the fragment manager's list is used as the pager page, which
        // relies on that list being in page order. A fragment that is not present fails the test.
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (fragmentClass.isInstance(fragment)) {
                ((ViewPager) screen.findViewById(R.id.container)).setCurrentItem(
                        screen.getSupportFragmentManager().getFragments().indexOf(fragment));
                host.pump();
                return fragment.getView();
            }
        }
        throw new AssertionError(fragmentClass.getSimpleName() + " not shown");
    }

    /** Taps "Use phone location" and answers the system's permission request as a user would. */
    private void answerLocationPermission(Activity screen, View tab, int answer) {
        tab.findViewById(R.id.fetch_location).performClick();
        host.pump();
        // The app's permission request is read back from the shadow activity, so its permissions
        // and request code are answered exactly.
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        if (answer == PackageManager.PERMISSION_GRANTED) {
            // A grant must also be recorded at the application level, so that the app's later
            // permission checks pass.
            shadowOf(screen.getApplication()).grantPermissions(request.requestedPermissions);
        }
        int[] answers = new int[request.requestedPermissions.length];
        Arrays.fill(answers, answer);
        Intent result = new Intent().putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", request.requestedPermissions)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", answers);
        // The answer is delivered through the activity's result dispatch, under the extras and key
        // the platform uses for permission results, so the app's permission callback runs as it
        // would on a device.
        shadowOf(screen).internalCallDispatchActivityResult("@android:requestPermissions:", request.requestCode, Activity.RESULT_OK, result);
        host.pump();
    }

    /** Focuses the field and types the text, as a user does. */
    private void edit(View tab, int id, String text) {
        EditText field = tab.findViewById(id);
        // The field is focused before typing, so that a later focus change counts as leaving it,
        // which is what starts the delayed saves.
        field.requestFocus();
        field.setText(text);
        host.pump();
    }

    private void idleFor(long millis) {
        // Advances the main looper's clock, running every task due within the given span, such as
        // the 3 s delayed saves. The host is then pumped.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        host.pump();
    }

    private List<String> tabsOf(Activity menu, String label) {
        tapRow(menu, label);
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity, 5000));
        TabLayout tabs = host.current().findViewById(R.id.tabs);
        List<String> titles = new ArrayList<>();
        // Collects the tab titles in order, then finishes the tab screen so the menu is current
        // again for the next label.
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(tabs.getTabAt(i).getText().toString());
        }
        host.current().finish();
        return titles;
    }

    /** From the dashboard as a user goes: drawer Settings, System Configuration, then the label. */
    private SystemConfigurationTabActivity openTabs(String label) {
        tapRow(openSystemConfiguration(), label);
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity, 5000));
        return (SystemConfigurationTabActivity) host.current();
    }

    /** Dashboard, drawer Settings, then the System Configuration row: the menu of labels. */
    private Activity openSystemConfiguration() {
        HomeActivity home = host.openDashboard();
        assertNotNull(home);
        // Navigation waits until the system entity has loaded, since the settings screens read it.
        assertTrue(host.waitFor(() -> home.getDB().getSystem() != null, 5000));
        ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu()
                .performIdentifierAction(R.id.action_settings, 0);
        assertTrue(host.waitFor(() -> host.current() instanceof InstallationSettingsActivity, 5000));
        tapRow(host.current(), "System Configuration");
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationActivity, 5000));
        return host.current();
    }

    private void tapRow(Activity screen, String text) {
        View row = findText(screen.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        // Climbs from the matched text to the direct child of the RecyclerView, which is the row
        // that handles the click.
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
    }

    private static View findText(View view, String text) {
        // Unlike the visibility-checking search in the light groups test, this one also matches
        // hidden views. It returns the first depth-first match, or null.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
