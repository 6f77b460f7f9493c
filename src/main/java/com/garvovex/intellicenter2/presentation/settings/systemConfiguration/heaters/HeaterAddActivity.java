/*
 * Offers the user a heater type to add and sends a create request for it. The offered types come
 * from getAvailableHeaterList: it starts from eight fixed subtype codes and strikes out the code
 * of each heater already tied to a body, along with the codes that share its group.
 * getAvailableHeatersForAllBodies merges those per-body lists, and onCreate closes the screen with
 * a message when the merge is empty. setupInitialData fills the spinners and keeps the chosen code
 * in currentType. The save menu action calls createHeater, which wraps that code in a CREATEOBJECT
 * message for BackgroundService and closes the activity.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaters;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.HeaterMapper;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Add a heater
 */
public class HeaterAddActivity extends NextGenActivity {

    private static final String EXTRA_HEATER = "extra_heater";

    private EditText name;
    private View tempContainer1;
    private View tempContainer2;
    private View coolingContainer;
    private View addressContainer;
    private TextView tempLabel1;
    private TextView tempLabel2;
    private TextView coolingLabel;
    private ParamControllerView tempController1;
    private ParamControllerView tempController2;
    private CheckBox coolingCheckbox;
    private Spinner typeSpinner;
    private Spinner bodySpinner;
    private Spinner addressSpinner;

    /**
     * Bodies read from the database; on a shared panel setupInitialData appends a built "Pool/Spa"
     * body to this list.
     */
    private List<Entity> bodyEntities;
    private ArrayList<String> bodyNames;

    /**
     * Reset to fixed defaults on each type selection and then updated by the two temperature
     * controllers; createHeater does not send them.
     */
    private long currentTemp1;
    private long currentTemp2;
    /**
     * Flipped by taps on the cooling row; the checkbox only mirrors this field.
     */
    private boolean coolingEnabled;
    /**
     * Raw subtype code such as "HTPMP", not the display string; it is the only setting
     * createHeater puts into the new heater.
     */
    private String currentType;
    private ArrayList<String> addresses;
    /**
     * One-based address from 1 to 16, derived from the address spinner position.
     */
    private int currentAddress = 1;
    /**
     * Space-separated pair of body object names for the shared Pool/Spa entry, built in
     * setupInitialData.
     */
    private String poolSpaBodyObjects = "";
    private final String poolSpaBodyName = "Pool/Spa";
    /**
     * True when the first panel type is "SHARE"; isPoolSpaEntityAdded keeps the combined body from
     * being appended twice.
     */
    boolean isSharedSystem = false;
    boolean isPoolSpaEntityAdded = false;

    /**
     * Stays null until createHeater runs; once it is set, the type listener ignores further
     * selections.
     */
    private Entity heater;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list is computed here only to decide whether anything can be added; finish() does
        // not return from onCreate, so the layout below is still built before the activity closes.
        List<String> availableHeaters = getAvailableHeatersForAllBodies();
        if (availableHeaters.size() == 0) {
            Toast.makeText(HeaterAddActivity.this, "Cannot add any more heaters", Toast.LENGTH_LONG).show();
            finish();
        }

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.act_configure_heater);

        name = (EditText) findViewById(R.id.name);

        tempContainer1 = findViewById(R.id.temp_container1);
        tempContainer2 = findViewById(R.id.temp_container2);
        coolingContainer = findViewById(R.id.cooling_container);
        addressContainer = findViewById(R.id.address_container);

        tempLabel1 = (TextView) findViewById(R.id.temp_label1);
        tempLabel2 = (TextView) findViewById(R.id.temp_label2);
        coolingLabel = (TextView) findViewById(R.id.cooling_label);

        tempController1 = (ParamControllerView) findViewById(R.id.temp_controller1);
        tempController2 = (ParamControllerView) findViewById(R.id.temp_controller2);
        coolingCheckbox = (CheckBox) findViewById(R.id.cooling_checkbox);

        typeSpinner = (Spinner) findViewById(R.id.type_spinner);
        bodySpinner = (Spinner) findViewById(R.id.body_spinner);
        addressSpinner = (Spinner) findViewById(R.id.address_spinner);
        this.name.setEnabled(false);
        // This default matches the spinner's initial selection of "GENERIC" in setupInitialData.
        currentType = "GENERIC";
        // Must be set before setupInitialData, which reads it to decide whether to add the
        // combined Pool/Spa body.
        isSharedSystem = getDB().getFirstPanelType().equals("SHARE");


        setupToolbar();
        setupInitialData();

        // Hides the name, temperature, cooling, body and address controls after they are set up,
        // so of the views found here only the type spinner stays on screen.
        name.setVisibility(View.GONE);
        tempContainer1.setVisibility(View.GONE);
        tempContainer2.setVisibility(View.GONE);
        coolingContainer.setVisibility(View.GONE);
        addressContainer.setVisibility(View.GONE);
        tempLabel1.setVisibility(View.GONE);
        tempLabel2.setVisibility(View.GONE);
        tempContainer1.setVisibility(View.GONE);
        tempContainer2.setVisibility(View.GONE);
        tempController1.setVisibility(View.GONE);
        tempController2.setVisibility(View.GONE);
        coolingContainer.setVisibility(View.GONE);
        coolingLabel.setVisibility(View.GONE);
        coolingCheckbox.setVisibility(View.GONE);
        bodySpinner.setVisibility(View.GONE);
        addressContainer.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.body_label)).setVisibility(View.GONE);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.heater));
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
            // Save is the only item handled here; every other item goes to the superclass.
            case R.id.action_save:
                createHeater();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Builds a HEATER entity carrying only SUBTYP, sends it as a CREATEOBJECT command through
     * BackgroundService, and closes the screen whether or not the service could be started.
     */
    private void createHeater() {

        try {
            NextGenToast.makeText(this, "sending data...", Toast.LENGTH_LONG).show();
        } catch ( Exception e) {
        }


        // Assigning the field also freezes the type spinner listener, which returns early once
        // heater is non-null.
        heater = new Entity();
        heater.setObjectType("HEATER");
        heater.setParam("SUBTYP", currentType);

        ObjectListMessage commandMessage = new ObjectListMessage();
        commandMessage.setCommand("CREATEOBJECT");
        commandMessage.getObjectList().add(heater);
        Intent database = new Intent(getApplicationContext(), BackgroundService.class);
        database.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        database.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", commandMessage);
        try {
            // If starting the service throws, the error is only logged and finish() still runs.
            startService(database);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
        finish();
    }

    private void setupInitialData() {

        final List<String> heaterTypes = getAvailableHeatersForAllBodies();

        // The adapter keeps the raw codes in heaterTypes but shows each one through HeaterMapper,
        // so a spinner position indexes heaterTypes directly to get the code back.
        typeSpinner.setAdapter(new ArrayAdapter<String>(HeaterAddActivity.this, android.R.layout.simple_spinner_dropdown_item, heaterTypes) {

            @Override
            public String getItem(int position) {
                return HeaterMapper.getHeaterSubtypeString(super.getItem(position));
            }
        });
        // indexOf gives -1 when "GENERIC" has been filtered out of the list.
        typeSpinner.setSelection(heaterTypes.indexOf("GENERIC"));
        typeSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (heater != null)
                    return;
                // Each selection also resets both temperature values, to 6 and 3.
                currentType = heaterTypes.get(position);
                currentTemp1 = 6;
                currentTemp2 = 3;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        bodyEntities = getDB().getAllBodies();
        // Spinner Drop down elements
        bodyNames = new ArrayList<String>();


        ArrayList<String> bodyOBJNAMEs = new ArrayList<String>();

        // On a shared system, remember the pool body together with the body it shares with
        for (Entity obj : bodyEntities) {
            if (isSharedSystem && obj.getSubType().equals("POOL")) {
                String paramString = obj.getParamString("SHARE");
                poolSpaBodyObjects = obj.getObjectName() +" " + paramString;
            }
        }
        // Add a combined Pool/Spa body entry once for shared systems
        if(isSharedSystem &  !isPoolSpaEntityAdded) {
            Entity poolSpaBody = new Entity();
            poolSpaBody.setName(poolSpaBodyName);
            poolSpaBody.setObjectType("BODY");
            poolSpaBody.setObjectName(poolSpaBodyObjects);
            bodyEntities.add(poolSpaBody);
            isPoolSpaEntityAdded = true;
        }

        // bodyNames and the body spinner follow bodyEntities order, so the Pool/Spa entry, when
        // added, comes last.
        for (Entity obj : bodyEntities) {
            bodyNames.add(obj.getName());
            bodyOBJNAMEs.add(obj.getObjectName());
        }


        bodySpinner.setAdapter(new ArrayAdapter<String>(HeaterAddActivity.this, android.R.layout.simple_spinner_dropdown_item, bodyNames));
        bodySpinner.setSelection(0);
        bodySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        addresses = new ArrayList<String>();
        // Fills the addresses 1 through 16 as strings; the bound i < 17 sets the top value.
        for (int i = 1; i < 17; i++) {
            addresses.add(String.valueOf(i));
        }

        addressSpinner.setAdapter(new ArrayAdapter<String>(HeaterAddActivity.this, android.R.layout.simple_spinner_dropdown_item, addresses));
        addressSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions are zero-based, so position 0 maps to address 1 and position
                // 15 maps to 16.
                currentAddress = position + 1;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });


        coolingContainer.setOnClickListener(v -> {
            coolingEnabled = !coolingEnabled;
            coolingCheckbox.setChecked(coolingEnabled);
        });
        tempController1.setOnValueChangedListener((v, value) -> currentTemp1 = value);
        tempController2.setOnValueChangedListener((v, value) -> currentTemp2 = value);
    }

    /**
     * Starts from the eight subtype codes, and for each heater whose BODY equals this body's
     * object name or contains a space, removes that heater's own code plus its group. For example,
     * a GENERIC heater on this body leaves HTPMP, SOLAR, HCOMBO and ULTRA, while an HTPMP heater
     * leaves GENERIC, MASTER, MAX and ETI250. List.remove on a code that is already gone does
     * nothing, so repeated removals are harmless.
     */
    private List<String> getAvailableHeaterList (Entity body) {
        List<Entity> heaters = getDB().getAllHeaters();
        List<String> types = new ArrayList<String>();
        types.add("HTPMP");
        types.add("SOLAR");
        types.add("GENERIC");
        types.add("HCOMBO");
        types.add("ULTRA");
        types.add("MASTER");
        types.add("MAX");
        types.add("ETI250");

        for (Entity obj : heaters) {
            // find out which heaters are assigned to body
            // a heater assigned to two bodies counts for every body,
            // so that only one body may be assigned to a specific heater
            String assignedBody = obj.getParamString("BODY","");
            // A BODY containing a space names two bodies, so that heater counts against every body
            // checked, not only the two it names.
            if ( assignedBody.equals(body.getObjectName()) || assignedBody.contains(" ")) {
                // so we remove this from list
                types.remove(obj.getSubType());
                if (obj.getSubType().equals("HTPMP")) {
                    types.remove("HTPMP");
                    types.remove("ULTRA");
                    types.remove("SOLAR");
                    types.remove("HCOMBO");
                }
                if (obj.getSubType().equals("ULTRA")) {
                    types.remove("HTPMP");
                    types.remove("ULTRA");
                    types.remove("SOLAR");
                    types.remove("HCOMBO");
                }
                if (obj.getSubType().equals("HCOMBO")) {
                    types.remove("HTPMP");
                    types.remove("ULTRA");
                    types.remove("SOLAR");
                    types.remove("HCOMBO");
                }
                if (obj.getSubType().equals("HYBRID")) {
                    types.remove("HTPMP");
                    types.remove("ULTRA");
                    types.remove("SOLAR");
                    types.remove("HCOMBO");
                }
                if (obj.getSubType().equals("GENERIC")) {
                    types.remove("GENERIC");
                    types.remove("MASTER");
                    types.remove("MAX");
                    types.remove("ETI250");
                }
                if (obj.getSubType().equals("MASTER")) {
                    types.remove("GENERIC");
                    types.remove("MASTER");
                    types.remove("MAX");
                    types.remove("ETI250");
                }
                if (obj.getSubType().equals("ETI250")) {
                    types.remove("GENERIC");
                    types.remove("MASTER");
                    types.remove("MAX");
                    types.remove("ETI250");
                }
                if (obj.getSubType().equals("MAX")) {
                    types.remove("GENERIC");
                    types.remove("MASTER");
                    types.remove("MAX");
                    types.remove("ETI250");
                }
            }
        }
        return types;
    }

    /**
     * Returns the union of every body's list in first-seen order without duplicates, and an empty
     * list when there are no bodies. For example, body A allowing [SOLAR] and body B allowing
     * [GENERIC, SOLAR] yields [SOLAR, GENERIC].
     */
    private List<String> getAvailableHeatersForAllBodies() {
        List<String> mainHeaters = new ArrayList<String>();
        mainHeaters.add("HTPMP");
        mainHeaters.add("SOLAR");
        mainHeaters.add("GENERIC");
        mainHeaters.add("HCOMBO");
        mainHeaters.add("ULTRA");
        mainHeaters.add("MASTER");
        mainHeaters.add("MAX");
        mainHeaters.add("ETI250");

        List<Entity> bodies = getDB().getAllBodies();

        List<String> filterAlreadyAdded = new ArrayList<String>();
        for (Entity body : bodies) {
            List<String> bodyHeaters = getAvailableHeaterList(body);
            for (String heaterType : bodyHeaters) {
                if (!filterAlreadyAdded.contains(heaterType)) {
                    filterAlreadyAdded.add(heaterType);
                }
            }
        }

        return filterAlreadyAdded;
    }


}
