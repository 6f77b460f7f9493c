/*
 * Lists heater groups (HEATER objects of subtype HCOMBO) on a settings screen, where overrides of
 * BaseConfigurationFragment supply the row binder, the click listener, the rows read from the
 * database and the refresh hook. A refresh sends a GETPARAMLIST query to BackgroundService as an
 * intent. A long press on a non-static row asks for confirmation, then sends a DELETEOBJECT
 * command the same way. Per-row editing is handed to HeaterGroupDetailAdapterBinder, and the
 * binder made last is kept so that onDetach can flush its pending save.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DialogFactory;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class HeaterGroupConfigurationFragment extends BaseConfigurationFragment {
    private HeaterGroupDetailAdapterBinder adapterBinder;
    boolean visible;

    /**
     * Sends a SETCOMMAND/DELETEOBJECT message, whose only argument is the group's object name,
     * through BackgroundService. The toast shows even when starting the service throws, because
     * the exception is only logged.
     */
    public void deleteEntity(Entity entity) {
        // Construct command
        MethodCommandMessage message = new MethodCommandMessage();
        message.setCommand("SETCOMMAND");
        message.setMethod("DELETEOBJECT");
        message.setArguments(Collections.singletonList(entity.getObjectName()));

        // Send command
        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try {
            startService(intent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
        Toast.makeText(getActivity(), "Delete request sent.  Please wait.", Toast.LENGTH_LONG).show();
    }

    /**
     * Long press is the only action here; a plain tap does nothing. A row whose STATIC param is
     * true gets an error snackbar instead of the delete dialog.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {

        @Override
        public void onItemLongClick(final Entity entity) {
            if (entity.getParamBool("STATIC")) {
                DialogFactory.showErrorSnackBar(
                        getContext(),
                        getParentActivity().findViewById(android.R.id.content),
                        "Cannot delete this heater"
                ).show();
            } else {
                // Deletion runs only from the Yes button, and No closes the dialog without acting.
                new AlertDialog.Builder(getContext())
                        .setTitle(R.string.heater_remove_heater_group)
                        .setMessage(R.string.heater_remove_heater_group_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> deleteEntity(entity))
                        .setNegativeButton("No", null).show();
            }
        }

        @Override
        public void onItemClick(Entity entity) {
        }
    };

    public static HeaterGroupConfigurationFragment newInstance() {
        return new HeaterGroupConfigurationFragment();
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Don't pop up the keyboard
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Assigns the inherited recyclerView, emptyView and swipeRefreshLayout fields from ids in
        // fragment_heater_configuration.
        View rootView = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = rootView.findViewById(R.id.list);
        emptyView = rootView.findViewById(R.id.empty_view);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        return rootView;
    }

    /**
     * Asks for the parameters of every heater group. The condition keeps only OBJTYP=HEATER with
     * SUBTYP=HCOMBO, and the single request object named ALL lists the six keys wanted back, among
     * them ACT for the order spinner and STATIC for the long-press check.
     */
    private void onRefreshData() {
        ObjectListMessage<RequestObject> message = new ObjectListMessage<>();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=HEATER&SUBTYP=HCOMBO");

        List<String> keys = new ArrayList<>();
        keys.add("SUBTYP");
        keys.add("OBJTYP");
        keys.add("SNAME");
        keys.add("DLY");
        keys.add("ACT");
        keys.add("STATIC");

        RequestObject obj = new RequestObject();
        obj.setObjectName("ALL");
        obj.getKeys().addAll(keys);
        message.addToObjectList(obj);

        // Send command
        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Makes a new binder on each call and keeps the latest one in adapterBinder for onDetach.
        return adapterBinder = new HeaterGroupDetailAdapterBinder(getParentActivity(), this);
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return getDB().getAllHeaterGroups();
    }

    @Override
    public void refreshData() {
        onRefreshData();
    }

    /**
     * Flushes a pending heater-group save before detaching, so an edit made less than three
     * seconds before leaving is still sent.
     */
    @Override
    public void onDetach() {
        adapterBinder.onDetachAction();
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(boolean menuVisibility) {
        super.setMenuVisibility(menuVisibility);
        visible = menuVisibility;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

}
