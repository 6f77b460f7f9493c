/*
 * Each test starts ControllerStandIn and opens the dashboard, then reaches one bucket through its
 * dashboard row or menu button. It checks each change both at ControllerStandIn and on screen once
 * the change comes back. The pump tests work in PumpDetailActivity, opened from a row of the pumps
 * page. The chemistry tests tap stepper buttons in the tiles of the chemistry page. The history
 * tests pick graphs from a spinner and, for a range, tap days in the calendar dialog through
 * private members of the framework's month view. Lookups first lay the window out at 1080 by 8000,
 * then find views by their shown text and climb from them to the wanted id.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CalendarView;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.Spinner;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.view.TabChemistryView;
import com.garvovex.intellicenter2.presentation.view.TabHistoryView;
import com.garvovex.intellicenter2.presentation.view.TabPumpsNewView;
import com.garvovex.stubs.ControllerStandIn;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

/**
 * The dashboard's pumps, chemistry and history buckets, opened as a user opens them (TabActivity
 * with its TabFragment pages, and PumpDetailActivity), against the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TabPumpsChemistryHistoryTest {

    private final AppHost host = new AppHost();
    private HomeActivity home;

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

    @Test
    public void pumpDetailsTurnThePumpsCircuitsOnAndOff() {
        PumpDetailActivity details = openPumpDetails();
        // The details open showing the pump's type and its 2000 RPM speed.
        assertEquals("INTELLIFLO VSF", AppHost.text(details.findViewById(R.id.pumpType)));
        assertEquals("2000", AppHost.text(details.findViewById(R.id.pumpSpeed)));

        ((CompoundButton) inRow(details, "Spa", R.id.on_off_switch)).performClick();
        // The tap is checked on circuit C0001 at the controller.
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("C0001", "STATUS")), 5000));
        // The spa shares the pump with the pool: the controller turns the pool's circuit off,
        // and its row follows.
        assertTrue(host.waitFor(() -> !((CompoundButton) inRow(details, "Pool", R.id.on_off_switch)).isChecked(), 5000));
        assertTrue(((CompoundButton) inRow(details, "Spa", R.id.on_off_switch)).isChecked());

        ((CompoundButton) inRow(details, "Spa", R.id.on_off_switch)).performClick();
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("C0001", "STATUS")), 5000));

        // A speed changed at the controller shows on screen with no tap.
        ControllerStandIn.change("PMP01", "RPM", "2450");
        assertTrue(host.waitFor(() -> "2450".equals(AppHost.text(details.findViewById(R.id.pumpSpeed))), 5000));
    }

    @Test
    public void pumpDetailsChangeASpeedAndItsUnit() {
        PumpDetailActivity details = openPumpDetails();
        View value = inRow(details, "Pool", R.id.circuit_value);
        // One press of plus raises the shown speed by one step, from 2000 to 2100, before anything
        // is saved.
        touch(value.findViewById(R.id.plus_button));
        assertEquals("2100", AppHost.text(value.findViewById(R.id.text_view)));
        // Save sends the shown value as SPEED of PC101.
        inRow(details, "Pool", R.id.rpm_gpm_save_button).performClick();
        assertTrue(host.waitFor(() -> "2100".equals(ControllerStandIn.param("PC101", "SPEED")), 5000));
        // The row is read back from the controller.
        assertTrue(host.waitFor(() -> details.getDB().getEntity("PC101") != null
                && "2100".equals(details.getDB().getEntity("PC101").getParamString("SPEED")), 5000));

        // The unit button switches the circuit to GPM. The controller then holds a flow value,
        // which must lie between 20 and 140, and the row shows that same number.
        inRow(details, "Pool", R.id.rpm_gpm_button).performClick();
        assertTrue(host.waitFor(() -> "GPM".equals(ControllerStandIn.param("PC101", "SELECT")), 5000));
        String gpm = ControllerStandIn.param("PC101", "SPEED");
        assertTrue(gpm, Integer.parseInt(gpm) >= 20 && Integer.parseInt(gpm) <= 140);
        // The row shows the flow the controller holds.
        assertTrue(host.waitFor(() -> gpm.equals(AppHost.text(inRow(details, "Pool", R.id.circuit_value).findViewById(R.id.text_view))), 5000));
        assertEquals("GPM", AppHost.text(inRow(details, "Pool", R.id.rpm_gpm_button)));
    }

    @Test
    public void chemistryTabStepsTheSetPointsAndLevels() {
        View chemistry = openChemistry();
        step(chemistry, "pH Set Level", R.id.minus_button);
        // Two minus taps take pH from 7.4 to 7.3, so each step is 0.1.
        assertTrue(host.waitFor(() -> "7.4".equals(shownNear(chemistry, "pH Set Level")), 5000));
        step(chemistry, "pH Set Level", R.id.minus_button);
        step(chemistry, "ORP Set Level", R.id.minus_button);
        step(chemistry, "Alkalinity", R.id.plus_button);
        step(chemistry, "Calcium Hardness", R.id.minus_button);
        step(chemistry, "Cyanuric Acid", R.id.plus_button);
        // ORP, alkalinity, calcium and cyanuric acid each move one step, and all five values are
        // checked together at the controller.
        assertTrue(host.waitFor(() -> "7.3".equals(ControllerStandIn.param("CHM01", "PHSET"))
                && "640".equals(ControllerStandIn.param("CHM01", "ORPSET"))
                && "81".equals(ControllerStandIn.param("CHM01", "ALK"))
                && "499".equals(ControllerStandIn.param("CHM01", "CALC"))
                && "41".equals(ControllerStandIn.param("CHM01", "CYACID")), 5000));
        // The tab is rebuilt from what the controller pushes back.
        assertTrue(host.waitFor(() -> "7.3".equals(shownNear(chemistry, "pH Set Level"))
                && "81.0".equals(shownNear(chemistry, "Alkalinity")), 5000));

        // A value pushed by the controller is shown with one decimal, 720.0.
        ControllerStandIn.change("CHM01", "ORPSET", "720");
        assertTrue(host.waitFor(() -> "720.0".equals(shownNear(chemistry, "ORP Set Level")), 5000));
    }

    @Test
    public void chemistryTabSetsTheChlorinatorOutputsAndSuperChlorinates() {
        View chemistry = openChemistry();
        // The pool output goes up one step to 51 and the spa output down one step to 9.
        step(chemistry, "Output: Pool", R.id.plus_button);
        step(chemistry, "Output: Spa", R.id.minus_button);
        assertTrue(host.waitFor(() -> "51".equals(ControllerStandIn.param("CHR01", "PRIM"))
                && "9".equals(ControllerStandIn.param("CHR01", "SEC")), 5000));
        // The output label shows a space before the percent sign.
        assertTrue(host.waitFor(() -> "51 %".equals(shownNear(chemistry, "Output: Pool")), 5000));

        // The switch has the room it asks for, where a finger can reach it.
        CompoundButton superChlorinate = (CompoundButton) near(chemistry, "Super Chlorinate:", R.id.circuit_toggle);
        int width = superChlorinate.getWidth();
        // Measured with no limit, the switch reports the width it asks for, and its laid-out width
        // must be at least that.
        superChlorinate.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        assertTrue(width >= superChlorinate.getMeasuredWidth());
        superChlorinate.performClick();
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("CHR01", "SUPER")), 5000));
        assertTrue(host.waitFor(() -> ((CompoundButton) near(chemistry, "Super Chlorinate:", R.id.circuit_toggle)).isChecked(), 5000));
    }

    @Test
    public void historyTabShowsTheLastThreeDaysAtOpen() {
        View history = openHistory();
        choose(history, "Pool Temperature");
        // The pool's 27.2 and 27.8 °C of yesterday, in °F, and its on/off usage below.
        LineChart line = history.findViewById(R.id.chart);
        assertTrue(host.waitFor(() -> values(line).contains(81f) && values(line).contains(82f), 5000));
        assertTrue(history.findViewById(R.id.linLayout_poolUsage).isShown());
        assertTrue(history.findViewById(R.id.linLayout_heaterUsage).isShown());
        // The usage bar chart needs at least two entries.
        assertTrue(((BarChart) history.findViewById(R.id.chart_PoolUsage)).getData().getDataSetByIndex(0).getEntries().size() >= 2);
    }

    @Test
    public void historyTabDrawsTheChosenRange() {
        View history = openHistory();
        // The interval button opens a calendar dialog. Two days ago is tapped as the start and
        // today as the end, then the dialog is confirmed.
        history.findViewById(R.id.button_by_interval).performClick();
        host.pump();
        Dialog calendar = ShadowDialog.getLatestDialog();
        Calendar today = Calendar.getInstance();
        Calendar twoDaysAgo = Calendar.getInstance();
        twoDaysAgo.add(Calendar.DAY_OF_MONTH, -2);
        tapDay(calendar, twoDaysAgo);
        tapDay(calendar, today);
        ((AlertDialog) calendar).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.pump();
        // The button then shows the range as "MMM d - MMM d" in English.
        SimpleDateFormat day = new SimpleDateFormat("MMM d", Locale.ENGLISH);
        assertEquals(day.format(twoDaysAgo.getTime()) + " - " + day.format(today.getTime()),
                AppHost.text(history.findViewById(R.id.button_by_interval)));

        choose(history, "Spa Temperature");
        // The spa's 35.0 and 38.5 °C of yesterday, in °F, and the usage bars of that body of water.
        LineChart line = history.findViewById(R.id.chart);
        assertTrue(host.waitFor(() -> values(line).contains(95f) && values(line).contains(101f), 5000));
        assertTrue(history.findViewById(R.id.linLayout_spaUsage).isShown());
        assertTrue(history.findViewById(R.id.linLayout_lightUsage).isShown());
        assertTrue(history.findViewById(R.id.linLayout_solarUsage).isShown());
        assertTrue(((BarChart) history.findViewById(R.id.chart_SpaUsage)).getData().getDataSetByIndex(0).getEntries().size() >= 2);
    }

    // ---- reaching the screens as a user does ----

    /** Taps the History row of the dashboard; waits for the graph menu to fill. */
    private View openHistory() {
        View row = rowOf(find(home, "History"));
        ListView list = (ListView) row.getParent();
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
        host.pump();
        assertTrue(host.current() instanceof TabActivity);
        View history = viewOf(host.current().getWindow().getDecorView(), TabHistoryView.class);
        assertNotNull("no history page", history);
        Spinner menu = history.findViewById(R.id.spinner_graph_type);
        // Waits because the graph menu may still be empty when the page first shows.
        assertTrue(host.waitFor(() -> menu.getAdapter().getCount() > 0, 5000));
        return history;
    }

    /** Picks the graph whose menu entry ends with the sensor, as the drop-down list does. */
    private void choose(View history, String sensor) {
        Spinner menu = history.findViewById(R.id.spinner_graph_type);
        // waitFor retries this until an entry ends with the sensor name. The selection, layout and
        // pump run inside the condition, only on the first match, after which it returns true.
        assertTrue(host.waitFor(() -> {
            for (int i = 0; i < menu.getAdapter().getCount(); i++) {
                if (String.valueOf(menu.getAdapter().getItem(i)).endsWith(sensor)) {
                    menu.setSelection(i);
                    layOut(host.current());
                    host.pump();
                    return true;
                }
            }
            return false;
        }, 5000));
    }

    /** Taps the day in the calendar's month page, as a finger does. */
    private void tapDay(Dialog dialog, Calendar day) {
        View decor = dialog.getWindow().getDecorView();
        // Under Robolectric the framework's clock starts in 1970, so the calendar is first turned
        // to the month a device would open on.
        viewOf(decor, CalendarView.class).setDate(day.getTimeInMillis(), false, true);
        // The height is capped at 1800 so the dialog takes its own height, and the layout then
        // uses the measured height.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1800, View.MeasureSpec.AT_MOST));
        decor.layout(0, 0, 1080, decor.getMeasuredHeight());
        List<View> months = new ArrayList<>();
        // The month pages are matched by the framework's class name. The page whose private month
        // and year match the day is tapped at the centre of the day's cell, which getBoundsForDay
        // fills into bounds.
        collect(decor, "android.widget.SimpleMonthView", months);
        for (View month : months) {
            if ((int) ReflectionHelpers.getField(month, "mMonth") == day.get(Calendar.MONTH)
                    && (int) ReflectionHelpers.getField(month, "mYear") == day.get(Calendar.YEAR)) {
                Rect bounds = new Rect();
                ReflectionHelpers.callInstanceMethod(month, "getBoundsForDay",
                        ReflectionHelpers.ClassParameter.from(int.class, day.get(Calendar.DAY_OF_MONTH)),
                        ReflectionHelpers.ClassParameter.from(Rect.class, bounds));
                long now = SystemClock.uptimeMillis();
                month.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, bounds.centerX(), bounds.centerY(), 0));
                month.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, bounds.centerX(), bounds.centerY(), 0));
                host.pump();
                return;
            }
        }
        // Reached when no laid-out month page matches the day's month and year.
        throw new AssertionError("the calendar shows no page for " + day.getTime());
    }

    /**
     * Adds each view whose runtime class name equals className exactly, so subclasses do not
     * match.
     */
    private static void collect(View view, String className, List<View> found) {
        if (view.getClass().getName().equals(className)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), className, found);
            }
        }
    }

    /** The line chart's values, rounded to whole degrees. */
    private static List<Float> values(LineChart chart) {
        List<Float> values = new ArrayList<>();
        // Returns an empty list while the chart has no data, so waitFor keeps retrying.
        if (chart.getData() != null && chart.getData().getDataSetByIndex(0) != null) {
            for (Entry entry : chart.getData().getDataSetByIndex(0).getEntries()) {
                // For example, 27.2 °C is 80.96 °F and rounds to 81, 27.8 °C rounds to 82, 35.0 °C
                // is 95, and 38.5 °C is 101.3, which rounds to 101.
                values.add((float) Math.round(entry.getVal()));
            }
        }
        return values;
    }

    private View openChemistry() {
        TabActivity tabs = openBucket("Chemistry", R.id.features_chemistry_btn);
        View chemistry = viewOf(tabs.getWindow().getDecorView(), TabChemistryView.class);
        assertNotNull("no chemistry page", chemistry);
        return chemistry;
    }

    /** Taps a stepper's button in the tile that shows the title. */
    private void step(View page, String title, int button) {
        near(page, title, button).performClick();
        host.pump();
    }

    /**
     * Returns the text of the number_label nearest the title, for example 7.4 beside pH Set Level.
     */
    private String shownNear(View page, String title) {
        return AppHost.text(near(page, title, R.id.number_label));
    }

    /** The view with the id nearest to the text shown, on one page of the tabs. */
    private View near(View page, String title, int id) {
        // The page's context must be its Activity for this cast to hold.
        layOut((Activity) page.getContext());
        View titleView = find(page, title);
        assertNotNull("nothing shows " + title, titleView);
        for (ViewParent parent = titleView.getParent(); parent instanceof View; parent = parent.getParent()) {
            View found = ((View) parent).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " near " + title);
    }

    private PumpDetailActivity openPumpDetails() {
        TabActivity tabs = openBucket("Pumps (1)", R.id.features_pumps_btn);
        View pumps = viewOf(tabs.getWindow().getDecorView(), TabPumpsNewView.class);
        assertNotNull("no pumps page", pumps);
        // The page's activity is laid out before the search, which stays inside the pumps page.
        View name = find(tabs, pumps, "Filter Pump");
        assertNotNull(name);
        // The row's summary line shows RPM, GPM and watts. Tapping the row opens
        // PumpDetailActivity.
        assertEquals("2000 RPM , 45 GPM , 610 Watts", AppHost.text(rowOf(name).findViewById(R.id.pump_details)));
        rowOf(name).performClick();
        host.pump();
        assertTrue(host.current() instanceof PumpDetailActivity);
        return (PumpDetailActivity) host.current();
    }

    /** Opens a dashboard section's menu button, which shows that bucket's tab. */
    private TabActivity openBucket(String title, int button) {
        // The expand arrow is tapped first, then the bucket's button in the same row.
        inRow(home, title, R.id.expand_iv).performClick();
        inRow(home, title, button).performClick();
        host.pump();
        assertTrue(host.current() instanceof TabActivity);
        return (TabActivity) host.current();
    }

    /** Presses and lets go, as a finger does. */
    private static void touch(View view) {
        // Both events are sent at 1,1 in the view's own coordinates, with the up stamped 50 ms
        // after the down.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 1, 1, 0));
    }

    // ---- finding views on the laid-out screen ----

    private static void layOut(Activity activity) {
        // The window is laid out at a fixed 1080 by 8000 pixels, so the pages lay out their rows
        // before the text lookups run.
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
    }

    private View find(Activity activity, String shown) {
        return find(activity, activity.getWindow().getDecorView(), shown);
    }

    private View find(Activity activity, View within, String shown) {
        layOut(activity);
        return find(within, shown);
    }

    private static View find(View view, String shown) {
        return AppHost.findShown(view, shown);
    }

    /**
     * Searches depth-first, checking a parent before its children, and returns a match even if it
     * is hidden.
     */
    private static <T extends View> T viewOf(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = viewOf(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The list row (child of a RecyclerView or ListView) that holds the view. */
    private static View rowOf(View view) {
        // Climbs until the parent is a RecyclerView or a ListView.
        while (!(view.getParent() instanceof androidx.recyclerview.widget.RecyclerView)
                && !(view.getParent() instanceof ListView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** The view with the id nearest to the text shown. */
    private View inRow(Activity activity, String title, int id) {
        // find lays the activity out before the lookup, and the climb returns the id from the
        // nearest ancestor of the title that holds it.
        View titleView = find(activity, title);
        assertNotNull("nothing shows " + title, titleView);
        for (ViewParent parent = titleView.getParent(); parent instanceof View; parent = parent.getParent()) {
            View found = ((View) parent).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        throw new AssertionError("no view " + id + " near " + title);
    }
}
