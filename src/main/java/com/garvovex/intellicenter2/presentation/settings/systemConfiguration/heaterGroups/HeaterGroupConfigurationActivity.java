/*
 * Lets the user create or edit a heater group, made up of a name, an order (priority or
 * concurrent) and an ordered list of member heaters, then sends the result as a command message
 * through BackgroundService. init loads the group named in the launch intent or starts a new
 * HCOMBO entity, then sets up the order spinner and fills currentHeaters. currentHeaters is the
 * single list that the drag-and-drop adapter, the row spinners, add, delete and save all read and
 * change. Each row's spinner offers its own heater plus the heaters no row holds yet. Saving
 * checks the name and that at least one heater is present, builds an EDITGROUP or CREATEGROUP
 * message with list positions, and closes the screen.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter;
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange;
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.model.sockets.ArgumentsMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.HeaterGroupRequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.HeaterMapper;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DialogFactory;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class HeaterGroupConfigurationActivity extends NextGenActivity {
    /**
     * Maps the ACT codes sent for a group to the labels shown in the order spinner. Insertion
     * order fixes the spinner positions, PRIOR at 0 and CONCUR at 1, and both the selection
     * listener and the initial selection rely on this.
     */
    private final LinkedHashMap<String, String> orders = new LinkedHashMap<>();

    private Entity heaterGroup;

    /**
     * Stays true only when the launch intent named a group found in the database; it chooses
     * EDITGROUP over CREATEGROUP when saving.
     */
    private boolean editMode = true;
    /**
     * Every heater in the database, loaded in init; the pool from which rows and the add button
     * take heaters.
     */
    private List<Entity> allHeaters = new ArrayList<>();
    /**
     * The group's heaters in the order they will be saved; adapter positions map one to one onto
     * its indexes.
     */
    private List<Entity> currentHeaters = new ArrayList<>();

    @BindView(R.id.root) ViewGroup root;
    @BindView(R.id.name) EditText name;
    @BindView(R.id.order_spinner) AppCompatSpinner orderSpinner;
    @BindView(R.id.recycler_view_heaters) RecyclerView heatersRecyclerView;
    /**
     * Holds the chosen ACT code, not its label; it defaults to PRIOR for a group without one.
     */
    private String order;
    private ArrayAdapter<String> orderAdapter;
    private HeatersAdapter heatersAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_heater_group_configuration);
        ButterKnife.bind(this);

        setupToolbar();

        init();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.heater_group_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == R.id.action_save) {
            // When validation fails the screen stays open, and the item counts as handled either
            // way.
            if (validateData()) {
                createOrUpdateHeaterGroup();
            }
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private boolean validateData() {
        // The name is checked first; an empty name focuses the field with an error and skips the
        // heater check.
        if (TextUtils.isEmpty(name.getText())) {
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return false;
        }

        boolean validHeatersList = true;
        if (currentHeaters == null
                || currentHeaters.isEmpty()) {
            validHeatersList = false;
        }

        if (!validHeatersList) {
            DialogFactory.showErrorSnackBar(
                    this,
                    root, "Cannot create heater group without heaters").show();
            return false;
        }

        return true;
    }


    private void init() {

        String objectName = getIntent().getStringExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME");
        if (!TextUtils.isEmpty(objectName)) {
            // A missing id, or one not found in the database, leaves heaterGroup null, which makes
            // this a new group below.
            heaterGroup = getDB().getEntity(objectName);
        }

        if (heaterGroup == null) {
            editMode = false;
            // The new group has an empty object name, which createOrUpdateHeaterGroup later sends
            // as null.
            heaterGroup = new Entity("", "HEATER", "HCOMBO");
        }

        name.setText(heaterGroup.getName());

        order = heaterGroup.getParamString("ACT", "PRIOR");

        allHeaters = getDB().getAllHeaters();

        orders.put("PRIOR", "Priority");
        orders.put("CONCUR", "Concurrent");

        orderAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(orders.values()));
        orderSpinner.setAdapter(orderAdapter);

        orderSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {

                // Position i indexes the keys in the same order as the labels in the adapter, so
                // position 1 gives CONCUR.
                order = (String) orders.keySet().toArray()[i];
            }
        });
        // Selects the spinner position whose key matches the stored order; an unknown code matches
        // nothing and leaves the selection as it was.
        int i = 0;
        for(Map.Entry<String, String> entry: orders.entrySet()) {
            if (entry.getKey().equals(order)) {
                orderSpinner.setSelection(i);
                break;
            }
            i++;
        }

        currentHeaters = HeaterMapper.prepareHeatersForHeaterGroup(heaterGroup, getDB());



        // Drags start from a long press rather than on touch movement; the manager wraps the
        // heaters adapter and then attaches to the recycler.
        final RecyclerViewDragDropManager dragMgr = new RecyclerViewDragDropManager();
        dragMgr.setInitiateOnMove(false);
        dragMgr.setInitiateOnLongPress(true);

        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        heatersRecyclerView.setLayoutManager(layoutManager);
        heatersAdapter = new HeatersAdapter();
        final RecyclerView.Adapter wrappedAdapter = dragMgr.createWrappedAdapter(heatersAdapter);
        heatersRecyclerView.setAdapter(wrappedAdapter);

        dragMgr.attachRecyclerView(heatersRecyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registers with the event bus only while the screen is in the foreground; onPause
        // unregisters to match.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    private void createOrUpdateHeaterGroup() {
        try {
            // A failure to show the toast is ignored so that it cannot stop the save.
            NextGenToast.makeText(this, "sending data...", Toast.LENGTH_LONG)
                    .show();
        } catch (Exception ignored) { }

        HeaterGroupRequestObject requestObject =
                new HeaterGroupRequestObject();

        // An empty object name, as on a new group, is sent as null.
        requestObject.setObjectName(TextUtils.isEmpty(heaterGroup.getObjectName()) ? null : heaterGroup.getObjectName());
        requestObject.setObjectType("HCOMBO");
        requestObject.setObjectAct(order);
        requestObject.setName(name.getText().toString());
        // The new name and order are written onto the entity, which is then removed from the local
        // database.
        heaterGroup.setName(name.getText().toString());
        heaterGroup.setParam("ACT", order);
        getDB().removeEntity(heaterGroup);

        ArgumentsMessage message = new ArgumentsMessage();
        message.setCommand("SETCOMMAND");
        message.setMethod(editMode ? "EDITGROUP" : "CREATEGROUP");
        message.setArgument(requestObject);

        // Each heater is sent as a bare entity carrying its object name and a LISTORD parameter
        // counted from 1 in list order; for example, the second row after a drag gets LISTORD 2.
        for(int i = 0;i < currentHeaters.size();i++) {
            Entity entity = currentHeaters.get(i);
            Entity heater = new Entity(entity.getObjectName());
            heater.addParams(Collections.singletonMap("LISTORD", String.valueOf(i + 1)));

            requestObject.addObject(heater);
        }
        Intent bgIntent = new Intent(this, BackgroundService.class);
        bgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        bgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try {
            this.startService(bgIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        // The screen closes right after handing the message over, whether or not the service
        // started.
        finish();
    }

    private List<Entity> getAvailableHeaters() {
        return getAvailableHeaters(null);
    }

    /**
     * Returns every heater not in the group. When a heater is given, it is moved to the front so
     * that a row's spinner shows its own heater at position 0. For example, with all = [A, B, C],
     * current = [A, C] and heater A, the result is [A, B]. removeAll and remove match heaters
     * through Entity.equals.
     */
    private List<Entity> getAvailableHeaters(Entity heater) {
        List<Entity> heaters = new ArrayList<>();
        heaters.addAll(allHeaters);
        heaters.removeAll(currentHeaters);

        if (heater != null) {
            heaters.remove(heater);
            heaters.add(0, heater);
        }

        return heaters;
    }

    /**
     * Replaces the old heater in place so that its row keeps its position; the full refresh then
     * rebuilds every spinner's list of free heaters.
     */
    private void onHeaterSelected(Entity oldHeater, Entity newHeater) {
        int i = currentHeaters.indexOf(oldHeater);
        currentHeaters.set(i, newHeater);

        updateAdapters();
    }

    private void onHeaterDeleted(Entity heater) {
        currentHeaters.remove(heater);

        updateAdapters();
    }

    /**
     * A full refresh is needed because a change to one row alters the choices that every other
     * row's spinner offers.
     */
    private void updateAdapters() {
        if (heatersAdapter != null) {
            heatersAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.add_heater)
    protected void addHeater() {
        // A new row takes the first free heater; when every heater is already in the group, the
        // add is refused with a snack bar.
        List<Entity> availableHeaters = getAvailableHeaters();
        if (availableHeaters.isEmpty()) {
            DialogFactory.showErrorSnackBar(this, root, "Cannot add more heaters").show();
            return;
        }

        Entity entity = availableHeaters.get(0);
        currentHeaters.add(entity);
        updateAdapters();
    }

    class HeatersAdapter extends RecyclerView.Adapter<HeatersAdapter.HeaterHolder>
            implements DraggableItemAdapter<HeatersAdapter.HeaterHolder> {

        HeatersAdapter() {
            // Stable ids come from the hash of each heater's object name, which lets the drag
            // manager follow rows as they move.
            setHasStableIds(true);
        }

        @Override
        public long getItemId(int position) {
            return currentHeaters.get(position).getObjectName().hashCode();
        }

        @Override
        public HeaterHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = getLayoutInflater().inflate(R.layout.itm_heater_group_config, viewGroup, false);
            return new HeaterHolder(view);
        }

        @Override
        public void onBindViewHolder(HeaterHolder holder, int position) {
            Entity heater = currentHeaters.get(position);
            holder.bind(heater);
        }

        @Override
        public int getItemCount() {
            return currentHeaters.size();
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            // Moves the entity within currentHeaters so that the saved LISTORD order follows the
            // drag.
            Entity move = currentHeaters.remove(fromPosition);
            currentHeaters.add(toPosition, move);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public boolean onCheckCanDrop(int i, int i1) {
            return true;
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            // After a drop, every row is rebound from currentHeaters.
            notifyDataSetChanged();
        }

        @Override
        public boolean onCheckCanStartDrag(HeaterHolder holder, int i, int i1, int i2) {
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(HeaterHolder holder, int i) {
            // No range is given, so a row may be dropped anywhere in the list.
            return null;
        }

        class HeaterHolder extends AbstractDraggableItemViewHolder {

            @BindView(R.id.heater_spinner)
            AppCompatSpinner spinner;

            @BindView(R.id.delete)
            ImageView delete;

            ArrayAdapter<Entity> adapter;
            Entity heater;

            HeaterHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);
                delete.setColorFilter(Color.BLACK);
                // The click removes the heater the row was last bound to or switched to.
                delete.setOnClickListener(v -> {
                    if (heater != null) {
                        onHeaterDeleted(heater);
                    }
                });

                adapter = new ArrayAdapter<>(
                        HeaterGroupConfigurationActivity.this,
                        android.R.layout.simple_spinner_dropdown_item,
                        new ArrayList<>());

                spinner.setAdapter(adapter);

                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        // After bind, position 0 holds the row's own heater, so the equals check
                        // skips it; only picking a different heater changes the group.
                        Entity selected = adapter.getItem(i);
                        if (selected != null) {

                            if (heater != null && !selected.equals(heater)) {
                                onHeaterSelected(heater, selected);

                                heater = selected;
                            }
                        }
                    }
                });
            }

            /**
             * Rebuilds this row's choices from the free heaters with its own heater first, then
             * selects that first entry so the spinner shows the row's heater.
             */
            void bind(Entity heater) {
                this.heater = heater;

                adapter.clear();
                adapter.addAll(getAvailableHeaters(heater));
                adapter.notifyDataSetChanged();

                spinner.setSelection(0);
            }
        }
    }
}
