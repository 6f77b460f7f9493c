/*
 * Shows the valve list inside system configuration and asks the controller for fresh valve
 * parameters. On creation and on each swipe refresh, it sends a GETPARAMLIST request for every
 * VALVE object to BackgroundService as an intent. Nothing here reads the reply: the list is
 * whatever getEntitiesFromDB loads from the local database, sorted by name. The adapter binder
 * made in getAdapterBinder is kept so that onDetach can hand it its detach action, and a long
 * press only reports that valves cannot be deleted.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.valves;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.R;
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

public class ValvesConfigurationFragment extends BaseConfigurationFragment {

    /**
     * Tapping a row does nothing, and a long press shows an error snackbar instead of offering
     * deletion.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {
        }

        @Override
        public void onItemLongClick(Entity entity) {
            DialogFactory.showErrorSnackBar(getContext(), getParentActivity().findViewById(android.R.id.content), "Cannot delete valves").show();
        }
    };

    /**
     * Holds the binder most recently made by getAdapterBinder; onDetach depends on it having been
     * set.
     */
    private ValveDetailAdapterBinder adapterBinder;

    public static ValvesConfigurationFragment newInstance() {
        ValvesConfigurationFragment fragment = new ValvesConfigurationFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // The request is sent before any view exists, so it goes out once per fragment creation
        // and not on each view rebuild.
        requestParamList();
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Keeps the soft keyboard hidden while this list is shown.
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        // Reuses the heater configuration layout; its list, empty_view and swipeRefreshLayout
        // views fill the fields inherited from BaseConfigurationFragment.
        View layout = inflater.inflate(R.layout.fragment_heater_configuration, container, false);

        recyclerView = (RecyclerView) layout.findViewById(R.id.list);
        emptyView = (TextView) layout.findViewById(R.id.empty_view);
        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);

        return layout;
    }



    /**
     * Builds one GETPARAMLIST message whose condition limits it to VALVE objects, with a single
     * request object named ALL that carries the eight keys below, and passes it to
     * BackgroundService under the command-message action.
     */
    private void requestParamList() {
        ObjectListMessage requestParams = new ObjectListMessage();
        requestParams.setCommand("GETPARAMLIST");
        requestParams.setCondition("OBJTYP=VALVE");

        List<String> keys = new ArrayList<>();
        keys.add("SUBTYP");
        keys.add("COMUART");
        keys.add("DLY");
        keys.add("ASSIGN");
        keys.add("SNAME");
        keys.add("OBJTYP");
        keys.add("CIRCUIT");
        keys.add("CIRCUITS");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("ALL");
        requestObject.getKeys().addAll(keys);
        requestParams.addToObjectList(requestObject);

        Intent msgIntent = new Intent(getParentActivity(), BackgroundService.class);
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", requestParams);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        // Any exception from starting the service is logged and dropped, so the screen stays up
        // without the request having gone out.
        try {
            startService(msgIntent);
        } catch (Exception ex) {
            Timber.e(ex.toString());
        }

    }


    @Override
    public EntityAdapterBinder getAdapterBinder() {
        // Each call makes a new binder and overwrites the field, so only the latest binder gets
        // the detach action.
        adapterBinder = new ValveDetailAdapterBinder(ValvesConfigurationFragment.this, getParentActivity());
        return adapterBinder;
    }

    @Override
    public EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    @Override
    public List<Entity> getEntitiesFromDB() {
        List<Entity> entities = getDB().getAllValves();

        // Orders by the HNAME string with String.compareTo, which is case-sensitive, so "Zone"
        // sorts before "valve".
        Collections.sort(entities, (lhs, rhs) -> lhs.getParamString("HNAME").compareTo(rhs.getParamString("HNAME")));
        return entities;
    }


    @Override
    public void refreshData() {
        // The refresh indicator is cleared at once, as on the other tabs; the list follows the
        // stored answer.
        swipeRefreshLayout.setRefreshing(false);
        requestParamList();
    }


    @Override
    public void onDetach() {
        // The binder's detach action runs before the base class detaches.
        adapterBinder.onDetachAction();
        super.onDetach();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
