/*
 * Shows the list of non-vacation schedules and lets the user open, add, delete or refresh them.
 * setupList and onResume fill the list from the database. It is reloaded on the UI thread when a
 * NotifyListEvent or DeleteEntityEvent arrives on the bus. Opening, adding and deleting each ask
 * Security first. Requests reach the controller by starting BackgroundService with a command
 * message, and a deletion also removes the entity from the local database at once.
 */
package com.garvovex.intellicenter2.presentation.settings.schedules;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;
import com.garvovex.intellicenter2.util.FABItemDecorator;
import com.squareup.otto.Subscribe;

import java.util.Collections;

import timber.log.Timber;

public class SchedulesActivity extends BaseActivity {

  /**
   * Assigned in onCreate; swipeRefreshed depends on it being set.
   */
  private SwipeRefreshLayout swipeRefreshLayout;
  /**
   * Shared by the list, the FAB decorator and the bus handlers; each update replaces its whole
   * data set through setData.
   */
  private EntityConfigurationAdapter adapter;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_schedules);


    // setupList must run in onCreate because onResume calls adapter.setData, and onCreate always
    // runs before onResume.
    setupToolbar();
    setupList();


    swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
    swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshed());

    View fab = findViewById(R.id.fab);

    fab.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The cap of 100 counts all schedules, vacation ones included, though the list shows only
        // non-vacation ones. For example, 90 visible plus 10 vacation schedules already blocks
        // adding.
        if (getDB().getAllSchedules().size()>=100) {
          Toast toast1 = Toast.makeText(SchedulesActivity.this, "Cannot add more Schedules. Max schedules = 100 (Includes Vacation Schedules)", Toast.LENGTH_LONG);

          toast1.show();
          return;
        }

        // The limit is checked before permissions, so a user without access still sees the limit
        // message when the cap is reached.
        if (new Security(SchedulesActivity.this).hasSchedulesAccess()) {
          startActivity(new Intent(SchedulesActivity.this, ScheduleConfigurationActivity.class));
        } else {
          Toast toast = Toast
              .makeText(getApplication(), "Sorry.. You do not have permission to access the schedules", Toast.LENGTH_LONG);

          toast.show();
        }

      }
    });

  }

  private void setupToolbar() {
    final Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
    toolbar.setTitle(getString(R.string.schedules));
    toolbar.setTitleTextColor(getResources().getColor(R.color.black));
    toolbar.setNavigationIcon(R.drawable.ic_left_blue);
    toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
    setSupportActionBar(toolbar);

    toolbar.setNavigationOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {

        onBackPressed();

      }
    });
  }



  @Override
  public void onResume() {
    super.onResume();
    invalidateOptionsMenu();
    // Events arrive only while resumed. Events posted while paused are lost, so the list is
    // reloaded on resume.
    BusProvider.getUInstance().register(this);
    adapter.setData(getDB().getNonVacationSchedules());
    adapter.notifyDataSetChanged();

  }

  @Override
  public void onPause() {
    super.onPause();
    // Otto's unregister throws if this object is not registered; the exception is discarded so
    // onPause does not fail on it.
    try {
      BusProvider.getUInstance().unregister(this);
    } catch (Exception e) {

    }
  }

  @Subscribe
  public void onNotifyListEvent(NotifyListEvent event) {
    if (adapter != null && getDB() != null) {
      try {
        // The reload is posted to the UI thread before touching the adapter, so the handler may be
        // called from any thread.
        runOnUiThread(() -> {
            adapter.setData(getDB().getNonVacationSchedules());
            adapter.notifyDataSetChanged();
        });
      } catch (Exception e) {

      }
    }
  }

  @Subscribe
  public void onDeleteEntityEvent(DeleteEntityEvent event) {
    // Deletions are handled like list notifications: the whole non-vacation list is reloaded
    // rather than one row being removed.
    if (adapter != null && getDB() != null) {
      try {
        runOnUiThread(() -> {
            adapter.setData(getDB().getNonVacationSchedules());
            adapter.notifyDataSetChanged();
        });
      } catch (Exception e) {

      }
    }
  }

  private void setupList() {
    RecyclerView list = (RecyclerView) findViewById(R.id.configuration_list);
    list.setLayoutManager(new LinearLayoutManager(this));
    // clickListener is a field set when the activity object is constructed, so it is already
    // non-null when onCreate calls this.
    adapter = new EntityConfigurationAdapter(this, new SchedulesAdapterBinder(this), clickListener);
    list.setAdapter(adapter);

    list.addItemDecoration(new DefaultItemDecorator(this));
    list.addItemDecoration(new FABItemDecorator(adapter, this));

    // The data is set here and reloaded on resume; while resumed, changes come through the bus
    // events above.
    adapter.setData(getDB().getNonVacationSchedules());
  }

  private final EntityConfigurationAdapter.OnItemClickListener clickListener = new EntityConfigurationAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(Entity entity) {
      if (new Security(SchedulesActivity.this).hasSchedulesAccess()) {
        Intent intent = new Intent(SchedulesActivity.this, ScheduleConfigurationActivity.class);
        // The object name under this key is what ScheduleConfigurationActivity receives for an
        // existing schedule; the FAB starts the same activity without this extra.
        intent.putExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME", entity.getObjectName());
        startActivity(intent);
      } else {
        Toast toast = Toast
            .makeText(getApplication(), "Sorry.. You do not have permission to access the schedules", Toast.LENGTH_LONG);

        toast.show();
      }
    }

    @Override
    public void onItemLongClick(Entity entity) {

      // Deletion consults Security as item clicks do, then asks for confirmation.
      if (!new Security(SchedulesActivity.this).hasSchedulesAccess()) {
        Toast
            .makeText(getApplication(), "Sorry.. You do not have permission to access the schedules", Toast.LENGTH_LONG)
            .show();
        return;
      }
      new AlertDialog.Builder(SchedulesActivity.this)
          .setTitle(R.string.schedule_remove_schedule)
          .setMessage(R.string.schedule_remove_schedule_confirmation)
          .setPositiveButton("Yes", (dialog, which) -> {
            // Runs only on Yes; No dismisses the dialog without sending anything.
            deleteEntity(entity);
          })
          .setNegativeButton("No", null)
          .show();
    }
  };

  private void swipeRefreshed() {
    refreshData();
    // The spinner stops as soon as the requests have been handed to the service, not when replies
    // arrive.
    swipeRefreshLayout.setRefreshing(false);
  }

  private void refreshData() {
    // Starts the service once for each message built for SCHED; if one start fails, the error is
    // logged and the loop goes on with the rest.
    for (ObjectListMessage<RequestObject> objectListMessage : RequestBuilder.buildRequestObjectData("SCHED", getDB())) {
      Intent intent = new Intent(this, BackgroundService.class);
      intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
      intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
      try {
        startService(intent);
      } catch (Exception e) {
        Timber.e(e.toString());
      }
    }
  }

  @Override
  protected int getMenuResId() {
    return R.menu.menu_installation_settings;
  }

  /**
   * Sends a SETCOMMAND with method DELETEOBJECT and the object name as its only argument. It then
   * removes the entity from the local database right away, without waiting for the controller's
   * reply. The adapter is not reloaded here.
   */
  public void deleteEntity(Entity entity) {
    MethodCommandMessage command = new MethodCommandMessage();

    String objNam = entity.getObjectName();
    command.setCommand("SETCOMMAND");
    command.setMethod("DELETEOBJECT");
    command.setArguments(Collections.singletonList(objNam));

    Intent intent = new Intent(this, BackgroundService.class);
    intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
    intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", command);
    startService(intent);

    getDB().removeEntity(entity);
  }
}
