/*
 * Screen for editing the controller-wide settings of a system entity passed in the launching
 * intent: unit mode, the TEMPNC yes/no flag, clock format and source, date and time, several
 * system flags and per-sensor calibration. setupBundleData fills the bound views from that entity
 * and from clock, priority and clock-source entities read from the local database, keeping
 * checkbox flags from saved state after recreation. Radio and checkbox handlers keep the views,
 * the boolean fields and the sensor adapter's unit mode in step while the user edits. Saving
 * stores each edited entity locally, hands a SETPARAMLIST message for it to BackgroundService,
 * asks for fresh parameters and closes the screen.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.advancedSettings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.AdvancedSettingsMapper;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DUtils;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class AdvancedSettingsConfigurationActivity extends NextGenActivity {

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;

    @BindView(R.id.radio_english)
    RadioButton radioEnglish;
    @BindView(R.id.radio_metric)
    RadioButton radioMetric;

    @BindView(R.id.radio_yes)
    RadioButton radioYes;
    @BindView(R.id.radio_no)
    RadioButton radioNo;

    @BindView(R.id.radio_12)
    RadioButton radio12;
    @BindView(R.id.radio_24)
    RadioButton radio24;

    @BindView(R.id.radio_manual)
    RadioButton radioManual;
    @BindView(R.id.radio_auto)
    RadioButton radioAuto;

    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.priority_checkbox)
    CheckBox priorityCheckbox;
    @BindView(R.id.alerts_checkbox)
    CheckBox alertsCheckbox;
    @BindView(R.id.vacation_checkbox)
    CheckBox vacationCheckbox;
    @BindView(R.id.valve_checkbox)
    CheckBox valveCheckbox;
    @BindView(R.id.heater_checkbox)
    CheckBox heaterCheckbox;

    /**
     * Checkbox states kept apart from the views so they survive recreation through
     * onSaveInstanceState; asPriority is what gets sent, while the system flags are read back from
     * the checkboxes themselves.
     */
    private boolean asPriority;
    private boolean showAsAlerts;
    private boolean asVacation;
    private boolean asValve;
    private boolean asHeater;
    /**
     * Starts as the current moment so the pickers still have an initial value when the clock
     * entity's DAY and MIN cannot be parsed.
     */
    private Date dateFromEntity = new Date();
    /**
     * Holds AMPM or HR24 once loaded; the 12/24 radio handlers compare against it to skip
     * converting the time text when that format is already active.
     */
    private String clockFormat = "";
    private Entity system;
    /**
     * The same list instance is handed to SensorsEditAdapter, so the unit conversions and
     * calibration edits made there are the values update sends.
     */
    private List<Entity> sensorsList;
    /**
     * Both pickers are built on the first tap and reused on later taps.
     */
    private DatePickerDialog datePickerDialog;
    private TimePickerDialog timePickerDialog;
    private SensorsEditAdapter adapter;

    /**
     * Intent key for the serializable system entity; setupBundleData closes the screen when it is
     * absent.
     */
    public static final String EXTRA_ENTITY = "extra_entity";

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the flags, date and clock format are saved; setupBundleData reads them back before
        // reloading the entities.
        outState.putBoolean("asPriority", asPriority);
        outState.putBoolean("showAsAlerts", showAsAlerts);
        outState.putBoolean("asVacation", asVacation);
        outState.putBoolean("asValve", asValve);
        outState.putBoolean("asHeater", asHeater);
        outState.putSerializable("dateFromEntity", dateFromEntity);
        outState.putString("clockFormat", clockFormat);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_advanced_settings_configuration);
        // Binding has to happen before setupBundleData, which writes to the bound views.
        ButterKnife.bind(this);
        setupToolbar();
        setupBundleData(savedInstanceState);
    }

    private void setupToolbar() {
        Toolbar toolbar = findViewById(R.id.tool_bar);
        toolbar.setTitle(getString(R.string.advanced_settings_configuration));
        toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        setSupportActionBar(toolbar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        switch (id) {
            case R.id.action_save:
                validateData();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void validateData() {
        // With a system entity the existing objects are updated and their parameters requested
        // again; otherwise a new SYSTEM object is created. The screen finishes right away in both
        // cases, since the sending runs in BackgroundService.
        if (system != null){
            update();
            requestParams();
        } else {
            create();
        }

        finish();
    }

    private void update() {
        try {
            // Any failure showing the toast is swallowed so it cannot stop the save.
            NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
        //main entity
        Entity station = new Entity(system.getObjectName());
        // A fresh entity carrying only the object name plus the edited params is sent, rather than
        // the loaded system entity with all of its params.
        updateEntityParamsSystem(station);

        // Each entity is stored locally before its message is handed to the service; every object
        // gets its own single-item SETPARAMLIST message and its own startService call.
        getDb().saveEntities(Collections.singletonList(station));

        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(station);

        Intent backgroundServiceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        backgroundServiceIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        backgroundServiceIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", objectListMessage);
        try {
            startService(backgroundServiceIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }


        //priority entity
        Entity vector = new Entity("_CFEA");

        updateEntityParamsPriority(vector);

        getDb().saveEntities(Collections.singletonList(vector));

        ObjectListMessage<Entity> vectorObjectListMessage = new ObjectListMessage<>();
        vectorObjectListMessage.setCommand("SETPARAMLIST");
        vectorObjectListMessage.getObjectList().add(vector);

        Intent backgroundVectorServiceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        backgroundVectorServiceIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        backgroundVectorServiceIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", vectorObjectListMessage);
        try {
            startService(backgroundVectorServiceIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }


        //clock entity
        Entity clock = new Entity("_C10C");
        updateEntityParamsClock(clock);

        getDb().saveEntities(Collections.singletonList(clock));

        ObjectListMessage<Entity> clockListMessage = new ObjectListMessage<>();
        clockListMessage.setCommand("SETPARAMLIST");
        clockListMessage.getObjectList().add(clock);

        Intent backgroundClockServiceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        backgroundClockServiceIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        backgroundClockServiceIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", clockListMessage);
        try {
            startService(backgroundClockServiceIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }


        //clockSource entity
        Entity clockSource = new Entity("_C105");
        updateEntityParamsClockSource(clockSource);

        getDb().saveEntities(Collections.singletonList(clockSource));

        ObjectListMessage<Entity> clockSourceListMessage = new ObjectListMessage<>();
        clockSourceListMessage.setCommand("SETPARAMLIST");
        clockSourceListMessage.getObjectList().add(clockSource);

        Intent backgroundClockSourceServiceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        backgroundClockSourceServiceIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        backgroundClockSourceServiceIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", clockSourceListMessage);
        try {
            startService(backgroundClockSourceServiceIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }


        //sensors calibration
        for (Entity c : adapter.getList()) {
            Entity entity = new Entity(c.getObjectName());
            entity.setParam("CALIB", c.getParamString("CALIB"));
            getDb().saveEntities(Collections.singletonList(c));

            ObjectListMessage<Entity> listMessage = new ObjectListMessage<>();
            listMessage.setCommand("SETPARAMLIST");
            listMessage.getObjectList().add(entity);

            Intent backgroundIntent = new Intent(getApplicationContext(), BackgroundService.class);
            backgroundIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
            backgroundIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", listMessage);
            try {
                startService(backgroundIntent);
            } catch (Exception e) {
                Timber.e(e.toString());
            }
        }
    }

    private void updateEntityParamsSystem(Entity station) {
        // Reads the views, not the boolean fields; METRIC is sent only when its radio is checked,
        // otherwise ENGLISH.
        station.setParam("MODE", radioMetric.isChecked() ? "METRIC" : "ENGLISH");
        station.setParam("TEMPNC", radioYes.isChecked());
        station.setParam("AVAIL", vacationCheckbox.isChecked());
        station.setParam("VALVE", valveCheckbox.isChecked());
        station.setParam("HEATING", heaterCheckbox.isChecked());
    }

    private void updateEntityParamsClock(Entity clock) {
        // CLK24A follows the radio state at save time, not clockFormat.
        clock.setParam("CLK24A", radio24.isChecked() ? "HR24" : "AMPM");
        // Date and time are sent only for a manual clock; with the auto source only the format
        // goes out.
        if (radioManual.isChecked()) {
            // Each slash of the shown date becomes a comma.
            clock.setParam("DAY", date.getText().toString().trim().replace("/", ","));
            if (radio12.isChecked()) {
                try {
                    // A 12-hour display is first rewritten in the view itself as 24-hour text, so
                    // MIN is built from 24-hour text; if parsing fails the text stays as shown.
                    Date d = DUtils.dft12.parse(time.getText().toString());
                    time.setText(DUtils.dft24.format(d));
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            // For example 14:30 becomes 14,30,00, with seconds always zero.
            clock.setParam("MIN", time.getText().toString().trim().replace(":", ",") + ",00");
        }
    }

    private void updateEntityParamsClockSource(Entity clockSource) {
        clockSource.setParam("SOURCE", radioManual.isChecked() ? "LOCAL" : "URL");
    }

    private void updateEntityParamsPriority(Entity vector) {
        // Unlike the system flags, this uses the field toggled by priorityClick rather than the
        // checkbox.
        vector.setParam("MANOVR", asPriority);
    }

    private void requestParams() {
        List<String> list = new ArrayList<>();
        // Only object names are needed; the mapper builds one request for the system object plus
        // every sensor.
        for (Entity s : sensorsList) {
            list.add(s.getObjectName());
        }
        ObjectListMessage<RequestObject> paramsMessage = AdvancedSettingsMapper.createRequestParamMessage(system.getObjectName(), list);
        Intent intent = new Intent(this, BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", paramsMessage);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        try {
            startService(intent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    private void create() {
        try {
            NextGenToast.makeText(getApplicationContext(), "sending data...", Toast.LENGTH_LONG).show();
        } catch (Exception e) {
        }
        // A new SYSTEM entity from the no-argument constructor is sent with CREATEOBJECT through
        // the command-message action and is not stored in the database.
        system = new Entity();
        system.setObjectType("SYSTEM");

        updateEntityParamsSystem(system);
        ObjectListMessage<Entity> changeListMessage = new ObjectListMessage<>();
        changeListMessage.setCommand("CREATEOBJECT");
        changeListMessage.getObjectList().add(system);
        Intent backgroundServiceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        backgroundServiceIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        backgroundServiceIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", changeListMessage);
        try {
            startService(backgroundServiceIntent);
        } catch (Exception e) {
            Timber.e(e.toString());
        }
    }

    private void setupBundleData(Bundle savedInstanceState) {
        // The launching intent must carry the system entity under EXTRA_ENTITY; without it the
        // screen shows a toast and closes before touching any view.
        system = (Entity) getIntent().getSerializableExtra(EXTRA_ENTITY);

        if (system == null) {
            Toast.makeText(this, "Error opening system", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        // Restored flags win over entity values further down, where each load is guarded by
        // savedInstanceState == null; clockFormat and, on a successful parse, dateFromEntity are
        // overwritten again from the clock entity.
        if (savedInstanceState != null) {
            asPriority = savedInstanceState.getBoolean("asPriority");
            showAsAlerts = savedInstanceState.getBoolean("showAsAlerts");
            asVacation = savedInstanceState.getBoolean("asVacation");
            asValve = savedInstanceState.getBoolean("asValve");
            asHeater = savedInstanceState.getBoolean("asHeater");
            dateFromEntity = (Date) savedInstanceState.getSerializable("dateFromEntity");
            clockFormat = savedInstanceState.getString("clockFormat");
        }

        Entity clock = getDB().getEntity("_C10C");
        Entity priorityVector = getDB().getEntity("_CFEA");
        Entity clockSource = getDB().getEntity("_C105");
        // These entities come from the database, not the intent, so they reflect what was last
        // stored there.
        sensorsList = getDB().getAllSensors();

        clockFormat = clock.getParamString("CLK24A");
        String dStr = "";
        String tStr = "";
        try {
            // DAY and MIN are joined with a space and parsed with DUtils.dfi; on failure the date
            // and time views are left empty and dateFromEntity keeps its previous value.
            String dtStr = clock.getParamString("DAY") + " " + clock.getParamString("MIN");
            dateFromEntity = DUtils.dfi.parse(dtStr);
            dStr = DUtils.dfd.format(dateFromEntity);
            if (clockFormat.equals("AMPM")) {
                tStr = DUtils.dft12.format(dateFromEntity);
            } else {
                tStr = DUtils.dft24.format(dateFromEntity);
            }
        } catch (ParseException e) {
            e.printStackTrace();
        }

        date.setText(dStr);
        time.setText(tStr);
        // Any value other than AMPM, including an empty one, selects 24-hour display.
        if (clockFormat.equals("AMPM")) {
            radio12.setChecked(true);
        } else {
            radio24.setChecked(true);
        }

        // Only LOCAL counts as manual, which also enables the date and time views; any other
        // source shows them dimmed.
        if (clockSource.getParamString("SOURCE").equals("LOCAL")) {
            radioManual.setChecked(true);
            updateDTViews(true);
        } else {
            radioAuto.setChecked(true);
            updateDTViews(false);
        }

        // Only ENGLISH selects the English radio, any other MODE shows metric; setChecked does not
        // fire the click handlers, so no sensor conversion runs here.
        if (system.getParamString("MODE").equals("ENGLISH")) {
            radioEnglish.setChecked(true);
        } else {
            radioMetric.setChecked(true);
        }

        if (savedInstanceState == null) asPriority = priorityVector.getParamBool("MANOVR");
        priorityCheckbox.setChecked(asPriority);

        if (savedInstanceState == null) showAsAlerts = system.getParamBool("SHOMNU");
        alertsCheckbox.setEnabled(false);

        // TEMPNC has no backing field; the radio pair holds it and updateEntityParamsSystem reads
        // it back from radioYes.
        if (system.getParamBool("TEMPNC")) {
            radioYes.setChecked(true);
        } else {
            radioNo.setChecked(true);
        }

        if (savedInstanceState == null) asVacation = system.getParamBool("AVAIL");
        vacationCheckbox.setChecked(asVacation);

        if (savedInstanceState == null) asValve = system.getParamBool("VALVE");
        valveCheckbox.setChecked(asValve);

        if (savedInstanceState == null) asHeater = system.getParamBool("HEATING");
        heaterCheckbox.setChecked(asHeater);

        // The adapter starts in the system's MODE so its conversion state matches the unit radio
        // chosen above.
        adapter = new SensorsEditAdapter(sensorsList, system.getParamString("MODE"));

        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);
    }

    @OnClick(R.id.priority_checkbox)
    void priorityClick() {
        // The field is the source of truth: it is flipped and the checkbox is then set to it, so
        // both agree after every tap.
        asPriority = !asPriority;
        priorityCheckbox.setChecked(asPriority);
    }

    @OnClick(R.id.alerts_checkbox)
    void alertsClick() {
        showAsAlerts = !showAsAlerts;
        alertsCheckbox.setChecked(showAsAlerts);
    }

    @OnClick(R.id.vacation_checkbox)
    void vacationClick() {
        asVacation = !asVacation;
        vacationCheckbox.setChecked(asVacation);
    }

    @OnClick(R.id.valve_checkbox)
    void valveClick() {
        asValve = !asValve;
        valveCheckbox.setChecked(asValve);
    }

    @OnClick(R.id.heater_checkbox)
    void heaterClick() {
        asHeater = !asHeater;
        heaterCheckbox.setChecked(asHeater);
    }

    @OnClick(R.id.date)
    void dateClick() {
        if (datePickerDialog == null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(dateFromEntity);
            // Calendar months are zero-based, so the callback adds one before updateDate formats
            // them.
            datePickerDialog = new DatePickerDialog(this, (view, year, month, dayOfMonth) -> updateDate(year, month + 1, dayOfMonth),
                    calendar.get(Calendar.YEAR),
                    calendar.get(Calendar.MONTH),
                    calendar.get(Calendar.DATE));
        }
        datePickerDialog.show();
    }

    @OnClick(R.id.time)
    void timeClick() {
        if (timePickerDialog == null) {
            // The picker always runs in 24-hour mode; updateTime converts its result when 12-hour
            // display is chosen.
            timePickerDialog = new TimePickerDialog(this, (view, hour, minute) -> updateTime(hour, minute),
                    dateFromEntity.getHours(), dateFromEntity.getMinutes(), true);
        }
        timePickerDialog.show();
    }

    @OnClick(R.id.radio_12)
    void radio12Click() {
        // Returning early when AMPM is already active keeps 12-hour text from being parsed with
        // the 24-hour format.
        if ("AMPM".equals(clockFormat)) {
            return;
        }

        clockFormat = "AMPM";
        try {
            Date d = DUtils.dft24.parse(time.getText().toString());
            time.setText(DUtils.dft12.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.radio_24)
    void radio24Click() {
        // Same guard in the other direction: text already in 24-hour form is not parsed as
        // 12-hour.
        if ("HR24".equals(clockFormat)) {
            return;
        }

        clockFormat = "HR24";
        try {
            Date d = DUtils.dft12.parse(time.getText().toString());
            time.setText(DUtils.dft24.format(d));
        } catch (ParseException e) {
            e.printStackTrace();
        }
    }

    @OnClick(R.id.radio_english)
    void radioEnglish() {
        // Switching units makes the adapter convert every sensor's stored values, not just the
        // shown suffix.
        if (adapter != null) {
            adapter.updateMode("ENGLISH");
        }
    }

    @OnClick(R.id.radio_metric)
    void radioMetric() {
        if (adapter != null) {
            adapter.updateMode("METRIC");
        }
    }

    @OnClick(R.id.radio_manual)
    void radioManual() {
        updateDTViews(true);
    }

    @OnClick(R.id.radio_auto)
    void radioAuto() {
        updateDTViews(false);
    }

    /**
     * Date and time are editable only for a manual clock; when disabled they are drawn at half
     * opacity.
     */
    private void updateDTViews(boolean enabled) {
        date.setEnabled(enabled);
        time.setEnabled(enabled);

        if (enabled) {
            date.setAlpha(1f);
            time.setAlpha(1f);
        } else {
            date.setAlpha(.5f);
            time.setAlpha(.5f);
        }
    }

    private void updateTime(int hour, int minute) {
        if (radio12.isChecked()) {
            try {
                // The picker gives 24-hour values, so hour 14 and minute 30 are parsed as 14:30
                // and shown in 12-hour form.
                Date d = DUtils.dft24.parse(hour + ":" + minute);
                time.setText(DUtils.dft12.format(d));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        } else {
            // In 24-hour mode the numbers are joined as they are, without zero padding.
            time.setText(hour + ":" + minute);
        }
    }

    private void updateDate(int year, int month, int dayOfMonth) {
        // Only the month is zero-padded: month 3 and day 7 give 03/7/ followed by the year minus
        // 2000.
        String monthStr = month < 10 ? "0" + month : month + "";
        date.setText(monthStr + "/" + dayOfMonth + "/" + (year - 2000));
    }

    private NextGenDB getDb() {
        // Reaches the database through the application object, cast to NextGenApplication.
        return ((NextGenApplication) getApplication()).getDB();
    }

    /**
     * Lists sensors with an editable probe value and keeps each sensor's PROBE, SOURCE and CALIB
     * params consistent in the unit held in mode, changing the entities of the list it was given.
     */
    public static class SensorsEditAdapter extends RecyclerView.Adapter<SensorsEditAdapter.ViewHolder> {

        private final List<Entity> list;
        private String mode;

        public SensorsEditAdapter(List<Entity> list, String mode) {
            this.list = list;
            this.mode = mode;
        }

        public void updateMode(String mode) {
            // The conversion below is applied once per real mode change. Without this check,
            // tapping the already-selected unit radio would convert every sensor's values again.
            if (this.mode.equals(mode)) return;
            this.mode = mode;

            for (Entity s : list) {
                // SOURCE and PROBE are converted to the new unit, rounded to whole degrees, and
                // CALIB is taken again as their difference in that unit.
                int source = s.getParamInt("SOURCE", 0);
                int probe = s.getParamInt("PROBE", 0);

                if (mode.equals("METRIC")) {
                    // For example SOURCE 77 and PROBE 80 in Fahrenheit become 25 and 27 (26.67
                    // rounded), so CALIB becomes 2; back to English, 25 gives 25*9 = 225, 225/5f =
                    // 45, plus 32 is 77.
                    source = Math.round((source - 32) * 5 / 9f);
                    probe = Math.round((probe - 32) * 5 / 9f);
                } else {
                    source = Math.round(source * 9 / 5f + 32);
                    probe = Math.round(probe * 9 / 5f + 32);
                }
                s.setParam("SOURCE", source);
                s.setParam("PROBE", probe);
                s.setParam("CALIB", probe - source);
            }

            // Every row is rebound, since each value and suffix may have changed.
            notifyDataSetChanged();
        }

        public List<Entity> getList() {
            return list;
        }

        public static class ViewHolder extends RecyclerView.ViewHolder {
            TextView sensorName;
            ParamControllerView sensorValue;

            public ViewHolder(View itemView) {
                super(itemView);
                sensorName = itemView.findViewById(R.id.sensor_name);
                sensorValue = itemView.findViewById(R.id.sensor_value);
            }
        }

        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor_as, parent, false);
            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
            Entity s = list.get(position);
            holder.sensorName.setText(s.getName());

            // The row shows and edits PROBE, the corrected reading, not SOURCE.
            holder.sensorValue.setCurrentValue(s.getParamLong("PROBE", 0L));

            if (mode.equals("METRIC")) {
                holder.sensorValue.setSuffix("C");
            } else {
                holder.sensorValue.setSuffix("F");
            }

            // calibration is the offset between the entered probe value and the source reading
            holder.sensorValue.setOnValueChangedListener((oldValue, newValue) -> {
                // The cast truncates any fraction toward zero.
                int value = (int) newValue;

                // SOURCE is read when the value changes, so after a unit switch the offset is
                // taken in the new unit; SOURCE 25 with an entered 27 gives CALIB 2.
                int source = s.getParamInt("SOURCE", 0);

                int calib = value - source;

                s.setParam("PROBE", value);
                s.setParam("CALIB", calib);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }
    }
}
