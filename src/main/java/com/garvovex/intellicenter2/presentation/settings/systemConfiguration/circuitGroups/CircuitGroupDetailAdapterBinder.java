/*
 * Fills each circuit group row in a settings list: a name field, a nested list of member circuits
 * that can be reordered by drag, add and delete buttons, a stop checkbox, and hour and minute
 * controls for the group time. Each member row pairs a circuit entity in currentCircuits with a
 * member entity that holds CIRCUIT and ACT in currentMainCircuits at the same index, and rows edit
 * both lists in place. Name, membership and state edits go through one pending save that waits 3
 * seconds, while time edits send at once. Both paths build an EDITGROUP message and hand it to
 * BackgroundService. onDetachAction sends any save still waiting.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager;
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ArgumentsMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.CircuitGroupRequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

/**
 * One instance serves every row, so the circuit list and the single pending save are shared across
 * all groups shown.
 */
public class CircuitGroupDetailAdapterBinder implements EntityAdapterBinder {
    private final NextGenDB.DatabaseProvider provider;
    private final Activity context;
    private final CircuitGroupConfigurationFragment circuitGroupConfigurationFragment;

    public CircuitGroupDetailAdapterBinder(NextGenDB.DatabaseProvider provider, Activity activity, CircuitGroupConfigurationFragment circuitGroupConfigurationFragment) {
        this.provider = provider;
        this.context = activity;
        this.circuitGroupConfigurationFragment = circuitGroupConfigurationFragment;
        // The field initializer runs before this body, so this assignment replaces the empty list;
        // the iterator then removes from the list the database returned, so that list must allow
        // removal.
        allCircuits = provider.getDB().getAllCircuitsForCircuitScreen();
        final Iterator<Entity> entityIterator = allCircuits.iterator();
        while (entityIterator.hasNext()) {
            final Entity next = entityIterator.next();
            if(next.getObjectName().startsWith("X"))
                entityIterator.remove();

        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_circuit_group_view;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View v, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        // The click listener goes to the base holder; every other view lookup happens in
        // CircuitGroupHolder's constructor.
        return new CircuitGroupHolder(v, onItemClickListener);
    }

    // all circuits offered in the spinners, without those whose object name starts with "X"

    private List<Entity> allCircuits = new ArrayList<>();

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        // Holders are recycled, so bind can run many times on one holder for different entities;
        // boundGroup records which entity the holder shows now.
        CircuitGroupHolder circuitGroupHolder = (CircuitGroupHolder) holder;
        circuitGroupHolder.bind(entity);
        circuitGroupHolder.boundGroup = entity;

        final List<Entity> cGroupMainCircuits;
        // The previous watcher must come off before setText; otherwise setting the text would fire
        // it and save this name into the entity the holder showed before.
        if (circuitGroupHolder.nameWatcher != null)
            circuitGroupHolder.name.removeTextChangedListener(circuitGroupHolder.nameWatcher);
        circuitGroupHolder.name.setText(entity.getName());

        // The two lists built here are handed by reference to the adapter, the add button and the
        // time listeners, so a change made through any of them is seen by all.
        final List<Entity> currentCircuits = CircuitsMapper.prepareCircuitsForCircuitGroupLG(entity, provider.getDB());
        final Iterator<Entity> iterator1 = currentCircuits.iterator(); // remove all nulls from the list
        while(iterator1.hasNext()) {
            final Entity next = iterator1.next();
            if(next == null)
                iterator1.remove();
        }

        // With no children, members are rebuilt from the CHILD parameter: each space-separated
        // name is matched against every CIRCGRP entity whose CIRCUIT equals it. For example, CHILD
        // "C1 C2" gives the members for C1 and then C2, in that order.
        if (entity.getChildren().isEmpty()) {
            cGroupMainCircuits = new ArrayList<>();
            String childCircuits = entity.getParamString("CHILD");
            String[] splitChilds = childCircuits.split(" ");

            List<Entity> allCircuitEntities = provider.getDB().getAllEntities();
            for (String circuitName : splitChilds) {
                for (Entity circuit : allCircuitEntities) {
                    if (circuit.getObjectType().equals("CIRCGRP") && circuit.getParamString("CIRCUIT", "").equals(circuitName)) {
                        cGroupMainCircuits.add(circuit);
                    }
                }
            }
        } else {
            cGroupMainCircuits = entity.getChildren();
        }
        // Members whose circuit is not found are dropped here too, as from the circuit list above,
        // so that both lists stay paired by index.
        cGroupMainCircuits.removeIf(member -> provider.getDB().getEntity(member.getParamString("CIRCUIT")) == null);

        final CircuitsAdapter circuitsAdapter = new CircuitsAdapter(entity, currentCircuits, cGroupMainCircuits);
        RecyclerViewDragDropManager mRecyclerViewDragDropManager = new RecyclerViewDragDropManager();
        // A drag starts only on a long press, not when a finger moves over a row; a new manager
        // and a new wrapped adapter are made on each bind.
        mRecyclerViewDragDropManager.setInitiateOnMove(false);
        mRecyclerViewDragDropManager.setInitiateOnLongPress(true);
        circuitGroupHolder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
        circuitGroupHolder.circuitsRecyclerView.setAdapter(mRecyclerViewDragDropManager.createWrappedAdapter(circuitsAdapter));
        mRecyclerViewDragDropManager.attachRecyclerView(circuitGroupHolder.circuitsRecyclerView);


        circuitGroupHolder.addCircuit.setOnClickListener(v -> {
            // Passing null as include means no circuit is put first, so the pick is the first
            // circuit, in allCircuits order, that the group does not already hold. For example,
            // with allCircuits [A, B, C] and the group holding [B], A is added.
            final List<Entity> availableCircuits = getAvailableCircuits(null, currentCircuits);
            if(availableCircuits.isEmpty()) {
                try {
                    NextGenToast.makeText(context, "Cannot add more circuits", Toast.LENGTH_SHORT).show();
                } catch (Exception ignored) {}
                return;
            }
            final Entity first = availableCircuits.get(0);
            // The circuit and its new member are both appended at the end, so the two lists stay
            // paired by index.
            currentCircuits.add(first);
            Entity object = new Entity();
            object.setParam("OBJTYP", "CIRCGRP");
            object.setParam("CIRCUIT", first.getObjectName());
            object.setParam("ACT", "ON");
            object.setParam("DLY", "0");
            object.setParam("LISTORD", "1");
            circuitsAdapter.getCurrentMainCircuits().add(object);
            circuitsAdapter.notifyDataSetChanged();
            startSaveTask(entity, circuitsAdapter.getCurrentCircuits(), circuitsAdapter.getCurrentMainCircuits());
        });

        // Each keystroke changes the entity's name and restarts the 3-second wait, so a typed name
        // is sent only after a pause.
        circuitGroupHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Changes that leave the text equal to the stored name are skipped.
                if (s.toString().equals(entity.getName())) return;
                entity.setName(s.toString());
                startSaveTask(entity, circuitsAdapter.getCurrentCircuits(), circuitsAdapter.getCurrentMainCircuits());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        };
        circuitGroupHolder.name.addTextChangedListener(circuitGroupHolder.nameWatcher);
        circuitGroupHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle("Delete Circuit Group?")
                        .setMessage("Are you sure that you want to remove this Circuit Group?")
                        .setPositiveButton("Yes", (dialog, which) -> circuitGroupConfigurationFragment.deleteEntity(entity))
                        .setNegativeButton("No", null).show();
            }
        });
        // A TIME of 1440 minutes (24 × 60) is shown as the stop checkbox ticked, with both time
        // controls dimmed and locked.
        if(entity.getParamInt("TIME", 0) == 1440) {
            circuitGroupHolder.stop.setChecked(true);
            circuitGroupHolder.hoursController.setCurrentValue(24);
            circuitGroupHolder.hoursController.setEnabled(false);
            circuitGroupHolder.hoursController.setDisabledInput(true);
            circuitGroupHolder.hoursController.setAlpha(0.5f);
            circuitGroupHolder.minutesController.setEnabled(false);
            circuitGroupHolder.minutesController.setAlpha(0.5f);
            circuitGroupHolder.minutesController.setDisabledInput(true);
        }
        else {
            circuitGroupHolder.stop.setChecked(false);
        }
        // Ticking the box sets TIME to 1440 (24 h, 0 min). Clearing it sets TIME to 720, which is
        // 12 h, and unlocks the controls. Either way the change is sent at once, not through the
        // 3-second wait.
        circuitGroupHolder.stop.setOnCheckedChangeListener((buttonView, isChecked) -> {
            circuitGroupHolder.stop.setChecked(isChecked);
            int time;
            if(isChecked) { // activate stop checkbox
                time = 1440;
                circuitGroupHolder.hoursController.setCurrentValue(24);
                circuitGroupHolder.hoursController.setEnabled(false);
                circuitGroupHolder.hoursController.setDisabledInput(true);
                circuitGroupHolder.hoursController.setAlpha(0.5f);
                circuitGroupHolder.minutesController.setEnabled(false);
                circuitGroupHolder.minutesController.setCurrentValue(0);
                circuitGroupHolder.minutesController.setAlpha(0.5f);
                circuitGroupHolder.minutesController.setDisabledInput(true);
            } else { // stop checkbox off
                circuitGroupHolder.eggTimerLayoutId.setVisibility(View.VISIBLE);
                time = 720;
                circuitGroupHolder.hoursController.setCurrentValue(12);
                circuitGroupHolder.hoursController.setEnabled(true);
                circuitGroupHolder.hoursController.setDisabledInput(false);
                circuitGroupHolder.hoursController.setAlpha(1f);
                circuitGroupHolder.minutesController.setEnabled(true);
                circuitGroupHolder.minutesController.setDisabledInput(false);
                circuitGroupHolder.minutesController.setAlpha(1);
            }
            // On a recycled holder, bind calls setChecked before this listener is replaced, and
            // the previous bind's listener is still attached. By then boundGroup already points at
            // the new entity, so that older listener returns here. It does not write TIME into its
            // former entity or send it.
            if (circuitGroupHolder.boundGroup != entity) return;
            entity.setParam("TIME", time);
            updateCircuitGroupParameters(entity, currentCircuits, cGroupMainCircuits);
        });

        // Hours range from 0 to 24 and minutes from 0 to 59.
        circuitGroupHolder.hoursController.setValues(0, 24);
        circuitGroupHolder.minutesController.setValues(0, 59);

        // TIME is stored in minutes and split for display; for example, 90 shows as 1 hour and 30
        // minutes, and 1440 as 24 and 0.
        circuitGroupHolder.hoursController.setCurrentValue(entity.getParamInt("TIME", 0) / 60);
        circuitGroupHolder.minutesController.setCurrentValue(entity.getParamInt("TIME", 0) % 60);

        circuitGroupHolder.hoursController.setOnValueChangedListener((oldValue, newValue) -> {
            // Ticking the checkbox runs its listener, which sends TIME 1440 at once; this listener
            // then works out TIME again from the current minutes and sends it a second time.
            if(newValue == 24L) // 24 hours checks the stop checkbox
                circuitGroupHolder.stop.setChecked(true);
            if(newValue == 0 && circuitGroupHolder.minutesController.getCurrentValue() == 0) // time cannot equal 0, set minutes to 1
                circuitGroupHolder.minutesController.setCurrentValue(1);

            // For example, 2 hours with 15 minutes gives 135, and 0 hours with 0 minutes has just
            // become 0 and 1, which gives 1.
            entity.setParam("TIME", (int) (newValue * 60 + circuitGroupHolder.minutesController.getCurrentValue()));
            updateCircuitGroupParameters(entity, currentCircuits, cGroupMainCircuits);
        });
        circuitGroupHolder.minutesController.setOnValueChangedListener((oldValue, newValue) -> {
            if (circuitGroupHolder.hoursController.getCurrentValue() == 0 && newValue == 0) {  // time cannot equal 0, set minutes to 1
                circuitGroupHolder.minutesController.setCurrentValue(1);
                // newValue is reset as well, because the TIME below is computed from it rather
                // than read back from the controller. For example, 0 h and 0 min sends 1, while 1
                // h and 45 min sends 105.
                newValue = 1L;
            }
            entity.setParam("TIME", (int) (circuitGroupHolder.hoursController.getCurrentValue() * 60 + newValue));
            updateCircuitGroupParameters(entity, currentCircuits, cGroupMainCircuits);
        });
    }

    /**
     * Returns all circuits that are not in excluding; include, if not null, is put first.
     */
    private List<Entity> getAvailableCircuits(Entity include, List<Entity> excluding) {
        // removeAll and remove match by Entity equality. Putting include at index 0 makes spinner
        // position 0 the row's own circuit. For example, allCircuits [A, B, C, D], excluding [B,
        // C] and include B gives [B, A, D].
        final ArrayList<Entity> entities = new ArrayList<>();
        entities.addAll(allCircuits);
        entities.removeAll(excluding);

        if (include != null) {
            entities.remove(include);
            entities.add(0, include);
        }
        return entities;

    }

    /**
     * At most one save is pending for the whole binder, whichever group it belongs to.
     */
    private Handler handler;
    private Runnable saveRunnable;

    /**
     * Debounce: each call cancels the pending save (sending it at once if it is for another group)
     * and schedules a new one 3 s later, so a burst of edits sends only the last state. The save
     * goes through this path; name, circuit and state
     * edits use it, and time edits do not.
     */
    private void startSaveTask(Entity circuitGroup, List<Entity> currentCircuits, List<Entity> currentMainCircuits) {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            // A pending save for the same group is just dropped, since the new one holds the same
            // list references. A save for another group is sent now, so switching groups does not
            // lose it.
            if (((SaveRunnable) saveRunnable).circuitGroup != circuitGroup) saveRunnable.run();
        }
        // The no-argument Handler uses the calling thread's Looper; these calls come from view
        // listeners on the main thread.
        handler = new Handler();
        // The lists are stored by reference, not copied, so the message carries whatever they hold
        // when the save runs.
        saveRunnable = new SaveRunnable(circuitGroup, currentCircuits, currentMainCircuits);
        handler.postDelayed(saveRunnable, 3_000L);
    }

    /**
     * Sends a waiting save at once instead of after its delay; because run clears saveRunnable, a
     * second call does nothing.
     */
    public void onDetachAction() {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
    }

    private class SaveRunnable implements Runnable {
        Entity circuitGroup;
        List<Entity> currentMainCircuits;
        List<Entity> currentCircuits;

        SaveRunnable(Entity circuitGroup, List<Entity> currentCircuits, List<Entity> currentMainCircuits) {
            this.circuitGroup = circuitGroup;
            this.currentCircuits = currentCircuits;
            this.currentMainCircuits = currentMainCircuits;
        }

        @Override
        public void run() {
            // The field is cleared only if it still points to this save, so running an older save
            // does not drop a newer pending one.
            if (saveRunnable == this) saveRunnable = null;
            updateCircuitGroupCircuits(circuitGroup, currentCircuits, currentMainCircuits);
        }
    }

    /**
     * Sends name, TIME and DNTSTP, plus one object per circuit carrying the ACT of the member at
     * the same index. For example, circuits [A, B] with member ACT values [ON, OFF] send A with
     * ACT ON and B with ACT OFF. The member list must be at least as long as the circuit list.
     */
    private void updateCircuitGroupParameters(Entity entity, List<Entity> currentCircuits, List<Entity> currentMainCircuits) {
        CircuitGroupRequestObject<Entity> argument = new CircuitGroupRequestObject<>();
        argument.setObjectName(entity.getObjectName());
        argument.setObjectType("CIRCGRP");
        argument.setName(entity.getName());
        argument.setTime(entity.getParamString("TIME"));
        argument.setDntstop(entity.getParamString("DNTSTP"));
        

        for (int i = 0; i < currentCircuits.size(); i++) {
            Entity object = new Entity(currentCircuits.get(i).getObjectName());
            object.addParams(Collections.singletonMap("ACT", currentMainCircuits.get(i).getParamString("ACT")));
            argument.addObject(object);
        }

        ArgumentsMessage<CircuitGroupRequestObject> message = new ArgumentsMessage<>();
        message.setCommand("SETCOMMAND");
        message.setMethod("EDITGROUP");
        message.setArgument(argument);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try {
            // Any exception from startService is logged with Timber, and the edit is not sent
            // again.
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    /**
     * Builds the same EDITGROUP member list as updateCircuitGroupParameters, but sets only the
     * object name and name, with no object type, TIME or DNTSTP.
     */
    private void updateCircuitGroupCircuits(Entity circuitGroup, List<Entity> currentCircuits, List<Entity> currentMainCircuits) {

        CircuitGroupRequestObject<Entity> argument = new CircuitGroupRequestObject<>();
        argument.setObjectName(circuitGroup.getObjectName());
        argument.setName(circuitGroup.getName());

        ArgumentsMessage<CircuitGroupRequestObject> message = new ArgumentsMessage<>();
        message.setCommand("SETCOMMAND");
        message.setMethod("EDITGROUP");
        for (int i = 0; i < currentCircuits.size(); i++) {
            Entity object = new Entity(currentCircuits.get(i).getObjectName());
            object.addParams(Collections.singletonMap("ACT", currentMainCircuits.get(i).getParamString("ACT")));
            argument.addObject(object);
        }
        message.setArgument(argument);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try {
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    /**
     * Views are looked up once per holder. nameWatcher and boundGroup carry state from one bind to
     * the next, so bind can remove the old watcher and older listeners can tell the holder has
     * moved on.
     */
    static class CircuitGroupHolder extends EntityConfigurationHolder {
        TextView name;
        RecyclerView circuitsRecyclerView;
        Button addCircuit;
        Button deleteButton;
        CheckBox stop;
        ParamControllerView hoursController;
        ParamControllerView minutesController;
        LinearLayout eggTimerLayoutId;
        TextWatcher nameWatcher;
        Entity boundGroup;

        CircuitGroupHolder(View v, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(v, onItemClickListener);
            name = v.findViewById(R.id.name);
            // The keyboard shows a Done action for the name field.
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            circuitsRecyclerView = v.findViewById(R.id.recycler_view_circuits);
            addCircuit = v.findViewById(R.id.add_circuit);
            deleteButton = v.findViewById(R.id.delete_button);
            hoursController = v.findViewById(R.id.hours_controller);
            minutesController = v.findViewById(R.id.minutes_controller);
            stop = v.findViewById(R.id.stop_checkbox);
            eggTimerLayoutId = v.findViewById(R.id.eggTimerLayout);
        }
    }


    /**
     * Holds the same two lists that bind and the save tasks use, and the rows change them in
     * place; both must keep equal length because rows read them by the same position.
     */
    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder> {
        List<Entity> currentCircuits = new ArrayList<>();
        List<Entity> currentMainCircuits = new ArrayList<>();
        Entity circuitGroup;

        CircuitsAdapter(Entity entity, List<Entity> currentCircuits, List<Entity> currentMainCircuits) {
            // With stable ids, each row's id is the hash of its circuit's object name, so a row
            // keeps its id when rows around it change.
            setHasStableIds(true);
            this.circuitGroup = entity;
            this.currentCircuits = currentCircuits;
            this.currentMainCircuits = currentMainCircuits;
        }

        public List<Entity> getCurrentMainCircuits() {
            return currentMainCircuits;
        }

        public List<Entity> getCurrentCircuits() {
            return currentCircuits;
        }

        @Override
        public long getItemId(int position) {
            return currentCircuits.get(position).getObjectName().hashCode();
        }

        @Override
        public CircuitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Passing parent with false takes the layout params from the list without adding the
            // view to it; the list adds it itself.
            return new CircuitHolder(context.getLayoutInflater().inflate(R.layout.itm_circuit_group_config, parent, false));
        }


        @Override
        public void onBindViewHolder(CircuitHolder holder, int position) {
            final Entity circuit = currentCircuits.get(position);
            final Entity circuitMain = currentMainCircuits.get(position);
            holder.bind(circuit, circuitMain);
        }

        @Override
        public int getItemCount() {
            return currentCircuits.size();
        }


        /**
         * adapterMain holds the same items as the spinner's adapter.
         */
        class CircuitHolder extends AbstractDraggableItemViewHolder {
            /**
             * The circuit this row shows; entityMain is its member entity at the same index.
             */
            Entity entity;
            Entity entityMain;
            @BindView(R.id.circuit_spinner)
            AppCompatSpinner spinner;
            @BindView(R.id.circuit_state_button)
            Button state;
            @BindView(R.id.delete)
            ImageView delete;
            ArrayAdapter<Entity> adapterMain;
            ArrayAdapter<Entity> adapter;

            CircuitHolder(View itemView) {
                super(itemView);
                // Fills spinner, state and delete through the generated _ViewBinding class for
                // this holder.
                ButterKnife.bind(this, itemView);
                delete.setColorFilter(Color.BLACK);
                // The circuit and its member are removed by equality, first match only. The save
                // is scheduled even when no circuit is bound.
                delete.setOnClickListener(v -> {
                    if (entity != null) {
                        currentCircuits.remove(entity);
                        currentMainCircuits.remove(entityMain);
                        notifyDataSetChanged();
                    }
                    startSaveTask(circuitGroup, currentCircuits, currentMainCircuits);
                });

                adapterMain = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
                adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());

                // The spinner shows adapter, which bind refills with this row's circuit first and
                // then the circuits unused by other rows.
                spinner.setAdapter(adapter);
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        final Entity selectedItem = adapter.getItem(position);
                        // bind selects position 0, which is the row's current circuit, so that
                        // selection is ignored here. A real change replaces the circuit at the same
                        // index and points that member's CIRCUIT at it, which keeps the order.
                        if (selectedItem != null && entity != null && !selectedItem.equals(entity)) {
                            final int i = currentCircuits.indexOf(entity);
                            // For example, if the row shows A and D is picked, [A, B] becomes [D,
                            // B], and that member's CIRCUIT changes from A to D.
                            currentCircuits.set(i, selectedItem);
                            int j = currentMainCircuits.indexOf(entityMain);
                            currentMainCircuits.get(j).setParam("CIRCUIT", selectedItem.getObjectName());
                            notifyDataSetChanged();
                            startSaveTask(circuitGroup, currentCircuits, currentMainCircuits);
                            // entity and entityMain move to the new circuit, so a later selection
                            // is compared with D, not A.
                            entity = selectedItem;
                            entityMain = currentMainCircuits.get(j);
                        }
                    }
                });

                state.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // ACT cycles ON → OFF → IGNORE → ON. A missing ACT counts as ON and
                        // becomes OFF, and any other value becomes ON. Only the first member whose
                        // CIRCUIT matches this row is changed.
                        for (Entity entityTmp : currentMainCircuits) {
                            final String circuit_id = entityTmp.getParamString("CIRCUIT");
                            if (circuit_id.equals(entityMain.getParamString("CIRCUIT"))) {
                                String act = entityTmp.getParamString("ACT", "ON");
                                if (act.equals("ON")) {
                                    entityTmp.setParam("ACT", "OFF");
                                    state.setText("OFF");
                                } else if (act.equals("OFF")) {
                                    entityTmp.setParam("ACT", "IGNORE");
                                    state.setText("IGNORE");
                                } else {
                                    entityTmp.setParam("ACT", "ON");
                                    state.setText("ON");
                                }
                                break;
                            }
                        }
                        startSaveTask(circuitGroup, currentCircuits, currentMainCircuits);
                    }
                });
            }

            void bind(Entity circuit, Entity circuitMain) {
                // entity is set before setSelection, so if the listener fires for position 0 it
                // sees the new circuit and ignores the selection.
                entity = circuit;
                entityMain = circuitMain;
                adapter.clear();
                adapter.addAll(getAvailableCircuits(circuit, currentCircuits));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
                adapterMain.clear();
                adapterMain.addAll(getAvailableCircuits(circuit, currentCircuits));
                adapterMain.notifyDataSetChanged();

                // The label shows ACT when it is ON, OFF or IGNORE, and a missing ACT counts as
                // ON. Any other ACT value shows STATUS instead, or ON if that is missing too.
                String act = circuitMain.getParamString("ACT", "ON");
                if (act.equals("ON") || act.equals("OFF") || act.equals("IGNORE")) {
                    state.setText(act);
                } else {
                    String status = circuitMain.getParamString("STATUS", "ON");
                    state.setText(status);
                }
            }
        }
    }

}
