/*
 * Drives the dashboard's schedules bucket under Robolectric against ControllerStandIn, which each
 * test starts on its default port and stops after the AppHost has shut down. One test lists, adds,
 * deletes, refreshes and edits schedules on the Schedules tab. The other sets vacation mode,
 * timing and dates on the Vacation tab and adds a schedule there. Each step is checked twice: in
 * the parameters ControllerStandIn holds, and on screen once host.pump or host.waitFor has let the
 * main looper handle the result. Screens are reached as a user reaches them: openSchedulesBucket
 * taps the dashboard row whose title carries the count, and addSchedule goes through the tab's add
 * button and the editor it opens.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.settings.schedules.ScheduleConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.vacation.VacationConfigurationActivity;
import com.garvovex.intellicenter2.presentation.view.TabScheduleView;
import com.garvovex.intellicenter2.presentation.view.TabVacationView;
import com.garvovex.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.Calendar;

/** The dashboard's schedules bucket: the Schedules tab, or the Vacation tab in vacation mode. */
@RunWith(RobolectricTestRunner.class)
public class ScheduleVacationTabsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own AppHost and, through
     * openSchedulesBucket, its own dashboard in home.
     */
    private final AppHost host = new AppHost();

    @Before
    public void setUp() {
        // Started before any screen opens, so the dashboard is built from the controller's
        // starting data.
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
    }

    @After
    public void tearDown() {
        // The app side goes down before the controller it talks to.
        host.shutdown();
        ControllerStandIn.stop();
    }

    @Test
    public void schedulesTabListsOpensAddsDeletesAndRefreshes() {
        // The row title carries the starting count of schedules, two here.
        Activity tabs = openSchedulesBucket("Schedules (2)");
        assertNotNull(first(tabs.getWindow().getDecorView(), TabScheduleView.class));
        assertNotNull(find(tabs, "Days: Sun, Sat"));

        addSchedule(tabs, ScheduleConfigurationActivity.class, "Waterfall");
        assertTrue(host.waitFor(() -> find(tabs, "Waterfall") != null, 5000));
        // The new schedule is checked at the controller under SCH03, with the circuit picked in
        // the editor.
        assertEquals("C0005", ControllerStandIn.param("SCH03", "CIRCUIT"));

        // A long press on the row brings up a dialog, and its positive button confirms the
        // deletion.
        clickable(find(tabs, "Yard Lights (Running)")).performLongClick();
        host.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Deletion is checked at the controller first, where the object no longer has an OBJTYP,
        // and then in the list.
        assertTrue(host.waitFor(() -> ControllerStandIn.param("SCH02", "OBJTYP") == null, 5000));
        assertTrue(host.waitFor(() -> find(tabs, "Yard Lights (Running)") == null, 5000));

        // Changed at the controller (the app is not subscribed to it), shown once the user pulls
        // the list down.
        ControllerStandIn.change("SCH01", "TIMOUT", "18,00,00");
        // The condition is always false, so this waits the full half second without asserting.
        // That is enough time for any pushed change to arrive, so the null check below shows the
        // list has not updated on its own.
        host.waitFor(() -> false, 500);
        assertNull(find(tabs, "Time: 8:00AM - 6:00PM"));
        pullToRefresh(tabs);
        assertTrue(host.waitFor(() -> find(tabs, "Time: 8:00AM - 6:00PM") != null, 5000));

        // Tapping an existing row opens the editor titled Edit Schedule for that schedule.
        clickable(find(tabs, "Pool (Running)")).performClick();
        host.pump();
        Activity editor = host.current();
        assertTrue(editor instanceof ScheduleConfigurationActivity);
        assertEquals("Edit Schedule", String.valueOf(((Toolbar) editor.findViewById(R.id.tool_bar)).getTitle()));
        // One tap of the low plus button followed by save is checked at the controller as LOTMP
        // 79.
        editor.findViewById(R.id.low_plus_btn).performClick();
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        assertTrue(host.waitFor(() -> "79".equals(ControllerStandIn.param("SCH01", "LOTMP")), 5000));
    }

    @Test
    public void vacationTabSetsModeAndDatesOnTheSystem() {
        // Vacation mode is set at the controller before the bucket opens, so the dashboard row is
        // the Vacation one, with no vacation schedules yet (0).
        ControllerStandIn.change("_5451", "VACFLO", "ON");
        ControllerStandIn.change("_5451", "STOP", "6,30,0");
        Activity tabs = openSchedulesBucket("Vacation (0)");
        assertNotNull(first(tabs.getWindow().getDecorView(), TabVacationView.class));
        Switch mode = tabs.findViewById(R.id.vacmode_switch);
        assertTrue(mode.isChecked());

        // Turning timing on must leave the stop value the controller already held, 6,30,0,
        // unchanged.
        host.tap(tabs.findViewById(R.id.vactim_switch));
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("_5451", "VACTIM")), 5000));
        assertEquals("6,30,0", ControllerStandIn.param("_5451", "STOP"));
        // The dates are two and nine days ahead. AppHost.controllerDate gives the form in which
        // the controller stores each one, and stop is waited for first because it is picked last.
        Calendar start = Calendar.getInstance();
        start.add(Calendar.DATE, 2);
        Calendar stop = Calendar.getInstance();
        stop.add(Calendar.DATE, 9);
        host.pickDate(tabs.findViewById(R.id.start_container), start);
        host.pickDate(tabs.findViewById(R.id.stop_container), stop);
        assertTrue(host.waitFor(() -> AppHost.controllerDate(stop).equals(ControllerStandIn.param("_5451", "STOP")), 5000));
        assertEquals(AppHost.controllerDate(start), ControllerStandIn.param("_5451", "START"));

        // A schedule added from the tab shows in its list once the main looper runs, with no
        // layout forced here.
        View list = first(tabs.getWindow().getDecorView(), TabVacationView.class).findViewById(R.id.configuration_list);
        assertNull(AppHost.findShown(list, "Spa"));
        // The vacation editor is used here, and the Spa schedule is checked at SCH03 with circuit
        // C0001.
        addSchedule(tabs, VacationConfigurationActivity.class, "Spa");
        assertTrue(host.waitFor(() -> "C0001".equals(ControllerStandIn.param("SCH03", "CIRCUIT")), 5000));
        assertTrue(host.waitFor(() -> AppHost.findShown(list, "Spa") != null, 5000));

        // Turning the mode switch off clears both VACFLO and VACTIM at the controller.
        host.tap(mode);
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("_5451", "VACFLO")), 5000));
        assertEquals("OFF", ControllerStandIn.param("_5451", "VACTIM"));

        // Back on at the controller: the switch follows, and the bucket opened anew shows vacation.
        ControllerStandIn.change("_5451", "VACFLO", "ON");
        assertTrue(host.waitFor(mode::isChecked, 5000));
        // Finishing the tabs goes back to the same home, whose row now counts the one vacation
        // schedule added above.
        tabs.finish();
        Activity again = openSchedulesBucket("Vacation (1)");
        assertNotNull(first(again.getWindow().getDecorView(), TabVacationView.class));
    }

    // ---- driving the screens ----

    private HomeActivity home;

    /**
     * Opens the dashboard only on the first call in a test and keeps it in home, so later calls
     * reuse it. The loop climbs from the title text to the view whose parent is the ListView,
     * because performItemClick needs that row and its adapter position. Returns the TabActivity
     * that the click opens.
     */
    private Activity openSchedulesBucket(String title) {
        if (home == null) {
            home = host.openDashboard();
            assertNotNull("the dashboard never showed", home);
        }
        View row = find(home, title);
        assertNotNull("no row " + title, row);
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.pump();
        assertTrue(host.current() instanceof TabActivity);
        return host.current();
    }

    /** Adds a schedule for the circuit through the tab's add button and the editor it opens. */
    private void addSchedule(Activity tabs, Class<? extends Activity> editorType, String circuit) {
        tabs.findViewById(R.id.addSchedule).performClick();
        host.pump();
        Activity editor = host.current();
        assertTrue(editorType.isInstance(editor));
        // The circuit is picked by its shown text, and choose fails the test if no item matches.
        choose(editor.findViewById(R.id.circuit_spinner), circuit);
        editor.onOptionsItemSelected(new RoboMenuItem(R.id.action_save));
        host.pump();
    }

    /**
     * SwipeRefreshLayout keeps its listener in a private field, so the field is read by reflection
     * and called as a pull would call it. A missing field fails the test as an AssertionError.
     */
    private void pullToRefresh(Activity activity) {
        SwipeRefreshLayout layout = activity.findViewById(R.id.swipeRefreshLayout);
        try {
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        host.pump();
    }

    /**
     * Selects the first item whose string form equals the shown text exactly, then pumps so the
     * selection is handled.
     */
    private void choose(Spinner spinner, String shown) {
        for (int i = 0; i < spinner.getCount(); i++) {
            if (shown.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                host.pump();
                return;
            }
        }
        throw new AssertionError("no choice " + shown);
    }

    /**
     * Climbs from the text to its nearest clickable ancestor, the view that takes the tap. If no
     * ancestor is clickable, it stops at the top view.
     */
    private static View clickable(View view) {
        assertNotNull(view);
        while (!view.isClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        return view;
    }

    /**
     * Searches depth-first, checking a parent before its children, and returns the first view of
     * the type or null.
     */
    private static <T> T first(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lays the screen out, then finds the visible text. */
    private static View find(Activity activity, String shown) {
        View root = activity.getWindow().getDecorView();
        // Measures the window at exactly 1080 by 8000 pixels and lays it out, so the lists lay out
        // their rows before the text lookup runs.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return find(root, shown);
    }

    private static View find(View view, String shown) {
        return AppHost.findShown(view, shown);
    }
}
