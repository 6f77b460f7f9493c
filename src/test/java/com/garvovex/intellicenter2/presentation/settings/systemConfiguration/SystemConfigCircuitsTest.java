/*
 * Drives the System Configuration "Circuits" section end to end: each test starts a
 * ControllerStandIn, opens the tab screen through SystemConfigScreens, edits rows or the create
 * screen, then reads what reached the controller with ControllerStandIn.param by object id and
 * key. List edits are sent only once screens.settle has run past the 3 s save delay. So each
 * settle is followed by screens.waitFor on the first expected parameter, and plain asserts on the
 * rest. The host and the controller are torn down after every test, host first.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitFeatures.CircuitFeaturesConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitFeatures.CircuitFeaturesConfigureActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuits.CircuitConfigurationFragment;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** System Configuration, "Circuits": the circuits and feature circuits tabs against the stand-in. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemConfigCircuitsTest {

    /**
     * JUnit builds a new instance for each test, so each test gets its own host and a screens
     * helper bound to it.
     */
    private final AppHost host = new AppHost();
    private final SystemConfigScreens screens = new SystemConfigScreens(host);
    /**
     * Set in setUp to the Circuits tab screen; every test starts from it.
     */
    private SystemConfigurationTabActivity screen;

    @Before
    public void setUp() {
        // The controller must be up before open, since the dashboard and the lists load from it.
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        screen = screens.open(SystemConfigurationAdapter.CIRCUITS);
    }

    @After
    public void tearDown() {
        host.shutdown();
        ControllerStandIn.stop();
    }

    @Test
    public void editsACircuit() {
        View tab = screens.tab(screen, "Circuits", CircuitConfigurationFragment.class);
        // Rows are found by the text their label shows, so after the rename below the same row is
        // looked up as "Pool Cleaner".
        View cleaner = screens.row(tab, R.id.label, "Cleaner");
        ((EditText) cleaner.findViewById(R.id.label)).setText("Pool Cleaner");
        ((Spinner) cleaner.findViewById(R.id.type_spinner)).setSelection(0);
        cleaner.findViewById(R.id.freeze_checkbox).performClick();
        // Each checkbox click flips the stored value: FREEZE ends ON and FEATR ends OFF.
        cleaner.findViewById(R.id.feature_checkbox).performClick();
        // The hours stepper acts on touch, hence tap. One step up from the Cleaner's 2 h gives
        // TIME 180, at 60 per hour, as 2 h reads 120 in the last test.
        screens.tap(cleaner.findViewById(R.id.hours_controller).findViewById(R.id.plus_button));
        // All five edits above go out after this one delay; waiting on the name first lets the
        // other keys be read directly.
        screens.settle();
        assertTrue(screens.waitFor(() -> "Pool Cleaner".equals(ControllerStandIn.param("C0007", "SNAME"))));
        assertEquals("GENERIC", ControllerStandIn.param("C0007", "SUBTYP"));
        assertEquals("ON", ControllerStandIn.param("C0007", "FREEZE"));
        assertEquals("OFF", ControllerStandIn.param("C0007", "FEATR"));
        assertEquals("180", ControllerStandIn.param("C0007", "TIME"));

        screens.row(tab, R.id.label, "Pool Light").findViewById(R.id.stop_checkbox).performClick();
        screens.settle();
        assertTrue(screens.waitFor(() -> "ON".equals(ControllerStandIn.param("C0002", "DNTSTP"))));
        // DNTSTP ON comes with TIME 1440, which at the same 60 per hour is 24 h.
        assertEquals("1440", ControllerStandIn.param("C0002", "TIME"));

        ((EditText) screens.row(tab, R.id.label, "Pool Cleaner").findViewById(R.id.label)).setText("Sweeper");
        // Two rows are edited within one delay. The check on C0007 below shows the rename is still
        // sent, though Yard Lights was changed after it.
        screens.row(tab, R.id.label, "Yard Lights").findViewById(R.id.freeze_checkbox).performClick();
        screens.settle();
        assertTrue(screens.waitFor(() -> "ON".equals(ControllerStandIn.param("C0004", "FREEZE"))));
        assertEquals("Sweeper", ControllerStandIn.param("C0007", "SNAME"));
    }

    @Test
    public void reloadsTheListOnPullToRefresh() {
        View tab = screens.tab(screen, "Circuits", CircuitConfigurationFragment.class);
        // The change is made only at the controller; the list shows it only after the pull
        // reloads.
        ControllerStandIn.change("C0007", "SNAME", "Sweeper");
        screens.pullToRefresh(tab);
        assertTrue(screens.waitFor(() -> screens.row(tab, R.id.label, "Sweeper") != null));
    }

    @Test
    public void editsAndDeletesAFeatureCircuit() {
        View tab = screens.tab(screen, "Feature circuits", CircuitFeaturesConfigurationFragment.class);
        ((EditText) screens.row(tab, R.id.label, "Bubblers").findViewById(R.id.label)).setText("Jets");
        screens.settle();
        assertTrue(screens.waitFor(() -> "Jets".equals(ControllerStandIn.param("FTR01", "SNAME"))));

        screens.click(screens.row(tab, R.id.label, "Jets").findViewById(R.id.delete_button));
        screens.confirm();
        // A deleted feature has no OBJTYP left at the controller, and its row leaves the list.
        assertTrue(screens.waitFor(() -> ControllerStandIn.param("FTR01", "OBJTYP") == null));
        assertTrue(screens.waitFor(() -> screens.row(tab, R.id.label, "Jets") == null));
    }

    @Test
    public void createsASpillwayFeature() {
        screens.tab(screen, "Feature circuits", CircuitFeaturesConfigurationFragment.class);
        // The floating button belongs to the tab screen, not the fragment, so it is looked up on
        // screen.
        screens.click(screen.findViewById(R.id.fab));
        assertTrue(screens.waitFor(() -> host.current() instanceof CircuitFeaturesConfigureActivity));
        CircuitFeaturesConfigureActivity create = (CircuitFeaturesConfigureActivity) host.current();
        ((EditText) create.findViewById(R.id.name)).setText("Spillway");
        ((Spinner) create.findViewById(R.id.type_spinner)).setSelection(1);
        screens.click(create.findViewById(R.id.feature_checkbox));
        shadowOf(create).clickMenuItem(R.id.action_save);
        // Saving finishes the create screen; the new circuit is expected as C0008.
        host.pump();
        assertTrue(create.isFinishing());
        assertTrue(screens.waitFor(() -> "Spillway".equals(ControllerStandIn.param("C0008", "SNAME"))));
        assertEquals("SPILL", ControllerStandIn.param("C0008", "SUBTYP"));
        assertEquals("ON", ControllerStandIn.param("C0008", "FEATR"));
        // TIME 720 is 12 h at 60 per hour, a run time the test never set.
        assertEquals("720", ControllerStandIn.param("C0008", "TIME"));
        // The tab view is fetched again after returning from the create screen rather than reused.
        View tab = screens.tab(screen, "Feature circuits", CircuitFeaturesConfigurationFragment.class);
        assertTrue(screens.waitFor(() -> screens.row(tab, R.id.label, "Spillway") != null));
    }

    @Test
    public void anExistingCircuitKeepsItsRunTimeAndType() {
        // No screen passes a circuit to edit yet: the intent carries the stored Cleaner, a Master
        // Cleaner of 2 h.
        CircuitFeaturesConfigureActivity edit = host.launch(CircuitFeaturesConfigureActivity.class,
                new Intent().putExtra(CircuitFeaturesConfigureActivity.EXTRA_ENTITY, screen.getDB().getEntity("C0007")));
        // The stepper shows hours: the stored TIME 120 reads as 2.
        assertEquals(2, ((ParamControllerView) edit.findViewById(R.id.hours_controller)).getCurrentValue());
        ((EditText) edit.findViewById(R.id.name)).setText("Sweeper");
        shadowOf(edit).clickMenuItem(R.id.action_save);
        assertTrue(screens.waitFor(() -> "Sweeper".equals(ControllerStandIn.param("C0007", "SNAME"))));
        // Saving with only the name changed keeps TIME and SUBTYP as stored.
        assertEquals("120", ControllerStandIn.param("C0007", "TIME"));
        assertEquals("MASTER", ControllerStandIn.param("C0007", "SUBTYP"));
    }
}
