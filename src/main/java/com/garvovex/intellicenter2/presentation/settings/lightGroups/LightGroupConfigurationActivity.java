/*
 * Edits or creates a light group. init loads the group named by the intent extra, or a blank new
 * group when the extra is absent or no entity is found. It also loads that group's member circuits
 * and the pool of all lights, and shows one draggable spinner row per member. Each row's spinner
 * offers that row's current circuit first, then every light not already in the group, so a pick
 * replaces a member of currentCircuits in place and the list is redrawn. Saving checks the name
 * and member list, saves the renamed group locally, sends a create or edit command with the member
 * object names to BackgroundService, and closes the screen.
 */
package com.garvovex.intellicenter2.presentation.settings.lightGroups;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;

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
import com.garvovex.intellicenter2.application.model.sockets.request.CircuitGroupRequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DialogFactory;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LightGroupConfigurationActivity extends NextGenActivity {

    @BindView(R.id.name)
    EditText name;

    @BindView(R.id.recycler_view_circuits)
    RecyclerView heatersRecyclerView;

    @BindView(R.id.root)
    ViewGroup root;

    private Entity circuitGroup;

    private List<Entity> allCircuits = new ArrayList<>();   //all circuitGroup, in the system
    private List<Entity> currentCircuits = new ArrayList<>(); //Allow getting available circuitGroup and save configuration
    /**
     * onBindViewHolder reads this list at the same index as currentCircuits, so addCircuit appends
     * a placeholder here each time it appends a circuit.
     */
    private List<Entity> currentMainCircuits = new ArrayList<>();
    /**
     * Stays true only when init found an existing group, and selects EDITGROUP rather than
     * CREATEGROUP on save.
     */
    private boolean editMode = true;
    private CircuitsAdapter circuitsAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the keyboard hidden when the screen opens, even though the name field is editable.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_light_group_configuration);
        // Must run before init, which reads the name field and the recycler view bound here.
        ButterKnife.bind(this);
        setupToolbar();
        init();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.light_group_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        switch (menuItem.getItemId()) {
            case R.id.action_save:
                // The save item is consumed either way; when validation fails the screen stays
                // open and shows the error.
                if (validateData()) {
                    createOrUpdateLightGroup();
                }
                return true;

            default:
                return super.onOptionsItemSelected(menuItem);
        }
    }

    private boolean validateData() {
        // A name of only spaces counts as empty; the error appears on the field and focus moves
        // there.
        if (TextUtils.isEmpty(name.getText().toString().trim())) {
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return false;
        }
        // A group needs at least one circuit; with none, a snackbar is shown and nothing is sent.
        if (currentCircuits == null || currentCircuits.isEmpty()) {
            DialogFactory.showErrorSnackBar(this, root, "Cannot create entity group without circuits").show();
            return false;
        }
        return true;
    }

    private void init() {
        String groupName = getIntent().getStringExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME");
        // With no extra, or when the database returns no entity for it, circuitGroup stays null
        // and the next block switches to create mode.
        if (!TextUtils.isEmpty(groupName)) {
            circuitGroup = getDB().getEntity(groupName);
        }

        if (circuitGroup == null) {
            editMode = false;
            // A new group has an empty object name, which createOrUpdateLightGroup sends as null.
            circuitGroup = new Entity("", "CIRCUIT", "CIRCGRP");
        }

        name.setText(circuitGroup.getName());

        allCircuits = getDB().getAllLights();

        // These are the rows shown in the list, and getAvailableCircuits removes them from
        // allCircuits when filling each spinner.
        currentCircuits = CircuitsMapper.prepareCircuitsForCircuitGroupLG(circuitGroup, getDB());

        // When the group has no loaded children, the CHILD parameter is split on spaces and each
        // token becomes a placeholder entity; for example "A B" gives two entries.
        if (circuitGroup.getChildren().isEmpty()) {
            String objName = circuitGroup.getParamString("CHILD");
            String[] objects = objName.split(" ");
            for (String object : objects) {
                Entity objEntity = new Entity(object);
                objEntity.setObjectType("CIRCGRP");
                currentMainCircuits.add(objEntity);
            }
        } else {
            currentMainCircuits = circuitGroup.getChildren();
        }


        RecyclerViewDragDropManager dragDropManager = new RecyclerViewDragDropManager();
        // Drags start only on a long press and not on touch movement, so the spinner and delete
        // icon still get ordinary taps.
        dragDropManager.setInitiateOnMove(false);
        dragDropManager.setInitiateOnLongPress(true);

        heatersRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The drag manager wraps the adapter, so the view gets the wrapped adapter while
        // circuitsAdapter keeps the inner one for notify calls.
        heatersRecyclerView.setAdapter(dragDropManager.createWrappedAdapter(circuitsAdapter = new CircuitsAdapter()));
        dragDropManager.attachRecyclerView(heatersRecyclerView);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPause, so the bus holds this activity only while it is in the foreground.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUInstance().unregister(this);
    }

    private void createOrUpdateLightGroup() {
        CircuitGroupRequestObject circuitGroupRequestObject = new CircuitGroupRequestObject();
        // A new group sends null rather than an empty object name.
        circuitGroupRequestObject.setObjectName(TextUtils.isEmpty(circuitGroup.getObjectName()) ? null : circuitGroup.getObjectName());
        circuitGroupRequestObject.setObjectType("LITSHO");
        circuitGroupRequestObject.setName(name.getText().toString());
        // The local group takes only the new name and is saved before the command goes out; member
        // changes travel only in the request.
        circuitGroup.setName(name.getText().toString());

        getDB().saveEntities(Collections.singletonList(circuitGroup));

        ArgumentsMessage<CircuitGroupRequestObject> circuitGroupSetRequestMessage = new ArgumentsMessage<>();
        circuitGroupSetRequestMessage.setCommand("SETCOMMAND");
        circuitGroupSetRequestMessage.setMethod(editMode ? "EDITGROUP"
                : "CREATEGROUP");
        // Each member is sent as a new Entity built from its object name alone, in list order, so
        // dragging rows changes the order sent.
        for (int i = 0; i < currentCircuits.size(); i++) {
            circuitGroupRequestObject.addObject(new Entity(currentCircuits.get(i).getObjectName()));
        }

        circuitGroupSetRequestMessage.setArgument(circuitGroupRequestObject);
        Intent serviceIntent = new Intent(this, BackgroundService.class);
        serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        serviceIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", circuitGroupSetRequestMessage);
        // The command goes to BackgroundService by intent, and the screen finishes without waiting
        // for a reply.
        startService(serviceIntent);
        finish();
    }

    private List<Entity> getAvailableCircuits() {
        return getAvailableCircuits(null);
    }

    /**
     * Retrieves list of available circuitGroup in the system, which can be added
     *
     * @param selected if not <null> will be added on top of the list to allow modifications
     * @return list of available circuitGroup in the system
     */
    private List<Entity> getAvailableCircuits(Entity selected) {
        List<Entity> available = new ArrayList<>();
        available.addAll(allCircuits);
        available.removeAll(currentCircuits);
        // Example: allCircuits {L1,L2,L3}, currentCircuits {L1,L2}, selected L1 gives [L1, L3];
        // the remove before add(0) stops selected from appearing twice when it was not in
        // currentCircuits.
        if (selected != null) {
            available.remove(selected);
            available.add(0, selected);
        }
        return available;
    }

    private void onHeaterSelected(Entity old, Entity newEntity) {
        // old must be in currentCircuits; otherwise indexOf gives -1 and set throws
        // IndexOutOfBoundsException.
        int index = currentCircuits.indexOf(old);
        currentCircuits.set(index, newEntity);
        // Rebinding every row rebuilds each spinner's choices, so the circuit just picked leaves
        // the other rows' lists.
        updateAdapters();
    }

    private void onHeaterDeleted(Entity old) {
        // Removes the first element equal to old.
        currentCircuits.remove(old);
        updateAdapters();
    }

    private void updateAdapters() {
        // Null until init creates the adapter.
        if (circuitsAdapter != null) {
            circuitsAdapter.notifyDataSetChanged();
        }
    }

    @OnClick(R.id.add_circuit)
    protected void addCircuit() {
        List<Entity> circuitList = getAvailableCircuits();
        if (circuitList.isEmpty()) {
            DialogFactory.showErrorSnackBar(this, root, "Cannot add more light circuits").show();
            return;
        }
        // The first available light is added by default, and the user changes it through that
        // row's spinner.
        Entity circuit = circuitList.get(0);
        currentCircuits.add(circuit);
        // Placeholder that keeps currentMainCircuits long enough for onBindViewHolder to read it
        // at the new position.
        currentMainCircuits.add(new Entity());
        updateAdapters();
    }


    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder>
            implements DraggableItemAdapter<CircuitsAdapter.CircuitHolder> {

        CircuitsAdapter() {
            // The drag manager needs stable ids to track rows while they move; getItemId supplies
            // them.
            setHasStableIds(true);
        }

        @Override
        public CircuitsAdapter.CircuitHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return new CircuitHolder(getLayoutInflater().inflate(R.layout.item_light_group_config, viewGroup, false));
        }

        @Override
        public void onBindViewHolder(CircuitsAdapter.CircuitHolder holder, int i) {
            // Reads both lists at position i, so currentMainCircuits must hold at least
            // getItemCount entries.
            holder.bind(currentCircuits.get(i), currentMainCircuits.get(i));
        }

        @Override
        public int getItemCount() {
            return currentCircuits.size();
        }

        @Override
        public boolean onCheckCanStartDrag(CircuitHolder holder, int position, int x, int y) {
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(CircuitHolder holder, int position) {
            // A null range puts no limit on where a row can be dragged.
            return null;
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            // Reorders currentCircuits only; notifyItemMoved lets the wrapper animate the move.
            Entity item = currentCircuits.remove(fromPosition);
            currentCircuits.add(toPosition, item);
            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            return true;
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            // Rebinding every row after a drop refreshes each spinner's choices.
            notifyDataSetChanged();
        }

        @Override
        public long getItemId(int position) {
            // Taken from the circuit entity's hashCode, so a row keeps its id as it moves.
            return currentCircuits.get(position).hashCode();
        }

        class CircuitHolder extends AbstractDraggableItemViewHolder {

            @BindView(R.id.circuit_spinner)
            AppCompatSpinner spinner;

            @BindView(R.id.delete)
            ImageView delete;

            ArrayAdapter<Entity> adapter;
            Entity entity, entityMain;

            CircuitHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                delete.setColorFilter(Color.BLACK);
                delete.setOnClickListener(view -> {
                    // entity stays null until bind runs, so a tap before that does nothing.
                    if (entity != null) {
                        onHeaterDeleted(entity);
                    }
                });

                // Each holder owns its spinner adapter, which bind empties and refills.
                spinner.setAdapter(adapter = new ArrayAdapter<>(LightGroupConfigurationActivity.this,
                        android.R.layout.simple_spinner_dropdown_item, new ArrayList<>()));
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Entity selected = adapter.getItem(position);
                        // A pick equal to the row's current entity, such as the one bind selects
                        // at position 0, is ignored; only a different pick replaces the entity in
                        // currentCircuits.
                        if (selected != null
                                && entity != null
                                && !selected.equals(entity)) {
                            onHeaterSelected(entity, selected);
                            // Updated so that a later pick replaces this circuit and not the
                            // earlier one.
                            entity = selected;
                        }
                    }
                });
            }

            void bind(Entity entity, Entity m) {
                this.entity = entity;
                this.entityMain = m;
                adapter.clear();
                // The row's own circuit goes first, so selecting position 0 shows it.
                adapter.addAll(getAvailableCircuits(entity));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }

        }
    }
}
