/*
 * Each test starts ControllerStandIn and opens the dashboard through AppHost, then drives one tab
 * as a user would. It checks both the parameter ControllerStandIn then holds and what the screen
 * shows once the change comes back. The tabs field keeps the TabActivity that page() last reached,
 * so openLight can reuse it instead of opening the Lights tab again. Rows are found by their
 * visible text after a forced layout, and inRow climbs from that text to the nearest ancestor that
 * holds the wanted id. The class runs in Robolectric's native graphics mode.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.view.TabBodyListView;
import com.garvovex.intellicenter2.presentation.view.TabFeaturesView;
import com.garvovex.intellicenter2.presentation.view.TabLightsView;
import com.garvovex.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/**
 * The Pool(s), Features and Lights tabs of TabActivity and the light screens they open
 * (LightDetailsActivity, LightColorListActivity), reached from the dashboard against the
 * controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabBodiesFeaturesLightsTest {

    private final AppHost host = new AppHost();
    private HomeActivity home;
    /**
     * Set by page(). It is null until a tab has opened in the current test, and openLight uses
     * that to decide between reusing the open tabs and opening the Lights tab.
     */
    private TabActivity tabs;

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        // Every test starts from the dashboard opened here.
        home = host.openDashboard();
        assertNotNull("the dashboard never showed", home);
    }

    @After
    public void tearDown() {
        host.shutdown();
        ControllerStandIn.stop();
    }

    // ---- Pool(s) tab ----

    @Test
    public void turnsABodyOnAndOff() {
        View tab = openBodies();
        ((CompoundButton) inRow(tab, "Spa", R.id.pump_switch)).performClick();
        // The tap is checked on the spa's body object, B1202, at the controller.
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("B1202", "STATUS")), 5000));
        // The pool shares the pump: the controller turns it off and its row follows.
        assertTrue(host.waitFor(() -> !((CompoundButton) inRow(tab, "Pool", R.id.pump_switch)).isChecked(), 5000));
        // The spa's own switch is still on after the pool's has gone off.
        assertTrue(((CompoundButton) inRow(tab, "Spa", R.id.pump_switch)).isChecked());

        ((CompoundButton) inRow(tab, "Spa", R.id.pump_switch)).performClick();
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("B1202", "STATUS")), 5000));
    }

    @Test
    public void choosesTheHeater() {
        View tab = openBodies();
        // Right after the pick, the label shows the bare choice. Once the controller answers, the
        // label gains the Heat Mode prefix.
        chooseHeater(tab, "Solar Only");
        assertEquals("Solar Only", AppHost.text(inRow(tab, "Pool", R.id.heater_selector_textview)));
        assertTrue(host.waitFor(() -> "H0002".equals(ControllerStandIn.param("B1101", "HEATER")), 5000));
        assertTrue(host.waitFor(() -> AppHost.text(inRow(tab, "Pool", R.id.heater_selector_textview))
                .startsWith("Heat Mode: Solar Only"), 5000));

        chooseHeater(tab, "OFF");
        assertTrue(host.waitFor(() -> "00000".equals(ControllerStandIn.param("B1101", "HEATER")), 5000));
        assertTrue(host.waitFor(() -> "Heat Mode: OFF".equals(AppHost.text(inRow(tab, "Pool", R.id.heater_selector_textview))), 5000));
        // With the heater off, the heat set point container is no longer shown.
        assertFalse(inRow(tab, "Pool", R.id.heat_temp_container).isShown());
    }

    @Test
    public void stepsBothSetPoints() {
        View tab = openBodies();
        // Solar can also cool the pool: its choice brings up the cool set point.
        chooseHeater(tab, "Solar Only");
        assertTrue(host.waitFor(() -> inRow(tab, "Pool", R.id.cool_temp_container).isShown(), 5000));

        // A blank entry in the value dialog changes nothing.
        inRow(tab, "Pool", R.id.heat_temp_stepper).findViewById(R.id.number_label).performClick();
        host.pump();
        AlertDialog entry = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) entry.findViewById(R.id.edit_text)).setText("");
        entry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();

        inRow(tab, "Pool", R.id.heat_temp_stepper).findViewById(R.id.plus_button).performClick();
        // One plus on the heat stepper is checked as LOTMP 79, and one minus on the cool stepper
        // as HITMP 85.
        assertTrue(host.waitFor(() -> "79".equals(ControllerStandIn.param("B1101", "LOTMP")), 5000));
        inRow(tab, "Pool", R.id.cool_temp_stepper).findViewById(R.id.minus_button).performClick();
        assertTrue(host.waitFor(() -> "85".equals(ControllerStandIn.param("B1101", "HITMP")), 5000));
        // The number labels show the set points with one decimal, 79.0 and 85.0, once the
        // controller's values come back.
        assertTrue(host.waitFor(() -> "79.0".equals(AppHost.text(inRow(tab, "Pool", R.id.heat_temp_stepper).findViewById(R.id.number_label)))
                && "85.0".equals(AppHost.text(inRow(tab, "Pool", R.id.cool_temp_stepper).findViewById(R.id.number_label))), 5000));
    }

    // ---- Features tab ----

    @Test
    public void turnsFeaturesAndGroupsOnAndOff() {
        View tab = openTab("Features (4)", R.id.features_menu_btn, TabFeaturesView.class);
        toggle(tab, "Waterfall");
        // The switch stays where the tap put it.
        assertTrue(isOn(tab, "Waterfall"));
        // The controller is checked after the switch, so the on state must hold both before and
        // after the round trip.
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("C0005", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> isOn(tab, "Waterfall"), 5000));

        // The group turns its circuits as it lists them: the yard lights on, the waterfall off.
        toggle(tab, "Evening");
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("C0009", "STATUS"))
                && "ON".equals(ControllerStandIn.param("C0004", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> isOn(tab, "Evening") && !isOn(tab, "Waterfall"), 5000));

        // A second tap turns the group off, checked at C0009 and on the Evening row.
        toggle(tab, "Evening");
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("C0009", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> !isOn(tab, "Evening"), 5000));
    }

    // ---- Lights tab ----

    @Test
    public void turnsALightOnAndOff() {
        View tab = openLights();
        toggle(tab, "Pool Light");
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("C0002", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> isOn(tab, "Pool Light"), 5000));
        toggle(tab, "Pool Light");
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("C0002", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> !isOn(tab, "Pool Light"), 5000));
    }

    @Test
    public void turnsAllLightsOnAndOff() {
        View tab = openLights();
        // The All On and All Off buttons are found by their text. C0002 and C0003 are the pool and
        // spa lights, as the single-light and dimmer tests show.
        find(tab, "All On").performClick();
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("C0002", "STATUS"))
                && "ON".equals(ControllerStandIn.param("C0003", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> isOn(tab, "Pool Light") && isOn(tab, "Spa Light") && isOn(tab, "Yard Lights"), 5000));

        find(tab, "All Off").performClick();
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("C0002", "STATUS"))
                && "OFF".equals(ControllerStandIn.param("C0004", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> !isOn(tab, "Pool Light") && !isOn(tab, "Spa Light") && !isOn(tab, "Yard Lights"), 5000));
    }

    // ---- light details and colours ----

    @Test
    public void dimsALight() {
        Activity details = openLight("Spa Light");
        // The spa light opens at 60%.
        assertEquals("60%", AppHost.text(details.findViewById(R.id.dimmer_label)));
        View dimmer = details.findViewById(R.id.dimmer_control);
        // A touch one pixel inside the right edge sets the label to 100% at once and sends LIMIT
        // 100. A touch at x 0 sends 30, not 0.
        touch(dimmer, dimmer.getWidth() - 1);
        assertEquals("100%", AppHost.text(details.findViewById(R.id.dimmer_label)));
        assertTrue(host.waitFor(() -> "100".equals(ControllerStandIn.param("C0003", "LIMIT")), 5000));
        touch(dimmer, 0);
        assertTrue(host.waitFor(() -> "30".equals(ControllerStandIn.param("C0003", "LIMIT")), 5000));
    }

    @Test
    public void sendsTheActionsItsUsageAllows() {
        Activity details = openLight("Pool Light");
        // The pool light's USAGE allows Reset (t) alone of the six actions.
        assertNotNull(find(details.getWindow().getDecorView(), "Reset"));
        // The other actions are not shown at all, so the lookups return null.
        assertEquals(null, find(details.getWindow().getDecorView(), "Thumper"));
        assertEquals(null, find(details.getWindow().getDecorView(), "Stop"));
        find(details.getWindow().getDecorView(), "Reset").performClick();
        assertTrue(host.waitFor(() -> "RESET".equals(ControllerStandIn.param("C0002", "ACT")), 5000));
    }

    @Test
    public void runsTheLightShowSequences() {
        Activity details = openLight("Party Show");
        // Each pair holds a button's text and the LGRP1 parameter that the controller turns on
        // while that sequence runs.
        for (String[] sequence : new String[][] {{"Swim", "SWIM"}, {"Set", "SET"}, {"Sync", "SYNC"}}) {
            View button = find(details.getWindow().getDecorView(), sequence[0]);
            assertTrue(button.isEnabled());
            button.performClick();
            host.pump();
            // The button locks as soon as the tap is handled, before the controller answers.
            assertFalse(button.isEnabled());
            // The command is on its way: the controller runs the sequence (checked without idling
            // the app, which may take longer than the sequence does).
            assertTrue(standInSoon(() -> "ON".equals(ControllerStandIn.param("LGRP1", sequence[1]))));
            // The progress text is shown while the sequence runs.
            assertTrue(laidOutText(details, "Light Group Sequence in Progress..."));
            // The controller ends the sequence three seconds later, and the open screen unlocks.
            assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("LGRP1", sequence[1])), 5000));
            assertTrue(host.waitFor(() -> button.isEnabled() && !laidOutText(details, "Light Group Sequence in Progress..."), 5000));
        }
    }

    @Test
    public void staysOpenWhenTheLightShowReportsASequenceOff() {
        Activity details = openLight("Party Show");
        ControllerStandIn.change("LGRP1", "SWIM", "OFF");
        // The next change comes after it: once the screen shows that one, the first was handled.
        ControllerStandIn.change("LGRP1", "USE", "CARIB");
        assertTrue(host.waitFor(() -> "Caribbean".equals(AppHost.text(details.findViewById(R.id.light_mode_label))), 5000));
        // The details screen must still be the current one: a sequence reported off does not close
        // it.
        assertSame(details, host.current());
        assertTrue(find(details.getWindow().getDecorView(), "Swim").isEnabled());
    }

    @Test
    public void picksAColourFromTheList() {
        Activity details = openLight("Pool Light");
        assertEquals("White", AppHost.text(details.findViewById(R.id.light_mode_label)));
        details.findViewById(R.id.light_mode).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof LightColorListActivity, 5000));
        ListView colours = host.current().findViewById(R.id.listView);
        laidOut(host.current());
        // Holds Caribbean's adapter position. It stays -1 if the colour is absent, which the
        // assert below catches, and a later match would overwrite an earlier one.
        int caribbean = -1;
        for (int i = 0; i < colours.getAdapter().getCount(); i++) {
            if ("Caribbean".equals(((com.garvovex.intellicenter2.application.model.LightMode) colours.getAdapter().getItem(i)).getName())) {
                caribbean = i;
            }
        }
        assertTrue(caribbean >= 0);
        // getChildAt takes the position as a child index, which matches while the list shows its
        // first row at the top, as after the layout above. The position is also passed as the item
        // id.
        colours.performItemClick(colours.getChildAt(caribbean), caribbean, caribbean);
        assertTrue(host.waitFor(() -> "CARIB".equals(ControllerStandIn.param("C0002", "USE"))
                && "ON".equals(ControllerStandIn.param("C0002", "STATUS")), 5000));
        // The pick sets USE and turns the light on, then the colour list finishes and the details
        // label follows.
        assertTrue(host.current().isFinishing());
        assertTrue(host.waitFor(() -> "Caribbean".equals(AppHost.text(details.findViewById(R.id.light_mode_label))), 5000));
    }

    // ---- helpers ----

    private View openBodies() {
        // The dashboard row showing Pool opens the bodies tab. The climb stops at the direct child
        // of the ListView, which is the row that performItemClick needs.
        View row = find(laidOut(home), "Pool");
        while (!(row.getParent() instanceof ListView)) {
            row = (View) row.getParent();
        }
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        return page(TabBodyListView.class);
    }

    private View openLights() {
        return openTab("Lights (4)", R.id.features_light_btn, TabLightsView.class);
    }

    /** Taps the light's row on the Lights tab; returns the LightDetailsActivity it opens. */
    private Activity openLight(String name) {
        // Reuses the tabs when a test already has them open; otherwise it opens the Lights tab.
        View tab = tabs != null ? findOf(laidOut(tabs), TabLightsView.class) : openLights();
        // Each try lays out the whole window before searching, so rows that fill in after the tab
        // opens are found.
        assertTrue("no row shows " + name, host.waitFor(() -> find(layOut(tab.getRootView()), name) != null, 5000));
        View row = find(tab, name);
        // Climbs from the text itself to the first view that has a click listener.
        while (!row.hasOnClickListeners()) {
            row = (View) row.getParent();
        }
        row.performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof LightDetailsActivity, 5000));
        laidOut(host.current());
        return host.current();
    }

    /**
     * Opens the heater dialog from the Pool row and clicks the first entry whose string starts
     * with the given name.
     */
    private void chooseHeater(View tab, String heater) {
        inRow(tab, "Pool", R.id.heater_selector_textview).performClick();
        host.pump();
        ListView heaters = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        int index = indexOf(heaters, heater);
        heaters.performItemClick(heaters.getChildAt(index), index, index);
    }

    private void toggle(View tab, String name) {
        inRow(tab, name, R.id.circuit_toggle).performClick();
    }

    private boolean isOn(View tab, String name) {
        return ((CompoundButton) inRow(tab, name, R.id.circuit_toggle)).isChecked();
    }

    private boolean laidOutText(Activity activity, String shown) {
        return find(laidOut(activity), shown) != null;
    }

    /**
     * Polls every 10 ms for up to 5 seconds on the test thread without running the main looper, so
     * the condition must read state that changes without it, here ControllerStandIn's parameters.
     * Returns false on timeout or interrupt.
     */
    private static boolean standInSoon(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sends a down and then an up at x and the view's vertical middle, both stamped with the same
     * time. Each event is recycled after dispatch, then the looper is pumped so the result is
     * handled.
     */
    private void touch(View view, float x) {
        long now = android.os.SystemClock.uptimeMillis();
        for (int action : new int[] {MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
            MotionEvent event = MotionEvent.obtain(now, now, action, x, view.getHeight() / 2f, 0);
            view.dispatchTouchEvent(event);
            event.recycle();
        }
        host.pump();
    }

    /**
     * Clicks the button with the id in the dashboard row showing rowTitle, then waits for the tab
     * page.
     */
    private View openTab(String rowTitle, int buttonId, Class<? extends View> page) {
        inRow(home.getWindow().getDecorView(), rowTitle, buttonId).performClick();
        return page(page);
    }

    /**
     * Waits for TabActivity, stores it in tabs for later helpers, and returns the first shown view
     * of the page type. The test fails if no such view is shown.
     */
    private View page(Class<? extends View> page) {
        assertTrue(host.waitFor(() -> host.current() instanceof TabActivity, 5000));
        tabs = (TabActivity) host.current();
        View found = findOf(laidOut(tabs), page);
        assertNotNull("no " + page.getSimpleName() + " shows", found);
        return found;
    }

    private static View laidOut(Activity activity) {
        return layOut(activity.getWindow().getDecorView());
    }

    private static View layOut(View root) {
        // The window is laid out at a fixed 1080 by 4000 pixels, so rows below a phone-sized
        // screen are laid out too.
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 4000);
        return root;
    }

    /**
     * Searches depth-first for a shown view of the type. A hidden match is passed over, and its
     * children are still searched.
     */
    private static View findOf(View view, Class<? extends View> type) {
        if (type.isInstance(view) && view.isShown()) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The view with the id in the row that shows the title, within the given page. */
    private View inRow(View page, String title, int id) {
        // Lays out the whole window first so the text lookup sees current rows. Climbing from the
        // nearest ancestor means the id inside the titled row is found before a same-id view in
        // another row.
        layOut(page.getRootView());
        View titleView = find(page, title);
        assertNotNull("no row shows " + title, titleView);
        for (ViewParent parent = titleView.getParent(); parent instanceof View; parent = parent.getParent()) {
            View found = ((View) parent).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " in the row of " + title);
    }

    private static View find(View view, String shown) {
        return AppHost.findShown(view, shown);
    }

    private static int indexOf(ListView list, String item) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Uses startsWith, so an entry may carry more text after the name.
            if (String.valueOf(list.getAdapter().getItem(i)).startsWith(item)) {
                return i;
            }
        }
        throw new AssertionError("no " + item + " in the list");
    }
}
