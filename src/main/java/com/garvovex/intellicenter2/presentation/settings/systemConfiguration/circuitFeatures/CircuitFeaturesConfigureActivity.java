/*
 * Edits one circuit's feature settings: name, subtype, freeze protection, "don't stop", "show as
 * feature" and a run time in hours and minutes. Without EXTRA_ENTITY it prepares a new CIRCUIT
 * with a generated free name; with EXTRA_ENTITY it fills the form from that entity and saves
 * changes to it. onCreate binds the views, then setupInitialData builds the type list and
 * controller ranges, which setupBundleData needs next. Saving validates the form, then updates the
 * circuit (local DB plus SETPARAMLIST) or creates it (CREATEOBJECT), always through
 * BackgroundService. The activity finishes without waiting for a reply. The three boolean fields
 * are the values saved; the checkboxes only mirror them.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitFeatures;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.CircuitsMapper;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class CircuitFeaturesConfigureActivity extends NextGenActivity {

    /**
     * Intent extra key; its value must be a Serializable Entity, or absent to create a new
     * circuit.
     */
    public static final String EXTRA_ENTITY = "extra_entity";

    /**
     * Filled by ButterKnife.bind in onCreate through the matching _ViewBinding class.
     */
    @BindView(R.id.feature_checkbox)
    CheckBox featureCheckbox;
    @BindView(R.id.freeze_checkbox)
    CheckBox freezeCheckbox;
    @BindView(R.id.stop_checkbox)
    CheckBox stopCheckbox;
    @BindView(R.id.type_spinner)
    Spinner typeSpinner;
    @BindView(R.id.hours_controller)
    ParamControllerView hoursController;
    @BindView(R.id.minutes_controller)
    ParamControllerView minutesController;
    @BindView(R.id.name)
    EditText name;
    @BindView(R.id.hours)
    TextView hours;
    @BindView(R.id.minutes)
    TextView minutes;

    /**
     * Holds the raw SUBTYP value, such as "GENERIC", not the display text shown in the spinner.
     */
    private String currentType;
    private ArrayList<String> circuitTypes;
    private Entity circuit;
    private boolean dontStop;
    private boolean freezeProtection;
    private boolean showAsFeature;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the type and the three flags are stored here; setupBundleData reads them back under
        // the same keys.
        outState.putString("currentType", currentType);
        outState.putBoolean("showAsFeature", showAsFeature);
        outState.putBoolean("freezeProtection", freezeProtection);
        outState.putBoolean("dontStop", dontStop);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_configure_circuit);
        ButterKnife.bind(this);

        setupToolbar();
        setupInitialData();
        // Must follow setupInitialData, because it looks up circuitTypes and sets controller
        // values inside the ranges set there.
        setupBundleData(savedInstanceState);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.circuit_features_configuration));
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
        switch(item.getItemId()) {
            case R.id.action_save:
                validateData();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Rejects an empty name, and rejects 0 h 0 min unless "don't stop" is checked. Example: 0:00
     * with the box unchecked shows a toast and keeps the screen open. Otherwise it updates or
     * creates the circuit and finishes right away, without waiting for the controller to answer.
     */
    private void validateData() {
        if(TextUtils.isEmpty(name.getText().toString())) {
            name.requestFocus();
            name.setError(getString(R.string.login_error_field_required));
            return;
        }
        if(hoursController.getCurrentValue() == 0 && minutesController.getCurrentValue() == 0 && !stopCheckbox.isChecked()){
            hoursController.requestFocus();
            Toast.makeText(this, "Time must be more than 0 value",
                    Toast.LENGTH_SHORT).show();
            return;
        }
        if(circuit != null) {
            updateCircuit();
            // After the update is sent, asks for the circuit's parameters again so the local copy
            // can be refreshed from the controller's reply.
            requestParams();
        } else {
            createCircuit();
        }
        finish();
    }

    @OnClick(R.id.stop_container)
    void dontStopClick() {
        dontStop = !dontStop;

        if( dontStop ) {
            hoursController.setCurrentValue(24);
            minutesController.setCurrentValue(0);
        } else {
            hoursController.setCurrentValue(12);
        }

        stopCheckbox.setChecked(dontStop);
        updateControllers();
    }

    /**
     * Repeats the value reset and locks the controllers while "don't stop" is on. While the flag
     * is off, the shown time is kept and the controllers are unlocked.
     */
    private void updateControllers() {
        if(dontStop){
            hoursController.setCurrentValue(24);
            minutesController.setCurrentValue(0);

            hoursController.setAlpha(0.5f);
            hoursController.setEnabled(false);
            minutesController.setAlpha(0.5f);
            minutesController.setEnabled(false);
        } else {
            hoursController.setAlpha(1f);
            hoursController.setEnabled(true);
            minutesController.setAlpha(1f);
            minutesController.setEnabled(true);
        }
    }

    /**
     * Enables or dims each direct child of the layout according to dontStop: at half alpha and
     * disabled while it is on, at full alpha otherwise.
     */
    private void updateControllerChild(LinearLayout layout) {
        for(int i = 0; i < layout.getChildCount(); i++){
            View view = layout.getChildAt(i);
            view.setEnabled(!dontStop);
            if(dontStop){
                view.setAlpha(.5f);
            } else {
                view.setAlpha(1f);
            }
        }
    }

    @OnClick(R.id.feature_container)
    void featureClick() {
        showAsFeature = !showAsFeature;
        featureCheckbox.setChecked(showAsFeature);
    }

    @OnClick(R.id.freeze_container)
    void freezeClick() {
        freezeProtection = !freezeProtection;
        freezeCheckbox.setChecked(freezeProtection);
    }

    private void updateCircuit() {
        // A fresh Entity with only the object name carries just the parameters set by
        // updateEntityParams, so only those are saved locally and sent.
        Entity circuit = new Entity(this.circuit.getObjectName());
        updateEntityParams(circuit);
        getDB().saveEntities(Collections.singletonList(circuit));

        ObjectListMessage message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(circuit);

        Intent msgIntent = new Intent(getApplicationContext(), BackgroundService.class);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", message);

        try {
            startService(msgIntent);
        } catch (Exception e){
            Timber.e(e.toString());
        }
    }

    private void updateEntityParams(Entity circuit) {
        circuit.setParam("SNAME", name.getText().toString());
        circuit.setParam("SUBTYP", currentType);

        circuit.setParam("FREEZE", freezeProtection);
        circuit.setParam("DNTSTP", dontStop);
        circuit.setParam("FEATR", showAsFeature);
        // TIME is stored in total minutes. For example, 2 h 30 min gives 150, and "don't stop"
        // (24:00) gives 1440.
        circuit.setParam("TIME", (hoursController.getCurrentValue() * 60) +
                minutesController.getCurrentValue());
    }

    private void requestParams() {
        // Uses the object name of the entity passed in the intent, which updateCircuit did not
        // modify.
        ObjectListMessage<RequestObject> message =
                CircuitsMapper.createRequestParamMessage(circuit.getObjectName());
        Intent service = new Intent(this, BackgroundService.class);
        service.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        service.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");

        try {
            startService(service);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    private void createCircuit() {
        try {
            NextGenToast.makeText(this,"sending data...", Toast.LENGTH_LONG).show();
        } catch(Exception e){
            //ignore
        }

        // Stored in the field so the created entity stays in this.circuit; it has an object type
        // but no object name.
        circuit = new Entity();
        circuit.setObjectType("CIRCUIT");
        updateEntityParams(circuit);

        ObjectListMessage message = new ObjectListMessage<>();
        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(circuit);

        Intent msgIntent = new Intent(getApplicationContext(), BackgroundService.class);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);

        try {
            startService(msgIntent);
        } catch (Exception e){
            Timber.e(e.toString());
        }
    }

    private void setupBundleData(Bundle savedInstanceState) {
        if(savedInstanceState != null) {
            // For an existing circuit these restored flags are overwritten below from the entity,
            // so they survive recreation only on the create path.
            currentType = savedInstanceState.getString("currentType");
            showAsFeature = savedInstanceState.getBoolean("showAsFeature");
            freezeProtection = savedInstanceState.getBoolean("freezeProtection");
            dontStop = savedInstanceState.getBoolean("dontStop");
        }

        this.circuit = (Entity) getIntent().getSerializableExtra(EXTRA_ENTITY);
        if(circuit == null) {
            // A new circuit starts with the first free name based on "Feature 1".
            name.setText(getAutoGeneratedName("Feature 1"));
            name.setImeOptions(EditorInfo.IME_ACTION_DONE);
            return;
        }

        name.setText(circuit.getName());
        name.setImeOptions(EditorInfo.IME_ACTION_DONE);

        currentType = circuit.getSubType();
        // Only "GENERIC" and "SPILL" are in the list. Any other subtype is added to it, so that
        // the circuit's own type is shown and kept.
        if (!circuitTypes.contains(currentType)) {
            // The list is also the spinner's backing data, so the spinner shows this extra type as
            // well.
            circuitTypes.add(currentType);
        }
        typeSpinner.setSelection(circuitTypes.indexOf(currentType));

        this.freezeCheckbox.setChecked(freezeProtection = circuit.getParamBool("FREEZE"));
        featureCheckbox.setChecked(showAsFeature = circuit.getParamBool("FEATR"));
        stopCheckbox.setChecked(dontStop = circuit.getParamBool("DNTSTP"));
        // Splits the minutes back into hours and minutes. For example, TIME 150 gives 2 and 30. If
        // TIME is missing, the defaults give 1/60 = 0 hours and 0 minutes.
        hoursController.setCurrentValue(circuit.getParamInt("TIME", 1) / 60);
        minutesController.setCurrentValue(circuit.getParamInt("TIME", 0) % 60);

        // Locks the controllers at 24:00 if the loaded circuit has "don't stop" set.
        updateControllers();
    }

    /**
     * Trace with "Feature 1" and "Feature 2" taken: count 1 gives "Feature 1" again (taken), 2
     * gives "Feature 2" (taken), and 3 gives "Feature 3", which is returned. Count 10 gives
     * "Feature 10", since only one character is replaced. Once a free name is found, later matches
     * in the outer loop stop the while at once. Each check reads all circuits from the database
     * again.
     */
    private String getAutoGeneratedName(String defaultName) {

        // If the default name is already taken, replace its last character
        // with a counter until a free name is found

        String currentNewName = defaultName;

        List<Entity> circuits = getDB().getAllCircuitsForFeaturesConfiguration();
        for (Entity circuit : circuits) {
            if (circuit.getParam("SNAME").equals(defaultName) ) {
                int count = 0;
                while (doesNameExist(currentNewName)) {
                    currentNewName = defaultName.substring(0, defaultName.length()-1) + ++count;
                }
            }
        }

        return currentNewName;
    }

    private boolean doesNameExist(String name) {
        List<Entity> allCircuits = getDB().getAllCircuitsForFeaturesConfiguration();
        for (Entity entity : allCircuits) {
            // Stops at the first circuit whose SNAME equals the candidate exactly; the comparison
            // is case-sensitive.
            if (entity.getParam("SNAME").equals(name)) {
                return true;
            }
        }

        return false;
    }

    private void setupInitialData() {
        circuitTypes = new ArrayList<>();
        circuitTypes.add("GENERIC");
        circuitTypes.add("SPILL");

        // The adapter shows each raw subtype through CircuitsMapper.getSubtype. That is why the
        // selection listener reads circuitTypes by position instead of the adapter's items.
        typeSpinner.setAdapter(new ArrayAdapter<String>(this.getApplicationContext(),
                android.R.layout.simple_spinner_dropdown_item,
                circuitTypes) {
            @Override
            public String getItem(int position) {
                return CircuitsMapper.getSubtype(super.getItem(position));
            }
        });
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Keeps the raw subtype so it can be sent unchanged as SUBTYP.
                currentType = circuitTypes.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // Hours range from 0 to 24, with 24 meaning "don't stop"; a new circuit starts at 12:00.
        hoursController.setValues(0, 24);
        hoursController.setCurrentValue(12);

        minutesController.setValues(0, 59);
        minutesController.setCurrentValue(0);
        hoursController.setOnValueChangedListener((oldValue, newValue) -> {
            if(newValue == 24){
                // dontStopClick toggles the flag, so from the off state this turns "don't stop" on
                // and locks the time at 24:00.
                dontStopClick();
            }
        });

        minutesController.setOnValueChangedListener((oldValue, newValue) -> {
            // While the hours read 24, the minutes are forced back to 0, so the time never goes
            // past 24:00 (1440 minutes).
            if(hoursController.getCurrentValue() == 24){
                minutesController.setCurrentValue(0);
            }
        });
    }
}
