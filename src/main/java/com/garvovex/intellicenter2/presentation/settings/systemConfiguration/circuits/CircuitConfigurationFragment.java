/*
 * Settings screen that lists non-feature circuits for editing. Rows come from the database through
 * CircuitsMapper and are drawn by a CircuitAdapterBinder created with isFeatureCircuit false, so
 * no delete button is shown. A long press only shows an error snackbar. Swipe-to-refresh sends
 * circuit request messages through BackgroundService, and detaching runs the binder's pending
 * save.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuits;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.intellicenter2.util.DialogFactory;

import java.util.List;

import timber.log.Timber;

public class CircuitConfigurationFragment extends BaseConfigurationFragment {

    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {

        }

        @Override
        public void onItemLongClick(Entity entity) {
            // Circuits on this screen cannot be removed; a long press only reports that in a
            // snackbar.
            DialogFactory.showErrorSnackBar(getContext(),getParentActivity().findViewById(android.R.id.content),"Cannot delete this circuit").show();
        }
    };
    private CircuitAdapterBinder adapterBinder;



    public static CircuitConfigurationFragment newInstance() {
        return new CircuitConfigurationFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, even though rows contain text
        // fields.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_heater_configuration, container, false);
        recyclerView = view.findViewById(R.id.list);

        emptyView = (TextView) view.findViewById(R.id.empty_view);

        swipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);

        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());

        return view;
    }

    @Override
    public void refreshData() {
        // The refresh indicator stops at once instead of waiting for replies. Each message from
        // RequestBuilder is sent as its own service intent, and a failure is logged while the loop
        // carries on.
        swipeRefreshLayout.setRefreshing(false);
        List<ObjectListMessage<RequestObject>> messages = RequestBuilder.buildRequestObjectData("CIRCUIT", getDB());
        for (ObjectListMessage message : messages) {
            Intent intent = new Intent(getActivity(), BackgroundService.class);
            intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
            intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            try {
                startService(intent);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }
    }

    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // The fragment itself is the database provider. A null features fragment is acceptable
        // because, with isFeatureCircuit false, the delete button is hidden and never uses it. The
        // reference is kept for onDetach, and each call replaces it with a new binder.
        adapterBinder = new CircuitAdapterBinder(this, getContext(), false, null);
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        return CircuitsMapper.prepareCircuits(getDB().getAllCircuitsForCircuitScreen());
    }

    @Override
    public void onDetach(){
        // Sends any edit still waiting in the 3 s delay before detaching; this relies on
        // getAdapterBinder having already run.
        adapterBinder.onDetachAction();
        super.onDetach();
    }
}
