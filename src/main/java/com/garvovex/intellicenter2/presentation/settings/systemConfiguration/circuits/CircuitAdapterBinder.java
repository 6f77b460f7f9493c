/*
 * Binds circuit entities to editable rows in a settings list and sends each edit to the local
 * database and to the background service. The constructor builds the list of selectable circuit
 * types. It takes that list from the system entity's CIRCGRP parameter, except for feature circuit
 * lists. bind fills a CircuitHolder's widgets from the entity, then attaches listeners that write
 * changes into the entity and call startSaveTask. startSaveTask delays saves through one shared
 * Handler and SaveRunnable. When a save runs, updateCircuit copies a fixed set of parameters into
 * a new Entity, saves it and posts it as a SETPARAMLIST message; onDetachAction runs a pending
 * save at once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuits;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitFeatures.CircuitFeaturesConfigurationFragment;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.presentation.view.TypeSpinner;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CircuitAdapterBinder implements EntityAdapterBinder{

    /**
     * Space-separated type codes used when CIRCGRP is absent or unreadable; for feature circuit
     * lists the constructor replaces this with just two entries.
     */
    String defaultCircuitTypes = "GENERIC SPILL MASTER CHEM LIGHT INTELLI GLOW GLOWT MAGIC2 DIMMER CLRCASC MASTER2";
    private final Context context;
    private final CircuitFeaturesConfigurationFragment circuitFeaturesConfigurationFragment;
    private final NextGenDB.DatabaseProvider provider;
    /**
     * Built with Arrays.asList, so it has a fixed size; spinner positions index straight into it,
     * and the adapter's positions match it one to one.
     */
    private List<String> circuitTypes;
    private Handler handler;
    /**
     * The single pending save shared by all rows; SaveRunnable.run sets it back to null, so
     * onDetachAction does not repeat a save that has already run.
     */
    private Runnable saveRunnable;
    private boolean isFeatureCircuit;
    public CircuitAdapterBinder(NextGenDB.DatabaseProvider provider, Context context, boolean isFeatureCircuit, CircuitFeaturesConfigurationFragment circuitFeaturesConfigurationFragment) {
        this.provider = provider;
        this.context = context;
        this.circuitFeaturesConfigurationFragment = circuitFeaturesConfigurationFragment;
        this.isFeatureCircuit = isFeatureCircuit;
        circuitTypes = new ArrayList<>();
        // The system entity may be null; the default type string is then used unchanged.
        Entity entity = provider.getDB().getSystem();

        if (isFeatureCircuit){
            defaultCircuitTypes = "GENERIC SPILL";
        }

        String circuits = defaultCircuitTypes;
        // Feature lists never read CIRCGRP; any exception while reading it keeps the default
        // string.
        if (entity != null && !isFeatureCircuit) {
            try {
                circuits = entity.getParamString("CIRCGRP", defaultCircuitTypes);
            } catch (Exception ignored) {
            }
        }
        // Splits on single spaces, e.g. "GENERIC SPILL" gives the two codes GENERIC and SPILL.
        circuitTypes = Arrays.asList(circuits.split(" "));
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new CircuitHolder(view, onItemClickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, final Entity circuit) {
        // The cast holds because every holder for this binder comes from createHolder.
        final CircuitHolder circuitHolder = (CircuitHolder) holder;

        circuitHolder.bind(circuit);

        circuitHolder.hName.setText(String.format("%s - ", circuit.getParamString("HNAME")));

        // A recycled holder still carries the watcher of its previous circuit; removing it before
        // setText stops this programmatic text change from renaming and saving that other circuit.
        if (circuitHolder.nameWatcher != null) {
            circuitHolder.name.removeTextChangedListener(circuitHolder.nameWatcher);
        }
        circuitHolder.name.setText(String.format("%s", circuit.getName()));

        // Clearing the listeners first means restoring the stored values does not fire saves, and
        // it drops listeners that captured the previous circuit.
        circuitHolder.freeze.setOnCheckedChangeListener(null);
        circuitHolder.feature.setOnCheckedChangeListener(null);
        circuitHolder.stop.setOnCheckedChangeListener(null);
        circuitHolder.freeze.setChecked(circuit.getParamBool("FREEZE"));

        circuitHolder.feature.setChecked(circuit.getParamBool("FEATR"));

        // TIME is in minutes; 1440 (24 × 60) marks the do-not-stop state, shown as a checked box
        // with the time controllers locked at 24.
        if (circuit.getParamInt("TIME", 0) == 1440) {
            circuitHolder.stop.setChecked(true);

            circuitHolder.hoursController.setCurrentValue(24);
            lockTimeControllers(circuitHolder, true);
        } else {
            circuitHolder.stop.setChecked(false);
            lockTimeControllers(circuitHolder, false);
        }

        // A new watcher is made on each bind so that it captures the circuit now shown in this
        // row.
        circuitHolder.nameWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Skips changes that leave the text equal to the circuit's current name.
                if (charSequence.toString().equals(circuit.getName())) return;
                circuit.setName(charSequence.toString());
                startSaveTask(circuit);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        };
        circuitHolder.name.addTextChangedListener(circuitHolder.nameWatcher);
        // Clearing focus leaves the text field idle after a rebind.
        circuitHolder.name.clearFocus();

        circuitHolder.freeze.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Re-setting the same checked state does not notify again, because CompoundButton only
            // fires on a real change, so this causes no loop.
            circuitHolder.freeze.setChecked(isChecked);
            circuit.setParam("FREEZE", isChecked);
            startSaveTask(circuit);
        });

        circuitHolder.feature.setOnCheckedChangeListener((buttonView, isChecked) -> {
            circuitHolder.feature.setChecked(isChecked);
            circuit.setParam("FEATR", isChecked);
            startSaveTask(circuit);
        });

        // Checking the box stores TIME 1440 with DNTSTP true and locks the controllers at 24:00.
        // Unchecking it stores TIME 720 with DNTSTP false, sets the hours to 12, unlocks the
        // controllers and shows the egg timer layout.
        circuitHolder.stop.setOnCheckedChangeListener((buttonView, isChecked) -> {
            circuitHolder.stop.setChecked(isChecked);

            int time;
            if (isChecked) {
                time = 1440; // 24 hours
                circuitHolder.hoursController.setCurrentValue(24);
                circuitHolder.minutesController.setCurrentValue(0);
                lockTimeControllers(circuitHolder, true);

            } else {
                circuitHolder.eggTimerLayoutId.setVisibility(View.VISIBLE);
                time = 720; // 12 hours
                circuitHolder.hoursController.setCurrentValue(12);
                lockTimeControllers(circuitHolder, false);
            }
            circuit.setParam("TIME", time);
            circuit.setParam("DNTSTP", isChecked);
            startSaveTask(circuit);
        });

        // POOL and SPA circuits show their subtype as fixed text with no spinner; every other
        // subtype gets an editable spinner.
        if (circuit.getSubType().equals("POOL") || circuit.getSubType().equals("SPA")) {
            circuitHolder.typeSpinner.setVisibility(View.GONE);

            String typeText = circuit.getSubType();

            circuitHolder.type.setText(String.format("Circuit type:                      %s",typeText));
        } else {
            circuitHolder.typeSpinner.setVisibility(View.VISIBLE);
            // Restores the label captured in the holder constructor, because a recycled row may
            // still show the POOL/SPA text.
            circuitHolder.type.setText(circuitHolder.typeLabel);
            initSpinner(circuitHolder.typeSpinner, circuit);
        }

        // Hours run from 0 to 24 and minutes from 0 to 59.
        circuitHolder.hoursController.setValues(0, 24);
        circuitHolder.minutesController.setValues(0, 59);

        // Splits the stored minutes into hours and minutes, e.g. TIME 725 gives 12 h and 5 min,
        // and 1440 gives 24 h and 0 min.
        circuitHolder.hoursController.setCurrentValue(circuit.getParamInt("TIME", 0) / 60);
        circuitHolder.minutesController.setCurrentValue(circuit.getParamInt("TIME", 0) % 60);

        // Reaching 24 hours checks the stop box, which through its listener stores 1440 and locks
        // the controllers, and zeroes the minutes. Reaching 0 hours with 0 minutes bumps the
        // minutes to 1. TIME is then hours × 60 + minutes, e.g. 2 h and 30 min gives 150.
        circuitHolder.hoursController.setOnValueChangedListener((oldValue, newValue) -> {
            if (newValue == 24) {
                circuitHolder.stop.setChecked(true);
                circuitHolder.minutesController.setCurrentValue(0);
            }
            if (newValue == 0) {
                if (circuitHolder.minutesController.getCurrentValue() == 0) {
                    circuitHolder.minutesController.setCurrentValue(1);
                }
            }
            circuit.setParam("TIME", (int) (newValue * 60 + circuitHolder.minutesController.getCurrentValue()));
            startSaveTask(circuit);
        });
        // At 24 hours the minutes control is reset to 0. At 0 hours, a minute value of 0 is raised
        // to 1 both on screen and in the value saved, so 0 h 0 min is stored as TIME 1.
        circuitHolder.minutesController.setOnValueChangedListener((oldValue, newValue) -> {
            if (circuitHolder.hoursController.getCurrentValue() == 24) {
                circuitHolder.minutesController.setCurrentValue(0);
            } else if (circuitHolder.hoursController.getCurrentValue() == 0) {
                if (newValue == 0) {
                    circuitHolder.minutesController.setCurrentValue(1);
                    newValue = 1;
                }
            }
            circuit.setParam("TIME", (int) (circuitHolder.hoursController.getCurrentValue() * 60 + newValue));
            startSaveTask(circuit);
        });

        // The delete button appears only in feature circuit lists. Its confirmation passes the
        // circuit to the fragment's deleteEntity, and this requires context to be an Activity.
        if (!isFeatureCircuit){
            circuitHolder.deleteButton.setVisibility(View.GONE);
        } else {
            circuitHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    new AlertDialog.Builder((Activity)context)
                            .setTitle(R.string.circuit_features_remove_circuit)
                            .setMessage(R.string.circuit_features_remove_circuit_confirmation)
                            .setPositiveButton("Yes", (dialogInterface, i) -> circuitFeaturesConfigurationFragment.deleteEntity(circuit))
                            .setNegativeButton("No", null)
                            .show();
                }
            });
        }
    }

    /**
     * Builds a SETCOMMAND / DELETEOBJECT message that carries the entity's object name. The entity
     * is removed from the local database before the service is asked to send the message. If
     * startService throws, the error is only logged and the local removal stands.
     */
    public void deleteEntity(Entity entity){
        MethodCommandMessage deleteCircuitRequest = new MethodCommandMessage();
        deleteCircuitRequest.setCommand("SETCOMMAND");
        deleteCircuitRequest.setMethod("DELETEOBJECT");
        deleteCircuitRequest.setArguments(Collections.singletonList(entity.getObjectName()));

        provider.getDB().removeEntity(entity);

        Intent intent = new Intent((Activity) context, BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", deleteCircuitRequest);
        try {
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    /** Locks and dims both time controllers, or unlocks them at full opacity. */
    private void lockTimeControllers(CircuitHolder circuitHolder, boolean locked) {
        // Locking disables input on both controllers and drops their opacity to 0.5.
        for (ParamControllerView controller : new ParamControllerView[] {circuitHolder.hoursController, circuitHolder.minutesController}) {
            controller.setEnabled(!locked);
            controller.setDisabledInput(locked);
            controller.setAlpha(locked ? .5f : 1f);
        }
    }

    /**
     * The adapter shows each code as mapped by CircuitsMapper.getSubtype, while the listener reads
     * the raw code from circuitTypes at the same position and stores that.
     */
    private void initSpinner(final TypeSpinner circuitSpinner, final Entity circuit) {
        circuitSpinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, circuitTypes) {
            @Override
            public String getItem(int position) {
                String type = super.getItem(position);
                return CircuitsMapper.getSubtype(type);
            }
        });

        // If the circuit's subtype is not in the list, indexOf gives -1. The spinner's first
        // automatic selection would then overwrite the subtype with some other entry, so that
        // first callback is skipped. The one-element array lets the anonymous listener clear the
        // flag.
        final boolean[] skipInitial = {circuitTypes.indexOf(circuit.getSubType()) < 0};
        circuitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                if (skipInitial[0]) {
                    skipInitial[0] = false;
                    return;
                }
                // The case-insensitive match means re-selecting the current type, including the
                // spinner's initial callback, causes no save. A change updates both the SUBTYP
                // parameter and the subtype field.
                if (!circuit.getSubType().equalsIgnoreCase(circuitTypes.get(i))) {
                    circuit.setParam("SUBTYP", circuitTypes.get(i));
                    circuit.setSubType(circuitTypes.get(i));
                    startSaveTask(circuit);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        circuitSpinner.setSelection(circuitTypes.indexOf(circuit.getSubType()));
    }

    /**
     * Debounce: each edit cancels the pending save and schedules a new one 3000 ms later. An edit
     * to another circuit within 3 s runs the earlier circuit's pending save at once.
     */
    private void startSaveTask(Entity circuit) {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            if (((SaveRunnable) saveRunnable).circuit != circuit) saveRunnable.run();
        }
        // The Handler binds to the calling thread's Looper, the UI thread for these listeners, so
        // saves run there 3000 ms later.
        handler = new Handler();
        saveRunnable = new SaveRunnable(circuit);
        handler.postDelayed(saveRunnable, 3000);
    }

    /**
     * Call when the screen goes away: any pending save is removed from the queue and run at once,
     * so edits from the last 3 s are still sent.
     */
    public void onDetachAction() {
        if (handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
    }

    /**
     * Remembers which circuit it saves, so startSaveTask can tell whether a new edit is for a
     * different circuit.
     */
    private class SaveRunnable implements Runnable {
        Entity circuit;

        SaveRunnable(Entity circuit) {
            this.circuit = circuit;
        }

        @Override
        public void run() {
            // The shared field is cleared only if it still points here, so a newer scheduled save
            // is not forgotten.
            if (saveRunnable == this) saveRunnable = null;
            updateCircuit(circuit);
        }
    }

    /**
     * Only the name, SNAME (which mirrors the name), SUBTYP, FREEZE, DNTSTP, FEATR and TIME are
     * copied, so only these go into the local save and the SETPARAMLIST update.
     */
    private void updateCircuit(Entity circuit) {
        // create a copy of the circuit
        Entity circuitCopy = new Entity(circuit.getObjectName());
        circuitCopy.setName(circuit.getName());
        circuitCopy.setParam("SNAME", circuit.getName());
        circuitCopy.setParam("SUBTYP", circuit.getParamString("SUBTYP"));
        circuitCopy.setParam("FREEZE", circuit.getParamBool("FREEZE"));
        circuitCopy.setParam("DNTSTP", circuit.getParamBool("DNTSTP"));
        circuitCopy.setParam("FEATR",circuit.getParamBool("FEATR"));
        circuitCopy.setParam("TIME", circuit.getParamInt("TIME", 0));

        provider.getDB().saveEntities(Collections.singletonList(circuitCopy));
        ObjectListMessage<Entity> m = new ObjectListMessage<>();
        m.setCommand("SETPARAMLIST");

        m.getObjectList().add(circuitCopy);

        // The intent is built with the application context, and a startService failure is only
        // logged.
        Intent intent = new Intent(context.getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", m);

        try {
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }

    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_circuit_view;
    }

    /**
     * Caches the row's views. nameWatcher and typeLabel also carry state between binds of a
     * recycled row.
     */
    static class CircuitHolder extends EntityConfigurationHolder {

        TextView hName;
        EditText name;
        TextView type;
        TextView hours;
        TextView minutes;
        CheckBox freeze;
        CheckBox feature;
        CheckBox stop;
        TypeSpinner typeSpinner;
        ParamControllerView hoursController;
        ParamControllerView minutesController;
        Button deleteButton;
        TextView eggTimerLabel;
        LinearLayout eggTimerLayoutId;
        TextWatcher nameWatcher;
        CharSequence typeLabel;


        CircuitHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            hName = (TextView) itemView.findViewById(R.id.hname);
            name = (EditText) itemView.findViewById(R.id.label);
            type = (TextView) itemView.findViewById(R.id.sub_type);
            // Captures the layout's default label before any bind overwrites it with POOL/SPA
            // text.
            typeLabel = type.getText();
            hours = (TextView) itemView.findViewById(R.id.hours);
            minutes = (TextView) itemView.findViewById(R.id.minutes);
            freeze = (CheckBox) itemView.findViewById(R.id.freeze_checkbox);
            feature = (CheckBox)itemView.findViewById(R.id.feature_checkbox);
            stop = (CheckBox) itemView.findViewById(R.id.stop_checkbox);
            typeSpinner = (TypeSpinner) itemView.findViewById(R.id.type_spinner);
            hoursController = (ParamControllerView) itemView.findViewById(R.id.hours_controller);
            minutesController = (ParamControllerView) itemView.findViewById(R.id.minutes_controller);
            deleteButton = (Button)itemView.findViewById(R.id.delete_button);
            eggTimerLabel = (TextView)itemView.findViewById(R.id.eggTimerLabel);
            eggTimerLayoutId = (LinearLayout) itemView.findViewById(R.id.eggTimeLayout);
        }
    }
}
