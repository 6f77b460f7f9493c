package com.garvovex.intellicenter2.presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.settings.lightGroups.LightGroupConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.lightGroups.LightGroupsActivity;
import com.garvovex.intellicenter2.presentation.settings.schedules.ScheduleConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.intellicenter2.presentation.settings.vacation.VacationActivity;
import com.garvovex.intellicenter2.presentation.settings.vacation.VacationConfigurationActivity;
import com.garvovex.stubs.ControllerStandIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Light groups, schedules and vacation, reached from the dashboard's menu through the
 * installation settings, against the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LightGroupsSchedulesTest {

    /**
     * One host per test instance; every helper below reads the current activity from it and pumps
     * it after acting.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        HomeActivity home = host.openDashboard();
        assertNotNull("the dashboard never showed", home);
        // The Settings entry is fired through the drawer's menu directly, so the drawer never has
        // to be slid open.
        Menu drawer = ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu();
        drawer.performIdentifierAction(R.id.action_settings, 0);
        host.pump();
        // Every test starts from the installation settings screen, which the open helpers below
        // tap rows on.
        assertTrue(host.current() instanceof InstallationSettingsActivity);
    }

    @After
    public void tearDown() {
        host.shutdown();
        ControllerStandIn.stop();
    }

    @Test
    public void createsEditsAndDeletesALightGroup() {
        Activity list = open("Light groups", LightGroupsActivity.class);
        assertNotNull(find(list, "Party Show"));

        // A new group: its name and the first light offered (the pool light).
        list.findViewById(R.id.fab).performClick();
        host.pump();
        assertTrue(host.current() instanceof LightGroupConfigurationActivity);
        ((EditText) host.current().findViewById(R.id.name)).setText("Garden");
        // The add button appends the first light offered, which is why the new group's only child
        // turns out to be C0002.
        host.current().findViewById(R.id.add_circuit).performClick();
        host.pump();
        save();
        // The save is sent asynchronously, so the list is polled for up to 5 s before the stored
        // fields are checked.
        assertTrue(host.waitFor(() -> find(list, "Garden") != null, 5000));
        // The new group takes the next free name after LGRP1, namely LGRP2.
        assertEquals("LITSHO", ControllerStandIn.param("LGRP2", "SUBTYP"));
        assertEquals("Garden", ControllerStandIn.param("LGRP2", "SNAME"));
        assertEquals("C0002", ControllerStandIn.param("LGRP2", "CHILD"));

        // The party show renamed, without the spa light.
        clickable(find(list, "Party Show")).performClick();
        host.pump();
        RecyclerView lights = host.current().findViewById(R.id.recycler_view_circuits);
        // The party show opens with two lights. Deleting the row at index 1 leaves C0002 as its
        // only child, as checked below.
        assertEquals(2, lights.getChildCount());
        lights.getChildAt(1).findViewById(R.id.delete).performClick();
        ((EditText) host.current().findViewById(R.id.name)).setText("Party Time");
        save();
        // The wait keys on the new name, because that is the last field of this save to be
        // checked.
        assertTrue(host.waitFor(() -> "Party Time".equals(ControllerStandIn.param("LGRP1", "SNAME")), 5000));
        assertEquals("C0002", ControllerStandIn.param("LGRP1", "CHILD"));
        assertTrue(host.waitFor(() -> find(list, "Party Time") != null, 5000));

        // Deleted once the user says yes.
        clickable(find(list, "Garden")).performLongClick();
        // A long press opens a confirmation dialog, and nothing is deleted until its positive
        // button is pressed.
        host.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> find(list, "Garden") == null, 5000));
        assertNull(ControllerStandIn.param("LGRP2", "OBJTYP"));
    }

    @Test
    public void addsEditsAndDeletesASchedule() {
        Activity list = open("Schedules", SchedulesActivity.class);
        assertNotNull(find(list, "Pool (Running)"));
        assertNotNull(find(list, "Days: Sun, Sat"));

        // Once today, the spa from 9:15 to 10:45 heated to 79 by the gas heater.
        list.findViewById(R.id.fab).performClick();
        host.pump();
        Activity editor = host.current();
        assertTrue(editor instanceof ScheduleConfigurationActivity);
        choose(editor.findViewById(R.id.circuit_spinner), "Spa");
        choose(editor.findViewById(R.id.heater_spinner), "Heater");
        EditText low = editor.findViewById(R.id.low_value);
        // The shown set point is saved, the field is emptied, and minus is pressed, which must
        // produce 40. The old value is then put back so that the single plus press later yields
        // the 79 stored as LOTMP.
        String setPoint = low.getText().toString();
        low.setText("");
        editor.findViewById(R.id.low_minus_btn).performClick();
        assertEquals("40", low.getText().toString());
        low.setText(setPoint);
        pickTime(editor.findViewById(R.id.schedule_start), 9, 15);
        pickTime(editor.findViewById(R.id.schedule_stop), 10, 45);
        editor.findViewById(R.id.radio_once).performClick();
        editor.findViewById(R.id.low_plus_btn).performClick();
        save();
        // The list shows times in 12-hour form with an unpadded hour. The 9:15 start is stored as
        // "09,15,00".
        assertTrue(host.waitFor(() -> find(list, "Time: 9:15AM - 10:45AM") != null, 5000));
        // Two-digit month, unpadded day and two-digit year, in US form: the same string is
        // expected both in the list (after "Date:" and two spaces) and in UPDATE.
        String today = new SimpleDateFormat("MM/d/yy", Locale.US).format(new Date());
        assertNotNull(find(list, "Date:  " + today));
        assertEquals("C0001", ControllerStandIn.param("SCH03", "CIRCUIT"));
        assertEquals("Spa", ControllerStandIn.param("SCH03", "SNAME"));
        assertEquals("09,15,00", ControllerStandIn.param("SCH03", "TIME"));
        assertEquals("10,45,00", ControllerStandIn.param("SCH03", "TIMOUT"));
        assertEquals("ON", ControllerStandIn.param("SCH03", "SINGLE"));
        assertEquals(today, ControllerStandIn.param("SCH03", "UPDATE"));
        assertEquals("H0001", ControllerStandIn.param("SCH03", "HEATER"));
        assertEquals("79", ControllerStandIn.param("SCH03", "LOTMP"));

        // The yard lights every day until 11:45 PM.
        clickable(find(list, "Yard Lights (Running)")).performClick();
        host.pump();
        editor = host.current();
        // Picking every day is stored as the day letters "MTWRFAU" and sets SINGLE to OFF.
        editor.findViewById(R.id.every_days).performClick();
        pickTime(editor.findViewById(R.id.schedule_stop), 23, 45);
        save();
        // The wait is on DAY because the edit is written asynchronously. The other fields of the
        // same save are then read directly.
        assertTrue(host.waitFor(() -> "MTWRFAU".equals(ControllerStandIn.param("SCH02", "DAY")), 5000));
        assertEquals("23,45,00", ControllerStandIn.param("SCH02", "TIMOUT"));
        assertEquals("OFF", ControllerStandIn.param("SCH02", "SINGLE"));
        // Only the stop time was changed, so the 7:30 PM start the schedule already had stays.
        assertTrue(host.waitFor(() -> find(list, "Time: 7:30PM - 11:45PM") != null, 5000));

        clickable(find(list, "Yard Lights (Running)")).performLongClick();
        host.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> find(list, "Yard Lights (Running)") == null, 5000));
        assertNull(ControllerStandIn.param("SCH02", "OBJTYP"));
    }

    @Test
    public void setsVacationModeItsDatesAndSchedules() {
        // Vacation mode and its dates, as the user switches and picks them.
        // Dates stored with year 0 are shown in the current year and are sent back with year 0.
        ControllerStandIn.change("_5451", "START", "6,1,0");
        // The settings screen is kept so that Vacation can be reopened from it after the vacation
        // screen finishes.
        Activity settings = host.current();
        Activity vacation = open(settings, "Vacation", VacationActivity.class);
        host.tap(vacation.findViewById(R.id.vacmode_switch));
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("_5451", "VACFLO")), 5000));
        // Switching vacation mode on must not rewrite the year-0 start date set above.
        assertEquals("6,1,0", ControllerStandIn.param("_5451", "START"));
        host.tap(vacation.findViewById(R.id.vactim_switch));
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("_5451", "VACTIM")), 5000));
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 3);
        Calendar stop = Calendar.getInstance();
        stop.add(Calendar.DATE, 10);
        // Start and stop are picked 3 and 10 days ahead, and each one is expected in the
        // controller's own date form from AppHost.controllerDate.
        host.pickDate(vacation.findViewById(R.id.start_container), start);
        host.pickDate(vacation.findViewById(R.id.stop_container), stop);
        // The wait is on STOP because it is the later of the two picks; START is then read
        // directly.
        assertTrue(host.waitFor(() -> AppHost.controllerDate(stop).equals(ControllerStandIn.param("_5451", "STOP")), 5000));
        assertEquals(AppHost.controllerDate(start), ControllerStandIn.param("_5451", "START"));

        vacation.findViewById(R.id.fab).performClick();
        host.pump();
        Activity editor = host.current();
        assertTrue(editor instanceof VacationConfigurationActivity);
        choose(editor.findViewById(R.id.circuit_spinner), "Pool");
        pickTime(editor.findViewById(R.id.schedule_start), 6, 0);
        save();
        // Only the start time was picked, so 5:00 PM is the stop time the editor offers by
        // default.
        assertTrue(host.waitFor(() -> find(vacation, "Time: 6:00AM - 5:00PM") != null, 5000));
        assertEquals("C0006", ControllerStandIn.param("SCH03", "CIRCUIT"));
        assertEquals("ON", ControllerStandIn.param("SCH03", "VACFLO"));
        assertEquals("06,00,00", ControllerStandIn.param("SCH03", "TIME"));
        // No set point was touched here, so 78 is the one the editor offers by default.
        assertEquals("78", ControllerStandIn.param("SCH03", "LOTMP"));

        // Edited, it stays a vacation schedule.
        clickable(find(vacation, "Time: 6:00AM - 5:00PM")).performClick();
        host.pump();
        editor = host.current();
        pickTime(editor.findViewById(R.id.schedule_stop), 20, 0);
        save();
        // Changing the stop time to 20:00 is stored as "20,00,00", and the schedule must keep
        // VACFLO rather than turning into a regular schedule.
        assertTrue(host.waitFor(() -> "20,00,00".equals(ControllerStandIn.param("SCH03", "TIMOUT")), 5000));
        assertTrue(host.waitFor(() -> find(vacation, "Time: 6:00AM - 8:00PM") != null, 5000));

        // Turned off at the controller: the switch follows, and so does the screen opened anew.
        ControllerStandIn.change("_5451", "VACFLO", "OFF");
        // The open screen has to pick up the controller's change by itself, so the switch is
        // polled rather than read once.
        assertTrue(host.waitFor(() -> !((Switch) vacation.findViewById(R.id.vacmode_switch)).isChecked(), 5000));
        vacation.finish();
        Activity reopened = open(settings, "Vacation", VacationActivity.class);
        // The reopened screen reads its state afresh, so its switch must also show vacation mode
        // off.
        assertFalse(((Switch) reopened.findViewById(R.id.vacmode_switch)).isChecked());
    }

    // ---- driving the screens ----

    private Activity open(String row, Class<? extends Activity> screen) {
        // Opens a row of whatever screen is current, usually the installation settings.
        return open(host.current(), row, screen);
    }

    private Activity open(Activity from, String row, Class<? extends Activity> screen) {
        // The row text is found first, then the nearest clickable ancestor is clicked. The
        // assertion names the wrong activity if another screen opens.
        clickable(find(from, row)).performClick();
        host.pump();
        assertTrue("not " + screen.getSimpleName() + ": " + host.current(), screen.isInstance(host.current()));
        return host.current();
    }

    private void save() {
        // The save action is delivered straight to the activity with a fake menu item, so no
        // options menu has to be inflated or shown.
        host.current().onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.pump();
    }

    private void choose(Spinner spinner, String shown) {
        // Compares each item's String.valueOf form with the shown text and selects the first
        // match. No match fails the test.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (shown.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                host.pump();
                return;
            }
        }
        throw new AssertionError("no choice " + shown);
    }

    private void pickTime(View label, int hour, int minute) {
        // The label must open a TimePickerDialog, since the latest dialog is cast to one. The
        // picked time is then confirmed through the positive button, as a user would.
        label.performClick();
        host.pump();
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
    }

    /**
     * Climbs from a matched text view, for example a title inside a list row, to the first
     * clickable ancestor. If none is clickable, it stops at the topmost view, whose parent is not
     * a View.
     */
    private static View clickable(View view) {
        assertNotNull(view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** Lays the screen out, then finds the visible text. */
    private static View find(Activity activity, String shown) {
        // The decor view is measured and laid out at 1080 by 4000 pixels first. This makes a
        // RecyclerView bind enough rows for the search below to see them.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return find(root, shown);
    }

    /**
     * Depth-first, children in order: it returns the first visible TextView whose whole text
     * equals the given string, or null if none matches.
     */
    private static View find(View view, String shown) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE
                && shown.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), shown);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
