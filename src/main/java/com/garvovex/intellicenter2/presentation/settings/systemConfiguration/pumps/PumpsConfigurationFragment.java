/*
 * Lists stored pumps in a settings screen built on BaseConfigurationFragment and sends pump
 * requests to the background service. The base class is supplied with the pump list from the
 * database, a PumpDetailAdapterBinder for the rows and a click listener, while this class sets up
 * the views. Pulling to refresh requests fresh PUMP and PMPCIRC data, and deleteEntity asks for
 * one object to be deleted by name. Every message goes out as an intent with the
 * SEND_COMMAND_MESSAGE action, carrying the message in the COMMAND_MESSAGE extra.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.pumps;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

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

public class PumpsConfigurationFragment extends BaseConfigurationFragment{

    /**
     * Holds the last value passed to setMenuVisibility.
     */
    boolean visible;

    public static PumpsConfigurationFragment newInstance() {

        PumpsConfigurationFragment fragment = new PumpsConfigurationFragment();
        return fragment;
    }


    /**
     * Sends SETCOMMAND with method DELETEOBJECT and the entity's object name as the only argument.
     * The list is not changed here, and a failure to start the service is only logged before the
     * toast shows.
     */
    public void deleteEntity(Entity entity) {
        MethodCommandMessage deleteMessage = new MethodCommandMessage();
        deleteMessage.setCommand("SETCOMMAND");
        deleteMessage.setMethod("DELETEOBJECT");
        deleteMessage.setArguments(Collections.singletonList(entity.getObjectName()));

        Intent deleteIntent = new Intent(getActivity(), BackgroundService.class);
        deleteIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        deleteIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", deleteMessage);
        try {
            startService(deleteIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        Toast.makeText(getActivity(),"Delete request sent.  Please wait.",Toast.LENGTH_LONG).show();
    }

    //*****************************************************************************
    //
    // Fragment callbacks
    //
    //*****************************************************************************

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
        );

        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);

        // recyclerView, emptyView and swipeRefreshLayout are not declared in this class; they are
        // set here from the inflated layout.
        recyclerView = (RecyclerView) view.findViewById(R.id.list);

        emptyView = (TextView) view.findViewById(R.id.empty_view);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A pull gesture runs refreshData.
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

        return view;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return getDB().getAllPumps();
    }

    @Override
    public void refreshData() {
        // The refresh indicator is stopped at once, not when replies arrive.
        swipeRefreshLayout.setRefreshing(false);

        // RequestBuilder may return several messages, and each one is sent with its own service
        // start.
        for (ObjectListMessage<RequestObject> objectListMessage : RequestBuilder.buildRequestObjectData("PUMP", getDB())) {
            Intent intent = new Intent(getActivity(), BackgroundService.class);
            intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
            intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            startService(intent);
        }

        // The same requests are repeated for PMPCIRC objects.
        for (ObjectListMessage<RequestObject> objectListMessage : RequestBuilder.buildRequestObjectData("PMPCIRC", getDB())) {
            Intent intent = new Intent(getActivity(), BackgroundService.class);
            intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
            intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            startService(intent);
        }

    }

    //*****************************************************************************
    //
    // Abstract method implementations
    //
    //*****************************************************************************

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        return new PumpDetailAdapterBinder(this, getParentActivity(),this);
    }


    /**
     * Clicks and long clicks on list items do nothing in this screen.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick( Entity item) {
        }

        @Override
        public void onItemLongClick( Entity item) {
        }
    };

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }


    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // Visibility is recorded after the superclass has handled the change.
        visible = menuVisible;
    }
}
