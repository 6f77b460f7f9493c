/*
 * Lists circuit groups from the database inside the shared configuration screen. It lets the user
 * delete one after a confirmation dialog, or request fresh circuit data by swiping to refresh.
 * Both actions wrap a command message in an intent to the background service. The binder built by
 * getAdapterBinder is kept so onDetach can call its detach action.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups;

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

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CircuitGroupConfigurationFragment extends BaseConfigurationFragment {

    private CircuitGroupDetailAdapterBinder adapterBinder;

    /**
     * Short taps do nothing; a long tap asks for confirmation and deletes only on Yes.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick (Entity entity) {
        }

        @Override
        public void onItemLongClick (Entity entity) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.circuit_features_remove_circuit)
                    .setMessage(R.string.circuit_features_remove_circuit_confirmation)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        deleteEntity(entity);
                    })
                    .setNegativeButton("No", null)

                    .show();
        }
    };

    /**
     * Sends SETCOMMAND with method DELETEOBJECT and the entity's object name as its sole argument.
     * The list is not changed here. The toast appears even when starting the service failed and
     * was only logged.
     */
    public void deleteEntity (Entity entity) {

        MethodCommandMessage arguments = new MethodCommandMessage();
        arguments.setCommand("SETCOMMAND");

        arguments.setMethod("DELETEOBJECT");
        arguments.setArguments(Collections.singletonList(entity.getObjectName()));

        final Intent serviceIntent = new Intent(getActivity(), BackgroundService.class);
        serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        serviceIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", arguments);

        try {
            startService(serviceIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        Toast.makeText(getActivity(), "Delete request sent.  Please wait.", Toast.LENGTH_LONG).show();
    }

    public static CircuitGroupConfigurationFragment newInstance () {
        CircuitGroupConfigurationFragment fragment = new CircuitGroupConfigurationFragment();
        return fragment;
    }

    @Override
    public View onCreateView (final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // The list, empty view and refresh layout fields are set here from the inflated layout.
        View rootView = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefreshLayout);
        // Pull-to-refresh sends a fresh data request through refreshData.
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        return rootView;
    }

    @Override
    public void refreshData () {
        // Stops the refresh indicator at once, so it does not wait for any reply.
        swipeRefreshLayout.setRefreshing(false);

        // RequestBuilder may return several messages for the CIRCUIT type. Each one goes to the
        // service in its own intent, and a failure to start one is logged without stopping the
        // rest.
        List<ObjectListMessage<RequestObject>> messages = RequestBuilder.buildRequestObjectData("CIRCUIT", getDB());
        for( final ObjectListMessage<RequestObject> message : messages ) {
            final Intent serviceIntent = new Intent(getActivity(), BackgroundService.class);
            serviceIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
            serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");

            try {
                startService(serviceIntent);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }
    }

    @Override
    public EntityAdapterBinder getAdapterBinder () {
        // A new binder is made on every call and replaces the stored one, so onDetach acts on the
        // last binder returned.
        adapterBinder = new CircuitGroupDetailAdapterBinder(this, getParentActivity(), this);
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener () {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB () {
        // Only circuits of subtype CIRCGRP appear in this list.
        return getDB().getCircuitsBySubType("CIRCGRP");
    }

    boolean visible;
    @Override
    public void setMenuVisibility (final boolean visible) {
        super.setMenuVisibility(visible);
        // Records the latest menu visibility the fragment was given.
        this.visible = visible;
    }

    @Override
    public void onResume () {
        super.onResume();
    }

    @Override
    public void onDetach () {
        // Requires getAdapterBinder to have run first. The detach action runs before the base
        // class detaches.
        adapterBinder.onDetachAction();
        super.onDetach();
    }
}
