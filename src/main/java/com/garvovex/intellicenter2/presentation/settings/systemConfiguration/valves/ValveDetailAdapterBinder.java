/*
 * Fills each valve row of a settings list and sends the user's edits to the controller. bind reads
 * a valve entity into the row's name field, circuit spinner and delay checkbox. It also builds a
 * nested CircuitsAdapter whose rows pick a circuit for each child of the valve. Edits change the
 * entity in memory and call startSaveValveTask or startSaveCircuitsTask, which each hold one
 * pending runnable on a Handler. When that runnable fires, or when onDetachAction flushes it, the
 * entity is saved to the local database and sent as SETPARAMLIST through BackgroundService,
 * followed by a GETPARAMLIST request for all valves.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.valves;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ValveDetailAdapterBinder implements EntityAdapterBinder {

    private final NextGenDB.DatabaseProvider provider;
    private final Activity context;
    /**
     * The constructor loads these circuits once, and both the spinner labels and the
     * name/object-name lookups below work from that snapshot. Circuits added later are not offered
     * until a new binder is made.
     */
    private List<Entity> allCircuits = new ArrayList<>();
    private final ArrayList<String> allCircuitsList = new ArrayList<>();
    /**
     * Only rows named Intake or Return use this list, and their circuit spinner shows its single
     * fixed label.
     */
    private final ArrayList<String> intakeReturnCircuitsList = new ArrayList<>();
    private final String unassigned = "Unassigned";
    private final String solarBody1 = "Solar (Body1)";
    private final String solarBody2 = "Solar (Body2)";
    private final String solarPool = "Pool Solar";
    private final String solarSpa = "Spa Solar";
    private final String solarPoolSpa = "Solar";
    private final String rotatesOnPoolSpa = "Pool/Spa";
    /**
     * Any touch on a row's circuit spinner sets this flag, and the next item selection clears it.
     * It is one field for the whole binder, and it tells user picks apart from the selections that
     * setAdapter and setSelection fire during bind.
     */
    private boolean circuitSpinnerTouched = false;

    /**
     * List order matters: Unassigned sits at index 0, which is the fallback selection in bind. The
     * solar labels that bind selects for VAL01 and VAL02 come next, then circuit names in database
     * order.
     */
    public ValveDetailAdapterBinder(NextGenDB.DatabaseProvider provider, Activity context) {
        this.provider = provider;
        this.context = context;
        this.allCircuits = provider.getDB().getAllCircuitsForPumpsValves();
        allCircuitsList.add(unassigned);
        allCircuitsList.add(solarBody1);
        allCircuitsList.add(solarBody2);
        allCircuitsList.add(solarPoolSpa);
        allCircuitsList.add(solarSpa);
        allCircuitsList.add(rotatesOnPoolSpa);
        for (Entity circuit: allCircuits){
            allCircuitsList.add(circuit.getName());
        }
        intakeReturnCircuitsList.add(rotatesOnPoolSpa);
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View itemView, EntityConfigurationAdapter.OnItemClickListener itemClickListener) {
        return new ValveHolder(itemView, itemClickListener);
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_valve_detail_view;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity valve) {
        final ValveHolder valveHolder = (ValveHolder) holder;
        List<Entity> circuits = valve.getChildren();
        HashMap<Entity, Entity> valveCircuits = new HashMap<>();
        valveHolder.bind(valve);
        // Holders are recycled, so the watcher left by the valve last shown in this holder is
        // removed before setText. Otherwise the new text would be written into the old valve.
        if (valveHolder.nameWatcher != null) {
            valveHolder.name.removeTextChangedListener(valveHolder.nameWatcher);
        }
        // The text is set while no watcher is attached, so filling the field does not itself edit
        // the valve.
        valveHolder.name.setText(valve.getName());
        // Intake and Return rows keep a fixed name. The else branch enables the field again,
        // because a recycled holder may have been disabled for one of those rows.
        if (valve.getName().equalsIgnoreCase("Intake") || valve.getName().equalsIgnoreCase("Return")){
            valveHolder.name.setEnabled(false);
        }
        else {
            valveHolder.name.setEnabled(true);
        }
        valveHolder.name.addTextChangedListener(valveHolder.nameWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                valve.setName(s.toString().trim());
                valve.setParam("SNAME", s.toString().trim());
            }
        });
        // Losing focus queues the save, so typing several characters leads to a single delayed
        // send.
        valveHolder.name.setOnFocusChangeListener((v, hasFocus) -> {
            if (!hasFocus) {
                startSaveValveTask(valve);
            }
        });

        // The type spinner only ever shows Standard and cannot be changed.
        valveHolder.typeSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, Collections.singletonList("Standard")));
        valveHolder.typeSpinner.setEnabled(false);
        valveHolder.typeSpinner.setAlpha(0.5f);

        // Maps the valve's CIRCUIT object name to a display name, or to Unassigned when no circuit
        // matches.
        String valCircuit = getCircuitName(valve.getParamString("CIRCUIT"));

        if (valve.getName().equalsIgnoreCase("Intake") || valve.getName().equalsIgnoreCase("Return")){
            ArrayAdapter<String> intakeReturnAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, intakeReturnCircuitsList);
            valveHolder.circuitSpinner.setAdapter(intakeReturnAdapter);
            valveHolder.circuitSpinner.setEnabled(false);
            valveHolder.circuitSpinner.setAlpha(0.5f);
            int position = intakeReturnAdapter.getPosition(rotatesOnPoolSpa);
            valveHolder.circuitSpinner.setSelection(position);
        }
        else {
            final ArrayAdapter<String> adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, allCircuitsList);
            valveHolder.circuitSpinner.setAdapter(adapter);
            // Enabled state and alpha are reset here, because a recycled holder may still be
            // locked from a solar row or an Intake/Return row.
            valveHolder.circuitSpinner.setEnabled(true);
            valveHolder.circuitSpinner.setAlpha(1f);
            int position= 0;
            // getPosition returns -1 for a label that is not in the list. That case falls back to
            // index 0, which is Unassigned, further down.
            if (valCircuit != null) {
                position = adapter.getPosition(valCircuit);
            }
            String body = valve.getParamString("BODY", "");

            // The solar checks override the stored circuit and lock the spinner. Example: a solar
            // heater exists, the valve is VAL01 and the first panel type is DUAL, so Solar (Body1)
            // at index 1 is selected. On a panel that is not DUAL, a BODY value containing a space
            // selects Pool/Spa, and any other BODY value selects Solar.
            if (doesSolarHeaterExist(getBodyObjectName("B11")) && valve.getObjectName().equals("VAL01")){
                if (isDualBody()){
                    position = adapter.getPosition(solarBody1);
                    valveHolder.circuitSpinner.setEnabled(false);
                    valveHolder.circuitSpinner.setAlpha(0.5f);
                }
                else if (body.contains(" ")) {
                    position = adapter.getPosition(rotatesOnPoolSpa);
                    valveHolder.circuitSpinner.setEnabled(false);
                    valveHolder.circuitSpinner.setAlpha(0.5f);
                }
                else {
                    position = adapter.getPosition(solarPoolSpa);
                    valveHolder.circuitSpinner.setEnabled(false);
                    valveHolder.circuitSpinner.setAlpha(0.5f);
                }
            }

            // Under the same solar-heater check, VAL02 gets Solar (Body2) on a DUAL panel and Spa
            // Solar otherwise.
            if (doesSolarHeaterExist(getBodyObjectName("B12")) && valve.getObjectName().equals("VAL02")){
                if (isDualBody()){
                    position = adapter.getPosition(solarBody2);
                    valveHolder.circuitSpinner.setEnabled(false);
                    valveHolder.circuitSpinner.setAlpha(0.5f);
                }
                else {
                    position = adapter.getPosition(solarSpa);
                    valveHolder.circuitSpinner.setEnabled(false);
                    valveHolder.circuitSpinner.setAlpha(0.5f);
                }
            }

            if (position == -1){
                position = 0;
            }
            valveHolder.circuitSpinner.setSelection(position);
            // Returning false lets the spinner handle the touch as usual. The listener only marks
            // that the next selection comes from the user.
            valveHolder.circuitSpinner.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    circuitSpinnerTouched = true;
                    return false;
                }
            });
            // Selections fired by setAdapter or setSelection arrive without a touch before them
            // and are ignored, so binding a row never saves. A user pick stores the circuit's
            // object name. For Unassigned and for the solar labels that is an empty string, since
            // none of them matches a circuit name.
            valveHolder.circuitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    String circuitName = adapter.getItem(position);
                    String circuitObjectName = getCircuitObjectName(circuitName);
                    if (circuitSpinnerTouched){
                        circuitSpinnerTouched = false;
                        valve.setParam("CIRCUIT", circuitObjectName);
                        startSaveValveTask(valve);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });
        }

        boolean delay = valve.getParamBool("DLY", false);
        // The old listener is removed before setChecked, so restoring the stored DLY value does
        // not queue a save for this valve.
        valveHolder.delayCheckbox.setOnCheckedChangeListener(null);
        valveHolder.delayCheckbox.setChecked(delay);

        // A tap anywhere in the container toggles the checkbox, which goes through the listener
        // below and saves.
        valveHolder.delayContainer.setOnClickListener(v -> valveHolder.delayCheckbox.setChecked(!valveHolder.delayCheckbox.isChecked()));
        valveHolder.delayCheckbox.setOnCheckedChangeListener((compoundButton, isChecked) -> {
            valve.setParam("DLY", isChecked);
            startSaveValveTask(valve);
        });

        valveHolder.delayContainer.setVisibility(View.GONE);

        // Each child's CIRCUIT param is resolved to a circuit entity. An unknown object name maps
        // to an empty Entity, and a child whose lookup throws gets no entry at all.
        for(Entity valveCircuit : circuits){
            try {
                Entity circuit = provider.getDB().getEntity(valveCircuit.getParamString("CIRCUIT"));
                if (circuit != null) {
                    valveCircuits.put(valveCircuit, circuit);
                }
                else{
                    valveCircuits.put(valveCircuit, new Entity());
                }
            }
            catch (Exception ignored) { }
        }

        // The nested list shares the valve, its children list and this map with the save runnable,
        // so the picks made in the rows are what updateCircuits later writes.
        CircuitsAdapter adapter = new CircuitsAdapter(valve, circuits, valveCircuits);
        valveHolder.recyclerView.setLayoutManager(new LinearLayoutManager(context));
        valveHolder.recyclerView.setAdapter(adapter);
    }

    /**
     * Scans every circuit and keeps the last match, so duplicate object names resolve to the later
     * circuit. A null or unknown object name yields Unassigned.
     */
    private String getCircuitName(String circuitObjectName){
        String circuitName = unassigned;
        for (Entity circuit: allCircuits){
            if (circuit.getObjectName().equals(circuitObjectName)){
                circuitName = circuit.getName();
            }
        }
        return circuitName;
    }

    /**
     * Reverse of getCircuitName, and it also keeps the last match. A label that is not a circuit
     * name, such as Unassigned or any solar label, yields an empty string.
     */
    private String getCircuitObjectName(String circuitName){
        String circuitObjectName = "";
        for (Entity circuit: allCircuits){
            if (circuit.getName().equals(circuitName)){
                circuitObjectName = circuit.getObjectName();
            }
        }
        return circuitObjectName;
    }

    /**
     * Holds the views for one valve row, looked up once per holder. nameWatcher remembers the
     * watcher that bind added, so the next bind can detach it.
     */
    private static class ValveHolder extends EntityConfigurationHolder {
        EditText name;
        TextWatcher nameWatcher;
        AppCompatSpinner typeSpinner;
        View delayContainer;
        CheckBox delayCheckbox;
        AppCompatSpinner circuitSpinner;
        RecyclerView recyclerView;

        ValveHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener itemClickListener) {
            super(itemView, itemClickListener);
            name = itemView.findViewById(R.id.name);
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            typeSpinner = itemView.findViewById(R.id.type_spinner);
            delayContainer = itemView.findViewById(R.id.delay_container);
            delayCheckbox = itemView.findViewById(R.id.delay_checkbox);
            circuitSpinner = itemView.findViewById(R.id.circuit_spinner);
            recyclerView = itemView.findViewById(R.id.recycler_view_circuits);
        }
    }

    /**
     * On a SHARE panel only bodies with subtype POOL are returned; on any other panel type all
     * bodies are. The panel type is read again for each body.
     */
    public List<Entity> getUnsharedBodies(){
        List<Entity> uBodies = new ArrayList<>();
        List<Entity> bodies = provider.getDB().getAllBodies();
        for (Entity b: bodies){
            if (isSharedBody()){
                if (b.getSubType().equals("POOL")){
                    uBodies.add(b);
                }
            }
            else{
                uBodies.add(b);
            }
        }

        return uBodies;
    }

    /**
     * Returns the object name of the last listed body whose object name starts with the code, or
     * an empty string when none does.
     */
    public String getBodyObjectName(String bIDCode){
        String bname = "";
        List<Entity> bodies = getUnsharedBodies();
        for (Entity b: bodies){
            if (b.getObjectName().startsWith(bIDCode)){
                bname = b.getObjectName();
            }
        }
        return bname;
    }

    /**
     * Returns true as soon as any heater in the database has subtype SOLAR.
     */
    public boolean doesSolarHeaterExist(String bodyObjectName){
        boolean exists = false;
        List<Entity> heaters = provider.getDB().getAllHeaters();
        for (Entity h: heaters){
            if (h.getSubType().equals("SOLAR")){
                exists = true;
                break;
            }
        }
        return exists;
    }

    /**
     * Both panel checks fetch the first panel type from the database on every call and compare it
     * with a fixed value.
     */
    private boolean isSharedBody() {
        String panelType = provider.getDB().getFirstPanelType();
        return panelType.equals("SHARE");
    }

    private boolean isDualBody() {
        String panelType = provider.getDB().getFirstPanelType();
        return panelType.equals("DUAL");
    }

    /**
     * Shows one row per child of the valve, and each row chooses a circuit that no other row has
     * taken. The rows change the map in place, and getAvailableCircuits reads it on every bind.
     */
    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder> {

        private final Entity valve;
        private final List<Entity> currentCircuits;
        private final HashMap<Entity, Entity> valveCircuits;


        CircuitsAdapter(Entity valve, List<Entity> circuits, HashMap<Entity, Entity> valveCircuits) {
            setHasStableIds(true);
            this.valve = valve;
            this.currentCircuits = circuits;
            this.valveCircuits = valveCircuits;
        }

        /**
         * Stable ids come from the child's object name, so RecyclerView keeps rows matched to
         * children across notifyDataSetChanged.
         */
        @Override
        public long getItemId(int position) {
            return currentCircuits.get(position).getObjectName().hashCode();
        }


        @NonNull
        @Override
        public CircuitHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new CircuitHolder(context.getLayoutInflater().inflate(R.layout.itm_valve_config, parent, false));
        }

        @Override
        public void onBindViewHolder(@NonNull CircuitHolder holder, int position) {
            holder.bind(currentCircuits.get(position));
        }

        @Override
        public int getItemCount() {
            return currentCircuits.size();
        }

        /**
         * One child row: valveCircuit is the child, and circuit is the entity it currently maps
         * to.
         */
        class CircuitHolder extends AbstractDraggableItemViewHolder {

            @BindView(R.id.valve_spinner)
            AppCompatSpinner spinner;

            ArrayAdapter<Entity> adapter;
            Entity valveCircuit;
            Entity circuit;

            CircuitHolder(View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                // The spinner's adapter is created once per holder and refilled on each bind.
                adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>());
                spinner.setAdapter(adapter);

                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Entity selectedCircuit = adapter.getItem(position);
                        // The null and equals checks skip the selection fired by bind's
                        // setSelection(0), since index 0 is the current circuit whenever that
                        // circuit is not null. A real change updates the map, queues the save and
                        // rebinds every row, so the other rows drop the new pick from their
                        // choices.
                        if (selectedCircuit != null && circuit != null && !selectedCircuit.equals(circuit)) {
                            circuit = selectedCircuit;
                            valveCircuits.put(valveCircuit, circuit);

                            startSaveCircuitsTask(valve, currentCircuits, valveCircuits);
                            notifyDataSetChanged();
                        }
                    }
                });
            }

            void bind(Entity circuit) {
                valveCircuit = circuit;
                // A child with no map entry gets a null circuit, and the listener then ignores all
                // of its selections.
                this.circuit = valveCircuits.get(circuit);
                adapter.clear();
                adapter.addAll(getAvailableCircuits(this.circuit, currentCircuits, valveCircuits));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
                // The spinner is disabled for a child whose STATIC param is true.
                spinner.setEnabled(!circuit.getParamBool("STATIC"));
            }
        }
    }

    /**
     * Returns all circuits except those mapped to any child of the valve, with the current circuit
     * moved to the front. Example: with circuits A, B, C and children mapped to A and B, the row
     * mapped to A gets A, C. Removal goes by Entity.equals.
     */
    private List<Entity> getAvailableCircuits(Entity current, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits){
        ArrayList<Entity> filtered = new ArrayList<>();
        ArrayList<Entity> engaged = new ArrayList<>();
        for(Entity circuit : currentCircuits){
            engaged.add(valveCircuits.get(circuit));
        }
        filtered.addAll(allCircuits);
        filtered.removeAll(engaged);
        if(current != null) {
            filtered.remove(current);
            filtered.add(0, current);
        }
        return filtered;
    }

    /**
     * Only one valve save is pending at a time, across all rows. Each call cancels the previous
     * runnable (running it at once if it is for another valve) and restarts the 3000 ms delay, so
     * a burst of edits to one valve produces a single send.
     */
    private void startSaveValveTask(Entity valve){
        if (handlerValve != null && saveValveRunnable != null){
            handlerValve.removeCallbacks(saveValveRunnable);
            // The comparison is by reference, so a different Entity instance for the same valve is
            // also run at once.
            if (((SaveValveRunnable) saveValveRunnable).valve != valve) {
                saveValveRunnable.run();
            }
        }
        // Each call makes a fresh Handler bound to the calling thread's looper. The calls here
        // come from view listeners.
        handlerValve = new Handler();
        saveValveRunnable = new SaveValveRunnable(valve);
        handlerValve.postDelayed(saveValveRunnable, 3000);
    }

    /**
     * Works the same way as the valve save: the latest call replaces any pending circuits save
     * (running it at once if it is for another valve) and waits 3000 ms.
     */
    private void startSaveCircuitsTask(Entity valve, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits){
        if (handlerCircuits != null && saveCircuitsRunnable != null){
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            if (((SaveCircuitsRunnable) saveCircuitsRunnable).valve != valve) {
                saveCircuitsRunnable.run();
            }
        }
        handlerCircuits = new Handler();
        saveCircuitsRunnable = new SaveCircuitsRunnable(valve, currentCircuits, valveCircuits);
        handlerCircuits.postDelayed(saveCircuitsRunnable, 3000);
    }

    /**
     * One slot each for the pending valve save and the pending circuits save, shared by all rows.
     * The slots stay set after their runnables have run.
     */
    private Handler handlerValve, handlerCircuits;
    private Runnable saveValveRunnable, saveCircuitsRunnable;

    /**
     * Cancels the delayed posts and runs both pending saves at once instead of waiting out the
     * delay.
     */
    public void onDetachAction() {
        if (handlerValve != null && saveValveRunnable != null){
            handlerValve.removeCallbacks(saveValveRunnable);
            saveValveRunnable.run();
        }
        if (handlerCircuits != null && saveCircuitsRunnable != null){
            handlerCircuits.removeCallbacks(saveCircuitsRunnable);
            saveCircuitsRunnable.run();
        }
    }

    private void updateValve(Entity valve) {
        // The full valve is saved locally. The message instead carries a new entity, typed VALVE
        // with subtype LEGACY, that holds only DLY, SNAME, CIRCUIT and SUBTYP.
        provider.getDB().saveEntities(Collections.singletonList(valve));
        Entity newValve = new Entity(valve.getObjectName(), "VALVE", "LEGACY", valve.getName());
        newValve.setParam("DLY", valve.getParamBool("DLY"));
        newValve.setParam("SNAME", valve.getName());
        newValve.setParam("CIRCUIT", valve.getParamString("CIRCUIT"));
        newValve.setParam("SUBTYP", "LEGACY");
        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(newValve);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
        // startService can throw, for example when the app may not start services from the
        // background. The failure is only logged, and the local save stays.
        try {
            context.startService(intent);
        }
        catch (Exception e){
            Timber.e(e.toString());
        }
    }

    private void updateCircuits(Entity valve, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits) {
        // Each child's CIRCUIT param is set from the circuit it maps to, and the child is put back
        // on the valve before the single local save. Every child needs an entry in valveCircuits
        // at this point.
        for (Entity circuit: currentCircuits){
            circuit.setParam("CIRCUIT", valveCircuits.get(circuit).getObjectName());
            valve.setChild(circuit.getObjectName(), circuit);
        }
        provider.getDB().saveEntities(Collections.singletonList(valve));

        // One SETPARAMLIST message is sent per child, so a valve with three children starts the
        // service three times. A failed start is logged and the loop goes on.
        for (Entity circuit: currentCircuits){
            circuit.setParam("CIRCUIT", valveCircuits.get(circuit).getObjectName());
            ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
            objectListMessage.setCommand("SETPARAMLIST");
            objectListMessage.getObjectList().add(circuit);
            Intent intent = new Intent(context, BackgroundService.class);
            intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
            try {
                context.startService(intent);
            }
            catch (Exception e){
                Timber.e(e.toString());
            }
        }
    }

    /**
     * Asks for these keys on every valve object, so the local data is refreshed after a save.
     */
    private void requestParamList() {
        ObjectListMessage<RequestObject> message = new ObjectListMessage<>();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=VALVE");

        List<String> keys = new ArrayList<>();
        keys.add("SUBTYP");
        keys.add("COMUART");
        keys.add("DLY");
        keys.add("ASSIGN");
        keys.add("SNAME");
        keys.add("OBJTYP");
        keys.add("CIRCUIT");
        keys.add("CIRCUITS");

        RequestObject confObj = new RequestObject();
        confObj.setObjectName("ALL");
        confObj.getKeys().addAll(keys);

        message.addToObjectList(confObj);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            context.startService(intent);
        }
        catch (Exception e){
            Timber.e(e.toString());
        }
    }

    /**
     * Holds the valve, so startSaveValveTask can tell whether a pending save is for another valve.
     */
    private class SaveValveRunnable implements Runnable {
        Entity valve;

        public SaveValveRunnable(Entity valve) {
            this.valve = valve;
        }

        @Override
        public void run() {
            updateValve(valve);
            requestParamList();
        }
    }

    /**
     * Keeps the same list and map that the rows edit, so it sends whatever they hold when it runs,
     * not a copy from when it was queued.
     */
    private class SaveCircuitsRunnable implements Runnable {
        Entity valve;
        List<Entity> currentCircuits;
        HashMap<Entity, Entity> valveCircuits;

        public SaveCircuitsRunnable(Entity valve, List<Entity> currentCircuits, HashMap<Entity, Entity> valveCircuits) {
            this.valve = valve;
            this.currentCircuits = currentCircuits;
            this.valveCircuits = valveCircuits;
        }

        @Override
        public void run() {
            updateCircuits(valve, currentCircuits, valveCircuits);
            requestParamList();
        }
    }
}
