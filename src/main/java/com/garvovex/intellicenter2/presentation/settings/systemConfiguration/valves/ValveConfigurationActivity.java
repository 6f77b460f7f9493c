/*
 * Lets the user edit one valve: its name, its delay flag, and which circuit each of its child
 * slots points to. init loads the valve named in the launching intent and maps each child slot to
 * its current circuit in valveCircuits. It then fills a list whose rows each hold a spinner of
 * circuits to choose from. A spinner choice is written into valveCircuits and every row is
 * refreshed, so a circuit taken by one slot drops out of the other rows. Saving stores the valve
 * locally, sends SETPARAMLIST for the valve and for each slot through BackgroundService, then
 * requests GETPARAMLIST for all valves and closes.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.valves;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import timber.log.Timber;

public class ValveConfigurationActivity extends NextGenActivity {
    /**
     * Every circuit a valve slot may point to; empty until init replaces it.
     */
    private List<Entity> allCircuits = new ArrayList<>();
    private Entity valve;
    private CircuitsAdapter circuitsAdapter;

    @BindView(R.id.name)
    EditText name;

    @BindView(R.id.recycler_view_circuits)
    RecyclerView recyclerView;

    @BindView(R.id.delay_checkbox)
    CheckBox delayCheckbox;

    @BindView(R.id.root)
    ViewGroup root;

    @BindView(R.id.type_spinner)
    AppCompatSpinner typeSpinner;

    /**
     * The valve's child slot entities; the adapter shows one row per slot, in this order.
     */
    private List<Entity> currentCircuits = new ArrayList<>();
    /**
     * Maps each child slot to the circuit entity it currently points to. Spinner choices change it
     * and the save path reads it; lookups rely on Entity's equality.
     */
    private final HashMap<Entity, Entity> valveCircuits = new HashMap<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_valve_configuration);
        ButterKnife.bind(this);
        setupToolbar();
        // init reads the views bound above, so it must run after ButterKnife.bind.
        init();
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.valve_configuration));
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

        switch (item.getItemId()) {
            case R.id.action_save:
                // While the name is blank nothing is saved or sent, though the menu event is still
                // consumed. updateValve writes the CIRCUIT values and saves locally before the
                // slot messages and the refresh request are sent.
                if (validateData()) {
                    updateValve();
                    updateCircuits();
                    requestParamList();
                    finish();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private boolean validateData() {
        // The name is trimmed first, so one made only of spaces counts as empty.
        String nameString = name.getText().toString().trim();

        if (TextUtils.isEmpty(nameString)) {
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return false;
        }

        return true;
    }

    private void init() {
        // With no extra, an empty extra or an unknown name, the screen shows a toast and closes
        // before touching the other views.
        String objectName = getIntent().getStringExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME");

        if (!TextUtils.isEmpty(objectName))
            valve = getDB().getEntity(objectName);

        if (valve == null) {
            Toast.makeText(this, "Error configuring Valve", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        name.setText(valve.getName());
        delayCheckbox.setChecked(valve.getParamBool("DLY", false));

        allCircuits = getDB().getAllCircuitsForPumpsValves();

        currentCircuits = valve.getChildren();

        // A slot whose CIRCUIT names no known object maps to a fresh empty Entity. A slot whose
        // lookup throws is left out of the map.
        for (Entity circuit : currentCircuits) {
            try {
                String param = circuit.getParamString("CIRCUIT");
                Entity entity = getDB().getEntity(param);
                if (entity != null) {
                    valveCircuits.put(circuit, entity);
                } else {
                    valveCircuits.put(circuit, new Entity());
                }


            } catch (Exception e) {
                //ignored
            }
        }


        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is kept in a field so updateAdapters can refresh it after a spinner change.
        recyclerView.setAdapter(circuitsAdapter = new CircuitsAdapter());

        // The type spinner offers the single fixed entry "Legacy", matching the LEGACY subtype
        // sent on save.
        typeSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, Collections.singletonList("Legacy")));


    }


    @OnClick(R.id.delay_container)
    public void onDelayContainerClick() {
        // Tapping anywhere on the delay row toggles the checkbox, the same as tapping the box
        // itself.
        delayCheckbox.setChecked(!delayCheckbox.isChecked());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, and removed in onPause before super, so bus events reach
        // this screen only while it is in front.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        BusProvider.getUInstance().unregister(this);
        super.onPause();
    }

    /**
     * Writes the trimmed name to both the name and SNAME, and DLY from the checkbox. Each slot
     * gets its chosen circuit's object name as CIRCUIT and is set back as a child of the valve.
     * The valve is then saved to the local database.
     */
    private void updateValve() {

        valve.setName(name.getText().toString().trim());
        valve.setParam("SNAME", name.getText().toString().trim());
        valve.setParam("DLY", delayCheckbox.isChecked());

        for (Entity item : currentCircuits) {
            item.setParam("CIRCUIT", valveCircuits.get(item).getObjectName());

            valve.setChild(item.getObjectName(), item);
        }


        getDB().saveEntities(Collections.singletonList(valve));

        // The outgoing entity carries only DLY, SNAME and SUBTYP, not the valve's children; the
        // slots are sent separately by updateCircuits.
        Entity e = new Entity(valve.getObjectName(), "VALVE", "LEGACY", valve.getName());

        e.setParam("DLY", delayCheckbox.isChecked());
        e.setParam("SNAME", name.getText().toString().trim());
        e.setParam("SUBTYP", "LEGACY");


        ObjectListMessage requestMessage = new ObjectListMessage<>();
        requestMessage.setCommand("SETPARAMLIST");
        requestMessage.getObjectList().add(e);

        Intent intent = new Intent(this, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", requestMessage);
        // The command travels as an intent extra and is handled by BackgroundService under the
        // SEND_COMMAND_MESSAGE action.
        startService(intent);
    }

    /**
     * Sends one SETPARAMLIST message per slot; if startService fails, the error is logged and the
     * loop moves on to the next slot.
     */
    private void updateCircuits() {

        for (Entity item : currentCircuits) {
            // Repeats the CIRCUIT write from updateValve, so each slot sent carries its chosen
            // circuit's object name.
            item.setParam("CIRCUIT", valveCircuits.get(item).getObjectName());

            ObjectListMessage requestMessage = new ObjectListMessage<>();
            requestMessage.setCommand("SETPARAMLIST");
            requestMessage.getObjectList().add(item);

            Intent intent = new Intent(this, BackgroundService.class);
            intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", requestMessage);

            try {
                startService(intent);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }
    }

    /**
     * Requests these keys for every object matching OBJTYP=VALVE, sent right after the edits.
     */
    private void requestParamList() {
        ObjectListMessage message = new ObjectListMessage<>();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=VALVE");

        List<String> paramsKeys = new ArrayList<>();
        paramsKeys.add("SUBTYP");
        paramsKeys.add("COMUART");
        paramsKeys.add("DLY");
        paramsKeys.add("ASSIGN");
        paramsKeys.add("SNAME");
        paramsKeys.add("OBJTYP");
        paramsKeys.add("CIRCUIT");
        paramsKeys.add("CIRCUITS");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("INCR");
        requestObject.getKeys().addAll(paramsKeys);

        message.addToObjectList(requestObject);
        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

    }

    private List<Entity> getAvailableCircuits() {
        return getAvailableCircuits(null);
    }

    /**
     * Builds the list for one row's spinner: all circuits minus those chosen by any slot, with the
     * row's own circuit put back first. With all circuits [A,B,C], slots holding A and B, and this
     * row holding B: removing the chosen leaves [C], removing B does nothing, and inserting B at 0
     * gives [B,C].
     */
    private List<Entity> getAvailableCircuits(Entity selectedCircuit) {
        List<Entity> result = new ArrayList<>();
        List<Entity> selectedCircuits = new ArrayList<>();

        for (Entity item : currentCircuits) {
            selectedCircuits.add(valveCircuits.get(item));
        }

        result.addAll(allCircuits);
        result.removeAll(selectedCircuits);

        if (selectedCircuit != null) {
            result.remove(selectedCircuit);
            // Position 0 holds the row's current circuit, which is why bind selects index 0.
            result.add(0, selectedCircuit);
        }

        return result;
    }

    /**
     * Records the choice, then refreshes every row, since one slot's choice changes what the
     * others may offer.
     */
    private void onCircuitSelected(Entity valveCircuit, Entity selectedCircuit) {
        valveCircuits.put(valveCircuit, selectedCircuit);
        updateAdapters();
    }

    private void updateAdapters() {
        // The adapter is null until init creates it.
        if (circuitsAdapter != null)
            circuitsAdapter.notifyDataSetChanged();
    }

    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitHolder> {

        CircuitsAdapter() {
            // Row ids come from getItemId's hash of each slot's object name, so those hashes must
            // differ between rows.
            setHasStableIds(true);
        }


        @Override
        public long getItemId(int position) {
            return currentCircuits.get(position).getObjectName().hashCode();
        }


        @Override
        public CircuitHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new CircuitHolder(getLayoutInflater().inflate(R.layout.itm_valve_config, parent, false));

        }

        @Override
        public void onBindViewHolder(CircuitHolder holder, int position) {
            Entity e = currentCircuits.get(position);
            holder.bind(e);
        }

        @Override
        public int getItemCount() {
            return currentCircuits.size();
        }

        class CircuitHolder extends AbstractDraggableItemViewHolder {

            @BindView(R.id.valve_spinner)
            AppCompatSpinner spinner;
            ArrayAdapter<Entity> adapter;
            Entity circuit, circuitValve;

            CircuitHolder(View view) {
                super(view);
                ButterKnife.bind(this, view);

                // Each holder has its own ArrayAdapter; it starts empty and is refilled on every
                // bind.
                spinner.setAdapter(adapter = new ArrayAdapter<>(ValveConfigurationActivity.this, android.R.layout.simple_spinner_dropdown_item, new ArrayList<Entity>()));
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Entity selected = adapter.getItem(position);
                        // Ignores null picks, rows not yet bound, and picking the circuit already
                        // held. That last case covers the setSelection(0) in bind, which selects
                        // the current circuit and must not re-enter onCircuitSelected.
                        if (selected != null && circuit != null && !selected.equals(circuit)) {
                            circuit = selected;
                            onCircuitSelected(circuitValve, circuit);
                        }
                    }
                });
            }

            void bind(Entity valveCircuit) {

                circuitValve = valveCircuit;
                // This is null for a slot missing from valveCircuits; getAvailableCircuits then
                // puts no entry first.
                circuit = valveCircuits.get(valveCircuit);

                adapter.clear();
                adapter.addAll(getAvailableCircuits(circuit));
                adapter.notifyDataSetChanged();
                spinner.setSelection(0);
                // Slots flagged STATIC keep their circuit and cannot be changed here.
                spinner.setEnabled(!valveCircuit.getParamBool("STATIC"));
            }
        }
    }

}
