/*
 * Lets the user name a circuit group, choose its member circuits and order them, then sends a
 * create or edit command to the background service and closes. init loads the group from the
 * database using the object name passed in the intent, or starts a blank one, and builds
 * currentCircuits, the list the RecyclerView shows. Each row's spinner offers that row's own
 * circuit plus every circuit not yet used. Picking, adding, deleting or dragging a row edits
 * currentCircuits and redraws the rows, so the choices stay disjoint. On save, validation must
 * pass before the command is built from currentCircuits and each row's state text.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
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
import java.util.Map;

import timber.log.Timber;

public class CircuitGroupConfigurationActivity extends NextGenActivity {

    @BindView(R.id.root) ViewGroup root;
    @BindView(R.id.name) EditText name;

    @BindView(R.id.recycler_view_circuits) RecyclerView circuitsRecyclerView;

    /**
     * The group being edited. It is set once in init, either from the database or as a new blank
     * entity, and is read again on save.
     */
    private Entity           circuitGroup;
    /**
     * Every circuit known to the database; the pool that rows pick from.
     */
    private List<Entity>     allCircuits      = new ArrayList<>();
    /**
     * Ordered members shown in the list, one row per entry. Rows, spinners and the saved command
     * all read it, so every change to it must be followed by a notify call on the adapter.
     */
    private List<Entity>     currentCircuits  = new ArrayList<>();

    private CircuitsAdapter circuitsAdapter;

    @Override
    protected void onCreate (final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the keyboard closed when the screen opens, even though the name field can take
        // focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        setContentView(R.layout.activity_circuit_group_configuration);
        // Binding must follow setContentView so the ids resolve, and must come before init, which
        // reads name and circuitsRecyclerView.
        ButterKnife.bind(this);
        setupToolbar();

        init();
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.circuit_group_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));

        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu (final Menu menu) {
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected (final MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_save:
                // When validation fails, save shows only the field error or snackbar, and the item
                // is still reported as handled.
                if( validateData() )
                    createOrUpdateCircuitGroup();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Requires a non-empty name, focusing the field and showing an error otherwise. It also
     * requires at least one member circuit, showing a snackbar otherwise. Returns true only when
     * both hold.
     */
    private boolean validateData () {
        if( TextUtils.isEmpty(name.getText()) ) {
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return false;
        }

        if( currentCircuits == null || currentCircuits.isEmpty() ) {
            DialogFactory.showErrorSnackBar(this, root, "Cannot create entity group without circuits").show();
            return false;
        }

        return true;
    }

    private void init () {
        String circuitGroupObjectName = getIntent().getStringExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME");

        // A missing or empty extra means a new group. A name not found in the database also falls
        // through to the blank entity below.
        if( !TextUtils.isEmpty(circuitGroupObjectName) )
            circuitGroup = getDB().getEntity(circuitGroupObjectName);

        if( circuitGroup == null )
            circuitGroup = new Entity("", "CIRCUIT", "CIRCGRP");

        name.setText(circuitGroup.getName());

        allCircuits = getDB().getAllCircuits();
        // The mapper derives the starting members from the group, and they become the editable
        // list.
        currentCircuits = CircuitsMapper.prepareCircuitsForCircuitGroup(circuitGroup, getDB());

        RecyclerViewDragDropManager circuitsDragDropManager = new RecyclerViewDragDropManager();
        // Drags start only on long press, not as soon as a finger moves, so the spinner and
        // buttons still take normal taps.
        circuitsDragDropManager.setInitiateOnMove(false);
        circuitsDragDropManager.setInitiateOnLongPress(true);

        circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        circuitsAdapter = new CircuitsAdapter();
        // The list gets the drag-drop wrapper rather than circuitsAdapter itself, so the manager
        // can intercept and animate moves.
        circuitsRecyclerView.setAdapter(circuitsDragDropManager.createWrappedAdapter(circuitsAdapter));

        circuitsDragDropManager.attachRecyclerView(circuitsRecyclerView);
    }

    @Override
    public void onResume () {
        super.onResume();

        // Registration here and removal in onPause are paired, so the activity receives bus events
        // only while it is in the foreground.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause () {
        BusProvider.getUInstance().unregister(this);

        super.onPause();
    }

    /**
     * Builds a SETCOMMAND message whose argument holds the group's object name, type, display name
     * and TIME, plus one entry per member circuit. It then hands the message to the background
     * service and closes the screen.
     */
    private void createOrUpdateCircuitGroup() {
        final CircuitGroupRequestObject<Entity> body = new CircuitGroupRequestObject<>();

        // An existing group keeps its own object name and TIME and is sent as EDITGROUP; a new
        // group takes the typed text as its object name and is sent as CREATEGROUP. The display
        // name always comes from the typed text.
        String circuitGroupObjectName = TextUtils.isEmpty(circuitGroup.getObjectName())
                ? name.getText().toString() : circuitGroup.getObjectName();

        body.setObjectName(circuitGroupObjectName);
        body.setObjectType("CIRCGRP");
        body.setName(name.getText().toString());
        // Falls back to 720 when the group has no TIME param, as with a new group.
        body.setTime(circuitGroup.getParamString("TIME", "720"));

        final ArgumentsMessage<CircuitGroupRequestObject<Entity>> arguments = new ArgumentsMessage<>();
        arguments.setCommand("SETCOMMAND");
        arguments.setMethod(TextUtils.isEmpty(circuitGroup.getObjectName()) ? "CREATEGROUP" : "EDITGROUP");
        arguments.setArgument(body);

        // Members are sent in list order, so the drag order is the saved order. Each entry carries
        // only the circuit's object name plus an ACT param. Example: members [A, B] with row
        // states ON and OFF give two objects, A with ACT=ON and B with ACT=OFF.
        for(int i = 0; i < currentCircuits.size(); i++ ) {
            Entity circuit   = new Entity(currentCircuits.get(i).getObjectName());
            Map<String, Object> params = Collections.singletonMap("ACT", getCircuitState(i));
            circuit.addParams(params);
            body.addObject(circuit);
        }

        final Intent serviceIntent = new Intent(this, BackgroundService.class);
        serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        serviceIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", arguments);

        // A failure to start the service is only logged; the screen still closes below.
        try {
            startService(serviceIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

        finish();
    }

    /**
     * Reads the state button text from the row currently laid out at this position. When no holder
     * is laid out there, or the lookup throws, the state defaults to ON.
     */
    private String getCircuitState(int position)
    {
        try {

            CircuitsAdapter.CircuitHolder circuitHolder = (CircuitsAdapter.CircuitHolder) circuitsRecyclerView.findViewHolderForAdapterPosition(position);
            if (circuitHolder != null)
                return circuitHolder.circuitStateButton.getText().toString();

        } catch (Exception e) {

        }

        return "ON";
    }
    private List<Entity> getAvailableCircuits() {
        return getAvailableCircuits(null);
    }

    /**
     * Returns a fresh list: all circuits minus the current members, with the given entity moved to
     * the front if it is non-null. Example: all [A,B,C,D], members [A,C] and entity C give [B,D],
     * then [C,B,D], so position 0 is the row's own circuit.
     */
    private List<Entity> getAvailableCircuits(Entity entity) {
        List<Entity> availableCircuits = new ArrayList<>();
        availableCircuits.addAll(allCircuits);
        availableCircuits.removeAll(currentCircuits);

        if( entity != null ) {
            // Removing first keeps an entity that was still present from being listed twice.
            availableCircuits.remove(entity);
            availableCircuits.add(0, entity);
        }

        return availableCircuits;
    }

    /**
     * Replaces the old circuit at its index so the row keeps its place. It then redraws every row,
     * since the old circuit becomes free and the new one must leave the other spinners.
     */
    private void onCircuitSelected (Entity entity, Entity newEntity) {
        int index = currentCircuits.indexOf(entity);
        currentCircuits.set(index, newEntity);
        updateAdapters();
    }

    private void onCircuitDeleted (Entity entity) {
        currentCircuits.remove(entity);
        updateAdapters();
    }

    /**
     * The null check covers calls made before init has created the adapter.
     */
    private void updateAdapters () {
        if( circuitsAdapter != null )
            circuitsAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.add_circuit)
    protected void addCircuit() {
        List<Entity> availableCircuits = getAvailableCircuits();

        if( availableCircuits.isEmpty() ) {
            DialogFactory.showErrorSnackBar(this, root, "Cannot add more circuits").show();
            return;
        }

        Entity newEntity = availableCircuits.get(0);

        currentCircuits.add(newEntity);
        updateAdapters();
    }

    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder> implements DraggableItemAdapter<CircuitsAdapter.CircuitHolder> {

        /**
         * Stable ids keep each row's identity across moves and redraws.
         */
        CircuitsAdapter() {
            setHasStableIds(true);
        }

        @Override
        public long getItemId (final int position) {
            // The id is the hash of the object name, so it follows the circuit rather than its
            // position.
            return currentCircuits.get(position).getObjectName().hashCode();
        }
        @Override
        public CircuitHolder onCreateViewHolder (final ViewGroup parent, final int viewType) {
            LayoutInflater inflater = getLayoutInflater();
            return new CircuitHolder(inflater.inflate(R.layout.itm_circuit_group_config, parent, false));
        }

        @Override
        public void onBindViewHolder (final CircuitHolder holder, final int position) {
            holder.bind(currentCircuits.get(position));
        }

        @Override
        public int getItemCount () {
            return currentCircuits.size();
        }

        @Override
        public void onMoveItem(int fromPosition, int toPosition) {
            // Moves the entry within currentCircuits. Example: [A,B,C] from 0 to 2 removes A to
            // give [B,C], then inserts A at 2 to give [B,C,A].
            Entity item = currentCircuits.remove(fromPosition);
            currentCircuits.add(toPosition, item);

            notifyItemMoved(fromPosition, toPosition);
        }

        @Override
        public boolean onCheckCanDrop(int draggingPosition, int dropPosition) {
            // Any row may be dropped at any position, any row may start a drag, and the null range
            // below sets no limit.
            return true;
        }

        @Override
        public void onItemDragStarted(int position) {
        }

        @Override
        public void onItemDragFinished(int fromPosition, int toPosition, boolean result) {
            // A full redraw after a drag rebinds every row, so the spinners reflect the final
            // order.
            notifyDataSetChanged();
        }

        @Override
        public boolean onCheckCanStartDrag(CircuitHolder holder, int position, int x, int y) {
            return true;
        }

        @Override
        public ItemDraggableRange onGetItemDraggableRange(CircuitHolder holder, int position) {
            return null;
        }

        /**
         * One row: a spinner to pick the circuit, a delete icon and an ON/OFF/IGNORE state button.
         * entity is the circuit the row currently shows; it is replaced on bind or on a spinner
         * change.
         */
        class CircuitHolder extends AbstractDraggableItemViewHolder {
            @BindView(R.id.circuit_spinner) AppCompatSpinner spinner;
            @BindView(R.id.delete) ImageView delete;
            @BindView(R.id.circuit_state_button) Button circuitStateButton;

            Entity entity;
            ArrayAdapter<Entity> adapter;

            String circuitStateON = "ON";
            String circuitStateOFF = "OFF";
            String circuitStateIGNORE = "IGNORE";

            CircuitHolder(final View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);

                delete.setColorFilter(Color.BLACK);
                delete.setOnClickListener(v -> {
                    // Taps before the first bind are ignored, since there is no circuit yet to
                    // remove.
                    if ( entity != null ) {
                        onCircuitDeleted(entity);
                    }
                });

                adapter = new ArrayAdapter<>(CircuitGroupConfigurationActivity.this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected (final AdapterView<?> parent, final View view, final int position, final long id) {
                        Entity newEntity = adapter.getItem(position);

                        // bind selects position 0, which is the row's own circuit, so that
                        // selection equals entity and is not treated as a change. Only a real pick
                        // of another circuit updates the list.
                        if( newEntity != null && entity != null && !newEntity.equals(entity) ) {
                            onCircuitSelected(entity, newEntity);
                            // Kept in step with the list, so a later pick replaces the right
                            // entry.
                            entity = newEntity;
                        }
                    }
                });

                // Every new row starts at ON, the same value getCircuitState falls back to.
                circuitStateButton.setText("ON");
                // Cycles ON -> OFF -> IGNORE -> ON
                circuitStateButton.setOnClickListener(new View.OnClickListener() {
                                                             @Override
                                                             public void onClick(View v) {

                                                                 if (circuitStateButton.getText().toString().equals(circuitStateON)) {
                                                                     circuitStateButton.setText(circuitStateOFF);
                                                                 } else if (circuitStateButton.getText().toString().equals(circuitStateOFF)) {
                                                                     circuitStateButton.setText(circuitStateIGNORE);
                                                                 } else {
                                                                     circuitStateButton.setText(circuitStateON);
                                                                 }

                                                             }
                                                         });

                // Hidden right after setup; while hidden it cannot be tapped.
                circuitStateButton.setVisibility(View.GONE);


            }

            /**
             * Refills the spinner with this row's circuit first and the unused circuits after it,
             * then selects that first entry.
             */
            void bind (Entity entity) {
                this.entity = entity;

                adapter.clear();
                adapter.addAll(getAvailableCircuits(entity));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
            }
        }
    }
}
