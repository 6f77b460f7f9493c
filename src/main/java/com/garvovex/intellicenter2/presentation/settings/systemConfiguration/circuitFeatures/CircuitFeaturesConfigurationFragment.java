/*
 * Lists circuits that qualify for feature configuration, read from the local database and
 * filtered, and lets a long press delete one after the user confirms. Neither deleting nor
 * refreshing changes the database directly. Each builds a message and hands it to
 * BackgroundService through a SEND_COMMAND_MESSAGE intent, so the list only changes once the
 * service's results reach the database. The methods marked @Override supply the hooks of
 * BaseConfigurationFragment: the adapter binder, the click listener and the entity list.
 * onCreateView fills the inherited recyclerView, emptyView and swipeRefreshLayout fields that
 * refreshData relies on.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitFeatures;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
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
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuits.CircuitAdapterBinder;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.RequestBuilder;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CircuitFeaturesConfigurationFragment extends BaseConfigurationFragment {

    /**
     * Holds the binder from the latest getAdapterBinder call; onDetach relies on it having been
     * set before the fragment detaches.
     */
    private CircuitAdapterBinder adapterBinder;

    /**
     * Mirrors the last menuVisible value passed to setMenuVisibility.
     */
    boolean visible;

    /**
     * A plain tap does nothing; only a long press acts, by asking before deleting.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(Entity entity) {

            // The positive button calls deleteEntity; the negative button has no listener, so it
            // only dismisses the dialog.
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.circuit_features_remove_circuit)
                    .setMessage(R.string.circuit_features_remove_circuit_confirmation)
                    .setPositiveButton("Yes", (dialog, which) -> deleteEntity(entity) )
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    /**
     * Sends a DELETEOBJECT SETCOMMAND whose only argument is the entity's object name. A failure
     * to start the service is only logged, so the toast below appears whether or not the request
     * went out.
     */
    public void deleteEntity(Entity entity) {
        MethodCommandMessage msg = new MethodCommandMessage();
        msg.setCommand("SETCOMMAND");
        msg.setMethod("DELETEOBJECT");
        msg.setArguments(Collections.singletonList(entity.getObjectName()));

        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", msg);

        try {
            startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        Toast.makeText(getActivity(), "Delete request sent.  Please wait.", Toast.LENGTH_LONG).show();
    }


    public static CircuitFeaturesConfigurationFragment newInstance() {
        return new CircuitFeaturesConfigurationFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // The inflated layout must contain the list, empty_view and swipeRefreshLayout ids,
        // because all three views are used without null checks.
        View rootView = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        emptyView = (TextView) rootView.findViewById(R.id.empty_view);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
        });

        return rootView;
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Creates a new binder on every call and replaces the field, so onDetach only releases the
        // most recent one.
        adapterBinder = new CircuitAdapterBinder(this, getContext(), true, this);
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        // Keep only circuits that are not AUX circuits, not circuit groups
        // and not assigned to a body
        List<Entity> circuits = getDB().getAllCircuitsForFeaturesConfiguration();
        List<Entity> filteredCircuits = new ArrayList<>();
        for (Entity circuit : circuits) {
            String hname = circuit.getParamString("HNAME");
            String subtype = circuit.getParamString("SUBTYP");
            String body = circuit.getParamString("BODY");
            // Example: HNAME "AUX 2" is dropped, SUBTYP "CIRCGRP" is dropped, and BODY must be
            // exactly "00000" to be kept; a circuit passes only if all three checks hold.
            if (!hname.contains("AUX") && !subtype.equals("CIRCGRP") && body.equals("00000")) {
                filteredCircuits.add(circuit);
            }
        }

        return filteredCircuits;
    }

    @Override
    public void refreshData() {
        // Stops the spinner at once: the requests below are asynchronous, so the indicator does
        // not wait for any answer.
        swipeRefreshLayout.setRefreshing(false);

        // One intent is sent per message built for the CIRCUIT type; if one fails to start, it is
        // logged and the loop goes on with the rest.
        for (ObjectListMessage<RequestObject> requestObjectListMessage : RequestBuilder.buildRequestObjectData("CIRCUIT", getDB())) {
            Intent service = new Intent(getActivity(), BackgroundService.class);
            service.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", requestObjectListMessage);
            service.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");

            try {
                startService(service);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }
    }

    @Override
    public void onDetach() {
        // Releases the binder before the fragment's own detach runs.
        adapterBinder.onDetachAction();
        super.onDetach();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible){
        super.setMenuVisibility(menuVisible);
        visible = menuVisible;
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
