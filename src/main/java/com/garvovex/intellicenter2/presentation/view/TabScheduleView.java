/*
 * Shows the non-vacation schedules from the local database as a refreshable list in a tab, and
 * lets the user add, open or delete a schedule. The two-argument constructor registers the view on
 * the event bus and builds the layout, list adapter and click handlers. Add, open and delete first
 * check schedule access, then either start ScheduleConfigurationActivity or send a command message
 * to BackgroundService through an Intent. Bus events reload the adapter from the database, and
 * pull-to-refresh sends one request message for each object list built for "SCHED".
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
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
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.schedules.ScheduleConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.schedules.SchedulesAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.RequestBuilder;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;
import com.garvovex.intellicenter2.util.FABItemDecorator;
import com.squareup.otto.Subscribe;

import java.util.Collections;

import timber.log.Timber;

public class TabScheduleView extends TabView {

    /**
     * Parent used only for layout params when inflating; it stays null when the one-argument
     * constructor is used.
     */
    private ViewGroup container;

    /**
     * Created in setupList; until then it is null, which is why both bus handlers check it before
     * reloading.
     */
    private EntityConfigurationAdapter adapter;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Both callbacks build a new Security object on every tap, so access is checked at the moment
     * of the action rather than once when the view is created.
     */
    private final EntityConfigurationAdapter.OnItemClickListener clickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(final Entity item) {
            Security sm = new Security(getContext());
            if(sm.hasSchedulesAccess()){
                Intent intent = new Intent(getContext(), ScheduleConfigurationActivity.class);
                // The configuration activity gets the schedule's object name under this key, while
                // the add button starts it with no extra.
                intent.putExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME", item.getObjectName());
                getContext().startActivity(intent);
            } else {
                Toast.makeText(getContext(), "Sorry.. You do not have permission to access the schedules", Toast.LENGTH_LONG).show();
            }

        }
        @Override
        public void onItemLongClick(final Entity item) {
            Security sm = new Security(getContext());
            if(sm.hasSchedulesAccess()){
                // Deletion runs only on "Yes"; "No" has a null listener, so the dialog just closes
                // and nothing is sent.
                new AlertDialog.Builder(getContext()).setTitle(R.string.schedule_remove_schedule).setMessage(R.string.schedule_remove_schedule_confirmation).setPositiveButton("Yes", (dialog, which) -> deleteEntity(item)).setNegativeButton("No", null).show();
            } else {
                Toast.makeText(getContext(), "Sorry.. You do not have permission to access the schedules", Toast.LENGTH_LONG).show();
            }
        }
    };

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The two-argument constructor has already registered this view, and any exception from
        // registering here is ignored.
        try { BusProvider.getUInstance().register(this); } catch(Exception e) {}
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getUInstance().unregister(this);
    }

    @Override
    public void updateView() {
    }

    /**
     * The container must be set before initLayout, because inflation uses it as the parent.
     */
    public TabScheduleView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        BusProvider.getUInstance().register(this);
        initLayout();
    }

    /**
     * Builds no layout or adapter and does not register at construction, so the bus handlers skip
     * their reload while adapter is null.
     */
    public TabScheduleView(Context context) {
        super(context);
    }

    private void initLayout() {
        LayoutInflater inflater = LayoutInflater.from(getContext());
        // The layout is inflated with attachToRoot false and added to this view by the addView
        // call at the end of the method.
        CoordinatorLayout view = (CoordinatorLayout) inflater.inflate(R.layout.tab_schedule, container, false);
        RecyclerView recyclerView = view.findViewById(R.id.configuration_list);
        setupList(recyclerView);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(() -> swipeRefreshed());

        final View addSchedule = view.findViewById(R.id.addSchedule);
        addSchedule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The limit counts every schedule, including vacation ones, while the list shows
                // only non-vacation schedules. For example, 60 listed plus 40 vacation schedules
                // makes 100, which blocks adding.
                if(getDB().getAllSchedules().size()<100) {
                    Security sm = new Security(getContext());
                    if(sm.hasSchedulesAccess()){
                        getContext().startActivity(new Intent(getContext(), ScheduleConfigurationActivity.class));
                    } else {
                        Toast.makeText(getContext(), "Sorry.. You do not have permission to access the schedules", Toast.LENGTH_LONG).show();
                    }
                }else{
                    Toast.makeText(getContext(),"Cannot add more Schedules. Max schedules = 100 (Includes Vacation Schedules)", Toast.LENGTH_LONG).show();
                }
            }
        });
        addView(view);
    }

    @Subscribe
    public void onNotifyListEvent(NotifyListEvent notifyListEvent) {
        if(adapter != null && getDB() != null) {
            // The adapter update is posted to the activity's UI thread, and any exception is
            // swallowed, so a failure such as a missing activity just skips this refresh.
            try { getActivity().runOnUiThread(() -> { adapter.setData(getDB().getNonVacationSchedules()); adapter.notifyDataSetChanged(); }); } catch(Exception ex) {}
        }
    }

    @Subscribe
    public void onDeleteEntityEvent(DeleteEntityEvent deleteEntityEvent) {
        if(adapter != null && getDB() != null) {
            // Reloads the whole list from the database in the same way as the notify handler, so a
            // removed schedule disappears from the list.
            try { getActivity().runOnUiThread(() -> { adapter.setData(getDB().getNonVacationSchedules()); adapter.notifyDataSetChanged(); }); } catch(Exception ex) {}
        }
    }

    private void setupList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EntityConfigurationAdapter(getContext(), new SchedulesAdapterBinder(getContext()), clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DefaultItemDecorator(getContext()));
        // This decorator receives the adapter, in addition to the default divider decorator.
        recyclerView.addItemDecoration(new FABItemDecorator(adapter, getContext()));
        // The first contents come straight from the local database, with no request sent to the
        // controller.
        adapter.setData(getDB().getNonVacationSchedules());
    }

    private void swipeRefreshed() {
        refreshData();
        // The spinner stops as soon as the requests are handed to the service, not when replies
        // arrive; any new data appears later through a bus event.
        swipeRefreshLayout.setRefreshing(false);
    }


    private void refreshData() {
        // One service Intent is sent per message. If one fails to start, the exception is logged
        // and the loop goes on with the next message.
        for (ObjectListMessage<RequestObject> objectListMessage : RequestBuilder.buildRequestObjectData("SCHED", getDB())) {
            Intent intent = new Intent(getContext(), BackgroundService.class);
            intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
            intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            try {
                startService(intent);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }

    }

    /**
     * The local row is removed right after the delete command is handed to the service, without
     * waiting for the controller's reply.
     */
    public void deleteEntity(Entity entity) {
        //Delete the schedule on the controller and from the local database
        MethodCommandMessage scheduleDeleteCommandMessage = new MethodCommandMessage();
        scheduleDeleteCommandMessage.setCommand("SETCOMMAND");
        scheduleDeleteCommandMessage.setMethod("DELETEOBJECT");
        // The DELETEOBJECT method takes a single argument, the schedule's object name.
        scheduleDeleteCommandMessage.setArguments(Collections.singletonList(entity.getObjectName()));
        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", scheduleDeleteCommandMessage);
        startService(intent);

        getDB().removeEntity(entity);
    }

}
