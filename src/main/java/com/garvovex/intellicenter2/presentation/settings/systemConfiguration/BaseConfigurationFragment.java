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
import java.util.Map;
import java.util.Objects;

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

        // This listener only calls refreshData. Updating the list and stopping the refresh
        // indicator are left to the subclass.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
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
    }

    /**
     * The replies to refreshData (and the controller's pushes and deletions) are saved to the DB
     * before NotifyListEvent or DeleteEntityEvent is posted: the list is then rebuilt and the
     * refresh indicator stopped. A reply that only repeats what the list shows (as the answer to
     * a row's own save does) leaves it, so that rows which save on being shown do not loop.
     * Otto finds only the registered object's own methods, hence this listener object.
     */
    private final Object listReloader = new Object() {
        @Subscribe
        public void onNotifyListEvent(NotifyListEvent event) {
            reloadList(event.entities);
        }

        @Subscribe
        public void onDeleteEntityEvent(DeleteEntityEvent event) {
            reloadList(null);
        }
    };

    private void reloadList(List<Entity> received) {
        Activity activity = getActivity();
        if (activity != null && adapter != null) {
            activity.runOnUiThread(() -> {
                if (received != null && !showsOtherValues(received)) {
                    return;
                }
                // A fresh binder, as on creation: the binders read their choices once.
                recyclerView.setAdapter(adapter = new EntityConfigurationAdapter(getParentActivity(), getAdapterBinder(), getOnItemClickListener()));
                adapter.setData(getEntitiesFromDB());
                checkIsListEmpty();
                swipeRefreshLayout.setRefreshing(false);
            });
        }
    }

    /** Whether a received object is not in the list, or holds a value that its row does not. */
    private boolean showsOtherValues(List<Entity> received) {
        for (Entity entity : received) {
            Entity shown = null;
            for (Entity row : adapter.getEntities()) {
                if (row.getObjectName().equals(entity.getObjectName())) {
                    shown = row;
                }
            }
            if (shown == null) {
                return true;
            }
            for (Map.Entry<String, Object> param : entity.getParams().entrySet()) {
                if (!Objects.equals(param.getValue(), shown.getParams().get(param.getKey()))) {
                    return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getUInstance().register(listReloader);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(listReloader);
        super.onPause();
    }

    @Override
    public void onStop() {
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
