/*
 * Lists the chemistry entities from the local database and sends refresh and delete commands
 * through BackgroundService. The base class owns the recycler, adapter and views assigned in
 * onCreateView; this class supplies a ChemistryAdapterBinder, the click listener and the entity
 * source. onResume reloads the list from the database, and a swipe sends the CHEM requests built
 * by RequestBuilder. deleteEntity is reached from a long press or from a row's delete button and
 * sends a DELETEOBJECT command.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.chemistry;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

public class ChemistryConfigurationFragment extends BaseConfigurationFragment {

    boolean visible;

    /**
     * A long press asks for confirmation before deleting; a plain click does nothing.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemLongClick(Entity entityObject) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.chemistry_remove_chemistry)
                    .setMessage(R.string.chemistry_remove_chemistry_confirmation)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        deleteEntity(entityObject);
                    })
                    .setNegativeButton("No", null)
                    .show();
        }

        @Override
        public void onItemClick(Entity entityObject) {
        }
    };

    public static ChemistryConfigurationFragment newInstance() {
        return new ChemistryConfigurationFragment();
    }

    public ChemistryConfigurationFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = (RecyclerView) view.findViewById(R.id.list);
        emptyView = (TextView) view.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        // A swipe starts a refresh.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());

        return view;
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // The fragment serves as both the binder's database provider and its delete callback.
        return new ChemistryAdapterBinder(getContext(), this, this);
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return getDB().getAllChemistry();
    }

    @Override
    public void refreshData() {
        // Stops the refresh spinner at once rather than waiting for replies.
        swipeRefreshLayout.setRefreshing(false);

        List<ObjectListMessage<RequestObject>> requestObjectMessages =
                RequestBuilder.buildRequestObjectData("CHEM", getDB());

        // Each message gets its own intent, and a failed start is logged without stopping the
        // remaining messages.
        for (ObjectListMessage<RequestObject> reqObjList : requestObjectMessages) {
            Intent intent = new Intent(getActivity(), BackgroundService.class);
            intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", reqObjList);
            intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");

            try {
                startService(intent);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }
    }

    @Override
    public void setMenuVisibility(boolean visible) {
        super.setMenuVisibility(visible);

        this.visible = visible;
    }

    @Override
    public void onResume() {
        super.onResume();

        List<Entity> entities = getEntitiesFromDB();

        // Reloads from the database each time the fragment resumes.
        adapter.setData(entities);
    }

    public void deleteEntity(Entity entity) {
        MethodCommandMessage methodMessage = new MethodCommandMessage();
        methodMessage.setCommand("SETCOMMAND");
        methodMessage.setMethod("DELETEOBJECT");
        // Addresses the object to delete by its object name, passed as the single argument.
        methodMessage.setArguments(Collections.singletonList(entity.getObjectName()));

        Intent intent = new Intent(getActivity(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", methodMessage);

        try {
            startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        // Shown even when the service start failed and was only logged.
        Toast.makeText(getActivity(), "Delete request sent.  Please wait.", Toast.LENGTH_LONG).show();
    }
}
