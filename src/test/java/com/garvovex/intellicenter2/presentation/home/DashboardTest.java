/*
 * Drives the dashboard end to end under Robolectric with native graphics. Each test starts
 * ControllerStandIn on its default port, opens the dashboard through AppHost, and shuts both down
 * afterwards. A row is read by laying out the window, finding the visible TextView that shows the
 * row's title, and walking up its parents to the wanted control. Tests click these controls, or
 * push values in with ControllerStandIn.change, then poll with host.waitFor until the controller's
 * stored parameters or the screen show the result.
 */
package com.garvovex.intellicenter2.presentation.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.connections.ConnectionsActivity;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

/**
 * The dashboard (HomeActivity with HomeFragment's list of HomeAdapterNew rows), reached as a
 * returning "Auto Connect Local" user, against the controller stand-in.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTest {

    /**
     * JUnit builds a new test instance for each test method, so every test gets its own AppHost.
     */
    private final AppHost host = new AppHost();
    /**
     * Set in setUp. Every test and view helper reads the screen from this activity.
     */
    private HomeActivity home;

    @Before
    public void setUp() {
        // The controller is started before the dashboard is opened against it.
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        home = host.openDashboard();
        assertNotNull("the dashboard never showed", home);
    }

    @After
    public void tearDown() {
        // Teardown runs in the reverse order of setUp: the host goes first, then the controller.
        host.shutdown();
        ControllerStandIn.stop();
    }

    @Test
    public void showsWhatTheControllerSent() {
        assertEquals("Backyard Pool", AppHost.text(home.findViewById(R.id.connected_system_tv)));
        assertEquals("75°F", AppHost.text(home.findViewById(R.id.textView_air_temperature)));
        // The pattern keeps two spaces after the comma. The shown time is accepted for this minute
        // or the one before, so a minute that rolls over between drawing and reading still passes.
        // For example, drawn at 10:59 and read at 11:00, now - 60000 formats back to 10:59.
        SimpleDateFormat clock = new SimpleDateFormat("MMM d,  h:mma", Locale.US);
        long now = System.currentTimeMillis();
        String shownTime = AppHost.text(home.findViewById(R.id.textView_current_time));
        assertTrue(shownTime, Arrays.asList(clock.format(new Date(now)), clock.format(new Date(now - 60000)))
                .contains(shownTime));

        assertEquals("82°", AppHost.text(inRow("Pool", R.id.temp_tv)));
        assertTrue(((CompoundButton) inRow("Pool", R.id.on_off_switch)).isChecked());
        assertEquals("Heater", AppHost.text(inRow("Pool", R.id.heat_mode_tv)));
        assertEquals("98°", AppHost.text(inRow("Spa", R.id.temp_tv)));
        assertEquals("OFF", AppHost.text(inRow("Spa", R.id.heat_mode_tv)));

        assertNotNull(inRow("Waterfall", R.id.on_off_switch));
        assertNotNull(inRow("Bubblers", R.id.on_off_switch));
        assertTrue(((CompoundButton) inRow("Yard Lights", R.id.on_off_switch)).isChecked());

        // Expanding the group lays out its member rows before Filter Pump's subtitle is looked up.
        inRow("Pumps (1)", R.id.expand_iv).performClick();
        assertTrue(AppHost.text(inRow("Filter Pump", R.id.subtitle_tv)).contains("2000 RPM"));

        inRow("Chemistry", R.id.expand_iv).performClick();
        // The status icon starts checked. A pH of 6.8 must turn it into the red alert, and 7.2
        // must turn it back. Each change reaches the screen asynchronously, so each wait allows up
        // to five seconds.
        assertIcon(R.drawable.ic_circle_checked, inRow("pH Level", R.id.status_iv));
        ControllerStandIn.change("CHM01", "PHVAL", "6.8");
        assertTrue(host.waitFor(() -> sameIcon(R.drawable.ic_red_alert_svg, inRow("pH Level", R.id.status_iv)), 5000));
        ControllerStandIn.change("CHM01", "PHVAL", "7.2");
        assertTrue(host.waitFor(() -> sameIcon(R.drawable.ic_circle_checked, inRow("pH Level", R.id.status_iv)), 5000));
        assertIcon(R.drawable.ic_circle_checked, inRow("ORP Level", R.id.status_iv));

        // The schedules header carries its count in the text, so find needs the exact string.
        assertNotNull(find("Schedules (2)"));
        // The controller's status-message counter changes: the app fetches the messages, and
        // as one of them is an alert (MODE 1), the bell shows the badge half a second on.
        ControllerStandIn.change("_57A7", "BADGE", "1");
        // Each poll moves the paused main looper's clock on by 600 ms, past the half-second delay.
        // Without idleFor, the delayed icon change never runs and the wait times out.
        assertTrue(host.waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
            return sameIcon(R.drawable.ic_notifications_badge, home.toolbarMenu.findItem(R.id.action_notifications).getIcon());
        }, 5000));
    }

    @Test
    public void turnsABodyOnAndOff() {
        // The spa starts switched off. The click must reach the controller as B1202's STATUS going
        // to ON.
        CompoundButton spa = (CompoundButton) inRow("Spa", R.id.on_off_switch);
        assertEquals(false, spa.isChecked());
        spa.performClick();
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("B1202", "STATUS")), 5000));
        // The controller turns the pool (sharing the pump) off, and the pool row follows.
        assertTrue(host.waitFor(() -> !((CompoundButton) inRow("Pool", R.id.on_off_switch)).isChecked(), 5000));
        // After the pool row flips off, the spa's own switch must still be on.
        assertTrue(((CompoundButton) inRow("Spa", R.id.on_off_switch)).isChecked());

        ((CompoundButton) inRow("Spa", R.id.on_off_switch)).performClick();
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("B1202", "STATUS")), 5000));

        // A LSTTMP change pushed from the controller must show as the spa row's temperature with a
        // degree sign.
        ControllerStandIn.change("B1202", "LSTTMP", "101");
        assertTrue(host.waitFor(() -> "101°".equals(AppHost.text(inRow("Spa", R.id.temp_tv))), 5000));
    }

    @Test
    public void choosesTheHeater() {
        // The heat-mode frame opens an AlertDialog listing heaters. pump lets it show before
        // getLatestDialog reads it.
        inRow("Pool", R.id.heatmode_fl).performClick();
        host.pump();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof AlertDialog);
        ListView heaters = ((AlertDialog) dialog).getListView();
        // The entry is found by its label, not its position, so list order does not matter. solar
        // stays -1 when no label matches, and the assertion then fails.
        int solar = -1;
        for (int i = 0; i < heaters.getAdapter().getCount(); i++) {
            if ("Solar Only".equals(String.valueOf(heaters.getAdapter().getItem(i)))) {
                solar = i;
            }
        }
        assertTrue("no Solar Only choice", solar >= 0);
        // The matching position is passed as both position and id.
        heaters.performItemClick(heaters.getChildAt(solar), solar, solar);

        // Picking Solar Only must set the pool body's HEATER to H0002 on the controller.
        assertTrue(host.waitFor(() -> "H0002".equals(ControllerStandIn.param("B1101", "HEATER")), 5000));
        // startsWith is used because the shown mode only has to begin with the chosen name.
        assertTrue(host.waitFor(() -> AppHost.text(inRow("Pool", R.id.heat_mode_tv)).startsWith("Solar Only"), 5000));
    }

    @Test
    public void stepsTheSetPoint() {
        // Each plus click raises the label by one at once, before the controller answers: 79 after
        // the first click, 80 after the second.
        View stepper = inRow("Pool", R.id.heat_temp_stepper);
        stepper.findViewById(R.id.plus_button).performClick();
        assertEquals("79", AppHost.text(stepper.findViewById(R.id.number_label)));
        stepper.findViewById(R.id.plus_button).performClick();
        assertEquals("80", AppHost.text(stepper.findViewById(R.id.number_label)));

        // Only the controller's LOTMP is polled here, for up to six seconds, to see the stepped
        // value arrive.
        assertTrue(host.waitFor(() -> "80".equals(ControllerStandIn.param("B1101", "LOTMP")), 6000));
        ControllerStandIn.change("B1101", "LOTMP", "77");
        // The stepper is found again on each poll instead of reusing the earlier view, so a row
        // drawn again after the update is still read.
        assertTrue(host.waitFor(() -> "77".equals(AppHost.text(inRow("Pool", R.id.heat_temp_stepper).findViewById(R.id.number_label))), 5000));
    }

    @Test
    public void turnsAFeatureOnAndOff() {
        ((CompoundButton) inRow("Waterfall", R.id.on_off_switch)).performClick();
        // The Waterfall switch maps to circuit C0005 on the controller, and the switch stays
        // checked after the change.
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("C0005", "STATUS")), 5000));
        assertTrue(((CompoundButton) inRow("Waterfall", R.id.on_off_switch)).isChecked());

        ((CompoundButton) inRow("Waterfall", R.id.on_off_switch)).performClick();
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("C0005", "STATUS")), 5000));

        // A status change pushed from the controller for FTR01 must tick the Bubblers row.
        ControllerStandIn.change("FTR01", "STATUS", "ON");
        assertTrue(host.waitFor(() -> ((CompoundButton) inRow("Bubblers", R.id.on_off_switch)).isChecked(), 5000));
    }

    @Test
    public void turnsALightOnAndOff() {
        // A light row's subtitle shows the light's colour.
        assertEquals("White", AppHost.text(inRow("Pool Light", R.id.subtitle_tv)));
        ((CompoundButton) inRow("Pool Light", R.id.on_off_switch)).performClick();
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("C0002", "STATUS")), 5000));
        ((CompoundButton) inRow("Pool Light", R.id.on_off_switch)).performClick();
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("C0002", "STATUS")), 5000));

        // A controller-side change on C0003 must tick the Spa Light row.
        ControllerStandIn.change("C0003", "STATUS", "ON");
        assertTrue(host.waitFor(() -> ((CompoundButton) inRow("Spa Light", R.id.on_off_switch)).isChecked(), 5000));
    }

    @Test
    public void turnsAllLightsOnAndOff() {
        // All On is checked twice: first on the controller for both lights, then on the screen for
        // both rows.
        find("All On").performClick();
        assertTrue(host.waitFor(() -> "ON".equals(ControllerStandIn.param("C0002", "STATUS"))
                && "ON".equals(ControllerStandIn.param("C0003", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> ((CompoundButton) inRow("Pool Light", R.id.on_off_switch)).isChecked()
                && ((CompoundButton) inRow("Spa Light", R.id.on_off_switch)).isChecked(), 5000));

        find("All Off").performClick();
        // All Off is checked on C0002 and C0004 on the controller, then on the Yard Lights row.
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("C0002", "STATUS"))
                && "OFF".equals(ControllerStandIn.param("C0004", "STATUS")), 5000));
        assertTrue(host.waitFor(() -> !((CompoundButton) inRow("Yard Lights", R.id.on_off_switch)).isChecked(), 5000));
    }

    @Test
    public void leavesForTheSystemsScreenOnceWhenTheSocketDrops() {
        ControllerStandIn.setSilent(true);
        Intent request = new Intent();
        request.putExtra("com.garvovex.intellicenter2.extra.REQUEST_QUERY", RequestBuilder.createRemotesRequest());
        request.setAction("SEND_REQUEST");
        host.sendToService(request);
        ControllerStandIn.stop();

        // Up to twenty seconds are allowed for the drop to be noticed and the systems screen to
        // come up.
        assertTrue(host.waitFor(() -> host.current() instanceof ConnectionsActivity, 20000));
        Activity systems = host.current();
        // The predicate never holds, so this call only lets seven seconds pass. assertSame then
        // proves that no second systems screen replaced the first during that time.
        host.waitFor(() -> false, 7000);
        assertSame(systems, host.current());
    }

    // ---- finding views on the laid-out screen ----

    /** Lays the window out tall enough for every dashboard row, then finds the text. */
    private View find(String shown) {
        // The window is measured and laid out again on every call to the fixed 1080 by 8000 size,
        // so rows added or expanded since the last call are positioned too.
        View root = home.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 8000);
        return find(root, shown);
    }

    /**
     * Searches depth first and returns the first visible TextView whose text equals shown exactly,
     * or null when there is none. When two views match, the earlier child wins. Visibility is
     * checked only on the TextView itself, not on its parents.
     */
    private View find(View view, String shown) {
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

    /** The view with the id in the row that shows the title. */
    private View inRow(String title, int id) {
        // Every call lays the window out again through find.
        View titleView = find(title);
        assertNotNull("no row shows " + title, titleView);
        // Starts at the title's parent and searches each ancestor's subtree in turn. The nearest
        // ancestor holding the id wins, so a control in the title's own row is taken before one in
        // a later row. The loop stops when the parent is no longer a View.
        for (ViewParent parent = titleView.getParent(); parent instanceof View; parent = parent.getParent()) {
            View found = ((View) parent).findViewById(id);
            if (found != null) {
                return found;
            }
        }
        // Fails the test with both the id and the title when no ancestor holds the id.
        throw new AssertionError("no view " + id + " in the row of " + title);
    }

    /**
     * Fails the test when the ImageView does not show the given drawable resource.
     */
    private void assertIcon(int drawable, View imageView) {
        assertTrue(sameIcon(drawable, ((ImageView) imageView).getDrawable()));
    }

    /**
     * Lets a waitFor predicate poll an ImageView's icon without failing the test.
     */
    private boolean sameIcon(int drawable, View imageView) {
        return sameIcon(drawable, ((ImageView) imageView).getDrawable());
    }

    /**
     * Compares constant states by identity, not the Drawable objects, because each getDrawable
     * call returns a new Drawable. A null shown drawable gives false.
     */
    private boolean sameIcon(int drawable, android.graphics.drawable.Drawable shown) {
        return shown != null && shown.getConstantState() == home.getDrawable(drawable).getConstantState();
    }
}
