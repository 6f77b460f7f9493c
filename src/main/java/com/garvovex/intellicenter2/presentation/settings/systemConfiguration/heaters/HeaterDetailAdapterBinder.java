/*
 * Binds each heater row of a settings list to editable controls and sends the user's edits to the
 * controller. The adapter calls createHolder and then bind. bind fills the name field and the
 * type, body, address and heat-mode spinners from the heater entity's params, shows the containers
 * that fit its SUBTYP, and attaches listeners that write changes back into the same entity. Most
 * listeners then call startSaveTask, which debounces edits through one Handler and one pending
 * SaveRunnable shared by all rows. When that fires, updateHeater copies the params for the
 * heater's type into a fresh entity and hands a SETPARAMLIST message to BackgroundService, and
 * onDetachAction sends any pending save at once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.HeaterMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * One instance serves every row, so its fields (body list, touch flag, pending save) are shared
 * across all bound heaters rather than kept per row.
 */
public class HeaterDetailAdapterBinder implements EntityAdapterBinder {

    private final Context context;
    private final NextGenDB.DatabaseProvider provider;
    private final HeaterConfigurationFragment heaterConfigurationFragment;
    /**
     * Display name of the extra body entry that bind appends on shared systems.
     */
    private final String poolSpaBodyName = "Pool/Spa";
    /**
     * Internal SUBTYP codes in spinner order. bind looks up the heater's SUBTYP here with indexOf
     * to pick the type spinner position, so the list must hold the raw codes rather than display
     * strings.
     */
    private final ArrayList<String> heaterTypes = new ArrayList<>();
    /**
     * Body entities read once in the constructor. On a shared system bind appends the synthetic
     * Pool/Spa entry to this same list, and later binds reuse it.
     */
    List<Entity> bodyEntities;
    /**
     * Object name for the synthetic Pool/Spa body, built in bind as the POOL body's object name, a
     * space, and its SHARE param.
     */
    private  String poolSpaBodyObjects = "";
    boolean isSharedSystem = false;
    /**
     * Guards the Pool/Spa append so it happens once per binder instance, even though bind runs for
     * every row.
     */
    boolean isPoolSpaEntityAdded = false;
    /**
     * Set by a touch on any body spinner and cleared by the next selection callback. It lets that
     * callback tell a user pick from the programmatic setSelection made during bind.
     */
    private boolean bodySpinnerTouched = false;
    /**
     * Created anew by each startSaveTask call. The no-argument Handler constructor binds to the
     * looper of the calling thread.
     */
    private Handler handler;
    /**
     * The one pending save across all rows. SaveRunnable.run nulls it when it runs, so
     * onDetachAction and startSaveTask do not send the same save twice.
     */
    private Runnable saveRunnable;

    public HeaterDetailAdapterBinder(Context context, NextGenDB.DatabaseProvider provider, HeaterConfigurationFragment heaterConfigFragment) {
        this.context = context;
        this.provider = provider;
        this.heaterConfigurationFragment = heaterConfigFragment;


        // All eight codes known to this screen. The type spinner and canSelectThisHeater use the
        // same set.
        heaterTypes.add("HTPMP");
        heaterTypes.add("SOLAR");
        heaterTypes.add("GENERIC");
        heaterTypes.add("ULTRA");
        heaterTypes.add("HCOMBO");
        heaterTypes.add("MAX");
        heaterTypes.add("MASTER");
        heaterTypes.add("ETI250");

        //get the configured system bodies
        bodyEntities = provider.getDB().getAllBodies();

        // A first panel type of "SHARE" switches on the combined Pool/Spa body option in bind.
        isSharedSystem = provider.getDB().getFirstPanelType().equals("SHARE");
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View v, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new HeaterHolder(v, onItemClickListener);
    }

    @Override
    public void bind(final RecyclerView.ViewHolder holder, final Entity heater) {
        // Rows with an empty name are left unbound, keeping whatever the recycled holder showed
        // last.
        if (heater.getName().isEmpty()) return;

        final HeaterHolder heaterViewHolder = (HeaterHolder) holder;
        // The holder may be recycled from another heater. Its old watcher is removed before
        // setText further down so that filling the field does not rename and save the previous
        // heater.
        heaterViewHolder.name.removeTextChangedListener(heaterViewHolder.nameWatcher);

        // populate the editable data
        heaterViewHolder.bind(heater);

        // get the current data
        final long[] startTemp = new long[1];
        // Single-element arrays give the anonymous listeners and lambdas below mutable state,
        // because captured locals must be effectively final. Each bind call gets fresh arrays, so
        // the state is per row and per bind.
        final long[] stopTemp = new long[1];
        final int[] currentBodyIndex = new int[1];
        // Holds the body spinner position plus one. Its starting 0 can never equal position + 1,
        // so the first selection callback after bind always stores BODY.
        final int[] currentBodySelection = new int[1];
        final boolean[] isCoolSelected = new boolean[1];

        // type spinner setup
        heaterViewHolder.typeSpinner.setAdapter(new ArrayAdapter<String>(context,android.R.layout.simple_spinner_dropdown_item, heaterTypes) {
            // The adapter keeps the internal codes but shows each one through HeaterMapper. This
            // way indexOf on heaterTypes still matches spinner positions.
            @Override
            public String getItem(int position) {
                String heaterInternalString = super.getItem(position);
                return HeaterMapper.getHeaterSubtypeString(heaterInternalString);
            }
        });

        // body spinner setup
        final ArrayList<String> body_names = new ArrayList<>();
        // Parallel lists: the spinner shows body_names, and the same position in body_objects
        // gives the BODY value to store.
        final ArrayList<String> body_objects = new ArrayList<>();
        // On a shared system each POOL body overwrites poolSpaBodyObjects, so the last POOL body
        // in the list wins.
        for (Entity body : bodyEntities) {
            if(isSharedSystem && body.getSubType().equals("POOL")){
                String share = body.getParamString("SHARE");
                poolSpaBodyObjects = body.getObjectName() + " " + share;
            }
        }

        // The value built above goes into the entity only on the first bind. Later binds recompute
        // poolSpaBodyObjects but do not update the entity already added.
        if(isSharedSystem & !isPoolSpaEntityAdded){
            Entity poolSpaEntity = new Entity();
            poolSpaEntity.setName(poolSpaBodyName);
            poolSpaEntity.setObjectType("BODY");
            poolSpaEntity.setObjectName(poolSpaBodyObjects);

            bodyEntities.add(poolSpaEntity);
            isPoolSpaEntityAdded = true;
        }


        final String heaterBodyObject = heater.getParamString("BODY");
        String heaterType = heater.getParamString("SUBTYP");
        for (Entity body : bodyEntities) {
            // A body is offered if this heater's type is still free on it, or if it is the
            // heater's current body. The second test is needed because the heater's own database
            // entry makes canSelectThisHeater exclude its type from its current body.
            if(canSelectThisHeater(body, heaterType) || heaterBodyObject.equals(body.getObjectName())){
                body_names.add(body.getName());
                body_objects.add(body.getObjectName());
            }
        }

        heaterViewHolder.bodySpinner.setAdapter(new ArrayAdapter<>(context,android.R.layout.simple_spinner_dropdown_item, body_names));
        // The current BODY is always in body_objects when a listed body has that object name,
        // because of the second test above.
        int index = body_objects.indexOf(heaterBodyObject);
        heaterViewHolder.bodySpinner.setSelection(index);

        // address spinner setup
        final ArrayList<String> address = new ArrayList<>();
        // Sixteen addresses, "1" to "16". Spinner position p stands for address p + 1, so COMUART
        // 3 shows at position 2.
        for(int i = 1; i < 17; i++){
            address.add(String.valueOf(i));
        }
        heaterViewHolder.addressSpinner.setAdapter(new ArrayAdapter<>(context,android.R.layout.simple_spinner_dropdown_item, address));

        isCoolSelected[0] = heater.getParamBool("COOL", false);
        // Writes the flag back as a boolean, so the entity holds COOL as a boolean until the
        // cooling row is clicked, which stores "ON" or "OFF".
        heater.setParam("COOL", isCoolSelected[0]);


        // The type cannot be changed here. The spinner only shows the current SUBTYP, disabled and
        // drawn at half opacity.
        heaterViewHolder.typeSpinner.setSelection(heaterTypes.indexOf(heaterType));
        heaterViewHolder.name.setText(heater.getName());
        heaterViewHolder.name.setImeOptions(EditorInfo.IME_ACTION_DONE);
        heaterViewHolder.typeSpinner.setEnabled(false);
        heaterViewHolder.typeSpinner.setAlpha(.5f);
        heaterViewHolder.bodySpinner.setEnabled(true);


        // Returning false leaves the touch to the spinner so it still opens. The flag only records
        // that the user started the interaction.
        heaterViewHolder.bodySpinner.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                bodySpinnerTouched = true;
                return false;
            }
        });
        heaterViewHolder.bodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // A repeated callback for the position already recorded does nothing.
                if (currentBodySelection[0] == position + 1) return;

                currentBodySelection[0] = position + 1;

                // BODY is updated even for programmatic selections, such as the setSelection in
                // bind. The entity then matches what the spinner shows.
                heater.setParam("BODY", body_objects.get(position));

                // Only a selection following a touch triggers a save. The flag is cleared here so
                // a later programmatic selection does not save.
                if(bodySpinnerTouched) {
                    bodySpinnerTouched = false;
                    startSaveTask(heater);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // set starting temperature
        try {
            // A null START leaves the value at its initial 0. A value that Integer.parseInt
            // rejects is caught and also gives 0.
            if(heater.getParamString("START") != null) {
                startTemp[0] = Integer.parseInt(heater.getParamString("START"));
            }
        } catch (Exception e) {
            startTemp[0] = 0;
        }

        // set stop temperature
        try {
            // STOP is read the same way: a null leaves 0, and a parse failure sets 0.
            if(heater.getParamString("STOP") != null) {
                stopTemp[0] = Integer.parseInt(heater.getParamString("STOP"));
            }
        } catch (Exception e) {
            stopTemp[0] = 0;
        }

        // set current address and set default if not configured
        if(heater.getParamString("COMUART") != null) {
            // An empty or unset COMUART (the controller answers an unset param with its own name)
            // counts as 0. A missing COMUART is defaulted to "1" in the entity, while the recorded
            // position is left unchanged.
            currentBodyIndex[0] = heater.getParamInt("COMUART", 0);
        }
        else {
            // The default address goes into the entity only. It is sent only when a later save for
            // an address-using type copies COMUART.
            heater.setParam("COMUART", "1");
        }


        // Positions 0 to 3 of this list correspond to HTMODE values 1 to 4 through getHeatModeInt
        // and getHeatMode.
        final ArrayList<String> hybridHeatModes = new ArrayList<>();

        hybridHeatModes.add("Heat Pump Only");
        hybridHeatModes.add("Gas Heat Only");
        hybridHeatModes.add("Hybrid Mode");
        hybridHeatModes.add("Dual Mode");

        heaterViewHolder.hybridHeatModeSpinner.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_spinner_dropdown_item, hybridHeatModes));

        // A missing HTMODE defaults to "3", which getHeatMode maps to "Hybrid Mode", position 2.
        // HTMODE "4" gives "Dual Mode", position 3.
        int heatIndex = hybridHeatModes.indexOf(getHeatMode(heater.getParamString("HTMODE", "3")));
        heaterViewHolder.hybridHeatModeSpinner.setSelection(heatIndex);
        // "0" maps to "ERROR", which is not in the list, so indexOf returns -1. The recorded index
        // is clamped to 0, so a later callback for position 0 is ignored.
        final int[] currentHeatModeIndex = {Math.max(heatIndex, 0)};

        // hybrid Eco time
        heaterViewHolder.hybridEcoTimeController.setCurrentValue(heater.getParamInt("TIME", 1));

        // hybrid boost temp
        heaterViewHolder.hybridBoostTempController.setCurrentValue(heater.getParamInt("BOOST", 5));

        // cooldown delay
        heaterViewHolder.cooldownDelayController.setCurrentValue(heater.getParamInt("DLY", 5));

        // temp1 and temp2 setup
        switch (heaterType) {
            // Each subtype chooses which containers show and sets their labels.
            // ParamControllerView.setValues is passed a fixed pair of numbers for each type.
            // Subtypes not listed here change no visibility.
            case "SOLAR":
                heaterViewHolder.tempContainer2.setVisibility(View.VISIBLE);
                heaterViewHolder.tempContainer1.setVisibility(View.VISIBLE);
                heaterViewHolder.addressContainer.setVisibility(View.GONE);
                heaterViewHolder.coolingContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.hybridHeatModeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridEcoTimeContainer.setVisibility(View.GONE);
                heaterViewHolder.cooldownDelayContainer.setVisibility(View.GONE);
                heaterViewHolder.tempLabel1.setText(R.string.heater_start_temp);
                heaterViewHolder.tempLabel2.setText(R.string.heater_stop_temp);
                heaterViewHolder.coolingLabel.setText(R.string.heater_nocturnal_cooling);
                heaterViewHolder.tempController1.setValues(4, 9);
                heaterViewHolder.tempController2.setValues(2, 5);
                break;
            // Heat pumps show no extra controls, but the first temperature label and controller
            // are still set up in case the container is shown.
            case "HTPMP":
                heaterViewHolder.tempContainer1.setVisibility(View.GONE);
                heaterViewHolder.tempContainer2.setVisibility(View.GONE);
                heaterViewHolder.addressContainer.setVisibility(View.GONE);
                heaterViewHolder.coolingContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridHeatModeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridEcoTimeContainer.setVisibility(View.GONE);
                heaterViewHolder.cooldownDelayContainer.setVisibility(View.GONE);
                heaterViewHolder.tempLabel1.setText(R.string.heater_temp);
                heaterViewHolder.tempController1.setValues(1, 12);
                break;
            case "GENERIC":
                heaterViewHolder.cooldownDelayContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.tempContainer1.setVisibility(View.GONE);
                heaterViewHolder.tempContainer2.setVisibility(View.GONE);
                heaterViewHolder.addressContainer.setVisibility(View.GONE);
                heaterViewHolder.coolingContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridHeatModeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridEcoTimeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridBoostTempContainer.setVisibility(View.GONE);
                break;
            // For ULTRA the first temperature container stays visible while its label and
            // controller are hidden, so the row shows address and cooling only.
            case "ULTRA":
                heaterViewHolder.tempContainer2.setVisibility(View.GONE);
                heaterViewHolder.tempContainer1.setVisibility(View.VISIBLE);
                heaterViewHolder.addressContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.coolingContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.hybridHeatModeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridEcoTimeContainer.setVisibility(View.GONE);
                heaterViewHolder.cooldownDelayContainer.setVisibility(View.GONE);
                heaterViewHolder.coolingLabel.setText(R.string.heater_cooling);
                heaterViewHolder.tempLabel1.setVisibility(View.GONE);
                heaterViewHolder.hybridBoostTempContainer.setVisibility(View.GONE);
                heaterViewHolder.tempController1.setVisibility(View.GONE);

                break;
            // HCOMBO shows heat mode and eco time, and sets the boost and eco-time controllers'
            // values.
            case "HCOMBO":
                heaterViewHolder.tempContainer2.setVisibility(View.GONE);
                heaterViewHolder.tempContainer1.setVisibility(View.GONE);
                heaterViewHolder.addressContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.coolingContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridHeatModeContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.hybridEcoTimeContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.cooldownDelayContainer.setVisibility(View.GONE);
                heaterViewHolder.tempLabel1.setText("Boost Temp");
                heaterViewHolder.tempLabel2.setText("");
                heaterViewHolder.coolingLabel.setText(R.string.heater_cooling);
                heaterViewHolder.hybridBoostTempController.setValues(5, 10);
                heaterViewHolder.hybridEcoTimeController.setValues(1, 6);

                break;
            // MASTER, MAX and ETI250 share one layout: cooldown delay plus address, with every
            // temperature and hybrid control hidden.
            case "MASTER":
                heaterViewHolder.cooldownDelayContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.tempContainer1.setVisibility(View.GONE);
                heaterViewHolder.tempContainer2.setVisibility(View.GONE);
                heaterViewHolder.addressContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.coolingContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridHeatModeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridEcoTimeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridBoostTempContainer.setVisibility(View.GONE);
                break;
            case "MAX":
                heaterViewHolder.cooldownDelayContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.tempContainer1.setVisibility(View.GONE);
                heaterViewHolder.tempContainer2.setVisibility(View.GONE);
                heaterViewHolder.addressContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.coolingContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridHeatModeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridEcoTimeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridBoostTempContainer.setVisibility(View.GONE);
                break;
            case "ETI250":
                heaterViewHolder.cooldownDelayContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.tempContainer1.setVisibility(View.GONE);
                heaterViewHolder.tempContainer2.setVisibility(View.GONE);
                heaterViewHolder.addressContainer.setVisibility(View.VISIBLE);
                heaterViewHolder.coolingContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridHeatModeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridEcoTimeContainer.setVisibility(View.GONE);
                heaterViewHolder.hybridBoostTempContainer.setVisibility(View.GONE);
                break;

        }

        // set the temp values
        heaterViewHolder.tempController1.setCurrentValue(startTemp[0]);
        // Both controllers get their values for every type, hidden or not, so a later value
        // callback compares against the stored number.
        heaterViewHolder.tempController2.setCurrentValue(stopTemp[0]);

        // set the current address
        heaterViewHolder.addressSpinner.setSelection(currentBodyIndex[0]-1);

        // set the cooling switch
        heaterViewHolder.coolingCheckbox.setChecked(isCoolSelected[0]);

        // listen for text changes in the name field and save changes after 3 seconds
        heaterViewHolder.name.addTextChangedListener(heaterViewHolder.nameWatcher = new TextWatcher() {
            // The watcher is stored in the holder so the next bind of this holder can remove it
            // before refilling the field.
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Text equal to the heater's current name is ignored, such as a setText() of the
                // same name. Any edit that changes the name saves.
                if (charSequence.toString().equals(heater.getName())) return;

                // The name is written to the entity on every keystroke, while startSaveTask
                // postpones the send until 3000 ms after the last one.
                heater.setName(charSequence.toString());
                startSaveTask(heater);
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        // listen for changes to the address spinner
        heaterViewHolder.addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Skips the callback when the position already matches COMUART. This covers the
                // setSelection made during bind: COMUART 5 is at position 4, and 4 + 1 equals the
                // stored 5.
                if (currentBodyIndex[0] == position + 1) return;

                currentBodyIndex[0] = position + 1;

                // COMUART is stored as the one-based address, so picking "7" at position 6 stores
                // 7.
                heater.setParam("COMUART", currentBodyIndex[0]);
                startSaveTask(heater);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) { }
        });

        // listen for touches on the cooling item. Checkboxes do not handle the click event
        heaterViewHolder.coolingContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The local flag and the checkbox are both toggled, so the two stay in step while
                // clicks go to the container rather than the box.
                isCoolSelected[0] = !isCoolSelected[0];

                heater.setParam("COOL", isCoolSelected[0] ? "ON" : "OFF");
                heaterViewHolder.coolingCheckbox.setChecked(!heaterViewHolder.coolingCheckbox.isChecked());
                startSaveTask(heater);
            }
        });

        // listen for changes to the start temp
        heaterViewHolder.tempController1.setOnValueChangedListener((oldValue, newValue) -> {
            // A callback with the value already recorded, including the one set during bind, does
            // not save.
            if (startTemp[0] == newValue) return;

            startTemp[0] = newValue;
            // The controller reports a long. START is stored as an int, which updateHeater then
            // reads back with getParamInt.
            heater.setParam("START", (int) newValue);
            startSaveTask(heater);
        });

        // listen for changes to the stop temp
        heaterViewHolder.tempController2.setOnValueChangedListener((oldValue, newValue) -> {
            if (stopTemp[0] == newValue) return;

            stopTemp[0] = newValue;
            heater.setParam("STOP", (int) newValue);
            startSaveTask(heater);
        });

        heaterViewHolder.deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cast requires the binder's context to be an Activity. The heater is removed
                // only after the user confirms, through the fragment's deleteEntity.
                new AlertDialog.Builder((Activity)context)
                        .setTitle(R.string.heater_remove_heater)
                        .setMessage(R.string.heater_remove_heater_confirmation)
                        .setPositiveButton("Yes", (dialog, which) -> {
                            heaterConfigurationFragment.deleteEntity(heater);
                        })
                        .setNegativeButton("No", null)
                        .show();
            }
        });

        heaterViewHolder.hybridHeatModeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Re-selection of the position already shown is skipped. A new selection stores
                // HTMODE and schedules a save.
                if (currentHeatModeIndex[0] == position) return;

                // Spinner position 1 ("Gas Heat Only") becomes HTMODE 2 through getHeatModeInt.
                currentHeatModeIndex[0] = position;
                heater.setParam("HTMODE", getHeatModeInt(position));
                startSaveTask(heater);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Unlike the temperature listeners, the boost, eco-time and delay listeners have no
        // equality check. Every callback stores the value and restarts the save delay.
        heaterViewHolder.hybridBoostTempController.setOnValueChangedListener((oldValue, newValue) -> {

            heater.setParam("BOOST", (int) newValue);
            startSaveTask(heater);
        });

        heaterViewHolder.hybridEcoTimeController.setOnValueChangedListener((oldValue, newValue) -> {

            heater.setParam("TIME", (int) newValue);
            startSaveTask(heater);
        });

        heaterViewHolder.cooldownDelayController.setOnValueChangedListener((oldValue, newValue) -> {

            heater.setParam("DLY", (int) newValue);
            startSaveTask(heater);
        });
    }

    /**
     * Returns whether heaterType may go on bodyEntity, given every heater now in the database. A
     * type is removed when some heater of that type sits on this body, or when two or more heaters
     * of that type exist anywhere. Each removal also drops the rest of that heater's exclusion
     * group.
     */
    private boolean canSelectThisHeater(Entity bodyEntity, String heaterType){
        //Heater types the user can still select.
        final ArrayList<String> heaterTypesUserCanUse = new ArrayList<>();
        heaterTypesUserCanUse.add("HTPMP");
        heaterTypesUserCanUse.add("SOLAR");
        heaterTypesUserCanUse.add("GENERIC");
        heaterTypesUserCanUse.add("ULTRA");
        heaterTypesUserCanUse.add("HCOMBO");
        heaterTypesUserCanUse.add("MAX");
        heaterTypesUserCanUse.add("MASTER");
        heaterTypesUserCanUse.add("ETI250");

        // Each call reads every heater, and numOfHeatersOfThisTypeUsed reads them again for every
        // heater in the loop.
        List<Entity> heaterEntities = provider.getDB().getAllHeaters();
        for (Entity heater1 : heaterEntities) {
            // Example: with one HTPMP heater on body A, checking an ULTRA heater against A removes
            // HTPMP, ULTRA and HCOMBO, so this returns false. With two SOLAR heaters on any
            // bodies, SOLAR is removed for every body.
            if((heater1.getParamString("BODY", "").equals(bodyEntity.getObjectName())) || numOfHeatersOfThisTypeUsed(heater1.getSubType()) >= 2) {
                heaterTypesUserCanUse.remove(heater1.getSubType());

                //HTPMP, ULTRA and HCOMBO exclude each other.
                if (heater1.getSubType().equals("HTPMP") ||
                        heater1.getSubType().equals("ULTRA") ||
                        heater1.getSubType().equals("HCOMBO")){

                    // A group is removed in full, so one heater blocks every other member of its
                    // group on that body.
                    heaterTypesUserCanUse.remove("HTPMP");
                    heaterTypesUserCanUse.remove("ULTRA");
                    heaterTypesUserCanUse.remove("HCOMBO");
                }

                //GENERIC, MASTER, ETI250 and MAX exclude each other.
                if (heater1.getSubType().equals("GENERIC") ||
                        heater1.getSubType().equals("MASTER") ||
                        heater1.getSubType().equals("ETI250") ||
                        heater1.getSubType().equals("MAX")) {

                    heaterTypesUserCanUse.remove("GENERIC");
                    heaterTypesUserCanUse.remove("MASTER");
                    heaterTypesUserCanUse.remove("ETI250");
                    heaterTypesUserCanUse.remove("MAX");
                }
            }

        }


        // A heaterType outside the eight known codes is never in the list, so it can never be
        // selected.
        return heaterTypesUserCanUse.contains(heaterType);
    }

    /**
     * Counts database heaters whose subtype equals heaterType, with an exact, case-sensitive
     * match. It returns 0 for an unknown type or an empty database.
     */
    private int numOfHeatersOfThisTypeUsed(String heaterType){
        int numOfHeatersUsed = 0;
        List<Entity> heaterEntities = provider.getDB().getAllHeaters();
        for (Entity heater1 : heaterEntities){
            if (heater1.getSubType().equals(heaterType)) {
                numOfHeatersUsed ++;
            }
        }

        return numOfHeatersUsed;
    }

    @Override
    public int getLayoutResId(){
        // Every heater row inflates this one layout, and bind chooses which parts of it show.
        return R.layout.item_heater_view;
    }

    /**
     * Maps an HTMODE string to the display text used by the heat-mode spinner.
     */
    private String getHeatMode(String val) {
        String textVal;

        switch (val){
            case "0":
                textVal = "ERROR";
                break;
            case "1":
                textVal = "Heat Pump Only";
                break;
            case "2":
                textVal = "Gas Heat Only";
                break;
            case "4":
                textVal = "Dual Mode";
                break;
            // Any value other than "0", "1", "2" and "4", including the default "3", shows as
            // "Hybrid Mode".
            default:
                textVal = "Hybrid Mode";
                break;

        }

        return textVal;
    }

    // spinner positions map to heat mode values starting at 1
    private int getHeatModeInt(int index) {
        // Position 0 gives 1, and position 3 gives 4. This is the inverse of getHeatMode for "1",
        // "2" and "4", and for "3" through its default branch.
        return index + 1;
    }

    /**
     * Debounce: each change cancels the pending save and reschedules it 3000 ms out. Only one save
     * is pending at a time across all rows, so a request for another heater sends the previous
     * heater's pending save at once.
     */
    private void startSaveTask(Entity heater){
        // The pending save is cancelled before it runs. When it belongs to another heater it is
        // then run at once, so switching rows does not drop that heater's edits.
        if(handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            // Compares entity identity, not object name. Running it here also nulls saveRunnable,
            // because that runnable is still the current one.
            if (((SaveRunnable) saveRunnable).heater != heater) saveRunnable.run();
        }

        // The three-second wait restarts on each call, so steady typing sends once, 3000 ms after
        // the last change.
        handler = new Handler();
        saveRunnable = new SaveRunnable(heater);
        handler.postDelayed(saveRunnable, 3000);
    }

    /**
     * Inner, non-static class so it can clear the binder's saveRunnable field when it runs.
     */
    private class SaveRunnable implements Runnable{

        /**
         * The entity whose params are sent. It is the same object the row's listeners edit, so
         * later edits before the send are included.
         */
        Entity heater;

        SaveRunnable(Entity heater){
            this.heater = heater;
        }

        @Override
        public void run() {
            // The field is cleared only if no newer save has replaced this one, and only after
            // that is the update sent.
            if (saveRunnable == this) saveRunnable = null;
            updateHeater(heater);
        }
    }

    /**
     * Sends any pending save immediately instead of waiting out the delay, so edits made just
     * before the detach are not lost.
     */
    public void onDetachAction(){

        // After a save has run, saveRunnable is null, so this does nothing and nothing is sent
        // twice.
        if(handler != null && saveRunnable != null) {
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
    }

    private void updateHeater(Entity heater) {
        // A failure to show the toast is ignored so the update is still sent.
        try {
            NextGenToast.makeText(context, "sending data...", Toast.LENGTH_LONG).show();
        } catch (Exception e) {}

        // The outgoing entity carries only the object name plus the params copied below. Other
        // params in the source entity are not sent.
        Entity baseHeater = new Entity(heater.getObjectName());
        baseHeater.setParam("SNAME", heater.getName());
        baseHeater.setParam("BODY", heater.getParam("BODY"));


        // An unknown SUBTYP matches no case, so only SNAME and BODY are sent.
        String heaterType = heater.getParamString("SUBTYP");

        // Each case sends the params its row can edit. Integer params are read with getParamInt
        // and a default: START and STOP 0, TIME 1, BOOST 5, DLY 0. COMUART, COOL and HTMODE go as
        // strings.
        switch (heaterType) {
            case "SOLAR":
                baseHeater.setParam("COOL", heater.getParamString("COOL"));
                baseHeater.setParam("START", heater.getParamInt("START", 0));
                baseHeater.setParam("STOP", heater.getParamInt("STOP", 0));
                break;
            case "ULTRA":
                baseHeater.setParam("COMUART", heater.getParamString("COMUART"));
                baseHeater.setParam("COOL", heater.getParamString("COOL"));
                baseHeater.setParam("START", heater.getParamInt("START", 0));
                break;
            case "HCOMBO":
                baseHeater.setParam("COMUART", heater.getParamString("COMUART"));
                baseHeater.setParam("COOL", heater.getParamString("COOL"));
                baseHeater.setParam("START", heater.getParamInt("START", 0));
                baseHeater.setParam("TIME", heater.getParamInt("TIME", 1));
                baseHeater.setParam("BOOST", heater.getParamInt("BOOST", 5));
                baseHeater.setParam("HTMODE", heater.getParamString("HTMODE"));
                break;
            case "GENERIC":
                baseHeater.setParam("DLY", heater.getParamInt("DLY", 0));
                break;
            case "HTPMP":
                baseHeater.setParam("START", heater.getParamInt("START", 0));
                break;
            case "MASTER":
                baseHeater.setParam("COMUART", heater.getParamString("COMUART"));
                baseHeater.setParam("DLY", heater.getParamInt("DLY", 0));
                break;
            case "MAX":
                baseHeater.setParam("COMUART", heater.getParamString("COMUART"));
                baseHeater.setParam("DLY", heater.getParamInt("DLY", 0));
                break;
            case "ETI250":
                baseHeater.setParam("COMUART", heater.getParamString("COMUART"));
                baseHeater.setParam("DLY", heater.getParamInt("DLY", 0));
                break;

        }

        // One SETPARAMLIST message holds the single entity built above.
        ObjectListMessage<Entity> paramListMessage = new ObjectListMessage<>();
        paramListMessage.setCommand("SETPARAMLIST");
        paramListMessage.getObjectList().add(baseHeater);

        // Uses the application context, so the intent does not depend on the row's Activity.
        Intent intent = new Intent(context.getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", paramListMessage);

        // A failed service start is logged, and the edit is not retried.
        try {
            context.startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    /**
     * Static holder that finds every control once by id. bind decides which controls show and what
     * they hold.
     */
    private static class HeaterHolder extends EntityConfigurationHolder {

        private final EditText name;
        /**
         * Not final because bind replaces it with a new watcher each time, after removing the
         * previous one.
         */
        private TextWatcher nameWatcher;
        private final View tempContainer1;
        private final View tempContainer2;
        private final View coolingContainer;
        private final View addressContainer;
        private final View hybridHeatModeContainer;
        private final View hybridEcoTimeContainer;
        private final View hybridBoostTempContainer;
        private final View cooldownDelayContainer;

        private final TextView tempLabel1;
        private final TextView tempLabel2;
        private final TextView coolingLabel;
        private final ParamControllerView tempController1;
        private final ParamControllerView tempController2;
        private final CheckBox coolingCheckbox;
        private final Spinner typeSpinner;
        private final Spinner bodySpinner;
        private final Spinner addressSpinner;
        private final Spinner hybridHeatModeSpinner;
        private final ParamControllerView hybridEcoTimeController;
        private final ParamControllerView hybridBoostTempController;
        private final ParamControllerView cooldownDelayController;
        private final Button deleteButton;

         HeaterHolder(View v, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(v, onItemClickListener);
            name = v.findViewById(R.id.name);
            // bind sets IME_ACTION_DONE again on each bind.
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            tempContainer1 = v.findViewById(R.id.temp_container1);
            tempContainer2 = v.findViewById(R.id.temp_container2);
            hybridHeatModeContainer = v.findViewById(R.id.hybrid_heat_mode_container);
            hybridEcoTimeContainer = v.findViewById(R.id.hybrid_eco_time_container);
            hybridBoostTempContainer = v.findViewById(R.id.hybrid_boost_temp_container);
            cooldownDelayContainer = v.findViewById(R.id.cooldown_delay_container);
            coolingContainer = v.findViewById(R.id.cooling_container);
            addressContainer = v.findViewById(R.id.address_container);
            tempLabel1 = v.findViewById(R.id.temp_label1);
            tempLabel2 = v.findViewById(R.id.temp_label2);
            coolingLabel = v.findViewById(R.id.cooling_label);
            tempController1 = v.findViewById(R.id.temp_controller1);
            tempController2 = v.findViewById(R.id.temp_controller2);
            coolingCheckbox = v.findViewById(R.id.cooling_checkbox);
            typeSpinner = v.findViewById(R.id.type_spinner);
            bodySpinner = v.findViewById(R.id.body_spinner);
            addressSpinner = v.findViewById(R.id.address_spinner);
            hybridHeatModeSpinner = v.findViewById(R.id.hybrid_heat_mode_spinner);
            hybridEcoTimeController = v.findViewById(R.id.hybrid_eco_time_controller);
            hybridBoostTempController = v.findViewById(R.id.hybrid_boost_temp_controller);
            cooldownDelayController = v.findViewById(R.id.cooldown_delay_controller);
            deleteButton = v.findViewById(R.id.delete_button);
        }
    }
}
