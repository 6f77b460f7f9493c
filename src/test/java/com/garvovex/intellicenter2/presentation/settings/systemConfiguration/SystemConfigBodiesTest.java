/*
 * Drives the Bodies tab of System Configuration, edits two body rows and polls ControllerStandIn
 * until each edit shows up as a parameter on the matching body object. Rows are found by the text
 * in their name field.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.EditText;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.bodies.BodyConfigurationFragment;
import com.garvovex.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** System Configuration, "Bodies": each body's name and volume. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemConfigBodiesTest {

    private final AppHost host = new AppHost();
    private final SystemConfigScreens screens = new SystemConfigScreens(host);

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
    public void renamesABodyAndSetsItsVolume() {
        SystemConfigurationTabActivity screen = screens.open(SystemConfigurationAdapter.BODIES);
        View tab = screens.tab(screen, "Bodies", BodyConfigurationFragment.class);
        // The Spa row starts with 2000 in the text view nested inside its capacity control.
        assertEquals("2000", AppHost.text(screens.row(tab, R.id.name, "Spa").findViewById(R.id.capacity_control).findViewById(R.id.text_view)));
        ((EditText) screens.row(tab, R.id.name, "Spa").findViewById(R.id.name)).setText("Hot Tub");
        // No save is pressed. Setting the name text alone is expected to reach the controller as
        // B1202's SNAME, so the test polls until it arrives.
        assertTrue(screens.waitFor(() -> "Hot Tub".equals(ControllerStandIn.param("B1202", "SNAME"))));

        screens.tap(screens.row(tab, R.id.name, "Pool").findViewById(R.id.capacity_control).findViewById(R.id.plus_button));
        // One plus tap on the Pool row's volume is expected to leave B1101's VOL at 16000.
        assertTrue(screens.waitFor(() -> "16000".equals(ControllerStandIn.param("B1101", "VOL"))));
        // The renamed row must still be listed as Hot Tub after the volume write, before the Pool
        // row is looked up again by name.
        assertTrue(screens.waitFor(() -> screens.row(tab, R.id.name, "Hot Tub") != null));

        ((EditText) screens.row(tab, R.id.name, "Pool").findViewById(R.id.name)).setText("Lake");
        assertTrue(screens.waitFor(() -> "Lake".equals(ControllerStandIn.param("B1101", "SNAME"))));
    }
}
