/*
 * Lists the stored light groups and starts creating, editing and deleting them. The list is filled
 * from the database at start, and again when a NotifyListEvent or DeleteEntityEvent arrives on the
 * bus while the screen is resumed. Tapping a row opens the configuration screen for that group.
 * The add button opens it empty unless 16 light and circuit groups already exist, and a confirmed
 * long press sends a delete command. Refresh and delete requests go to BackgroundService as
 * intents, and the list changes only when a bus event arrives.
 */
package com.garvovex.intellicenter2.presentation.settings.lightGroups;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.DeleteEntityEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.base.BaseActivity;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;
import com.garvovex.intellicenter2.util.FABItemDecorator;
import com.squareup.otto.Subscribe;

import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class LightGroupsActivity extends BaseActivity {

    private EntityConfigurationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the schedules layout, which provides the list, fab and swipe-refresh views found
        // below.
        setContentView(R.layout.activity_schedules);

        postCreate();

        getSupportActionBar().setTitle(getString(R.string.light_groups));

        setupList();

        findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The limit counts light groups and circuit groups together; for example 10 + 6 =
                // 16 already blocks a new group.
                if (getGroupCount() >= 16) {
                    Toast.makeText(LightGroupsActivity.this, "Cannot add more Light Groups. Max groups = 16 (Includes Circuit Groups)", Toast.LENGTH_LONG).show();
                    return;
                }
                startActivity(new Intent(LightGroupsActivity.this, LightGroupConfigurationActivity.class));
            }
        });
    }

    private int getGroupCount() {
        return getDB().getAllLightGroups().size() + getDB().getAllCircuitsGroups().size();
    }

    private void setupList() {
        RecyclerView recyclerView = findViewById(R.id.configuration_list);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter gets its row layout and holders from LightsGroupsAdapterBinder and sends
        // taps to clickListener; FABItemDecorator is given the same adapter.
        recyclerView.setAdapter(adapter = new EntityConfigurationAdapter(this, new LightsGroupsAdapterBinder(), clickListener));
        recyclerView.addItemDecoration(new DefaultItemDecorator(this));
        recyclerView.addItemDecoration(new FABItemDecorator(adapter, this));

        //load current light groups
        adapter.setData(getDB().getAllLightGroups());

        swipeRefreshLayout = findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this::refreshData);

    }

    /**
     * request fresh circuit data through the background service
     */
    private void refreshData() {

        // The refresh indicator is cleared at once; the requests are sent, but the list waits for
        // bus events to reload.
        swipeRefreshLayout.setRefreshing(false);

        // One intent is sent for each message built for CIRCUIT objects.
        List<ObjectListMessage<RequestObject>> getRequests = RequestBuilder.buildRequestObjectData("CIRCUIT", getDB());

        for (ObjectListMessage<RequestObject> request : getRequests) {
            Intent serviceIntent = new Intent(this, BackgroundService.class);
            serviceIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", request);
            serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            try {
                // A failure to start the service is logged, and the remaining requests are still
                // sent.
                startService(serviceIntent);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }
    }

    public void deleteEntity(Entity entity) {
        MethodCommandMessage deleteRequest = new MethodCommandMessage();
        deleteRequest.setCommand("SETCOMMAND");
        deleteRequest.setMethod("DELETEOBJECT");
        // The object name of the group is the only argument.
        deleteRequest.setArguments(Collections.singletonList(entity.getObjectName()));

        Intent serviceIntent = new Intent(this, BackgroundService.class);
        serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        serviceIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", deleteRequest);
        try {
            startService(serviceIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        // The toast appears even when startService threw; the row stays until a DeleteEntityEvent
        // reloads the list.
        Toast.makeText(this, "Delete request sent.  Please wait.", Toast.LENGTH_LONG).show();

    }

    @Override
    public void onResume() {
        super.onResume();
        invalidateOptionsMenu();
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception ex) {
            // ignored: not registered
        }
    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        if (adapter != null && getDB() != null) {
            try {

                // The reload and notify are posted to the UI thread because a bus event can arrive
                // on another thread.
                runOnUiThread(() -> {
                    adapter.setData(getDB().getAllLightGroups());
                    adapter.notifyDataSetChanged();
                });

            } catch (Exception e) {
                // ignored
            }
        }
    }

    @Subscribe
    public void onDeleteEntityEvent(DeleteEntityEvent event) {
        if (adapter != null && getDB() != null) {
            try {

                // Same reload as onNotifyListEvent.
                runOnUiThread(() -> {
                    adapter.setData(getDB().getAllLightGroups());
                    adapter.notifyDataSetChanged();
                });

            } catch (Exception e) {
                // ignored
            }
        }
    }

    /**
     * A tap passes the object name that LightGroupConfigurationActivity.init looks up; a long
     * press asks for confirmation before deleteEntity runs.
     */
    private final EntityConfigurationAdapter.OnItemClickListener clickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {
            Intent intent = new Intent(LightGroupsActivity.this, LightGroupConfigurationActivity.class);
            // This key must match the extra that init reads.
            intent.putExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME", entity.getObjectName());
            startActivity(intent);
        }

        @Override
        public void onItemLongClick(Entity entity) {
            new AlertDialog.Builder(LightGroupsActivity.this) // Show Dialog to make sure Delete
                    .setTitle(R.string.light_group_remove_group)
                    .setMessage(R.string.light_group_remove_group_confirmation)
                    .setPositiveButton("Yes", (dialog, which) -> {
                        deleteEntity(entity);
                    })
                    .setNegativeButton("No", null)
                    .show();
        }
    };

    @Override
    protected int getMenuResId() {
        return R.menu.menu_installation_settings;
    }
}
