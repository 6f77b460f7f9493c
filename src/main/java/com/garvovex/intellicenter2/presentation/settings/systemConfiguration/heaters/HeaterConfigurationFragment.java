/*
 * Lists heaters and lets the user delete them or refresh them, sending each request through
 * BackgroundService. The overrides give the base fragment the heater rows from
 * getAllHeatersNoGroupNoPref, a HeaterDetailAdapterBinder and a click listener. A long press on a
 * heater not flagged STATIC asks for confirmation, and then deleteEntity sends a DELETEOBJECT
 * method command naming that object. Pulling down to refresh sends one message for each object
 * list that RequestBuilder builds for "HEATER".
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaters;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.intellicenter2.util.DialogFactory;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * Heater Configuration
 */
public class HeaterConfigurationFragment extends BaseConfigurationFragment {

    private HeaterDetailAdapterBinder adapterBinder;

    boolean visible;

    /**
     * Plain taps do nothing; only long presses act.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(final Entity entity) {

            // A heater with STATIC true is refused with a snackbar and no dialog; a missing flag
            // counts as false.
            boolean isStatic =entity.getParamBool("STATIC", false);
            if ( isStatic) {
                DialogFactory.showErrorSnackBar(getContext(), getParentActivity().findViewById(android.R.id.content),
                        "Cannot delete this heater").show();
                return;
            }

            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.heater_remove_heater)
                    .setMessage(R.string.heater_remove_heater_confirmation)
                    .setPositiveButton("Yes", (dialog, which) ->
                            deleteEntity(entity))
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    /**
     * Sends SETCOMMAND with method DELETEOBJECT and the entity's object name as the single
     * argument; the shown list is not changed here.
     */
    public void deleteEntity(Entity entity) {


        MethodCommandMessage commandMessage = new MethodCommandMessage();
        commandMessage.setCommand("SETCOMMAND");
        commandMessage.setMethod("DELETEOBJECT");
        commandMessage.setArguments(Collections.singletonList(entity.getObjectName()));


        Intent database = new Intent(getActivity(), BackgroundService.class);
        database.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        database.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", commandMessage);
        try {
            startService(database);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
        // The toast shows even when starting the service failed, since that error is only logged.
        Toast.makeText(getActivity(), "Delete request sent.  Please wait.", Toast.LENGTH_LONG).show();


    }

    public static HeaterConfigurationFragment newInstance() {
        return new HeaterConfigurationFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden while this screen is shown.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        View v = inflater.inflate(R.layout.fragment_heater_configuration, container, false);

        // Assigns the list, empty view and refresh layout fields inherited from the base fragment.
        recyclerView = (RecyclerView) v.findViewById(R.id.list);
        emptyView = (TextView) v.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() ->
                refreshData());
        return v;
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // A new binder is made on each call; the field keeps the latest one so onDetach can
        // release it.
        adapterBinder = new HeaterDetailAdapterBinder(getParentActivity(), this, this);
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return getDB().getAllHeatersNoGroupNoPref();
    }

    @Override
    public void refreshData() {
        // The refresh indicator stops at once rather than when replies arrive.
        swipeRefreshLayout.setRefreshing(false);

        // Sends one intent per built message; if starting the service fails for one, the error is
        // logged and the loop moves on.
        List<ObjectListMessage<RequestObject>> requestObjects = RequestBuilder.buildRequestObjectData("HEATER", getDB());
        Intent database;
        for (ObjectListMessage<RequestObject> object : requestObjects) {

            database = new Intent(getActivity(), BackgroundService.class);
            database.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", object);
            database.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            try {
                startService(database);
            } catch (Exception e) {
                Timber.e(e.toString());
            }

        }

    }

    @Override
    public void onDetach() {
        // Relies on getAdapterBinder having run before detach, since the field is null until then.
        adapterBinder.onDetachAction();
        super.onDetach();
    }


    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        // Keeps the last visibility value passed in.
        this.visible = visible;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
