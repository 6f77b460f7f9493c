package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.DeleteEntityEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenFragment;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;
import com.garvovex.intellicenter2.util.FABItemDecorator;
import com.squareup.otto.Subscribe;

import java.util.List;

/**
 * All Configuration tabs within the tabbed System Configuration activity inherit common behavior from this
 * base class. Each extending class implements:
 * <p>
 * getOnItemClickListener method to provide the click item reaction for items in a list
 *
 * <p>
 * getEntitiesFromDB, getAdapterBinder and refreshData to supply and refresh the list contents
 * <p>
 */

public abstract class BaseConfigurationFragment extends NextGenFragment {

    /**
     * recyclerView, emptyView and swipeRefreshLayout are never assigned here. The subclass must
     * set them before onActivityCreated runs, because that method uses them without null checks.
     */
    protected RecyclerView recyclerView;
    protected TextView emptyView;
    protected EntityConfigurationAdapter adapter;
    public SwipeRefreshLayout swipeRefreshLayout;

    /** Set by a pull to refresh: the next answer stored reloads the whole list. */
    private boolean refreshRequested;

    /**
     * Otto finds subscribers on the registered object's own class only, so the tabs share this
     * listener. The list is read again from the DB after a pull to refresh, or when the stored
     * objects it lists were created or deleted; other pushes leave the rows being edited alone.
     */
    private final Object listReloader = new Object() {
        @Subscribe
        public void onNotifyListEvent(NotifyListEvent event) {
            reloadList();
        }

        @Subscribe
        public void onDeleteEntityEvent(DeleteEntityEvent event) {
            reloadList();
        }
    };

    private void reloadList() {
        Activity activity = getActivity();
        if (activity != null && adapter != null) {
            activity.runOnUiThread(() -> {
                List<Entity> entities = getEntitiesFromDB();
                if (refreshRequested || !entities.equals(adapter.getEntities())) {
                    refreshRequested = false;
                    adapter.setData(entities);
                    checkIsListEmpty();
                }
            });
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        recyclerView.setLayoutManager(new LinearLayoutManager(getParentActivity()));
        // The adapter is assigned inline here, so the FABItemDecorator added below already
        // receives a non-null adapter. Keep this line before that one.
        recyclerView.setAdapter(adapter = new EntityConfigurationAdapter(getParentActivity(), getAdapterBinder(), getOnItemClickListener()));

        recyclerView.addItemDecoration(new DefaultItemDecorator(getParentActivity()));
        recyclerView.addItemDecoration(new FABItemDecorator(adapter, getParentActivity()));

        // The entity list is loaded once here for the adapter. checkIsListEmpty then loads it
        // again to choose which view to show.
        adapter.setData(getEntitiesFromDB());

        checkIsListEmpty();

        // The list follows once refreshData's answers are stored.
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshRequested = true;
            refreshData();
        });
    }

    /**
     * Exactly one of recyclerView and emptyView is visible afterwards. The choice rests on a fresh
     * getEntitiesFromDB call, not on the adapter's contents.
     */
    private void checkIsListEmpty() {
        if (getEntitiesFromDB().isEmpty()) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        BusProvider.getUInstance().register(listReloader);
    }

    @Override
    public void onStop() {
        BusProvider.getUInstance().unregister(listReloader);
        super.onStop();
    }

    /**
     * Each extending class will implement the onItemClickListener, if any, for its entities.
     *
     * @return an onItemClickListener or null if none.
     */
    public abstract EntityConfigurationAdapter.OnItemClickListener getOnItemClickListener();

    /**
     * Must not return null, because the result is used directly with isEmpty and setData.
     */
    public abstract List<Entity> getEntitiesFromDB();

    public abstract EntityAdapterBinder getAdapterBinder();

    public abstract void refreshData();
}
