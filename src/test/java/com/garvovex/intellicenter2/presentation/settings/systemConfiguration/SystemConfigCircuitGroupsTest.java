/*
 * Drives the Circuit groups tab of the Circuits screen and the creation screen its add button
 * opens, checking each change as parameters at ControllerStandIn. A group's members are read back
 * in its CHILD order, each paired with a GRP01 to GRP39 link object whose PARENT is the group. One
 * test rewrites ControllerStandIn's data while the app host is shut down, then reopens the screen.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups.CircuitGroupConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups.CircuitGroupConfigurationFragment;
import com.garvovex.stubs.ControllerStandIn;
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** System Configuration, "Circuits", "Circuit groups" tab and the screen its add button opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SystemConfigCircuitGroupsTest {

    private final AppHost host = new AppHost();
    private final SystemConfigScreens screens = new SystemConfigScreens(host);
    private SystemConfigurationTabActivity screen;
    private View tab;

    @Before
    public void setUp() {
        ControllerStandIn.start(ControllerStandIn.DEFAULT_PORT);
        screen = screens.open(SystemConfigurationAdapter.CIRCUITS);
        tab = screens.tab(screen, "Circuit groups", CircuitGroupConfigurationFragment.class);
    }

    @After
    public void tearDown() {
        host.shutdown();
        ControllerStandIn.stop();
    }

    @Test
    public void editsAGroup() {
        ((EditText) screens.row(tab, R.id.name, "Evening").findViewById(R.id.name)).setText("Night");
        screens.settle();
        // Renaming Evening is expected to write C0009's SNAME. From here the row is found as
        // Night, which member() relies on.
        assertTrue(screens.waitFor(() -> "Night".equals(ControllerStandIn.param("C0009", "SNAME"))));

        // Pressing member 1's state button is expected to give C0005 IGNORE, with C0004 read as
        // ON.
        screens.click(member(1).findViewById(R.id.circuit_state_button));
        screens.settle();
        assertTrue(screens.waitFor(() -> "[C0004:ON, C0005:IGNORE]".equals(members("C0009"))));

        // Deleting member 0 is expected to remove C0004 from the group.
        screens.click(member(0).findViewById(R.id.delete));
        screens.settle();
        assertTrue(screens.waitFor(() -> "[C0005:IGNORE]".equals(members("C0009"))));

        screens.click(screens.row(tab, R.id.name, "Night").findViewById(R.id.add_circuit));
        screens.settle();
        // The added member's circuit is not pinned, so any two-digit C00 circuit is accepted,
        // placed after C0005 with state ON.
        assertTrue(screens.waitFor(() -> members("C0009").matches("\\[C0005:IGNORE, C00\\d\\d:ON]")));

        // One plus tap on the hours control is expected to set the group's TIME to 780.
        screens.tap(screens.row(tab, R.id.name, "Night").findViewById(R.id.hours_controller).findViewById(R.id.plus_button));
        assertTrue(screens.waitFor(() -> "780".equals(ControllerStandIn.param("C0009", "TIME"))));
    }

    @Test
    public void createsReordersAndDeletesAGroup() {
        screens.click(screen.findViewById(R.id.fab));
        assertTrue(screens.waitFor(() -> host.current() instanceof CircuitGroupConfigurationActivity));
        CircuitGroupConfigurationActivity create = (CircuitGroupConfigurationActivity) host.current();
        ((EditText) create.findViewById(R.id.name)).setText("Morning");
        screens.click(create.findViewById(R.id.add_circuit));
        screens.click(create.findViewById(R.id.add_circuit));
        // The user drags the first member below the second: the drag manager's drop calls these.
        List<Entity> shown = ReflectionHelpers.getField(create, "currentCircuits");
        // The expected CHILD is built before the move: for shown members A then B it is B A,
        // space-separated as CHILD stores them.
        String order = shown.get(1).getObjectName() + " " + shown.get(0).getObjectName();
        DraggableItemAdapter<?> members = ReflectionHelpers.getField(create, "circuitsAdapter");
        members.onMoveItem(0, 1);
        members.onItemDragFinished(0, 1, true);
        shadowOf(create).clickMenuItem(R.id.action_save);
        host.pump();
        assertTrue(create.isFinishing());
        // The new group is expected to take C0008, typed CIRCGRP, with its members in the dragged
        // order.
        assertTrue(screens.waitFor(() -> "Morning".equals(ControllerStandIn.param("C0008", "SNAME"))));
        assertEquals("CIRCGRP", ControllerStandIn.param("C0008", "SUBTYP"));
        assertEquals(order, ControllerStandIn.param("C0008", "CHILD"));

        assertTrue(screens.waitFor(() -> screens.row(tab, R.id.name, "Morning") != null));
        screens.click(screens.row(tab, R.id.name, "Morning").findViewById(R.id.delete_button));
        screens.confirm();
        // After confirming, the group's OBJTYP vanishing shows the delete reached the controller.
        // Only then is the row expected to leave the tab.
        assertTrue(screens.waitFor(() -> ControllerStandIn.param("C0008", "OBJTYP") == null));
        assertTrue(screens.waitFor(() -> screens.row(tab, R.id.name, "Morning") == null));
    }

    @Test
    public void aMemberOnAnUnknownCircuitLeavesTheOtherMembersState() {
        // At the next start the controller lists Evening's first member on a circuit it does not report.
        host.shutdown();
        // The host is shut down first, so the reopened screen reads these values. GRP03 is pointed
        // at C0099, and CHILD is rewritten to list C0099 ahead of C0005.
        ControllerStandIn.change("GRP03", "CIRCUIT", "C0099");
        ControllerStandIn.change("C0009", "CHILD", "C0099 C0005");
        // This replaces the screen and tab that setUp opened.
        screen = screens.open(SystemConfigurationAdapter.CIRCUITS);
        tab = screens.tab(screen, "Circuit groups", CircuitGroupConfigurationFragment.class);
        RecyclerView members = screens.row(tab, R.id.name, "Evening").findViewById(R.id.recycler_view_circuits);
        // The first member row of Evening is expected to show OFF on its state button.
        assertEquals("OFF", ((TextView) members.getChildAt(0).findViewById(R.id.circuit_state_button)).getText().toString());
    }

    /** Member row i of the group shown first. */
    private View member(int i) {
        // getChildAt counts only the rows the RecyclerView has laid out, and returns null past the
        // last one.
        RecyclerView members = screens.row(tab, R.id.name, "Night").findViewById(R.id.recycler_view_circuits);
        return members.getChildAt(i);
    }

    /** The group's members at the controller, in order, as CIRCUIT:ACT. */
    private static String members(String group) {
        // Circuits are taken in CHILD order, and GRP01 to GRP39 are scanned for each one. For
        // example, CHILD C0004 C0005 with matching links carrying ACT ON and IGNORE gives
        // [C0004:ON, C0005:IGNORE].
        List<String> found = new ArrayList<>();
        // String.valueOf turns a missing CHILD into the text null. That matches no link, so the
        // result is then [].
        for (String circuit : String.valueOf(ControllerStandIn.param(group, "CHILD")).split(" ")) {
            for (int i = 1; i < 40; i++) {
                String link = String.format("GRP%02d", i);
                // A link must match both the group and the circuit. A circuit with no such link is
                // left out, and one with two matching links is listed twice.
                if (group.equals(ControllerStandIn.param(link, "PARENT")) && circuit.equals(ControllerStandIn.param(link, "CIRCUIT"))) {
                    found.add(circuit + ":" + ControllerStandIn.param(link, "ACT"));
                }
            }
        }
        return found.toString();
    }
}
