/*
 * Exercises the Chemistry tab of System Configuration, which setUp opens before each test. Row
 * edits and deletes are checked as parameters on CHR01 and CHM01 at ControllerStandIn. Edits on
 * rows have no save button: the tests press controls, let the UI settle, then poll the
 * controller's values. One test also adds a chlorinator through ChemistryConfigureActivity and
 * checks the tab's list afterwards.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.chemistry.ChemistryConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.chemistry.ChemistryConfigureActivity;
import com.garvovex.stubs.ControllerStandIn;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** System Configuration, "Chemistry control": the chlorinator and controller rows, add and delete. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemConfigChemistryTest {

    private final AppHost host = new AppHost();
    private final SystemConfigScreens screens = new SystemConfigScreens(host);
    private SystemConfigurationTabActivity screen;
    private View tab;

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        screen = screens.open(SystemConfigurationAdapter.CHEMISTRY);
        tab = screens.tab(screen, "Chemistry", ChemistryConfigurationFragment.class);
    }

    @After
    public void tearDown() {
        host.shutdown();
        ControllerStandIn.stop();
    }

    @Test
    public void setsTheChlorinatorAndTheController() {
        View chlorinator = screens.row(tab, R.id.name, "IntelliChlor");
        // Output 1 goes up one step and output 2 down one, and the timeout gets one plus. Below,
        // these are expected as PRIM 51, SEC 9 and TIMOUT 90000.
        screens.tap(chlorinator.findViewById(R.id.output_controller1).findViewById(R.id.plus_button));
        screens.tap(chlorinator.findViewById(R.id.output_controller2).findViewById(R.id.minus_button));
        screens.tap(chlorinator.findViewById(R.id.timeout).findViewById(R.id.plus_button));
        // Clicking the container, not the checkbox itself, turns super chlorination on. This is
        // checked below as SUPER ON and a shown, checked box.
        screens.click(chlorinator.findViewById(R.id.chlor_container));
        screens.settle();
        assertTrue(screens.waitFor(() -> "51".equals(ControllerStandIn.param("CHR01", "PRIM"))));
        // Once PRIM has arrived these are read without waiting, so they are expected in the same
        // write. SUBTYP ICHLOR and COMUART 1 go along with the changed fields.
        assertEquals("9", ControllerStandIn.param("CHR01", "SEC"));
        assertEquals("90000", ControllerStandIn.param("CHR01", "TIMOUT"));
        assertEquals("ON", ControllerStandIn.param("CHR01", "SUPER"));
        assertEquals("ICHLOR", ControllerStandIn.param("CHR01", "SUBTYP"));
        assertEquals("1", ControllerStandIn.param("CHR01", "COMUART"));
        CheckBox superChlorinate = chlorinator.findViewById(R.id.chlor_checkbox);
        assertTrue(superChlorinate.isShown() && superChlorinate.isChecked());

        View controller = screens.row(tab, R.id.name, "IntelliChem");
        ((Spinner) controller.findViewById(R.id.body_spinner)).setSelection(1);
        ((Spinner) controller.findViewById(R.id.channel_spinner)).setSelection(4);
        // Body position 1 is expected to save as BODY B1202 and channel position 4 as COMUART 5.
        // The later pick of position 5 gives 6, so the stored channel is the position plus one.
        screens.settle();
        assertTrue(screens.waitFor(() -> "B1202".equals(ControllerStandIn.param("CHM01", "BODY"))));
        assertEquals("5", ControllerStandIn.param("CHM01", "COMUART"));
        assertEquals("ICHEM", ControllerStandIn.param("CHM01", "SUBTYP"));

        // An edit to the other row within the 3 s keeps the first row's save.
        screens.tap(chlorinator.findViewById(R.id.output_controller1).findViewById(R.id.plus_button));
        ((Spinner) controller.findViewById(R.id.channel_spinner)).setSelection(5);
        screens.settle();
        assertTrue(screens.waitFor(() -> "6".equals(ControllerStandIn.param("CHM01", "COMUART"))));
        // PRIM at 52 is the earlier 51 plus the second tap, so the chlorinator's save survived the
        // controller row's edit.
        assertEquals("52", ControllerStandIn.param("CHR01", "PRIM"));
    }

    @Test
    public void deletesTheChlorinatorAndAddsOne() {
        // The object is expected to disappear only after the confirmation, seen as CHR01 losing
        // its OBJTYP.
        screens.click(screens.row(tab, R.id.name, "IntelliChlor").findViewById(R.id.delete_button));
        screens.confirm();
        assertTrue(screens.waitFor(() -> ControllerStandIn.param("CHR01", "OBJTYP") == null));
        assertTrue(screens.waitFor(() -> screens.row(tab, R.id.name, "IntelliChlor") == null));
        // The controller row now in the chlorinator's place shows its channel.
        assertTrue(screens.row(tab, R.id.name, "IntelliChem").findViewById(R.id.channel_panel).isShown());

        screens.click(screen.findViewById(R.id.fab));
        // The add button opens ChemistryConfigureActivity, and the test waits until it is the
        // host's current activity before casting.
        assertTrue(screens.waitFor(() -> host.current() instanceof ChemistryConfigureActivity));
        ChemistryConfigureActivity create = (ChemistryConfigureActivity) host.current();
        screens.find(create, "IntelliChlor");
        // Saving goes through the options menu. pump then runs the pending work so the activity
        // can be seen finishing.
        shadowOf(create).clickMenuItem(R.id.action_save);
        host.pump();
        assertTrue(create.isFinishing());
        // The new chlorinator is expected to take CHR01 again, the object the delete removed.
        assertTrue(screens.waitFor(() -> "ICHLOR".equals(ControllerStandIn.param("CHR01", "SUBTYP"))));
        // The list ends with two rows: the new chlorinator and the controller.
        assertTrue(screens.waitFor(() -> tab.findViewById(R.id.list).getVisibility() == View.VISIBLE
                && ((androidx.recyclerview.widget.RecyclerView) tab.findViewById(R.id.list)).getAdapter().getItemCount() == 2));
    }
}
