package com.garvovex.intellicenter2.presentation.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.AppHost;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.home.HomeActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.remotes.RemotesConfigurationActivity;
import com.garvovex.stubs.ControllerStandIn;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Settings -> System Configuration -> Remotes: edit a remote, add one, delete it. */
@RunWith(RobolectricTestRunner.class)
public class RemotesSettingsTest {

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
    public void remotesAreEditedAddedAndDeleted() {
        Activity menu = openSystemConfiguration();
        tapRow(menu, SystemConfigurationAdapter.REMOTES);
        View row = remoteRow("Spa Side");
        ((CheckBox) row.findViewById(R.id.active_checkbox)).performClick();
        select(row.findViewById(R.id.body_spinner), "B1101");
        select(row.findViewById(R.id.pump_control_spinner), "00000");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3000));
        assertTrue(host.waitFor(() -> "OFF".equals(ControllerStandIn.param("REM01", "ENABLE")), 5000));
        assertEquals("B1101", ControllerStandIn.param("REM01", "BODY"));
        assertEquals("00000", ControllerStandIn.param("REM01", "PUMP"));
        // A button's circuit is sent as soon as it is picked (the list has reloaded since).
        select(remoteRow("Spa Side").findViewById(R.id.shortcut4), "C0004");
        assertTrue(host.waitFor(() -> ControllerStandIn.param("REM01", "BUTTONS").contains("\"CIRCUIT\":\"C0004\""), 5000));

        // The FAB adds a remote of the type picked.
        host.current().findViewById(R.id.fab).performClick();
        assertTrue(host.waitFor(() -> host.current() instanceof RemotesConfigurationActivity, 5000));
        Activity add = host.current();
        assertEquals("IS10", ((Spinner) add.findViewById(R.id.type_spinner)).getSelectedItem());
        shadowOf(add).clickMenuItem(R.id.action_save);
        assertTrue(add.isFinishing());
        assertTrue(host.waitFor(() -> "IS10".equals(ControllerStandIn.param("REM02", "SUBTYP")), 5000));

        // Open again: the new remote is listed and can be deleted.
        host.current().finish();
        tapRow(menu, SystemConfigurationAdapter.REMOTES);
        View added = remoteRow("Remote REM02");
        added.findViewById(R.id.delete_button).performClick();
        host.pump();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> ControllerStandIn.param("REM02", "SUBTYP") == null, 5000));
    }

    private void select(Spinner spinner, String objnam) {
        for (int i = 0; i < spinner.getAdapter().getCount(); i++) {
            if (objnam.equals(((Entity) spinner.getAdapter().getItem(i)).getObjectName())) {
                spinner.setSelection(i);
                host.pump();
                return;
            }
        }
        throw new AssertionError("no " + objnam);
    }

    /** Scrolls the list, as a user does, to the remote whose name field shows the given text. */
    private View remoteRow(String name) {
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationTabActivity, 5000));
        RecyclerView list = host.current().findViewById(R.id.list);
        StringBuilder shown = new StringBuilder();
        for (int position = 0; position < list.getAdapter().getItemCount(); position++) {
            list.scrollToPosition(position);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView field = list.getChildAt(i).findViewById(R.id.name);
                if (field != null && name.contentEquals(field.getText())) {
                    return list.getChildAt(i);
                }
                shown.append(field == null ? null : field.getText()).append(',');
            }
        }
        throw new AssertionError("no remote " + name + " in " + shown);
    }

    private Activity openSystemConfiguration() {
        HomeActivity home = host.openDashboard();
        assertNotNull(home);
        assertTrue(host.waitFor(() -> !home.getDB().getAllRemotes().isEmpty(), 5000));
        ((NavigationView) home.findViewById(R.id.drawer_navigationview)).getMenu()
                .performIdentifierAction(R.id.action_settings, 0);
        assertTrue(host.waitFor(() -> host.current() instanceof InstallationSettingsActivity, 5000));
        tapRow(host.current(), "System Configuration");
        assertTrue(host.waitFor(() -> host.current() instanceof SystemConfigurationActivity, 5000));
        return host.current();
    }

    private void tapRow(Activity screen, String text) {
        View row = findText(screen.getWindow().getDecorView(), text);
        assertNotNull(text, row);
        while (!(row.getParent() instanceof RecyclerView)) {
            row = (View) row.getParent();
        }
        row.performClick();
        host.pump();
    }

    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
