/*
 * Binds one pump's configuration row in a settings list and sends each edit to the controller as a
 * command message through BackgroundService. bind reads the pump's parameters into one-element
 * arrays that its listeners share. It sets control ranges and visibility by subtype (SINGLE, DUAL,
 * SPEED, FLOW, VSF) and wires listeners that keep min, prime and max consistent before sending the
 * changed key. The inner CircuitsAdapter shows the pump's circuits. Adding, removing or swapping a
 * circuit resends the whole list with updateCircuits, while one row's value goes out through
 * updateCircuit. Step sizes live in binder fields, so circuit rows bound later use the last bound
 * pump's increments.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.pumps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ArgumentsMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.ObjectListRequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.PumpsMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;
import com.garvovex.intellicenter2.util.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class PumpDetailAdapterBinder implements EntityAdapterBinder {

    /**
     * Limits and defaults for the controls: speed values pair with a circuit row's RPM mode and
     * flow values with GPM. A new circuit starts at 1000 on SPEED pumps and at 15 on FLOW pumps,
     * and VSF picks one of the two by the pump's SELECT.
     */
    public static final long IFLO_DEFAULT_CIRCUIT_FLOW = 15;
    public static final long IFLO_DEFAULT_CIRCUIT_SPEED = 1000;
    public static final long IFLO_MIN_SPEED = 450;
    public static final long IFLO_MAX_SPEED = 3450;
    public static final long IFLO_MIN_FLOW = 15;
    public static final long IFLO_MAX_FLOW = 134;
    public static final long IFLO_MIN_VSFMINSPEED = 450;
    public static final long IFLO_MAX_VSFMINSPEED = 1700;
    public static final long IFLO_MIN_VSFMAXSPEED = 1900;
    public static final long IFLO_MAX_VSMINSPEED = 1700;
    public static final long IFLO_MIN_VSMAXSPEED = 1900;
    public static final long IFLO_MIN_VSFFLOW = 20;
    public static final long IFLO_MAX_VSFFLOW = 140;
    public static final long IFLO_MIN_VSFMAXFLOW = 80;
    public static final long IFLO_MAX_VSFMINFLOW = 70;
    private final NextGenDB.DatabaseProvider provider;
    private final Activity context;
    private final PumpsConfigurationFragment pumpsConfigurationFragment;
    /**
     * Bodies are loaded once in the constructor. On a shared system bind appends a synthetic
     * Pool/Spa entry to this same list, so the list outlives a single bind.
     */
    private final List<Entity> bodyEntities;
    private final String poolSpaBodyName = "Pool/Spa";
    private ArrayList<String> bodyNames;
    /**
     * Set by bind on shared systems to the pool body's object name and its SHARE value joined by a
     * space, for example "B1" and "B2" give "B1 B2". getBodies reuses it as the object name of the
     * Pool/Spa entry.
     */
    private String poolSpaBodyObjects = "";

    /**
     * Holds the CircuitsHolder most recently created by any CircuitsAdapter of this binder. The
     * step size listeners forward a change to it only when its pump is the pump being edited.
     */
    CircuitsAdapter.CircuitsHolder mCircuitsHolder;

    /**
     * Set once in the constructor from the first panel type. When true, bind adds the Pool/Spa
     * body entry.
     */
    boolean isSharedSystem = false;
    /**
     * Keeps the Pool/Spa entry from entering bodyEntities more than once per binder, and tells
     * getBodies to add a fresh one on every refill.
     */
    boolean isPoolSpaEntityAdded = false;
    /**
     * Current speed and flow increments, read by circuit rows when they are created and bound.
     * Each bind overwrites them with its pump's SETTMP and SETTMPNC, so 100 and 1 hold only until
     * the first bind.
     */
    long mSpeedStepSizeValue = 100;
    long mFlowStepSizeValue = 1;

    /**
     * Reads the bodies and the panel type once. A system counts as shared only when the first
     * panel type is exactly SHARE.
     */
    public PumpDetailAdapterBinder(NextGenDB.DatabaseProvider provider, Activity context, PumpsConfigurationFragment pumpsConfigurationFragment) {
        this.provider = provider;
        this.context = context;
        this.pumpsConfigurationFragment = pumpsConfigurationFragment;
        bodyEntities = provider.getDB().getAllBodies();

        isSharedSystem = provider.getDB().getFirstPanelType().equals("SHARE");
    }


    @Override
    public int getLayoutResId() {
        return R.layout.item_pump_detail_view;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new PumpHolder(view, onItemClickListener);
    }

    @Override
    public void bind(final RecyclerView.ViewHolder holder, final Entity pump) {
        final PumpHolder pumpHolder = (PumpHolder) holder;

        pumpHolder.bind(pump);
        // The old watcher must be removed before setText. Otherwise filling a recycled row would
        // fire the previous pump's watcher and send that pump's SNAME with this pump's name.
        if (pumpHolder.nameWatcher != null) {
            pumpHolder.name.removeTextChangedListener(pumpHolder.nameWatcher);
        }
        pumpHolder.name.setText(pump.getName());
        // On every edit, keystroke by keystroke, the watcher trims the text, stores it on the
        // entity, sends SNAME and shows a Saved toast.
        pumpHolder.name.addTextChangedListener(pumpHolder.nameWatcher = new TextWatcher() {
            public void afterTextChanged(Editable s) {
                pump.setName(s.toString().trim());
                setParameter(pump, "SNAME", s.toString().trim());
                Toast.makeText(context, "Saved", Toast.LENGTH_SHORT).show();
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
        });

        // Both maps keep insertion order, which the type and priority spinners rely on to turn a
        // key into a position and back.
        final LinkedHashMap<String, String> typeMap = new LinkedHashMap<>();
        final LinkedHashMap<String, String> priorityMap = new LinkedHashMap<>();
        final ArrayList<String> address = new ArrayList<>();

        // Lists every circuit a pump may use. Rows and the add button choose from it after
        // removing the circuits this pump already uses.
        final List<Entity> allCircuits = provider.getDB().getAllCircuitsForPumpsValves();
        // For a SINGLE pump this holds the allCircuits entry of its non-boost circuit. It stays
        // null for other subtypes, and the SPEED, FLOW and VSF branches reset it to null.
        final Entity[] pumpSingleCircuit = {null};
        final List<Entity> boosters = new ArrayList<>();
        final String[] pumpSubType = new String[1];
        final String[] pumpPrior = new String[1];
        final long[] pumpMaxPrim = new long[1];
        final long[] pumpSysPrim = new long[1];
        final long[] pumpSpeedStepSize = new long[1];
        final long[] pumpFlowStepSize = new long[1];
        final long[] pumpMin = new long[1];
        final long[] pumpMinFlow = new long[1];
        final long[] pumpPrim = new long[1];
        final long[] pumpMax = new long[1];
        final long[] pumpMaxFlow = new long[1];
        final int[] pumpAddress = new int[1];
        // The subtype read here drives all later branching in bind and in the circuit rows.
        pumpSubType[0] = pump.getParamString("SUBTYP");
        pumpPrior[0] = pump.getParamString("PRIOR");

        // COMUART defaults to 1 and maps to address spinner position COMUART - 1.
        pumpAddress[0] = pump.getParamInt("COMUART", 1);

        // Step sizes default to 10 for speed and 1 for flow when SETTMP or SETTMPNC is missing.
        // They also overwrite the binder-wide fields that circuit rows read.
        pumpSpeedStepSize[0] = mSpeedStepSizeValue = pump.getParamInt("SETTMP", 10);
        pumpFlowStepSize[0] = mFlowStepSizeValue = pump.getParamInt("SETTMPNC", 1);

        // Prime times default to 0 when SYSTIM or PRIMTIM is missing.
        pumpSysPrim[0] = pump.getParamInt("SYSTIM", 0);
        pumpMaxPrim[0] = pump.getParamInt("PRIMTIM", 0);

        if ("FLOW".equals(pumpSubType[0])) {

        }

        if ("VSF".equals(pumpSubType[0])) {

        }

        // Only VSF keeps its flow limits in separate MINF and MAXF keys. Every other subtype reads
        // MIN and MAX for both speed and flow, with different defaults: a FLOW pump without MIN
        // gets pumpMin 450 but pumpMinFlow 15.
        boolean isVSF = "VSF".equals(pumpSubType[0]);

        pumpMin[0] = pump.getParamLong("MIN", IFLO_MIN_SPEED);
        pumpMax[0] = pump.getParamLong("MAX", IFLO_MAX_SPEED);
        pumpMinFlow[0] = pump.getParamLong(isVSF ? "MINF" : "MIN", IFLO_MIN_FLOW);
        pumpMaxFlow[0] = pump.getParamLong(isVSF ? "MAXF" : "MAX", IFLO_MAX_FLOW);
        // One value, PRIMFLO, backs both the prime speed and prime flow controllers, and it
        // defaults to the minimum speed.
        pumpPrim[0] = pump.getParamInt("PRIMFLO", (int) pumpMin[0]);

        // Prime time ranges depend on subtype. SPEED allows 0..5 for max prime time and fixes
        // system prime time at 0, disabled. FLOW allows 0..5 and 0..6, and all other subtypes
        // allow 0..6 for both.
        if (pumpSubType[0].equals("SPEED")) {
            pumpHolder.maxPrimTimeController.setValues(0, 5);
            pumpHolder.sysPrimTimeController.setValues(0, 0);
            disabledView(pumpHolder.sysPrimTimeController);
        } else if (pumpSubType[0].equals("FLOW")) {
            pumpHolder.maxPrimTimeController.setValues(0, 5);
            pumpHolder.sysPrimTimeController.setValues(0, 6);
            enabledView(pumpHolder.sysPrimTimeController);
        } else {
            pumpHolder.maxPrimTimeController.setValues(0, 6);
            pumpHolder.sysPrimTimeController.setValues(0, 6);
            enabledView(pumpHolder.sysPrimTimeController);
        }

        // Default ranges keep min and max speed apart (450..1700 and 1900..3450) and min and max
        // flow apart (15..70 and 80..140). The FLOW and VSF branches below change the flow ranges.
        pumpHolder.minSpeedController.setValues(IFLO_MIN_SPEED, IFLO_MAX_VSFMINSPEED);
        pumpHolder.primSpeedController.setValues(IFLO_MIN_SPEED, IFLO_MAX_SPEED);
        pumpHolder.maxSpeedController.setValues(IFLO_MIN_VSFMAXSPEED, IFLO_MAX_SPEED);
        pumpHolder.minFlowController.setValues(IFLO_MIN_FLOW, IFLO_MAX_VSFMINFLOW);
        pumpHolder.primFlowController.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);
        pumpHolder.maxFlowController.setValues(IFLO_MIN_VSFMAXFLOW, IFLO_MAX_VSFFLOW);

        pumpHolder.minSpeedController.setCurrentValue(pumpMin[0]);
        pumpHolder.primSpeedController.setCurrentValue(pumpPrim[0]);
        pumpHolder.maxSpeedController.setCurrentValue(pumpMax[0]);
        pumpHolder.minFlowController.setCurrentValue(pumpMinFlow[0]);
        pumpHolder.primFlowController.setCurrentValue(pumpPrim[0]);
        pumpHolder.maxFlowController.setCurrentValue(pumpMaxFlow[0]);

        // Spinner positions follow this order: SINGLE 0, DUAL 1, SPEED 2, FLOW 3, VSF 4.
        typeMap.put("SINGLE", "Single Speed");
        typeMap.put("DUAL", "Two-Speed");
        typeMap.put("SPEED", "Variable Speed");
        typeMap.put("FLOW", "Variable Flow");
        typeMap.put("VSF", "Variable Speed Flow");

        // Address choices are the strings "1" to "16"; the loop stops before 17.
        for (int i = 1; i < 17; i++) {
            address.add(String.valueOf(i));
        }

        // The prime controllers move by the pump's own step sizes below. The min and max
        // controllers get their increments only when a step size listener fires.
        pumpHolder.flowStepSizeController.setValues(1, 10);
        pumpHolder.speedStepSizeController.setValues(10, 250);

        pumpHolder.flowStepSizeController.setChangeValue(1);
        pumpHolder.speedStepSizeController.setChangeValue(10);

        pumpHolder.primSpeedController.setChangeValue((int) pumpSpeedStepSize[0]);
        pumpHolder.primFlowController.setChangeValue((int) pumpFlowStepSize[0]);

        //Get the associated circuit entities to this pump
        final List<Entity> associatedCircuits = PumpsMapper.prepareCircuits(pump, provider.getDB());

        Entity singleCircuit = null;
        // For single speed pump
        if (pumpSubType[0].equals("SINGLE")) {
            // Circuits with BOOST ON are collected as boosters and any other becomes the single
            // circuit; if several are not boosters, the last one wins.
            for (Entity e : associatedCircuits) {
                if ("ON".equals(e.getParamString("BOOST"))) {
                    //Booster circuit
                    boosters.add(e);
                } else {
                    //Single circuit
                    singleCircuit = e;
                }
            }
        }

        // Resolve the single circuit to its entry among all circuits
        for (Entity e : allCircuits) {
            // Matches the single circuit's CIRCUIT parameter against object names, so
            // pumpSingleCircuit becomes the very entry held in allCircuits. getAvailableCircuits
            // can then remove it by equality.
            if (singleCircuit != null && e.getObjectName().equals(singleCircuit.getParamString("CIRCUIT"))) {
                pumpSingleCircuit[0] = e;
            }
        }

        //set pump SubType to the pump type dropdown
        ArrayAdapter<String> typeAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(typeMap.values()));
        pumpHolder.typeSpinner.setAdapter(typeAdapter);
        // Walks typeMap in insertion order to find the subtype's position; FLOW stops at i = 3. An
        // unknown subtype leaves the selection unchanged.
        int i = 0;
        for (Map.Entry<String, String> e : typeMap.entrySet()) {
            if (e.getKey().equals(pumpSubType[0])) {
                pumpHolder.typeSpinner.setSelection(i);
                break;
            }
            i++;
        }

        // The adapter receives associatedCircuits itself. Circuits added through
        // getPumpMultipleCircuits are therefore also seen by getAvailableCircuits in the add
        // button handler. pumpMin and pumpMax are passed as the adapter's starting limits.
        final CircuitsAdapter circuitsAdapter = new CircuitsAdapter(pump, associatedCircuits, pumpSubType[0], allCircuits, pumpSingleCircuit[0], pumpMin[0], pumpMax[0]);

        // bodyNames is rebuilt on each bind. bodyObjectNames maps the pump's BODY value to a
        // spinner position.
        bodyNames = new ArrayList<>();
        final ArrayList<String> bodyObjectNames = new ArrayList<>();

        //For shared dual body system, here we have to create objectname for pool/spa
        for (Entity entity : bodyEntities) {
            // On a shared system the POOL body supplies the combined object name; if several POOL
            // bodies exist, the last one is used.
            if (isSharedSystem && entity.getSubType().equals("POOL")) {

                String poolSPABodyObjectName = entity.getParamString("SHARE");
                poolSpaBodyObjects = entity.getObjectName() + " " + poolSPABodyObjectName;
            }
        }

        // The Pool/Spa entry is added to bodyEntities only on the first bind of a shared system,
        // so later binds do not duplicate it.
        if (isSharedSystem & !isPoolSpaEntityAdded) {
            Entity poolSPAEntity = new Entity();
            poolSPAEntity.setName(poolSpaBodyName);
            poolSPAEntity.setObjectType("BODY");
            poolSPAEntity.setObjectName(poolSpaBodyObjects);
            bodyEntities.add(poolSPAEntity);

            isPoolSpaEntityAdded = true;
        }

        for (Entity e : bodyEntities) {
            bodyNames.add(e.getName());
            bodyObjectNames.add(e.getObjectName());
        }

        // One adapter backs the body spinner and is also handed to circuitsAdapter, which refills
        // it after circuit changes.
        final ArrayAdapter<Entity> bodyAdapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, bodyEntities);
        circuitsAdapter.setSingleCircuitAdapter(bodyAdapter);
        pumpHolder.circuitSpinner.setAdapter(bodyAdapter);
        // Selects the body whose object name equals the pump's BODY parameter. For the Pool/Spa
        // entry that is the combined name built above.
        int bodyIndex = bodyObjectNames.indexOf(pump.getParamString("BODY"));

        pumpHolder.circuitSpinner.setSelection(bodyIndex);

        // currentAddress starts at 0, which no position + 1 can equal, so the first selection
        // always sends BODY. Later callbacks send only when the position changes.
        final int[] currentAddress = new int[1];
        pumpHolder.circuitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                if (currentAddress[0] != (position + 1)) {
                    currentAddress[0] = position + 1;
                    setParameter(pump, "BODY", bodyEntities.get(position).getObjectName());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
                //DO NOTHING
            }
        });

        // SINGLE shows only the body selector, and DUAL adds the high speed circuit list. SPEED
        // shows address, max prime time, speed limits and step, and FLOW shows address, flow
        // limits and step. VSF shows address, speed limits, min flow and the speed step. Each
        // branch sets the visibility it needs because a recycled row may carry another subtype's
        // state.
        switch (pumpSubType[0]) {
            case "SINGLE":
                pumpHolder.addressContainer.setVisibility(View.GONE);
                pumpHolder.maxPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.sysPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.minSpeedContainer.setVisibility(View.GONE);
                pumpHolder.primeSpeedContainer.setVisibility(View.GONE);
                pumpHolder.maxSpeedContainer.setVisibility(View.GONE);
                pumpHolder.minFlowContainer.setVisibility(View.GONE);
                pumpHolder.primeFlowContainer.setVisibility(View.GONE);
                pumpHolder.maxFlowContainer.setVisibility(View.GONE);
                pumpHolder.speedStepSizeContainer.setVisibility(View.GONE);
                pumpHolder.flowStepSizeContainer.setVisibility(View.GONE);
                pumpHolder.priorityContainer.setVisibility(View.GONE);
                pumpHolder.circuitsRecyclerView.setVisibility(View.GONE);
                pumpHolder.addCircuit.setVisibility(View.GONE);
                pumpHolder.highSpeedCircuitsLabel.setVisibility(View.GONE);
                pumpHolder.minFlowContainer.setVisibility(View.GONE);

                pumpHolder.circuitContainer.setVisibility(View.VISIBLE);
                pumpHolder.circuitLabel.setText("Body");
                pumpPrior[0] = "";
                break;
            case "DUAL":
                pumpHolder.addressContainer.setVisibility(View.GONE);
                pumpHolder.maxPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.sysPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.minSpeedContainer.setVisibility(View.GONE);
                pumpHolder.primeSpeedContainer.setVisibility(View.GONE);
                pumpHolder.maxSpeedContainer.setVisibility(View.GONE);
                pumpHolder.speedStepSizeContainer.setVisibility(View.GONE);
                pumpHolder.priorityContainer.setVisibility(View.GONE);
                pumpHolder.primeFlowContainer.setVisibility(View.GONE);
                pumpHolder.maxFlowContainer.setVisibility(View.GONE);
                pumpHolder.flowStepSizeContainer.setVisibility(View.GONE);
                pumpHolder.circuitsRecyclerView.setVisibility(View.GONE);
                pumpHolder.addCircuit.setVisibility(View.GONE);
                pumpHolder.highSpeedCircuitsLabel.setVisibility(View.GONE);
                pumpHolder.minFlowContainer.setVisibility(View.GONE);

                pumpHolder.circuitContainer.setVisibility(View.VISIBLE);
                pumpHolder.circuitLabel.setText("Body");
                pumpPrior[0] = "";

                pumpHolder.addCircuit.setVisibility(View.VISIBLE);
                pumpHolder.circuitsRecyclerView.setVisibility(View.VISIBLE);
                pumpHolder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                pumpHolder.circuitsRecyclerView.setAdapter(circuitsAdapter);
                pumpHolder.highSpeedCircuitsLabel.setText("High speed circuits");
                pumpHolder.highSpeedCircuitsLabel.setVisibility(View.VISIBLE);
                pumpHolder.addCircuit.setText("Add high speed circuit");
                break;
            case "SPEED":
                pumpHolder.highSpeedCircuitsLabel.setVisibility(View.VISIBLE);
                pumpHolder.highSpeedCircuitsLabel.setText("Circuits");

                pumpHolder.addressContainer.setVisibility(View.VISIBLE);
                pumpHolder.maxPrimeTimeContainer.setVisibility(View.VISIBLE);
                pumpHolder.sysPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.minSpeedContainer.setVisibility(View.VISIBLE);
                pumpHolder.primeSpeedContainer.setVisibility(View.VISIBLE);
                pumpHolder.maxSpeedContainer.setVisibility(View.VISIBLE);
                pumpHolder.speedStepSizeContainer.setVisibility(View.VISIBLE);
                pumpHolder.speedStepSizeLabel.setText("Step Size");
                pumpHolder.priorityContainer.setVisibility(View.GONE);
                pumpHolder.minFlowContainer.setVisibility(View.GONE);
                pumpHolder.maxFlowContainer.setVisibility(View.GONE);
                pumpHolder.primeFlowContainer.setVisibility(View.GONE);
                pumpHolder.flowStepSizeContainer.setVisibility(View.GONE);
                pumpHolder.circuitContainer.setVisibility(View.GONE);
                pumpHolder.addCircuit.setText("Add circuits");

                // With this cleared, the add button handler excludes no single circuit when it
                // lists available ones.
                pumpSingleCircuit[0] = null;
                pumpHolder.addressSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, address));
                // COMUART 1 selects position 0.
                pumpHolder.addressSpinner.setSelection(pumpAddress[0] - 1);

                priorityMap.clear();
                // Inside this branch the subtype is SPEED, so the first label is Highest Speed.
                // Position 0 maps to key SPEED and position 1 to CUSTOM.
                priorityMap.put("SPEED", "FLOW".equals(pumpSubType[0]) ? "Highest Flow" : "Highest Speed");
                priorityMap.put("CUSTOM", "Custom");
                pumpHolder.prioritySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(priorityMap.values())));
                // CUSTOM selects position 1, and anything else, including an empty PRIOR, selects
                // position 0.
                pumpHolder.prioritySpinner.setSelection("CUSTOM".equals(pumpPrior[0]) ? 1 : 0);

                pumpHolder.sysPrimTimeController.setCurrentValue(pumpSysPrim[0]);
                pumpHolder.maxPrimTimeController.setCurrentValue(pumpMaxPrim[0]);

                pumpHolder.speedStepSizeController.setCurrentValue(pumpSpeedStepSize[0]);

                pumpHolder.addCircuit.setVisibility(View.VISIBLE);
                pumpHolder.circuitsRecyclerView.setVisibility(View.VISIBLE);
                pumpHolder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                pumpHolder.circuitsRecyclerView.setAdapter(circuitsAdapter);

                break;
            case "FLOW":
                pumpHolder.highSpeedCircuitsLabel.setVisibility(View.VISIBLE);
                pumpHolder.highSpeedCircuitsLabel.setText("Circuits");

                pumpHolder.addCircuit.setVisibility(View.VISIBLE);
                pumpHolder.circuitsRecyclerView.setVisibility(View.VISIBLE);
                pumpHolder.addressContainer.setVisibility(View.VISIBLE);
                pumpHolder.maxPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.sysPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.minSpeedContainer.setVisibility(View.GONE);
                pumpHolder.primeSpeedContainer.setVisibility(View.GONE);
                pumpHolder.maxSpeedContainer.setVisibility(View.GONE);
                pumpHolder.speedStepSizeContainer.setVisibility(View.GONE);
                pumpHolder.priorityContainer.setVisibility(View.GONE);
                pumpHolder.primeFlowContainer.setVisibility(View.GONE);
                pumpHolder.minFlowContainer.setVisibility(View.VISIBLE);
                pumpHolder.maxFlowContainer.setVisibility(View.VISIBLE);
                pumpHolder.flowStepSizeContainer.setVisibility(View.VISIBLE);
                pumpHolder.flowStepSizeLabel.setText("Step Size");
                pumpHolder.circuitContainer.setVisibility(View.GONE);
                pumpHolder.addCircuit.setText("Add circuits");

                pumpSingleCircuit[0] = null;
                pumpHolder.addressSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, address));
                pumpHolder.addressSpinner.setSelection(pumpAddress[0] - 1);

                priorityMap.clear();
                // Here the subtype is FLOW, so the first label is Highest Flow.
                priorityMap.put("SPEED", "FLOW".equals(pumpSubType[0]) ? "Highest Flow" : "Highest Speed");
                priorityMap.put("CUSTOM", "Custom");
                pumpHolder.prioritySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(priorityMap.values())));
                pumpHolder.prioritySpinner.setSelection("CUSTOM".equals(pumpPrior[0]) ? 1 : 0);

                pumpHolder.sysPrimTimeController.setCurrentValue(pumpSysPrim[0]);
                pumpHolder.maxPrimTimeController.setCurrentValue(pumpMaxPrim[0]);
                pumpHolder.speedStepSizeController.setCurrentValue(pumpSpeedStepSize[0]);
                pumpHolder.flowStepSizeController.setCurrentValue(pumpFlowStepSize[0]);

                // FLOW widens both min and max flow to the full 15..134, replacing the split
                // ranges set earlier.
                pumpHolder.minFlowController.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);
                pumpHolder.maxFlowController.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);

                pumpHolder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                pumpHolder.circuitsRecyclerView.setAdapter(circuitsAdapter);
                break;
            case "VSF":
                pumpHolder.highSpeedCircuitsLabel.setVisibility(View.VISIBLE);
                pumpHolder.highSpeedCircuitsLabel.setText("Circuits");

                pumpHolder.addressContainer.setVisibility(View.VISIBLE);
                pumpHolder.maxPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.sysPrimeTimeContainer.setVisibility(View.GONE);
                pumpHolder.minSpeedContainer.setVisibility(View.VISIBLE);
                pumpHolder.primeSpeedContainer.setVisibility(View.GONE);
                pumpHolder.primeFlowContainer.setVisibility(View.GONE);

                pumpHolder.maxSpeedContainer.setVisibility(View.VISIBLE);
                pumpHolder.speedStepSizeContainer.setVisibility(View.VISIBLE);
                pumpHolder.priorityContainer.setVisibility(View.GONE);
                pumpHolder.minFlowContainer.setVisibility(View.VISIBLE);
                pumpHolder.circuitContainer.setVisibility(View.GONE);
                pumpHolder.addCircuit.setText("Add circuits");

                pumpSingleCircuit[0] = null;
                pumpHolder.addressSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, address));
                pumpHolder.addressSpinner.setSelection(pumpAddress[0] - 1);

                priorityMap.clear();
                // VSF labels the first priority Highest Flow directly.
                priorityMap.put("SPEED", "Highest Flow");
                priorityMap.put("CUSTOM", "Custom");
                pumpHolder.prioritySpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList<>(priorityMap.values())));
                pumpHolder.prioritySpinner.setSelection("CUSTOM".equals(pumpPrior[0]) ? 1 : 0);

                pumpHolder.sysPrimTimeController.setCurrentValue(pumpSysPrim[0]);
                pumpHolder.maxPrimTimeController.setCurrentValue(pumpMaxPrim[0]);
                pumpHolder.speedStepSizeController.setCurrentValue(pumpSpeedStepSize[0]);
                pumpHolder.flowStepSizeController.setCurrentValue(pumpFlowStepSize[0]);

                // VSF narrows min flow to 20..70, while max flow keeps the earlier 80..140.
                pumpHolder.minFlowController.setValues(IFLO_MIN_VSFFLOW, IFLO_MAX_VSFMINFLOW);

                pumpHolder.addCircuit.setVisibility(View.VISIBLE);
                pumpHolder.circuitsRecyclerView.setVisibility(View.VISIBLE);
                pumpHolder.circuitsRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                pumpHolder.circuitsRecyclerView.setAdapter(circuitsAdapter);
                break;
        }

        // selectedAddress is the same array as pumpAddress, so a selection also changes the pump's
        // address held by this bind.
        final int[] selectedAddress = pumpAddress;
        pumpHolder.addressSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is address 1. COMUART is sent on every selection callback.
                selectedAddress[0] = position + 1;
                setParameter(pump, "COMUART", Integer.toString(selectedAddress[0]));
            }
        });

        // Adds the first circuit this pump does not use yet, or shows an error toast when none is
        // left. The new entry gets a default SPEED: 1000 for SPEED and 15 for FLOW. For VSF it
        // gets 15 or 1000 depending on whether the pump's SELECT (default RPM) is GPM or RPM, and
        // DUAL entries get none. The whole list is then resent and the fragment refreshed.
        pumpHolder.addCircuit.setOnClickListener(v -> {
            List<Entity> available = getAvailableCircuits(null, allCircuits, associatedCircuits, pumpSingleCircuit[0]);
            if (available.isEmpty()) {
                NextGenToast.makeTextError(context, "Cannot add more circuits", Toast.LENGTH_SHORT).show();
                return;
            }

            // The entry is the shared object from allCircuits, so the SPEED written on it stays on
            // that object.
            Entity availableCircuit = available.get(0); //pick first among available
            if (pump.getSubType().equals("SPEED")) {
                availableCircuit.setParam("SPEED", String.valueOf(IFLO_DEFAULT_CIRCUIT_SPEED));
            } else if (pump.getSubType().equals("FLOW")) {
                availableCircuit.setParam("SPEED", String.valueOf(IFLO_DEFAULT_CIRCUIT_FLOW));
            } else if (pump.getSubType().equals("VSF")) {

                if (pump.getParamString("SELECT", "RPM").equals("GPM")) {
                    availableCircuit.setParam("SPEED", String.valueOf(IFLO_DEFAULT_CIRCUIT_FLOW));
                }
                if(pump.getParamString("SELECT", "RPM").equals("RPM")) {
                    availableCircuit.setParam("SPEED", String.valueOf(IFLO_DEFAULT_CIRCUIT_SPEED));
                }
            }

            // getPumpMultipleCircuits returns associatedCircuits itself, so the added entry counts
            // as used on the next click.
            List<Entity> entityList = circuitsAdapter.getPumpMultipleCircuits();
            entityList.add(availableCircuit);
            circuitsAdapter.notifyDataSetChanged();
            updateCircuits(pump, circuitsAdapter.getPumpMultipleCircuits());
            pumpsConfigurationFragment.refreshData();
        });

        // Each prime time change updates the local copy and sends PRIMTIM, or SYSTIM below, right
        // away.
        pumpHolder.maxPrimTimeController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpMaxPrim[0] = newValue;
            setParameter(pump, "PRIMTIM", Long.toString(newValue));
        });


        pumpHolder.sysPrimTimeController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpSysPrim[0] = newValue;
            setParameter(pump, "SYSTIM", Long.toString(newValue));
        });

        // The new speed step goes to the latest circuit holder when it belongs to this pump, is
        // saved as SETTMP, and becomes the increment of the min, max and prime speed controllers.
        pumpHolder.speedStepSizeController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpSpeedStepSize[0] = newValue;
            // Must be set before the holder call below, since that call rebinds the rows and they
            // read this field for their increment.
            mSpeedStepSizeValue = newValue;


            // The check compares by reference, so only a row created for this same pump entity
            // receives the step.
            if (mCircuitsHolder != null && mCircuitsHolder.pump == pump) {
                mCircuitsHolder.speedStepSizeChanged((int)newValue);
            }

            setParameter(pump, "SETTMP", Long.toString(newValue));

            pumpHolder.minSpeedController.setChangeValue((int) newValue);
            pumpHolder.maxSpeedController.setChangeValue((int) newValue);
            pumpHolder.primSpeedController.setChangeValue((int) newValue);
        });

        // The new flow step goes to the latest circuit holder when it belongs to this pump and
        // becomes the increment of the min, max and prime flow controllers.
        pumpHolder.flowStepSizeController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpFlowStepSize[0] = newValue;
            // Set before notifying the holder for the same reason: the rows it rebinds read
            // mFlowStepSizeValue.
            mFlowStepSizeValue = newValue;
            if (mCircuitsHolder != null && mCircuitsHolder.pump == pump) {
                mCircuitsHolder.flowStepSizeChanged((int)newValue);
            }
            // The flow step is kept apart from the speed step, in SETTMPNC.
            setParameter(pump, "SETTMPNC", Long.toString(newValue));

            pumpHolder.minFlowController.setChangeValue((int) newValue);
            pumpHolder.maxFlowController.setChangeValue((int) newValue);
            pumpHolder.primFlowController.setChangeValue((int) newValue);
        });

        // Keeps min <= prime <= max. Raising min above max pushes max up to it, and lowering min
        // while it still exceeds max pulls min down to max. Prime is then clamped into the range:
        // with min 450, prime 1000 and max 1900, raising min to 1100 leaves max at 1900 and lifts
        // prime to 1100. Only MIN is sent from here.
        pumpHolder.minSpeedController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpMin[0] = newValue;
            if (oldValue < newValue) {
                if (newValue > pumpMax[0]) {
                    pumpMax[0] = newValue;
                }
            } else {
                if (pumpMax[0] < newValue) {
                    pumpMin[0] = pumpMax[0];
                }
            }
            if (pumpMin[0] > pumpPrim[0]) {
                pumpPrim[0] = pumpMin[0];
            }
            if (pumpMax[0] < pumpPrim[0]) {
                pumpPrim[0] = pumpMax[0];
            }
            pumpHolder.minSpeedController.setCurrentValue(pumpMin[0]);
            pumpHolder.primSpeedController.setCurrentValue(pumpPrim[0]);
            pumpHolder.maxSpeedController.setCurrentValue(pumpMax[0]);

            // After every speed or flow limit change the body list is refilled from getBodies and
            // the body spinner is moved to position 0.
            if (bodyAdapter != null) {
                bodyAdapter.clear();
                bodyAdapter.addAll(getBodies());
                bodyAdapter.notifyDataSetChanged();
                pumpHolder.circuitSpinner.setSelection(0);
            }

            // Circuit rows get the new speed limits and are rebound.
            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(pumpMin[0]);
                circuitsAdapter.setMaxParam(pumpMax[0]);
                circuitsAdapter.notifyDataSetChanged();
            }
            setParameter(pump, "MIN", Long.toString(newValue));
        });

        // Raising or lowering prime first reconciles min and max with each other. Prime is then
        // clamped between them, and the clamped value is sent as PRIMFLO. With min 600 and max
        // 1900, lowering prime to 500 shows and sends 600.
        pumpHolder.primSpeedController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpPrim[0] = newValue;
            if (oldValue < newValue) {
                if (pumpMin[0] > pumpMax[0]) {
                    pumpMax[0] = pumpMin[0];
                }
            } else {
                if (pumpMax[0] < pumpMin[0]) {
                    pumpMin[0] = pumpMax[0];
                }
            }
            if (pumpMin[0] > pumpPrim[0]) {
                pumpPrim[0] = pumpMin[0];
            }
            if (pumpMax[0] < pumpPrim[0]) {
                pumpPrim[0] = pumpMax[0];
            }
            pumpHolder.minSpeedController.setCurrentValue(pumpMin[0]);
            pumpHolder.primSpeedController.setCurrentValue(pumpPrim[0]);
            pumpHolder.maxSpeedController.setCurrentValue(pumpMax[0]);
            if (bodyAdapter != null) {
                bodyAdapter.clear();
                bodyAdapter.addAll(getBodies());
                bodyAdapter.notifyDataSetChanged();
                pumpHolder.circuitSpinner.setSelection(0);
            }

            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(pumpMin[0]);
                circuitsAdapter.setMaxParam(pumpMax[0]);
                circuitsAdapter.notifyDataSetChanged();
            }
            setParameter(pump, "PRIMFLO", Long.toString(pumpPrim[0]));
        });

        // Raising max below min sets max to min, and lowering max under min pulls min down to it.
        // Prime then follows: with prime 2500, lowering max from 3450 to 2000 makes prime 2000.
        // Only MAX is sent, with newValue.
        pumpHolder.maxSpeedController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpMax[0] = newValue;
            if (oldValue < newValue) {
                if (pumpMin[0] > newValue) {
                    pumpMax[0] = pumpMin[0];
                }
            } else {
                if (newValue < pumpMin[0]) {
                    pumpMin[0] = newValue;
                }
            }
            if (pumpMin[0] > pumpPrim[0]) {
                pumpPrim[0] = pumpMin[0];
            }
            if (pumpMax[0] < pumpPrim[0]) {
                pumpPrim[0] = pumpMax[0];
            }
            pumpHolder.minSpeedController.setCurrentValue(pumpMin[0]);
            pumpHolder.primSpeedController.setCurrentValue(pumpPrim[0]);
            pumpHolder.maxSpeedController.setCurrentValue(pumpMax[0]);

            if (bodyAdapter != null) {
                bodyAdapter.clear();
                bodyAdapter.addAll(getBodies());
                bodyAdapter.notifyDataSetChanged();
                pumpHolder.circuitSpinner.setSelection(0);
            }

            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(pumpMin[0]);
                circuitsAdapter.setMaxParam(pumpMax[0]);
                circuitsAdapter.notifyDataSetChanged();
            }
            setParameter(pump, "MAX", Long.toString(newValue));
        });

        // Raising min flow past max flow snaps it back to max flow, and lowering it is never
        // corrected here. With max flow 60, raising min flow to 70 gives 60. The shared prime is
        // then clamped into the flow range, and the clamped min is sent as MINF on VSF or MIN
        // otherwise.
        pumpHolder.minFlowController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpMinFlow[0] = newValue;
            if (newValue > oldValue) {
                if (newValue > pumpMaxFlow[0]) {
                    pumpMinFlow[0] = pumpMaxFlow[0];
                }
            }
            if (pumpMinFlow[0] > pumpPrim[0]) {
                pumpPrim[0] = pumpMinFlow[0];
            }
            if (pumpMaxFlow[0] < pumpPrim[0]) {
                pumpPrim[0] = pumpMaxFlow[0];
            }
            pumpHolder.minFlowController.setCurrentValue(pumpMinFlow[0]);
            pumpHolder.primFlowController.setCurrentValue(pumpPrim[0]);
            pumpHolder.maxFlowController.setCurrentValue(pumpMaxFlow[0]);

            if (bodyAdapter != null) {
                bodyAdapter.clear();
                bodyAdapter.addAll(getBodies());
                bodyAdapter.notifyDataSetChanged();
                pumpHolder.circuitSpinner.setSelection(0);
            }

            if (circuitsAdapter != null) {
                // Here the circuit rows receive the flow limits, where the speed listeners pass
                // the speed limits.
                circuitsAdapter.setMinParam(pumpMinFlow[0]);
                circuitsAdapter.setMaxParam(pumpMaxFlow[0]);
                circuitsAdapter.notifyDataSetChanged();
            }
            setParameter(pump, isVSF ? "MINF" : "MIN", Long.toString(pumpMinFlow[0]));

        });

        // Same reconciliation as the prime speed listener but on the flow limits. Prime speed and
        // prime flow share one value and the PRIMFLO key.
        pumpHolder.primFlowController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpPrim[0] = newValue;
            if (oldValue < newValue) {
                if (pumpMinFlow[0] > pumpMaxFlow[0]) {
                    pumpMaxFlow[0] = pumpMinFlow[0];
                }
            } else {
                if (pumpMaxFlow[0] < pumpMinFlow[0]) {
                    pumpMinFlow[0] = pumpMaxFlow[0];
                }
            }
            if (pumpMinFlow[0] > pumpPrim[0]) {
                pumpPrim[0] = pumpMinFlow[0];
            }
            if (pumpMaxFlow[0] < pumpPrim[0]) {
                pumpPrim[0] = pumpMaxFlow[0];
            }
            pumpHolder.minFlowController.setCurrentValue(pumpMinFlow[0]);
            pumpHolder.primFlowController.setCurrentValue(pumpPrim[0]);
            pumpHolder.maxFlowController.setCurrentValue(pumpMaxFlow[0]);

            if (bodyAdapter != null) {
                bodyAdapter.clear();
                bodyAdapter.addAll(getBodies());
                bodyAdapter.notifyDataSetChanged();
                pumpHolder.circuitSpinner.setSelection(0);
            }

            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(pumpMinFlow[0]);
                circuitsAdapter.setMaxParam(pumpMaxFlow[0]);
                circuitsAdapter.notifyDataSetChanged();
            }
            setParameter(pump, "PRIMFLO", Long.toString(newValue));
        });

        // Lowering max flow under min flow snaps it up to min flow, and raising it is never
        // corrected. Prime is clamped, and the result goes out as MAXF on VSF or MAX otherwise.
        pumpHolder.maxFlowController.setOnValueChangedListener((oldValue, newValue) -> {
            pumpMaxFlow[0] = newValue;
            if (newValue < oldValue) {
                if (newValue < pumpMinFlow[0]) {
                    pumpMaxFlow[0] = pumpMinFlow[0];
                }
            }
            if (pumpMinFlow[0] > pumpPrim[0]) {
                pumpPrim[0] = pumpMinFlow[0];
            }
            if (pumpMaxFlow[0] < pumpPrim[0]) {
                pumpPrim[0] = pumpMaxFlow[0];
            }
            pumpHolder.minFlowController.setCurrentValue(pumpMinFlow[0]);
            pumpHolder.primFlowController.setCurrentValue(pumpPrim[0]);
            pumpHolder.maxFlowController.setCurrentValue(pumpMaxFlow[0]);

            if (bodyAdapter != null) {
                bodyAdapter.clear();
                bodyAdapter.addAll(getBodies());
                bodyAdapter.notifyDataSetChanged();
                pumpHolder.circuitSpinner.setSelection(0);
            }

            if (circuitsAdapter != null) {
                circuitsAdapter.setMinParam(pumpMinFlow[0]);
                circuitsAdapter.setMaxParam(pumpMaxFlow[0]);
                circuitsAdapter.notifyDataSetChanged();
            }
            setParameter(pump, isVSF ? "MAXF" : "MAX", Long.toString(pumpMaxFlow[0]));
        });


        pumpHolder.prioritySpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 maps to SPEED and 1 to CUSTOM through priorityMap's key order. The
                // choice is kept only in pumpPrior, the rows are rebound, and no parameter is
                // sent.
                pumpPrior[0] = (String) priorityMap.keySet().toArray()[position];

                // Update adapter
                if (circuitsAdapter != null) {
                    circuitsAdapter.notifyDataSetChanged();
                }
            }
        });

        if (pump.getParamBool("STATIC")) { // Static pump cannot be modified except for checking things out
            disabledView(pumpHolder.name);
            disabledView(pumpHolder.addressSpinner);
            disabledView(pumpHolder.maxPrimTimeController);
            disabledView(pumpHolder.sysPrimTimeController);
            disabledView(pumpHolder.minSpeedController);
            disabledView(pumpHolder.primSpeedController);
            disabledView(pumpHolder.maxSpeedController);
            disabledView(pumpHolder.speedStepSizeController);
            disabledView(pumpHolder.minFlowController);
            disabledView(pumpHolder.primFlowController);
            disabledView(pumpHolder.maxFlowController);
            disabledView(pumpHolder.flowStepSizeController);
            disabledView(pumpHolder.prioritySpinner);
            disabledView(pumpHolder.circuitSpinner);
            disabledView(pumpHolder.addCircuit);
            // The adapter's flag is read when a circuit row is created.
            circuitsAdapter.setDisable(true);
        } else {
            enabledView(pumpHolder.name);
            enabledView(pumpHolder.addressSpinner);
            enabledView(pumpHolder.maxPrimTimeController);
            enabledView(pumpHolder.sysPrimTimeController);
            enabledView(pumpHolder.minSpeedController);
            enabledView(pumpHolder.primSpeedController);
            enabledView(pumpHolder.maxSpeedController);
            enabledView(pumpHolder.speedStepSizeController);
            enabledView(pumpHolder.minFlowController);
            enabledView(pumpHolder.primFlowController);
            enabledView(pumpHolder.maxFlowController);
            enabledView(pumpHolder.flowStepSizeController);
            enabledView(pumpHolder.prioritySpinner);
            enabledView(pumpHolder.circuitSpinner);
            enabledView(pumpHolder.addCircuit);
            circuitsAdapter.setDisable(false);
        }

        // The subtype is shown but can never be changed here, whether or not the pump is STATIC.
        disabledView(pumpHolder.typeSpinner);

        // The pump is removed only after the dialog's Yes button; No just closes the dialog.
        pumpHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AlertDialog.Builder(context)
                        .setTitle(R.string.pump_remove_pump)
                        .setMessage(R.string.pump_remove_pump_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            pumpsConfigurationFragment.deleteEntity(pump);
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });
    }

    /**
     * Returns a fresh list from the database plus, once bind has added one, a new Pool/Spa entry
     * built from poolSpaBodyObjects. Each call creates a new entry object instead of reusing the
     * one in bodyEntities.
     */
    private List<Entity> getBodies() {
        List<Entity> bodies = provider.getDB()
                .getAllBodies();
        if (isPoolSpaEntityAdded) {
            Entity poolSPAEntity = new Entity();
            poolSPAEntity.setName(poolSpaBodyName);
            poolSPAEntity.setObjectType("BODY");
            poolSPAEntity.setObjectName(poolSpaBodyObjects);
            bodies.add(poolSPAEntity);
        }
        return bodies;
    }

    /**
     * Counts database bodies only, without the Pool/Spa entry.
     */
    private int getBodiesCount() {
        List<Entity> entities = provider.getDB()
                .getAllBodies();
        return entities.size();
    }

    /**
     * Starts from every circuit, drops those this pump uses and the single circuit, then puts
     * except back at position 0 so a row's spinner lists its own circuit first. With all [A, B,
     * C], used [A, B] and except A the result is [A, C]; with except null it is [C].
     */
    private List<Entity> getAvailableCircuits(Entity except, List<Entity> allCircuits, List<Entity> myCircuits, Entity pumpSingleCircuit) {
        List<Entity> available = new ArrayList<>();
        available.addAll(allCircuits);
        available.removeAll(getCircuitsUsedByThisPump(allCircuits, myCircuits));
        available.remove(pumpSingleCircuit);
        if (except != null) {
            available.remove(except);
            available.add(0, except);
        }
        return available;
    }

    /**
     * A circuit counts as used when its object name equals a pump circuit's CIRCUIT parameter or
     * that circuit's own object name. The second test covers entries taken straight from
     * allCircuits, as the add button does. A circuit matching both is added twice, which removeAll
     * handles.
     */
    private List<Entity> getCircuitsUsedByThisPump(List<Entity> allCircuits, List<Entity> myCircuits) {
        List<Entity> used = new ArrayList<>();
        for (Entity a : allCircuits) {
            for (Entity m : myCircuits) {
                if (a.getObjectName().equals(m.getParamString("CIRCUIT"))) {
                    used.add(a);
                }

                if (a.getObjectName().equals(m.getObjectName())) {
                    used.add(a);
                }

            }
        }
        return used;
    }

    /**
     * For a LinearLayout only its direct children are disabled and faded to half opacity, and the
     * layout itself stays enabled. Any other view is disabled and faded itself.
     */
    private void disabledView(View v) {
        if (v instanceof LinearLayout) {
            updateControllerChild((LinearLayout) v, false);
        } else {
            v.setEnabled(false);
            v.setAlpha(0.5F);
        }
    }

    /**
     * Reverses disabledView, restoring full opacity.
     */
    private void enabledView(View v) {
        if (v instanceof LinearLayout) {
            updateControllerChild((LinearLayout) v, true);
        } else {
            v.setEnabled(true);
            v.setAlpha(1F);
        }
    }

    /**
     * Only the first level of children is changed; deeper descendants keep their state.
     */
    private void updateControllerChild(LinearLayout v, boolean isEnabled) {
        for (int i = 0; i < v.getChildCount(); i++) {
            View child = v.getChildAt(i);
            child.setEnabled(isEnabled);

            if (!isEnabled) {
                child.setAlpha(0.5F);
            } else {
                child.setAlpha(1F);
            }
        }
    }


    /**
     * Sends a SETPARAMLIST message holding a new Entity with just the object name and this one
     * key, so no other parameter of the pump goes out. The passed entity is not changed. The
     * message is delivered by starting BackgroundService with the send-command action.
     */
    private void setParameter(Entity entity, String key, String value) {
        String objectName = entity.getObjectName();
        Entity entity2 = new Entity(objectName);
        entity2.setParam(key, value);

        ObjectListMessage<Entity> chem = new ObjectListMessage<>();
        chem.setCommand("SETPARAMLIST");
        chem.getObjectList().add(entity2);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", chem);
        context.startService(intent);
    }

    /**
     * Sends the pump's complete circuit list as a CREATEOBJECTAFFECT SETCOMMAND; callers pass the
     * whole current list after each add, removal or swap. For each circuit, an empty CIRCUIT falls
     * back to the object name. SELECT defaults to GPM on FLOW pumps and RPM otherwise, and BOOST
     * is ON only for DUAL.
     */
    private void updateCircuits(Entity pump, List<Entity> circuits) {
        ArgumentsMessage<ObjectListRequestObject<HashMap<String, Object>>> message = new ArgumentsMessage<>();
        ObjectListRequestObject<HashMap<String, Object>> object = new ObjectListRequestObject<>();

        object.setObjectName(pump.getObjectName());

        boolean isDual = pump.getSubType().equals("DUAL");
        boolean isFlow = pump.getSubType().equals("FLOW");

        for (Entity e : circuits) {
            HashMap<String, Object> c = new HashMap<>();

            String circuit = e.getParamString("CIRCUIT");

            if (circuit.isEmpty()) {
                circuit = e.getObjectName();
            }

            c.put("CIRCUIT", circuit);

            String speed = e.getParamString("SPEED");

            String select = e.getParamString("SELECT");

            if (select.isEmpty()) {
                if (isFlow) {
                    select = "GPM";
                } else {
                    select = "RPM";
                }
            }

            // Parsing only checks the value, and a SPEED that parses is sent as its original
            // string. An empty or non-numeric SPEED becomes 15 on a FLOW pump and 1000 otherwise.
            try {
                Integer.parseInt(speed);
            } catch (Exception exp) {
                speed = Long.toString(isFlow ? IFLO_DEFAULT_CIRCUIT_FLOW : IFLO_DEFAULT_CIRCUIT_SPEED);
            }

            c.put("SPEED", speed);
            c.put("SELECT", select);

            c.put("BOOST", isDual ? "ON" : "OFF");

            object.addObject(c);
        }

        message.setCommand("SETCOMMAND");
        message.setMethod("CREATEOBJECTAFFECT");
        message.setArgument(object);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        context.startService(intent);
    }


    /**
     * Sends only SELECT and SPEED for one circuit, addressed by its object name, through
     * SETPARAMLIST. A row calls it on a value change and on the RPM/GPM toggle.
     */
    private void updateCircuit(Entity circuit) {
        ObjectListMessage<Entity> chem = new ObjectListMessage<>();
        chem.setCommand("SETPARAMLIST");
        Entity entity = new Entity(circuit.getObjectName());
        entity.setParam("SELECT", circuit.getParamString("SELECT"));
        entity.setParam("SPEED", circuit.getParamString("SPEED"));
        chem.getObjectList()
                .add(entity);

        Intent intent = new Intent(context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", chem);
        context.startService(intent);
    }

    /**
     * Implemented by CircuitsHolder; the argument is the new step value.
     */
    interface StepSizeChangeListener {
        void speedStepSizeChanged(int pos);
        void flowStepSizeChanged(int pos);
    }

    /**
     * Views of one pump row, looked up once per holder. nameWatcher keeps the current TextWatcher
     * so bind can detach it before refilling the name.
     */
    static class PumpHolder extends EntityConfigurationHolder {
        EditText name;
        Button addCircuit;
        AppCompatSpinner typeSpinner, addressSpinner, prioritySpinner, circuitSpinner;
        View addressContainer, maxPrimeTimeContainer, sysPrimeTimeContainer, minSpeedContainer, primeSpeedContainer, maxSpeedContainer,
            speedStepSizeContainer, flowStepSizeContainer, priorityContainer, circuitContainer, minFlowContainer, maxFlowContainer, primeFlowContainer;
        TextView circuitLabel, highSpeedCircuitsLabel, speedStepSizeLabel, flowStepSizeLabel;
        ParamControllerView maxPrimTimeController, sysPrimTimeController, speedStepSizeController, minSpeedController, primSpeedController,
                maxSpeedController, flowStepSizeController, minFlowController, primFlowController, maxFlowController;
        RecyclerView circuitsRecyclerView;
        Button deleteButton;
        TextWatcher nameWatcher;

        PumpHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            name = itemView.findViewById(R.id.name);
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);


            addCircuit = itemView.findViewById(R.id.add_circuit);
            typeSpinner = itemView.findViewById(R.id.type_spinner);
            addressSpinner = itemView.findViewById(R.id.address_spinner);
            prioritySpinner = itemView.findViewById(R.id.priority_spinner);
            circuitSpinner = itemView.findViewById(R.id.circuit_spinner);
            addressContainer = itemView.findViewById(R.id.address_container);
            maxPrimeTimeContainer = itemView.findViewById(R.id.max_prime_time_cont);
            sysPrimeTimeContainer = itemView.findViewById(R.id.sys_prime_time_cont);
            minSpeedContainer = itemView.findViewById(R.id.min_speed_container);
            primeSpeedContainer = itemView.findViewById(R.id.prime_speed_container);
            maxSpeedContainer = itemView.findViewById(R.id.max_speed_container);
            speedStepSizeContainer = itemView.findViewById(R.id.speed_step_size_container);
            flowStepSizeContainer = itemView.findViewById(R.id.flow_step_size_container);
            priorityContainer = itemView.findViewById(R.id.priority_container);
            circuitContainer = itemView.findViewById(R.id.circuit_cont);
            minFlowContainer = itemView.findViewById(R.id.min_flow_container);
            maxFlowContainer = itemView.findViewById(R.id.max_flow_container);
            primeFlowContainer = itemView.findViewById(R.id.prime_flow_container);
            circuitLabel = itemView.findViewById(R.id.circuit_label);
            highSpeedCircuitsLabel = itemView.findViewById(R.id.high_speed_circuits_label);
            speedStepSizeLabel = itemView.findViewById(R.id.speed_step_size_label);
            flowStepSizeLabel = itemView.findViewById(R.id.flow_step_size_label);
            maxPrimTimeController = itemView.findViewById(R.id.max_prime_time_controller);
            sysPrimTimeController = itemView.findViewById(R.id.sys_prime_time_controller);
            speedStepSizeController = itemView.findViewById(R.id.speed_step_size_controller);
            minSpeedController = itemView.findViewById(R.id.min_speed_controller);
            primSpeedController = itemView.findViewById(R.id.prime_speed_controller);
            maxSpeedController = itemView.findViewById(R.id.max_speed_controller);
            flowStepSizeController = itemView.findViewById(R.id.flow_step_size_controller);
            minFlowController = itemView.findViewById(R.id.min_flow_controller);
            primFlowController = itemView.findViewById(R.id.prime_flow_controller);
            maxFlowController = itemView.findViewById(R.id.max_flow_controller);
            circuitsRecyclerView = itemView.findViewById(R.id.recycler_view_circuits);
            deleteButton = itemView.findViewById(R.id.delete_button);
        }
    }

    /**
     * Lists a pump's circuits. pumpMultipleCircuits is the list handed in by bind and is edited in
     * place by rows and by the add button. As an inner class, its rows call the binder's
     * updateCircuits, updateCircuit and getAvailableCircuits and read the binder's step fields.
     */
    class CircuitsAdapter extends RecyclerView.Adapter<CircuitsAdapter.CircuitsHolder> {
        Entity pump;
        List<Entity> pumpMultipleCircuits;
        String pumpSubType;
        List<Entity> allCircuits;
        /**
         * Excluded from every row's choices, and replaced when a row showing it picks another
         * circuit.
         */
        Entity pumpSingleCircuit = null;
        long minParam;
        long maxParam;

        /**
         * The body spinner adapter from bind, refilled by updateSingleAdapter after circuit edits.
         */
        ArrayAdapter<Entity> singleCircuitAdapter;

        /**
         * Read when a row is created: rows made while true start disabled.
         */
        boolean disable = false;

        CircuitsAdapter(Entity pump, List<Entity> pumpMultipleCircuits, String pumpSubType, List<Entity> allCircuits, Entity pumpSingle, long minParam, long maxParam) {
            this.pump = pump;
            this.pumpMultipleCircuits = pumpMultipleCircuits;
            this.pumpSubType = pumpSubType;
            this.allCircuits = allCircuits;
            this.pumpSingleCircuit = pumpSingle;
            this.minParam = minParam;
            this.maxParam = maxParam;
            // Stable ids come from the object name's hash in getItemId, so two entries with the
            // same object name share an id.
            setHasStableIds(true);
        }

        public List<Entity> getPumpMultipleCircuits() {
            return pumpMultipleCircuits;
        }

        public void setPumpSingleCircuit(Entity pumpSingleCircuit) {
            this.pumpSingleCircuit = pumpSingleCircuit;
        }

        public void setMinParam(long minParam) {
            this.minParam = minParam;
        }

        public void setMaxParam(long maxParam) {
            this.maxParam = maxParam;
        }

        public void setSingleCircuitAdapter(ArrayAdapter<Entity> singleCircuitAdapter ) {
            this.singleCircuitAdapter = singleCircuitAdapter;
        }

        @Override
        public long getItemId(int position) {
            Entity entity = pumpMultipleCircuits.get(position);
            return entity.getObjectName().hashCode();
        }

        @NonNull
        @Override
        public CircuitsHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each new row also replaces the binder's mCircuitsHolder, so step size changes reach
            // only the most recently created row.
            mCircuitsHolder = new CircuitsHolder(pump,
                    context.getLayoutInflater().inflate(R.layout.itm_pump_detail_circuit, parent, false));
            return mCircuitsHolder;
        }


        @Override
        public void onBindViewHolder(@NonNull CircuitsHolder holder, int position) {
            Entity entity = pumpMultipleCircuits.get(position);
            holder.bind(entity);
        }

        @Override
        public int getItemCount() {
            return pumpMultipleCircuits.size();
        }

        /**
         * One circuit row with a spinner to swap the circuit, a value control for its speed or
         * flow, a delete icon and an RPM/GPM toggle. ButterKnife fills the annotated fields
         * through the generated binding.
         */
        class CircuitsHolder extends AbstractDraggableItemViewHolder implements StepSizeChangeListener {

            @BindView(R.id.circuit_spinner)
            AppCompatSpinner spinner;

            @BindView(R.id.delete)
            ImageView delete;

            @BindView(R.id.rpm_gpm_button)
            Button rpm_gpm_button;


            Entity circuit;
            ArrayAdapter<Entity> adapter;

            /**
             * The pump this row was created for, compared by reference in the binder's step size
             * listeners.
             */
            Entity pump;

            @BindView(R.id.speed)
            ParamControllerView speed;

            CircuitsHolder(Entity pump, View itemView) {
                super(itemView);
                ButterKnife.bind(this, itemView);
                this.pump = pump;
                delete.setColorFilter(Color.BLACK);
                // Removes the row's circuit from the shared list, rebinds all rows, refills the
                // body adapter and resends the remaining list. Before the first bind, circuit is
                // null and nothing happens.
                delete.setOnClickListener(view -> {
                    if (circuit != null) {
                        pumpMultipleCircuits.remove(circuit);
                        notifyDataSetChanged();
                        updateSingleAdapter();
                        updateCircuits(pump, pumpMultipleCircuits);
                    }
                });
                spinner.setAdapter(
                        adapter = new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, new ArrayList()));
                // Position 0 holds the row's current circuit (see getAvailableCircuits), so the
                // setSelection(0) in bind finds an equal entity and sends nothing. Choosing
                // another circuit either replaces the single circuit or puts the new entity at the
                // old index with the old SPEED copied. Either way the rows are rebound and the
                // list resent.
                spinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        Entity selectedEntity = adapter.getItem(position);
                        if (selectedEntity != null && circuit != null && !selectedEntity.equals(circuit)) {
                            if (pumpSingleCircuit != null && pumpSingleCircuit.equals(circuit)) {
                                pumpSingleCircuit = selectedEntity;
                            } else {
                                selectedEntity.setParam("SPEED", circuit.getParamString("SPEED"));
                                // indexOf uses equals, so the first entry equal to the old circuit
                                // is the one replaced.
                                int index = pumpMultipleCircuits.indexOf(circuit);
                                pumpMultipleCircuits.set(index, selectedEntity);
                            }
                            circuit = selectedEntity;
                            notifyDataSetChanged();
                            updateSingleAdapter();
                            updateCircuits(pump, pumpMultipleCircuits);
                        }
                    }
                });

                // This is only the initial increment; bind sets it again from SELECT.
                if (pump.getSubType().equals("FLOW")) {
                    speed.setChangeValue((int)mFlowStepSizeValue);
                } else {
                    speed.setChangeValue((int)mSpeedStepSizeValue);
                }


                // Writes the value as SPEED on the list entry at the circuit's index and sends
                // just that circuit's SELECT and SPEED.
                speed.setOnValueChangedListener((oldValue, newValue) -> {
                    int indexOf = pumpMultipleCircuits.indexOf(circuit);
                    Entity entity = pumpMultipleCircuits.get(indexOf);
                    entity.setParam("SPEED", String.valueOf(newValue));

                    // Update circuit
                    updateCircuit(entity);
                });



                // disable is read only here, so a row keeps the state it was created with when it
                // is rebound.
                if (disable) {
                    disabledView(itemView);
                    disabledView(spinner);
                    disabledView(delete);
                    disabledView(speed);
                } else {
                    enabledView(itemView);
                    enabledView(spinner);
                    enabledView(delete);
                    enabledView(speed);
                }

            }

            /**
             * Fills the spinner with the circuits still free plus this one at the front. It then
             * sets range, increment and value from SELECT, and sets the toggle's text and state
             * from the subtype.
             */
            void bind(Entity entity) {
                this.circuit = entity;

                this.adapter.clear();
                this.adapter.addAll(getAvailableCircuits(entity, allCircuits, pumpMultipleCircuits, pumpSingleCircuit));
                this.adapter.notifyDataSetChanged();
                spinner.setSelection(0);

                // SELECT decides the range and increment: GPM, or anything but RPM on a FLOW pump,
                // uses 15..134 with the flow step, and anything else uses 450..3450 with the speed step.
                String select = entity.getParamString("SELECT", "");
                if (select.equals("RPM")) {
                    speed.setValues(IFLO_MIN_SPEED, IFLO_MAX_SPEED);
                    speed.setChangeValue((int)mSpeedStepSizeValue);

                } else if (select.equals("GPM") || "FLOW".equals(pumpSubType)) {
                    speed.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);
                    speed.setChangeValue((int)mFlowStepSizeValue);

                } else {
                    speed.setValues(IFLO_MIN_SPEED, IFLO_MAX_SPEED);
                    speed.setChangeValue((int)mSpeedStepSizeValue);
                }

                // SPEED falls back to 1000 when missing, whichever range was chosen above.
                speed.setCurrentValue(entity.getParamInt("SPEED", (int) IFLO_DEFAULT_CIRCUIT_SPEED));

                // The button's text decides the direction. RPM to GPM rounds the converted value
                // up and GPM to RPM rounds it down, and the range and increment switch with it.
                // SPEED and SELECT are written on the bound entity and sent with updateCircuit.
                // The listener is replaced on each bind, so it acts on the entity bound last.
                rpm_gpm_button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        if (rpm_gpm_button.getText().equals("RPM")) {
                            rpm_gpm_button.setText("GPM");
                            Double converted = Math.ceil(Utilities.rpm_to_gpm(speed.getCurrentValue()));
                            speed.setValues(IFLO_MIN_FLOW, IFLO_MAX_FLOW);
                            speed.setCurrentValue(converted.longValue());
                            speed.setChangeValue((int)mFlowStepSizeValue);

                            entity.setParam("SPEED", String.valueOf(converted.longValue()));
                            entity.setParam("SELECT", "GPM");

                        } else {
                            rpm_gpm_button.setText("RPM");
                            Double converted = Math.floor(Utilities.gpm_to_rpm(speed.getCurrentValue()));
                            speed.setValues(IFLO_MIN_SPEED, IFLO_MAX_SPEED);
                            speed.setCurrentValue(converted.longValue());
                            speed.setChangeValue((int)mSpeedStepSizeValue);

                            entity.setParam("SPEED", String.valueOf(converted.longValue()));
                            entity.setParam("SELECT", "RPM");

                        }

                        updateCircuit(entity);
                    }
                });

                // FLOW and SPEED fix the toggle to GPM or RPM and disable it. VSF enables it only
                // when SELECT is RPM or GPM, and DUAL hides the value control and the toggle.
                // SINGLE needs no case since bind hides the circuit list for SINGLE pumps.
                switch (pumpSubType) {
                    case "FLOW":
                        speed.setVisibility(View.VISIBLE);
                        rpm_gpm_button.setText("GPM");
                        rpm_gpm_button.setEnabled(false);
                        rpm_gpm_button.setAlpha(.5f);
                        break;
                    case "SPEED":
                        speed.setVisibility(View.VISIBLE);
                        rpm_gpm_button.setText("RPM");
                        rpm_gpm_button.setEnabled(false);
                        rpm_gpm_button.setAlpha(.5f);
                        break;
                    case "VSF":
                        speed.setVisibility(View.VISIBLE);
                        String select2 = entity.getParamString("SELECT", "");
                        if (select2.equals("RPM")) {
                            rpm_gpm_button.setText("RPM");
                            rpm_gpm_button.setEnabled(true);
                            rpm_gpm_button.setAlpha(1f);
                        } else if (select2.equals("GPM")) {
                            rpm_gpm_button.setText("GPM");
                            rpm_gpm_button.setEnabled(true);
                            rpm_gpm_button.setAlpha(1f);
                        } else {
                            rpm_gpm_button.setText("RPM");
                            rpm_gpm_button.setEnabled(false);
                            rpm_gpm_button.setAlpha(.5f);
                        }
                        break;
                    case "DUAL":
                        speed.setVisibility(View.GONE);
                        rpm_gpm_button.setVisibility(View.GONE);
                        break;
                }


            }

            @Override
            public void speedStepSizeChanged(int pos) {
                pump.setParam("SETTMP", pos);
                List<Entity> entities = new ArrayList<>();
                entities.add(pump);
                provider.getDB()
                        .saveEntities(entities);
                speed.setChangeValue(pos);
                notifyDataSetChanged();
            }

            @Override
            public void flowStepSizeChanged(int pos) {
                pump.setParam("SETTMPNC", pos);
                List<Entity> entities = new ArrayList<>();
                entities.add(pump);
                provider.getDB()
                        .saveEntities(entities);
                speed.setChangeValue(pos);
                notifyDataSetChanged();
            }
        }

        /**
         * Refills the adapter given through setSingleCircuitAdapter with the bodies, since it backs
         * the body spinner.
         */
        private void updateSingleAdapter() {
            if (singleCircuitAdapter != null) {
                singleCircuitAdapter.clear();
                singleCircuitAdapter.addAll(getBodies());
                singleCircuitAdapter.notifyDataSetChanged();
            }
        }

        /**
         * Stores the flag and rebinds; rows read the flag in their constructor.
         */
        public void setDisable(boolean disable) {
            this.disable = disable;
            notifyDataSetChanged();
        }
    }
}
