/*
 * Drives the System Configuration valves, heaters, covers and pumps tabs against a
 * ControllerStandIn started for each test, and checks with ControllerStandIn.param what reached
 * the controller. Each test opens its section through openTab, which taps through the dashboard
 * drawer, Settings and System Configuration. It then picks tabs, rows and buttons with the private
 * helpers. Inline edits are sent only after afterSaveDelay runs the main looper past the 3 s save
 * delay, and settle waits 1.5 s for replies and list reloads before the next change. Views are
 * searched from root(), the window of screen when set, else of the current activity.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.stubs.ControllerStandIn;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaters.HeaterAddActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.pumps.AddNewPumpActivity;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.time.Duration;

/** System configuration: the valves, heaters, covers and pumps tabs, reached from the dashboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemConfigEquipmentTest {

    /**
     * A new host for each test instance, shut down after each test before the controller stops.
     */
    private final AppHost host = new AppHost();
    /** The screen searched for views; the current one when null. */
    private Activity screen;

    /**
     * Only the controller is started here; each test opens its own section through openTab.
     */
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
    public void valveNameCircuitAndChildCircuitReachTheController() {
        openTab(SystemConfigurationAdapter.OTHER_EQUIPMENT);
        // The valves' child circuits come with their own request: a pull shows them.
        settle();
        // Page 0 is the valves tab; its swipe layout takes the pull.
        pullToRefresh(page(0).findViewById(R.id.swipeRefreshLayout));
        // The wait needs both the Valve C field and the first row of its circuit list, up to 5000
        // ms.
        assertTrue(host.waitFor(() -> field("Valve C") != null && childRow(row(field("Valve C")), 0) != null, 5000));
        settle();

        EditText name = field("Valve C");
        // The text is set between gaining and losing focus, as a user typing in the field would.
        name.requestFocus();
        name.setText("Garden Valve");
        name.clearFocus();
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "Garden Valve".equals(ControllerStandIn.param("VAL03", "SNAME")), 5000));
        // The circuit is only expected to change with the pick below, so the rename alone must
        // leave CIRCUIT as this check reads it.
        assertEquals("00000", ControllerStandIn.param("VAL03", "CIRCUIT"));
        settle();

        // The row is now found by its new name; picking Cleaner is expected to store C0007 in
        // CIRCUIT.
        pick(row(field("Garden Valve")).findViewById(R.id.circuit_spinner), "Cleaner");
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "C0007".equals(ControllerStandIn.param("VAL03", "CIRCUIT")), 5000));
        settle();

        // The first child row's spinner sets the circuit of child entry CL001, with Yard Lights
        // storing C0004.
        pick(childRow(row(field("Garden Valve")), 0).findViewById(R.id.valve_spinner), "Yard Lights");
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "C0004".equals(ControllerStandIn.param("CL001", "CIRCUIT")), 5000));
    }

    @Test
    public void theSolarValvesOfAPanelWithoutDualBodiesShowTheirSolarAssignment() {
        openTab(SystemConfigurationAdapter.OTHER_EQUIPMENT);
        settle();
        // Read with no edit made: without dual bodies, the valve spinners show their solar
        // assignments by name.
        assertEquals("Solar", ((Spinner) row(field("Valve A")).findViewById(R.id.circuit_spinner)).getSelectedItem());
        assertEquals("Spa Solar", ((Spinner) row(field("Valve B")).findViewById(R.id.circuit_spinner)).getSelectedItem());
    }

    @Test
    public void aPullReloadsTheListWithWhatChangedAtTheController() {
        openTab(SystemConfigurationAdapter.OTHER_EQUIPMENT);
        // Tab 3 is the covers tab.
        selectTab(3);
        settle();
        Spinner state = row(field("Cover 1")).findViewById(R.id.cover_state_spinner);
        assertEquals("Closed", state.getSelectedItem());
        // Changed at the device: nothing is pushed for it, the list shows it after a pull.
        ControllerStandIn.change("CVR01", "NORMAL", "OFF");
        SwipeRefreshLayout refresh = page(3).findViewById(R.id.swipeRefreshLayout);
        pullToRefresh(refresh);
        assertTrue(host.waitFor(() -> "Opened".equals(((Spinner) row(field("Cover 1"))
                .findViewById(R.id.cover_state_spinner)).getSelectedItem()), 5000));
        // The reload ends with the indicator turned off again.
        assertFalse(refresh.isRefreshing());
    }

    @Test
    public void coverStateAndCircuitsReachTheController() {
        openTab(SystemConfigurationAdapter.OTHER_EQUIPMENT);
        selectTab(3);
        // The wait is for the cover's first child row, not only the cover.
        assertTrue(host.waitFor(() -> childRow(row(field("Cover 1")), 0) != null, 5000));
        settle();

        View cover = row(field("Cover 1"));
        // Both picks fall within one save delay and are checked together: STATUS ON and NORMAL
        // OFF.
        pick(cover.findViewById(R.id.cover_enabled_spinner), "Enabled");
        pick(cover.findViewById(R.id.cover_state_spinner), "Opened");
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("CVR01", "STATUS")), 5000));
        assertEquals("OFF", ControllerStandIn.param("CVR01", "NORMAL"));
        settle();

        pick(childRow(row(field("Cover 1")), 0).findViewById(R.id.circuit_spinner), "Yard Lights");
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "C0004".equals(ControllerStandIn.param("CL002", "CIRCUIT")), 5000));
        settle();

        // Deleting the second child row keeps CL003 at the controller and only changes its
        // CIRCUIT, as the check below reads.
        childRow(row(field("Cover 1")), 1).findViewById(R.id.delete).performClick();
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "00000".equals(ControllerStandIn.param("CL003", "CIRCUIT")), 5000));
        settle();

        // Adding a circuit creates CL004 with PARENT CVR01, and CL002 keeps the C0004 set before.
        row(field("Cover 1")).findViewById(R.id.add_cover_circuit).performClick();
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "CVR01".equals(ControllerStandIn.param("CL004", "PARENT")), 5000));
        assertEquals("C0004", ControllerStandIn.param("CL002", "CIRCUIT"));
    }

    @Test
    public void aCoverCircuitChangedAndThenDeletedLeavesTheValvesCircuit() {
        openTab(SystemConfigurationAdapter.OTHER_EQUIPMENT);
        selectTab(3);
        assertTrue(host.waitFor(() -> childRow(row(field("Cover 1")), 0) != null, 5000));
        settle();
        // Waterfall is also the circuit of Valve C's child entry.
        pick(childRow(row(field("Cover 1")), 0).findViewById(R.id.circuit_spinner), "Waterfall");
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "C0005".equals(ControllerStandIn.param("CL002", "CIRCUIT")), 5000));
        settle();
        // Deleting the cover's entry must change CL002 only; the valve's CL001 still holds C0005
        // afterwards.
        childRow(row(field("Cover 1")), 0).findViewById(R.id.delete).performClick();
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "00000".equals(ControllerStandIn.param("CL002", "CIRCUIT")), 5000));
        assertEquals("C0005", ControllerStandIn.param("CL001", "CIRCUIT"));
    }

    @Test
    public void heaterFieldsOfEachSubtypeReachTheController() {
        openTab(SystemConfigurationAdapter.OTHER_EQUIPMENT);
        selectTab(1);
        settle();

        // Solar: start and stop temperatures, nocturnal cooling.
        View solar = row(field("Solar"));
        // A solar heater hides the address fields.
        assertEquals(View.GONE, solar.findViewById(R.id.address_container).getVisibility());
        // The steppers act on touch, so press sends down and up rather than a click.
        press(solar.findViewById(R.id.temp_controller1), R.id.plus_button);
        press(solar.findViewById(R.id.temp_controller2), R.id.minus_button);
        // The expected COOL is the opposite of the current one, so the check holds from either
        // start: ON gives OFF, anything else gives ON.
        String cooling = "ON".equals(ControllerStandIn.param("H0002", "COOL")) ? "OFF" : "ON";
        solar.findViewById(R.id.cooling_container).performClick();
        afterSaveDelay();
        assertTrue(host.waitFor(() -> cooling.equals(ControllerStandIn.param("H0002", "COOL")), 5000));
        assertEquals("7", ControllerStandIn.param("H0002", "START"));
        assertEquals("4", ControllerStandIn.param("H0002", "STOP"));

        // Gas heater: the cool-down delay only.
        settle();
        View gas = row(field("Gas Heater"));
        // A gas heater hides the first temperature control, leaving the cool-down delay.
        assertEquals(View.GONE, gas.findViewById(R.id.temp_container1).getVisibility());
        press(gas.findViewById(R.id.cooldown_delay_controller), R.id.minus_button);
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "4".equals(ControllerStandIn.param("H0001", "DLY")), 5000));
    }

    @Test
    public void aHeaterIsAddedFromTheButtonAndDeletedFromItsRow() {
        SystemConfigurationTabActivity tabs = openTab(SystemConfigurationAdapter.OTHER_EQUIPMENT);
        selectTab(1);
        // The floating button belongs to the tab activity, so it is reached through it rather than
        // the current screen.
        tabs.getFloatingActionButton().performClick();
        host.pump();
        assertTrue(host.current() instanceof HeaterAddActivity);
        // Heat Pump is expected to store SUBTYP HTPMP on the new heater H0003.
        pick(host.current().findViewById(R.id.type_spinner), "Heat Pump");
        shadowOf(host.current()).clickMenuItem(R.id.action_save);
        assertTrue(host.waitFor(() -> "HTPMP".equals(ControllerStandIn.param("H0003", "SUBTYP")), 5000));

        // Back on the list, the new heater shows with the name the controller gave it.
        screen = tabs;
        // The new row may lie past what the lists have laid out, so they are scrolled first.
        assertTrue(host.waitFor(() -> scrolledTo("Heater H0003") != null, 5000));
        row(field("Heater H0003")).findViewById(R.id.delete_button).performClick();
        host.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // A deleted heater has no SUBTYP left at the controller, and its field leaves the list.
        assertTrue(host.waitFor(() -> ControllerStandIn.param("H0003", "SUBTYP") == null, 5000));
        assertTrue(host.waitFor(() -> field("Heater H0003") == null, 5000));
    }

    @Test
    public void pumpNameAddressSpeedsUnitsAndCircuitsReachTheController() {
        openTab(SystemConfigurationAdapter.PUMPS);
        settle();
        // No focus change and no afterSaveDelay here; the wait alone, up to 5000 ms, lets the name
        // reach PMP01.
        field("Filter Pump").setText("Main Pump");
        assertTrue(host.waitFor(() -> "Main Pump".equals(ControllerStandIn.param("PMP01", "SNAME")), 5000));
        settle();

        // This spinner saves every selection: the choice alone, with no touch first.
        Spinner address = row(field("Main Pump")).findViewById(R.id.address_spinner);
        // Position 2, the third address, is expected to store COMUART 3.
        address.setSelection(2);
        host.pump();
        assertTrue(host.waitFor(() -> "3".equals(ControllerStandIn.param("PMP01", "COMUART")), 5000));
        settle();

        ParamControllerView minSpeed = row(field("Main Pump")).findViewById(R.id.min_speed_controller);
        press(minSpeed, R.id.plus_button);
        // The expected MIN is read back from the stepper after the press, so the test needs no
        // starting speed or step size.
        String min = String.valueOf(minSpeed.getCurrentValue());
        assertTrue(host.waitFor(() -> min.equals(ControllerStandIn.param("PMP01", "MIN")), 5000));
        settle();

        ParamControllerView minFlow = row(field("Main Pump")).findViewById(R.id.min_flow_controller);
        press(minFlow, R.id.plus_button);
        // Same for MINF, from the flow stepper.
        String minFlowValue = String.valueOf(minFlow.getCurrentValue());
        assertTrue(host.waitFor(() -> minFlowValue.equals(ControllerStandIn.param("PMP01", "MINF")), 5000));
        settle();

        // The first circuit's speed switches from RPM to GPM.
        childRow(row(field("Main Pump")), 0).findViewById(R.id.rpm_gpm_button).performClick();
        // The first child row is PC101, whose SELECT becomes GPM.
        assertTrue(host.waitFor(() -> "GPM".equals(ControllerStandIn.param("PC101", "SELECT")), 5000));
        settle();

        // A circuit added: the pump's whole list is sent again, now with three.
        row(field("Main Pump")).findViewById(R.id.add_circuit).performClick();
        // The third entry shows up as PC003 with PARENT PMP01.
        assertTrue(host.waitFor(() -> "PMP01".equals(ControllerStandIn.param("PC003", "PARENT")), 5000));
    }

    @Test
    public void aPumpIsAddedFromTheButtonAndDeletedFromItsRow() {
        SystemConfigurationTabActivity tabs = openTab(SystemConfigurationAdapter.PUMPS);
        tabs.getFloatingActionButton().performClick();
        host.pump();
        assertTrue(host.current() instanceof AddNewPumpActivity);
        pick(host.current().findViewById(R.id.type_spinner), "Variable Speed");
        shadowOf(host.current()).clickMenuItem(R.id.action_save);
        assertTrue(host.waitFor(() -> "SPEED".equals(ControllerStandIn.param("PMP02", "SUBTYP")), 5000));
        // A pump added without choosing an address is expected with COMUART 2.
        assertEquals("2", ControllerStandIn.param("PMP02", "COMUART"));

        screen = tabs;
        assertTrue(host.waitFor(() -> scrolledTo("Pump PMP02") != null, 5000));
        settle();
        // A variable speed pump shows its priming time.
        press(row(scrolledTo("Pump PMP02")).findViewById(R.id.max_prime_time_controller), R.id.plus_button);
        // One plus press is expected to give PRIMTIM 1.
        assertTrue(host.waitFor(() -> "1".equals(ControllerStandIn.param("PMP02", "PRIMTIM")), 5000));
        settle();
        row(scrolledTo("Pump PMP02")).findViewById(R.id.delete_button).performClick();
        host.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> ControllerStandIn.param("PMP02", "SUBTYP") == null, 5000));
        assertTrue(host.waitFor(() -> scrolledTo("Pump PMP02") == null, 5000));
    }

    /** Dashboard, menu, Settings, System configuration, then the given label. */
    private SystemConfigurationTabActivity openTab(String label) {
        HomeActivity home = host.openDashboard();
        // openDashboard's result must be non-null before its drawer menu is used.
        assertNotNull(home);
        ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu()
                .performIdentifierAction(R.id.action_settings, 0);
        host.pump();
        // clickRow searches root(), so screen must still be null here for it to search the current
        // activity.
        clickRow("System Configuration");
        clickRow(label);
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity, 5000));
        return (SystemConfigurationTabActivity) host.current();
    }

    private View root() {
        // screen is set once a test returns to the tab screen; until then the current activity is
        // searched.
        return (screen != null ? screen : host.current()).getWindow().getDecorView();
    }

    private void selectTab(int index) {
        ((TabLayout) host.current().findViewById(R.id.tabs)).getTabAt(index).select();
        host.pump();
    }

    /** The text field that shows the text, in the current screen (null if none does). */
    private EditText field(String text) {
        // find walks the tree depth first and returns the first EditText whose text matches
        // exactly, else null.
        View found = find(root(), text, EditText.class);
        return (EditText) found;
    }

    /** The n-th row of a row's circuit list, or null. */
    private static View childRow(View row, int n) {
        // getChildAt gives null past the last child, so a wait can poll for a row that is not
        // there yet.
        return ((ViewGroup) row.findViewById(R.id.recycler_view_circuits)).getChildAt(n);
    }

    /** The view of the n-th tab's page. */
    private View page(int n) {
        ViewPager pager = root().findViewById(R.id.container);
        SystemConfigurationTabAdapter adapter = (SystemConfigurationTabAdapter) pager.getAdapter();
        // The pager's adapter hands back the fragment at position n, and its view holds that
        // page's widgets.
        return ((androidx.fragment.app.Fragment) adapter.instantiateItem(pager, n)).getView();
    }

    /**
     * A finger drags the list down from its top and lets go: the indicator shows. Its animation
     * into place, at whose end the layout calls its listener, does not run without a display,
     * so the listener is called here as that end would.
     */
    private void pullToRefresh(SwipeRefreshLayout layout) {
        long now = SystemClock.uptimeMillis();
        // Down at y 50, then twenty moves 30 px apart from 60 to 630, then up at 650: a 600 px
        // drag from the top.
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 50, 0));
        for (int y = 60; y <= 650; y += 30) {
            layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        layout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 650, 0));
        // The drag must have turned the indicator on; otherwise the gesture was not taken as a
        // pull.
        assertTrue(layout.isRefreshing());
        try {
            // mListener is a private field of SwipeRefreshLayout, read by reflection so the
            // refresh listener can be called directly.
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
        } catch (ReflectiveOperationException e) {
            // A missing field fails the test as an assertion rather than a checked exception.
            throw new AssertionError(e);
        }
        host.pump();
    }

    /** Scrolls each list of the screen to its end, as a user looks for a row; that row's field. */
    private EditText scrolledTo(String text) {
        ViewPager pager = root().findViewById(R.id.container);
        for (int i = 0; i < pager.getChildCount(); i++) {
            RecyclerView list = pager.getChildAt(i).findViewById(R.id.list);
            // Scrolling to the last item makes each list lay out rows near its end; the pump lets
            // that happen before the search.
            list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        }
        host.pump();
        return field(text);
    }

    /** A tap on one button of a ParamControllerView. */
    private void press(View controller, int button) {
        View view = controller.findViewById(button);
        long now = SystemClock.uptimeMillis();
        // Down and up at the same time and point make the short tap the stepper buttons respond
        // to.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        host.pump();
    }

    /** The list row (a RecyclerView child) that holds the view. */
    private static View row(View view) {
        assertNotNull(view);
        // Climbs parents until it reaches the direct child of a RecyclerView, which is the row
        // itself.
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** As a user picks a spinner item: a touch, then the choice by its text. */
    private void pick(Spinner spinner, String text) {
        long now = SystemClock.uptimeMillis();
        // A down followed by a cancel counts as a touch without becoming a click, so no popup
        // opens. Some spinners only save a selection after a touch, unlike the address spinner.
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            // Items are compared by String.valueOf, so any item whose string form equals the text
            // matches; the first match wins.
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                host.pump();
                return;
            }
        }
        // An absent item fails at once rather than leaving the selection unchanged.
        throw new AssertionError("no item " + text);
    }

    /** Lets the replies in flight land, and the lists reload with them, before the next change. */
    private void settle() {
        // The condition never holds, so this only waits out the full 1500 ms.
        host.waitFor(() -> false, 1500);
    }

    /** The screens save 3 s after the last change. */
    private void afterSaveDelay() {
        // 3100 ms passes the 3 s delay with 100 ms to spare, so the pending save runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        host.pump();
    }

    /** Clicks the list row that shows the text, in the current screen. */
    private void clickRow(String text) {
        // The first TextView showing the text, an EditText included, decides the row.
        row(find(root(), text, TextView.class)).performClick();
        host.pump();
    }

    private static View find(View view, String text, Class<? extends TextView> kind) {
        // contentEquals compares against whatever CharSequence the view holds, styled text
        // included.
        if (kind.isInstance(view) && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text, kind);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
