/*
 * Shows the access settings of one role, reached either for an existing PERMIT entity passed in
 * the intent or for a new one, and sends the result to the controller through BackgroundService.
 * setupBundleData fills a boolean flag and a checkbox for each permission, taken from saved
 * instance state or from the letters of the entity's SHOMNU string, then attaches listeners that
 * keep each flag and the running permCount in step with its checkbox. updatePermCount turns that
 * count into the summary text. On save, validateData checks the PIN fields and looks for a clash
 * with stored tokens, then either update sends SETPARAMLIST and requestParams asks for all PERMIT
 * objects again, or create sends CREATEOBJECT. formatShoMnu turns the checkboxes back into
 * letters.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.textfield.TextInputLayout;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import timber.log.Timber;

public class SecurityConfigurationActivity extends NextGenActivity {
    /**
     * Intent extra key for the Entity to edit; when it is absent the screen creates a new role.
     */
    public static final String EXTRA_ENTITY = "extra_entity";

    @BindView(R.id.chemistry_checkbox)
    CheckBox chemistryAccessCheckbox;
    @BindView(R.id.confirm_pin)
    EditText confirmPin;
    @BindView(R.id.confirm_pin_container)
    TextInputLayout confirmPin_container;

    /**
     * The role being edited; never null once setupBundleData has run, and replaced by a new PERMIT
     * entity in create.
     */
    private Entity entity;
    @BindView(R.id.features_checkbox)
    CheckBox featuresAccessCheckbox;
    @BindView(R.id.history_checkbox)
    CheckBox historyAccessCheckbox;
    @BindView(R.id.advanced_settings_checkbox)
    CheckBox hwAdvSettingsCheckbox;
    @BindView(R.id.alerts_notification_checkbox)
    CheckBox hwAlertsMCheckbox;
    @BindView(R.id.multi_body_drawer_checkbox)
    CheckBox hwBodyDrawCheckbox;
    @BindView(R.id.groups_checkbox)
    CheckBox hwGroupsCheckbox;
    @BindView(R.id.general_settings_checkbox)
    CheckBox hwGsMCheckbox;
    @BindView(R.id.service_mode_checkbox)
    CheckBox hwServiceModeCheckbox;
    @BindView(R.id.status_checkbox)
    CheckBox hwStatusMCheckbox;
    @BindView(R.id.hw_support_m_checkbox)
    CheckBox hwSupportMCheckbox;
    @BindView(R.id.user_portal_checkbox)
    CheckBox hwUserPortalMCheckbox;
    @BindView(R.id.lights_checkbox)
    CheckBox lightsAccessCheckbox;
    /**
     * Summary label written by updatePermCount: no access, all access, or "n of total".
     */
    @BindView(R.id.permissions)
    TextView permissions;
    @BindView(R.id.pin)
    EditText pin;
    @BindView(R.id.pin_container)
    TextInputLayout pin_container;
    @BindView(R.id.pool_checkbox)
    CheckBox poolAccessCheckbox;
    @BindView(R.id.pool_heat_checkbox)
    CheckBox poolHeatCheckbox;
    @BindView(R.id.pool_temp_checkbox)
    CheckBox poolTempCheckbox;
    @BindView(R.id.pumps_access_checkbox)
    CheckBox pumpsAccessCheckbox;
    /**
     * Row holding the pumps checkbox; onCreate hides it, but the checkbox state is still read into
     * SHOMNU as "z".
     */
    @BindView(R.id.pumps_access_container)
    LinearLayout pumpsContainer;
    @BindView(R.id.role)
    EditText role;
    @BindView(R.id.schedules_checkbox)
    CheckBox schedulesAccessCheckbox;
    @BindView(R.id.spa_checkbox)
    CheckBox spaAccessCheckbox;
    @BindView(R.id.spa_heat_checkbox)
    CheckBox spaHeatCheckbox;
    @BindView(R.id.spa_temp_checkbox)
    CheckBox spaTempCheckbox;
    @BindView(R.id.vacation_mode_checkbox)
    CheckBox vacationModeCheckbox;

    /**
     * Each as* flag mirrors one checkbox; the listeners set it on every change, and
     * onSaveInstanceState stores it so ticks survive re-creation.
     */
    private boolean asPoolAccess = false;
    private boolean asPoolTemp = false;
    private boolean asPoolHeat = false;
    private boolean asSpaAccess = false;
    private boolean asSpaTemp = false;
    private boolean asSpaHeat = false;
    private boolean asSchedulesAccess = false;
    private boolean asVacationAccess = false;
    private boolean asFeaturesAccess = false;
    private boolean asLightsAccess = false;
    private boolean asChemistryAccess = false;
    private boolean asPumpsAccess = false;
    private boolean asHistoryAccess = false;
    private boolean asHwSupportM = false;
    private boolean asHwAlertsM = false;
    private boolean asHwUserPortalM = false;
    private boolean asHwStatusM = false;
    private boolean asHwGroups = false;
    private boolean asHwAdvSettings = false;
    private boolean asHwServiceMode = false;
    private boolean asHwBodyDraw = false;
    private boolean asHwGsM = false;
    /**
     * Number of ticked permissions; it starts as the SHOMNU length, and actionCheck moves it up or
     * down by one per checkbox change.
     */
    private int permCount = 0;
    /**
     * True when an entity came in the intent; decides between update and create on save.
     */
    private boolean editMode = true;
    /**
     * Name and PIN loaded for editing, so the duplicate check in validateData can let the role
     * keep its own values.
     */
    private String editModeSName = "";
    private String editModePin = "";

    /**
     * Saves the flags, the count and the mode; the entity and the edit-mode name and PIN are not
     * stored because setupBundleData reads them from the intent again on every create.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("asPoolAccess",asPoolAccess);
        outState.putBoolean("asPoolTemp",asPoolTemp);
        outState.putBoolean("asPoolHeat",asPoolHeat);
        outState.putBoolean("asSpaAccess",asSpaAccess);
        outState.putBoolean("asSpaTemp",asSpaTemp);
        outState.putBoolean("asSpaHeat",asSpaHeat);
        outState.putBoolean("asSchedulesAccess",asSchedulesAccess);
        outState.putBoolean("asVacationAccess",asVacationAccess);
        outState.putBoolean("asFeaturesAccess",asFeaturesAccess);
        outState.putBoolean("asLightsAccess",asLightsAccess);
        outState.putBoolean("asChemistryAccess",asChemistryAccess);
        outState.putBoolean("asPumpsAccess",asPumpsAccess);
        outState.putBoolean("asHistoryAccess",asHistoryAccess);
        outState.putBoolean("asHwSupportM",asHwSupportM);
        outState.putBoolean("asHwAlertsM",asHwAlertsM);
        outState.putBoolean("asHwUserPortalM",asHwUserPortalM);
        outState.putBoolean("asHwStatusM",asHwStatusM);
        outState.putBoolean("asHwGroups",asHwGroups);
        outState.putBoolean("asHwAdvSettings",asHwAdvSettings);
        outState.putBoolean("asHwServiceMode",asHwServiceMode);
        outState.putBoolean("asHwBodyDraw",asHwBodyDraw);
        outState.putBoolean("asHwGsM",asHwGsM);
        outState.putInt("permCount",permCount);
        outState.putBoolean("editMode",editMode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_security_configuration);
        // Views must be bound before setupBundleData, which writes text and checkbox state into
        // them.
        ButterKnife.bind(this);
        setupToolbar();
        setupBundleData(savedInstanceState);

        // The role's editability and the PIN fields depend on the object name: for U0000 the name
        // is locked and the PIN fields are hidden, for UFFFE only the name is locked, any other
        // role can change both. Hidden PIN fields still hold the entity's PASSWRD, which
        // validateData reads.
        if (entity.getObjectName().equals("U0000")) {
            role.setEnabled(false);
            pin_container.setVisibility(View.GONE);
            confirmPin_container.setVisibility(View.GONE);
        } else if (entity.getObjectName().equals("UFFFE")) {
            role.setEnabled(false);
            pin_container.setVisibility(View.VISIBLE);
            confirmPin_container.setVisibility(View.VISIBLE);
        } else {
            role.setEnabled(true);
            pin_container.setVisibility(View.VISIBLE);
            confirmPin_container.setVisibility(View.VISIBLE);
        }

        // Pumps row is hidden for every role.
        pumpsContainer.setVisibility(View.GONE);
    }

    /**
     * Sets the title and title colour, then installs the toolbar as the action bar so the save
     * menu appears on it.
     */
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.role_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    /**
     * Inflates the menu that holds the save action handled below.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    /**
     * Save starts validation and consumes the event; any other item falls through to the default
     * handling.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.action_save) {
            validateData();
        } else
            return super.onOptionsItemSelected(item);

        return true;
    }

    /**
     * Reads the trimmed PIN, confirmation and name, and stops at the first failing check, putting
     * focus and an error on that field. For example pin "12" fails the length check on the PIN
     * field, and "1234" against "1243" fails the match check on the confirmation field.
     */
    private void validateData() {
        String newPin = pin.getText().toString().trim();
        String confirmNewPin = confirmPin.getText().toString().trim();
        String newRole = role.getText().toString().trim();

        if (TextUtils.isEmpty(newPin)){
            pin.requestFocus();
            pin.setError(getString(R.string.login_error_field_required));
            return;
        } else if (TextUtils.isEmpty(confirmNewPin)){
            confirmPin.requestFocus();
            confirmPin.setError(getString(R.string.login_error_field_required));
            return;
        } else if (newPin.length() != 4){
            pin.requestFocus();
            pin.setError(getString(R.string.err_pin_length));
            return;
        } else if (confirmNewPin.length() != 4){
            confirmPin.requestFocus();
            confirmPin.setError(getString(R.string.err_pin_length));
            return;
        } else if (!newPin.equals(confirmNewPin)){
            confirmPin.requestFocus();
            confirmPin.setError(getString(R.string.err_confirm_pin));
            return;
        } else if (newPin.equals("6275")){
            pin.requestFocus();
            pin.setError("Cannot use this PIN");
            return;
        } else {
            //Find if there is an existant role with the same PIN or user name
            List<Entity> existantRoles = getDB().getAllTokens();
            Iterator<Entity> iterator = existantRoles.iterator();
            while (iterator.hasNext()){
                // This local shadows the field, so inside the loop entity is the stored token and
                // not the role being edited.
                Entity entity = iterator.next();
                //If there is an existant PIN number
                if (entity.getParam("PASSWRD").toString().equalsIgnoreCase(newPin) && !newPin.equals(editModePin)) {
                    pin.requestFocus();
                    pin.setError("This pin is already used. Try another pin");
                    return;
                }
                //if there is an existant role name
                if (entity.getParam("SNAME").toString().equalsIgnoreCase(newRole) && !newRole.equals(editModeSName)) {
                    role.requestFocus();
                    role.setError("This name is already used. Try another name");
                    return;
                }
            }
        }

        // After an edit, the fresh PERMIT list is requested so local data catches up with the
        // controller. The screen closes whether or not the service could be started.
        if (editMode) {
            update();
            requestParams();
        } else {
            create();
        }
        finish();
    }

    /**
     * Builds a new Entity with only the role's object name and the edited params, stores it
     * locally first, then hands a SETPARAMLIST message to BackgroundService. A failure to show the
     * toast is ignored so sending still goes ahead.
     */
    private void update() {
        try {
            NextGenToast.makeText(this.getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
        Entity entity = new Entity(this.entity.getObjectName());
        updateEntityParams(entity);

        getDB().saveEntities(Collections.singletonList(entity));

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(entity);

        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", message);

        try {
            // A failure to start the service is only logged; the local save above has already
            // happened.
            startService(intent);
        } catch (Exception exception) {
            Timber.e(exception.toString());
        }
    }

    /**
     * Copies the trimmed name and PIN into the entity. The UFFFE role gets no SHOMNU, so its
     * checkbox state is never sent.
     */
    private void updateEntityParams(Entity entity) {
        entity.setParam("SNAME", role.getText().toString().trim());
        entity.setParam("PASSWRD", pin.getText().toString().trim());
        if (!entity.getObjectName().equals("UFFFE")) {
            entity.setParam("SHOMNU", formatShoMnu());
        }
    }

    //Each checked permission adds its letter to the SHOMNU string
    private String formatShoMnu() {
        String strPermissions = "";
        strPermissions += vacationModeCheckbox.isChecked() ? "v" : "";
        strPermissions += hwSupportMCheckbox.isChecked() ? "o" : "";
        strPermissions += hwGsMCheckbox.isChecked() ? "g" : "";
        strPermissions += hwAlertsMCheckbox.isChecked() ? "q" : "";
        strPermissions += hwGroupsCheckbox.isChecked() ? "k" : "";
        strPermissions += pumpsAccessCheckbox.isChecked() ? "z" : "";
        strPermissions += hwAdvSettingsCheckbox.isChecked() ? "a" : "";
        strPermissions += chemistryAccessCheckbox.isChecked() ? "c" : "";
        strPermissions += hwStatusMCheckbox.isChecked() ? "t" : "";
        strPermissions += schedulesAccessCheckbox.isChecked() ? "e" : "";
        strPermissions += featuresAccessCheckbox.isChecked() ? "f" : "";
        strPermissions += lightsAccessCheckbox.isChecked() ? "l" : "";
        strPermissions += historyAccessCheckbox.isChecked() ? "u" : "";
        strPermissions += poolAccessCheckbox.isChecked() ? "p" : "";
        strPermissions += poolHeatCheckbox.isChecked() ? "h" : "";
        strPermissions += spaAccessCheckbox.isChecked() ? "m" : "";
        strPermissions += spaHeatCheckbox.isChecked() ? "n" : "";
        strPermissions += hwBodyDrawCheckbox.isChecked() ? "b" : "";
        strPermissions += hwServiceModeCheckbox.isChecked() ? "x" : "";
        strPermissions += hwUserPortalMCheckbox.isChecked() ? "i" : "";
        strPermissions += poolTempCheckbox.isChecked() ? "P" : "";
        strPermissions += spaTempCheckbox.isChecked() ? "S" : "";

        return strPermissions;
    }

    /**
     * Asks for OBJNAM, OBJTYP, SNAME, ENABLE, PASSWRD and SHOMNU of every object (name "ALL")
     * whose OBJTYP is PERMIT, sent through the service's command-message action.
     */
    private void requestParams() {
        ObjectListMessage message = new ObjectListMessage<>();
        message.setCommand("GETPARAMLIST");
        message.setCondition("OBJTYP=PERMIT");
        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("SNAME");
        keys.add("ENABLE");
        keys.add("PASSWRD");
        keys.add("SHOMNU");
        RequestObject objectRequest = new RequestObject();
        objectRequest.setObjectName("ALL");
        objectRequest.getKeys().addAll(keys);
        message.addToObjectList(objectRequest);
        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception exception) {
            Timber.e(exception.toString());
        }
    }

    /**
     * Replaces the field with a new entity of type PERMIT, fills it from the form and sends it as
     * CREATEOBJECT. Unlike update, nothing is saved locally here.
     */
    private void create() {
        try {
            NextGenToast.makeText(this.getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
        // No object name is set here, so the object name check in updateEntityParams is made on a
        // new Entity.
        entity = new Entity();
        entity.setObjectType("PERMIT");
        updateEntityParams(entity);

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("CREATEOBJECT");
        message.getObjectList().add(entity);

        Intent intent = new Intent(this.getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        try {
            this.startService(intent);
        } catch (Exception exception) {
            Timber.e(exception.toString());
        }
    }

    /**
     * Loads the role from the intent, then takes the permission flags either from saved state or
     * from SHOMNU, writes them into the views, and only then attaches the checkbox listeners.
     */
    private void setupBundleData(Bundle savedInstanceState) {
        entity = (Entity) getIntent().getSerializableExtra(EXTRA_ENTITY);

        // No entity in the intent means a new role: it starts blank and is saved through create.
        if (entity == null) {
            //Intent concerns a new user.
            editMode = false;
            entity = new Entity();
        } else {
            //Intent concerns an existant user
            editMode = true;
            //Get PIN for editMode;
            editModePin = entity.getParamString("PASSWRD", "");
            //Get SNAME for editMode;
            editModeSName = entity.getParamString("SNAME", "");
        }

        // Saved state wins over SHOMNU, so ticks changed before a re-creation are kept; editMode
        // is also restored from it.
        if (savedInstanceState != null){
            asPoolAccess = savedInstanceState.getBoolean("asPoolAccess");
            asPoolTemp = savedInstanceState.getBoolean("asPoolTemp");
            asPoolHeat = savedInstanceState.getBoolean("asPoolHeat");
            asSpaAccess = savedInstanceState.getBoolean("asSpaAccess");
            asSpaTemp = savedInstanceState.getBoolean("asSpaTemp");
            asSpaHeat = savedInstanceState.getBoolean("asSpaHeat");
            asSchedulesAccess = savedInstanceState.getBoolean("asSchedulesAccess");
            asVacationAccess = savedInstanceState.getBoolean("asVacationAccess");
            asFeaturesAccess = savedInstanceState.getBoolean("asFeaturesAccess");
            asLightsAccess = savedInstanceState.getBoolean("asLightsAccess");
            asChemistryAccess = savedInstanceState.getBoolean("asChemistryAccess");
            asPumpsAccess = savedInstanceState.getBoolean("asPumpsAccess");
            asHistoryAccess = savedInstanceState.getBoolean("asHistoryAccess");
            asHwSupportM = savedInstanceState.getBoolean("asHwSupportM");
            asHwAlertsM = savedInstanceState.getBoolean("asHwAlertsM");
            asHwUserPortalM = savedInstanceState.getBoolean("asHwUserPortalM");
            asHwStatusM = savedInstanceState.getBoolean("asHwStatusM");
            asHwGroups = savedInstanceState.getBoolean("asHwGroups");
            asHwAdvSettings = savedInstanceState.getBoolean("asHwAdvSettings");
            asHwServiceMode = savedInstanceState.getBoolean("asHwServiceMode");
            asHwBodyDraw = savedInstanceState.getBoolean("asHwBodyDraw");
            asHwGsM = savedInstanceState.getBoolean("asHwGsM");
            permCount = savedInstanceState.getInt("permCount");
            editMode = savedInstanceState.getBoolean("editMode");
        } else {
            //Fill the view with the entity's params.
            String shoMnu = entity.getParamString("SHOMNU");
            // One permission per character, so "pnP" gives 3.
            permCount = shoMnu.length();
            asVacationAccess = shoMnu.contains("v");
            asHwSupportM = shoMnu.contains("o");
            asHwGsM = shoMnu.contains("g");
            asHwAlertsM = shoMnu.contains("q");
            asHwGroups = shoMnu.contains("k");
            asPumpsAccess = shoMnu.contains("z");
            asHwAdvSettings = shoMnu.contains("a");
            asChemistryAccess = shoMnu.contains("c");
            asHwStatusM = shoMnu.contains("t");
            asSchedulesAccess = shoMnu.contains("e");
            asFeaturesAccess = shoMnu.contains("f");
            asLightsAccess = shoMnu.contains("l");
            asHistoryAccess = shoMnu.contains("u");
            asPoolAccess = shoMnu.contains("p");
            asPoolHeat = shoMnu.contains("h");
            asSpaAccess = shoMnu.contains("m");
            asSpaHeat = shoMnu.contains("n");
            asHwBodyDraw = shoMnu.contains("b");
            asHwServiceMode = shoMnu.contains("x");
            asHwUserPortalM = shoMnu.contains("i");
            asPoolTemp = shoMnu.contains("P");
            asSpaTemp = shoMnu.contains("S");
        }
        // Name and PIN fields are filled from the entity whether or not saved state exists.
        role.setText(entity.getParamString("SNAME"));
        updatePermCount();
        pin.setText(entity.getParamString("PASSWRD"));
        confirmPin.setText(entity.getParamString("PASSWRD"));

        // Checkboxes are set before any listener is attached, so loading them does not change
        // permCount.
        poolAccessCheckbox.setChecked(asPoolAccess);
        poolTempCheckbox.setChecked(asPoolTemp);
        poolHeatCheckbox.setChecked(asPoolHeat);
        spaAccessCheckbox.setChecked(asSpaAccess);
        spaTempCheckbox.setChecked(asSpaTemp);
        spaHeatCheckbox.setChecked(asSpaHeat);
        schedulesAccessCheckbox.setChecked(asSchedulesAccess);
        vacationModeCheckbox.setChecked(asVacationAccess);
        featuresAccessCheckbox.setChecked(asFeaturesAccess);
        lightsAccessCheckbox.setChecked(asLightsAccess);
        chemistryAccessCheckbox.setChecked(asChemistryAccess);
        pumpsAccessCheckbox.setChecked(asPumpsAccess);
        historyAccessCheckbox.setChecked(asHistoryAccess);
        hwSupportMCheckbox.setChecked(asHwSupportM);
        hwAlertsMCheckbox.setChecked(asHwAlertsM);
        hwUserPortalMCheckbox.setChecked(asHwUserPortalM);
        hwStatusMCheckbox.setChecked(asHwStatusM);
        hwGroupsCheckbox.setChecked(asHwGroups);
        hwAdvSettingsCheckbox.setChecked(asHwAdvSettings);
        hwServiceModeCheckbox.setChecked(asHwServiceMode);
        hwBodyDrawCheckbox.setChecked(asHwBodyDraw);
        hwGsMCheckbox.setChecked(asHwGsM);



        // Ticking or unticking pool access gives pool temperature and heat the same state. Each
        // box that changes fires its own listener, so from a count of 0 with both sub-boxes off,
        // ticking pool access adds 1 for temperature, 1 for heat and then 1 for itself, giving 3.
        // Unticking a sub-box does not untick pool access.
        poolAccessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                asPoolAccess = isChecked;
                poolTempCheckbox.setChecked(asPoolAccess);
                poolHeatCheckbox.setChecked(asPoolAccess);
            actionCheck(isChecked);
        });
        poolTempCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asPoolTemp = isChecked;
            actionCheck(isChecked);
        });
        poolHeatCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asPoolHeat = isChecked;
            actionCheck(isChecked);
        });
        // Same cascade as pool access, applied to spa temperature and spa heat.
        spaAccessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asSpaAccess = isChecked;
            spaTempCheckbox.setChecked(asSpaAccess);
            spaHeatCheckbox.setChecked(asSpaAccess);
            actionCheck(isChecked);
        });
        spaTempCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asSpaTemp = isChecked;
            actionCheck(isChecked);
        });
        spaHeatCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asSpaHeat = isChecked;
            actionCheck(isChecked);
        });
        // The remaining listeners each copy the new state into their flag and adjust the count by
        // one.
        schedulesAccessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asSchedulesAccess = isChecked;
            actionCheck(isChecked);
        });
        vacationModeCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asVacationAccess = isChecked;
            actionCheck(isChecked);
        });
        featuresAccessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asFeaturesAccess = isChecked;
            actionCheck(isChecked);
        });
        lightsAccessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asLightsAccess = isChecked;
            actionCheck(isChecked);
        });
        chemistryAccessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asChemistryAccess = isChecked;
            actionCheck(isChecked);
        });
        pumpsAccessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asPumpsAccess = isChecked;
            actionCheck(isChecked);
        });
        historyAccessCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHistoryAccess = isChecked;
            actionCheck(isChecked);
        });
        hwSupportMCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwSupportM = isChecked;
            actionCheck(isChecked);
        });
        hwAlertsMCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwAlertsM = isChecked;
            actionCheck(isChecked);
        });
        hwUserPortalMCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwUserPortalM = isChecked;
            actionCheck(isChecked);
        });
        hwStatusMCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwStatusM = isChecked;
            actionCheck(isChecked);
        });
        hwGroupsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwGroups = isChecked;
            actionCheck(isChecked);
        });
        hwAdvSettingsCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwAdvSettings = isChecked;
            actionCheck(isChecked);
        });
        hwServiceModeCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwServiceMode = isChecked;
            actionCheck(isChecked);
        });
        hwBodyDrawCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwBodyDraw = isChecked;
            actionCheck(isChecked);
        });
        hwGsMCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            asHwGsM = isChecked;
            actionCheck(isChecked);
        });
    }

    /**
     * Adds one on check and removes one on uncheck, then refreshes the summary. Only real state
     * changes reach here, so the count stays equal to the number of ticked boxes.
     */
    private void actionCheck(boolean isChecked) {
        if (isChecked){
            permCount++;
        } else {
            permCount--;
        }
        updatePermCount();
    }

    /**
     * The total comes from Security on every call. A count of 0 shows no access, a count equal to
     * the total shows all access, and anything else shows, for example, "5 of 22" when the total
     * is 22.
     */
    private void updatePermCount() {
        int totalPermission;
        Security security = new Security(this);
        totalPermission = security.getTotalPossiblePermissions();
        if (permCount == 0) {
            permissions.setText(R.string.no_access);
        } else if (permCount == totalPermission) {
            permissions.setText(R.string.all_access);
        } else {
            permissions.setText(permCount + " of " + totalPermission);
        }
    }

    //Checkboxes' OnClick Listeners
    @OnClick(R.id.pool_container)
    void poolAccessClick(){
        poolAccessCheckbox.setChecked(!poolAccessCheckbox.isChecked());
        poolTempCheckbox.setChecked(poolAccessCheckbox.isChecked());
        poolHeatCheckbox.setChecked(poolAccessCheckbox.isChecked());
    }

    /**
     * Toggles only pool temperature; pool access stays as it is.
     */
    @OnClick(R.id.pool_temp_container)
    void poolTempClick(){
        poolTempCheckbox.setChecked(!poolTempCheckbox.isChecked());

    }

    @OnClick(R.id.pool_heat_container)
    void poolHeatClick(){
        poolHeatCheckbox.setChecked(!poolHeatCheckbox.isChecked());
    }

    /**
     * Spa row behaves like the pool row: its listener does the cascade and the extra calls change
     * nothing.
     */
    @OnClick(R.id.spa_container)
    void spaAccessClick(){
        spaAccessCheckbox.setChecked(!spaAccessCheckbox.isChecked());
        spaTempCheckbox.setChecked(spaAccessCheckbox.isChecked());
        spaHeatCheckbox.setChecked(spaAccessCheckbox.isChecked());
    }

    @OnClick(R.id.spa_temp_container)
    void spaTempClick(){
        spaTempCheckbox.setChecked(!spaTempCheckbox.isChecked());
    }

    @OnClick(R.id.spa_heat_container)
    void spaHeatClick(){
        spaHeatCheckbox.setChecked(!spaHeatCheckbox.isChecked());
    }

    /**
     * Each remaining row handler flips its own checkbox. The listener attached in setupBundleData
     * then updates the flag and the count.
     */
    @OnClick(R.id.schedules_container)
    void schedulesAccessClick(){
        schedulesAccessCheckbox.setChecked(!schedulesAccessCheckbox.isChecked());
    }

    @OnClick(R.id.vacation_mode_container)
    void vacationAccessClick(){
        vacationModeCheckbox.setChecked(!vacationModeCheckbox.isChecked());
    }

    @OnClick(R.id.features_container)
    void featuresAccessClick(){
        featuresAccessCheckbox.setChecked(!featuresAccessCheckbox.isChecked());
    }

    @OnClick(R.id.lights_container)
    void lightsAccessClick(){
        lightsAccessCheckbox.setChecked(!lightsAccessCheckbox.isChecked());
    }

    @OnClick(R.id.chemistry_container)
    void chemistryAccessClick(){
        chemistryAccessCheckbox.setChecked(!chemistryAccessCheckbox.isChecked());
    }

    /**
     * This row is hidden in onCreate, so it cannot be tapped.
     */
    @OnClick(R.id.pumps_access_container)
    void pumpsAccessClick(){
        pumpsAccessCheckbox.setChecked(!pumpsAccessCheckbox.isChecked());
    }

    @OnClick(R.id.history_container)
    void historyAccessClick(){
        historyAccessCheckbox.setChecked(!historyAccessCheckbox.isChecked());
    }

    @OnClick(R.id.support_container)
    void hwSupportMClick(){
        hwSupportMCheckbox.setChecked(!hwSupportMCheckbox.isChecked());
    }

    @OnClick(R.id.alerts_notification_container)
    void hwAlertsMClick(){
        hwAlertsMCheckbox.setChecked(!hwAlertsMCheckbox.isChecked());
    }

    @OnClick(R.id.user_portal_container)
    void hwUserPortalMClick(){
        hwUserPortalMCheckbox.setChecked(!hwUserPortalMCheckbox.isChecked());
    }

    @OnClick(R.id.status_container)
    void hwStatusMClick(){
        hwStatusMCheckbox.setChecked(!hwStatusMCheckbox.isChecked());
    }

    @OnClick(R.id.groups_container)
    void hwGroupsClick(){
        hwGroupsCheckbox.setChecked(!hwGroupsCheckbox.isChecked());
    }

    @OnClick(R.id.advanced_settings_container)
    void hwAdvSettingsClick(){
        hwAdvSettingsCheckbox.setChecked(!hwAdvSettingsCheckbox.isChecked());
    }

    @OnClick(R.id.service_mode_container)
    void hwServiceModeClick(){
        hwServiceModeCheckbox.setChecked(!hwServiceModeCheckbox.isChecked());
    }

    @OnClick(R.id.multi_body_drawer_container)
    void hwBodyDrawClick(){
        hwBodyDrawCheckbox.setChecked(!hwBodyDrawCheckbox.isChecked());
    }

    /**
     * Last row handler, for the checkbox that adds "g" to SHOMNU.
     */
    @OnClick(R.id.general_settings_container)
    void hwGsMClick(){
        hwGsMCheckbox.setChecked(!hwGsMCheckbox.isChecked());
    }

}
