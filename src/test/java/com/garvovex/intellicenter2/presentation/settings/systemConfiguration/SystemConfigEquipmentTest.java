package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.stubs.ControllerStandIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

/** System configuration: the valves, heaters, covers and pumps tabs, reached from the dashboard. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemConfigEquipmentTest {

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
    public void valveNameCircuitAndChildCircuitReachTheController() {
        openTab(SystemConfigurationAdapter.OTHER_EQUIPMENT);
        // The valves' own request brings their child circuits: the list reloads with them.
        assertTrue(host.waitFor(() -> {
            View valve = find(root(), "Valve C");
            return valve != null && ((ViewGroup) row(valve).findViewById(R.id.recycler_view_circuits)).getChildCount() > 0;
        }, 5000));
        View row = row(find(root(), "Valve C"));

        EditText name = (EditText) find(row, "Valve C");
        name.requestFocus();
        name.setText("Garden Valve");
        name.clearFocus();
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "Garden Valve".equals(ControllerStandIn.param("VAL03", "SNAME")), 5000));

        // The list reloads with each change the controller reports: the row is found again.
        View renamed = row(find(root(), "Garden Valve"));
        pick(renamed.findViewById(R.id.circuit_spinner), "Cleaner");
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "C0007".equals(ControllerStandIn.param("VAL03", "CIRCUIT")), 5000));

        Spinner child = ((ViewGroup) row(find(root(), "Garden Valve")).findViewById(R.id.recycler_view_circuits)).getChildAt(0).findViewById(R.id.valve_spinner);
        pick(child, "Yard Lights");
        afterSaveDelay();
        assertTrue(host.waitFor(() -> "C0004".equals(ControllerStandIn.param("CL001", "CIRCUIT")), 5000));
    }

    /** Dashboard, menu, Settings, System configuration, then the given label. */
    private SystemConfigurationTabActivity openTab(String label) {
        HomeActivity home = host.openDashboard();
        assertNotNull(home);
        ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu()
                .performIdentifierAction(R.id.action_settings, 0);
        host.pump();
        clickRow("System Configuration");
        clickRow(label);
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity, 5000));
        return (SystemConfigurationTabActivity) host.current();
    }

    private View root() {
        return host.current().getWindow().getDecorView();
    }

    /** The list row (a RecyclerView child) that holds the view. */
    private static View row(View view) {
        assertNotNull(view);
        while (!(view.getParent() instanceof RecyclerView)) {
            view = (View) view.getParent();
        }
        return view;
    }

    /** As a user picks a spinner item: a touch, then the choice by its text. */
    private void pick(Spinner spinner, String text) {
        long now = SystemClock.uptimeMillis();
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        spinner.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_CANCEL, 1, 1, 0));
        for (int i = 0; i < spinner.getCount(); i++) {
            if (text.equals(String.valueOf(spinner.getItemAtPosition(i)))) {
                spinner.setSelection(i);
                host.pump();
                return;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** The screens save 3 s after the last change. */
    private void afterSaveDelay() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        host.pump();
    }

    /** Clicks the list row that shows the text, in the current screen. */
    private void clickRow(String text) {
        row(find(root(), text)).performClick();
        host.pump();
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
