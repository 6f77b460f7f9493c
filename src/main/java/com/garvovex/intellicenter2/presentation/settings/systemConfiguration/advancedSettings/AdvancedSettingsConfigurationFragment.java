/*
 * Shows and edits system-wide advanced settings: system flags, the clock's date, time, format and
 * source, the unit mode, and per-sensor calibration. On view creation it binds the views, reads
 * the entities from the local database into fields and widgets, asks BackgroundService for fresh
 * params, then applies any saved state and registers on the event bus. Each user change flips a
 * field or label, and update(group) builds a partial Entity with only that group's params, saves
 * it locally and sends it as a SETPARAMLIST message through BackgroundService. The nested adapter
 * lists the sensors sorted by name and routes calibration edits into the same update path, and a
 * NotifyListEvent reloads its list.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.advancedSettings;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.AdvancedSettingsMapper;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DUtils;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

/**
 * Holds the loaded entities, the current value of each toggle and clock setting, and the sensor
 * adapter, all filled by setupData while the view is created.
 */
public class AdvancedSettingsConfigurationFragment extends BaseGeneralSettingsConfigurationFragment {

    /**
     * Hold a pending save task; onDetach cancels it on the handler and runs it at once.
     */
    Handler handler;
    Runnable saveRunnable;

    /**
     * Both are read from the local database in setupData; group 1 of update uses system's object
     * name, and create replaces system with a new entity.
     */
    private Entity system;
    private Entity status;

    @BindView(R.id.heater_checkbox)
    CheckBox heaterCheckbox;
    @BindView(R.id.valve_checkbox)
    CheckBox valveCheckbox;
    @BindView(R.id.vacation_checkbox)
    CheckBox vacationCheckbox;
    @BindView(R.id.alerts_checkbox)
    CheckBox alertsCheckbox;
    @BindView(R.id.manht_checkbox)
    CheckBox manHeatCheckbox;
    @BindView(R.id.priority_checkbox)
    CheckBox priorityCheckbox;

    @BindView(R.id.date)
    TextView date;
    @BindView(R.id.time)
    TextView time;

    @BindView(R.id.radio_english)
    RadioButton radioEnglish;
    @BindView(R.id.radio_metric)
    RadioButton radioMetric;

    @BindView(R.id.radio_12)
    RadioButton radio12;
    @BindView(R.id.radio_24)
    RadioButton radio24;

    @BindView(R.id.radio_manual)
    RadioButton radioManual;
    @BindView(R.id.radio_auto)
    RadioButton radioAuto;

    @BindView(R.id.recycler_view)
    RecyclerView recyclerView;



    /**
     * Current toggle values; each click flips its field and sets the box to match, and
     * onSaveInstanceState keeps them across re-creation.
     */
    private boolean asHeater;
    private boolean asValve;
    private boolean asVacation;
    private boolean asPriority;
    private boolean showAsAlerts;
    private boolean manHeaterFlag;
    /**
     * clockFormat is "AMPM" or "HR24", and empty means not loaded yet, the only case in which
     * setupData reads it from the clock entity. clockSourceString is "LOCAL" or "URL".
     */
    private String clockFormat = "";
    private String clockSourceString = "";



    /**
     * sensorsList feeds the adapter and the name list in requestParams; the adapter is built once
     * and kept for later views of this instance.
     */
    private List<Entity> sensorsList;
    private SensorsEditAdapter adapter;



    public static AdvancedSettingsConfigurationFragment newInstance() {
        AdvancedSettingsConfigurationFragment fragment = new AdvancedSettingsConfigurationFragment();
        return fragment;
    }

    /**
     * Saves the toggles, the clock date, format and source; sensor edits live in the adapter's
     * entities and are not part of the bundle.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("asPriority", asPriority);
        outState.putBoolean("manHeaterFlag", manHeaterFlag);
        outState.putBoolean("showAsAlerts", showAsAlerts);
        outState.putBoolean("asVacation", asVacation);
        outState.putBoolean("asValve", asValve);
        outState.putBoolean("asHeater", asHeater);
        outState.putSerializable("dateFromEntity", dateFromEntity);
        outState.putString("clockFormat", clockFormat);
        outState.putString("clockSource", clockSourceString);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment

        View rootView = inflater.inflate(R.layout.fragment_configure_advanced_settings, container, false);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);


        // Binding must come before setupData, which writes to the bound views, and setupData
        // before requestParams, which reads sensorsList and system. Saved state is applied last so
        // it overrides what the database gave.
        ButterKnife.bind(this, rootView);
        setupData();
        requestParams();
        setupBundleData(savedInstanceState);
        initSaves();
        // Unregistered in onDestroyView, so a view rebuilt for this instance registers again.
        BusProvider.getUInstance().register(this);
        return rootView;
    }

    /**
     * Restores each value written by onSaveInstanceState and pushes them into the widgets; on
     * first creation the bundle is null and nothing changes.
     */
    private void setupBundleData(Bundle savedInstanceState){
        if(savedInstanceState != null){
            asPriority = savedInstanceState.getBoolean("asPriority");
            manHeaterFlag = savedInstanceState.getBoolean("manHeaterFlag");
            showAsAlerts = savedInstanceState.getBoolean("showAsAlerts");
            asVacation = savedInstanceState.getBoolean("asVacation");
            asValve = savedInstanceState.getBoolean("asValve");
            asHeater = savedInstanceState.getBoolean("asHeater");
            dateFromEntity = (Date) savedInstanceState.getSerializable("dateFromEntity");
            clockFormat = savedInstanceState.getString("clockFormat");
            clockSourceString = savedInstanceState.getString("clockSource");

            setValues();
        }
    }

    /**
     * Reads the entities by object name from the local database, then derives every widget state
     * from their params.
     */
    @Override
    public void setupData(){
        system = getDB().getSystem();
        status = getDB().getEntity("_57A7");
        Entity clock = getDB().getEntity("_C10C");
        Entity priority = getDB().getEntity("_CFEA");
        Entity manHeat = getDB().getEntity("_5451");
        Entity clockSource = getDB().getEntity("_C105");
        sensorsList = getDB().getAllSensors();


        // Keeps a format already chosen in this instance when the view is rebuilt.
        if(clockFormat.length() == 0) {
            clockFormat = clock.getParamString("CLK24A");
        }
        // DAY and MIN are joined with a space and parsed with DUtils.dfi; on a parse failure
        // dateFromEntity keeps its previous value, at first the time the fragment was built.
        try {
            String dateAndTime = (clock.getParamString("DAY") + " " + clock.getParamString("MIN"));
            dateFromEntity = DUtils.dfi.parse(dateAndTime);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        // A missing SOURCE counts as "URL"; any value other than "LOCAL" selects automatic mode,
        // which disables and dims the date and time labels.
        String clockSrc = clockSource.getParamString("SOURCE", "URL");
        if(clockSrc.equals("LOCAL")){
            clockSourceString = "LOCAL";
            radioManual.setChecked(true);
            updateDTViews(true);

        }else {
            clockSourceString = "URL";
            radioAuto.setChecked(true);
            updateDTViews(false);


        }




        // Any MODE other than "ENGLISH" selects metric.
        if(system.getParamString("MODE").equals("ENGLISH")){
            radioEnglish.setChecked(true);
        } else {
            radioMetric.setChecked(true);
        }



        // The unit radios only show the mode; they are disabled and drawn at half opacity.
        radioEnglish.setEnabled(false);
        radioEnglish.setAlpha(0.5f);
        radioMetric.setEnabled(false);
        radioMetric.setAlpha(0.5f);



        asPriority = priority.getParamBool("MANOVR");
        manHeaterFlag = manHeat.getParamBool("MANHT");
        showAsAlerts = status.getParamBool("SHOMNU");
        asVacation = system.getParamBool("AVAIL");
        asValve = system.getParamBool("VALVE");
        asHeater = system.getParamBool("HEATING");


        setValues();


        // sensors list adapter
        Collections.sort(sensorsList, new SortbyName());
        // The first call builds the adapter with the system MODE, which picks the C or F suffix;
        // later calls only swap in the new sorted list on the UI thread.
        if(adapter == null) {
            adapter = new SensorsEditAdapter(sensorsList, system.getParamString("MODE"));
        }else {
            getParentActivity().runOnUiThread(()->{
                adapter.updateList(sensorsList);
            });
        }
        // A rebuilt view brings a new RecyclerView, so the list is set on it each time.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView.setNestedScrollingEnabled(false);
        recyclerView.setAdapter(adapter);


    }




    /**
     * Pushes the fields into the widgets. The date always uses DUtils.dfd; the time uses dft12
     * when clockFormat is "AMPM" and dft24 otherwise, and the 12/24 radio follows the same test.
     */
    private void setValues(){
        alertsCheckbox.setChecked(showAsAlerts);
        vacationCheckbox.setChecked(asVacation);
        valveCheckbox.setChecked(asValve);
        heaterCheckbox.setChecked(asHeater);
        manHeatCheckbox.setChecked(manHeaterFlag);
        priorityCheckbox.setChecked(asPriority);

        String formatedDate = DUtils.dfd.format(dateFromEntity);

        String formatedTime;
        if(clockFormat.equals("AMPM")){
            formatedTime = DUtils.dft12.format(dateFromEntity);

        } else {
            formatedTime= DUtils.dft24.format(dateFromEntity);
        }

        date.setText(formatedDate);
        time.setText(formatedTime);
        if(clockFormat.equals("AMPM")){
            radio12.setChecked(true);
        }else{
            radio24.setChecked(true);
        }
    }


    /**
     * Each checkbox handler flips its field, sets the box to match and sends at once through
     * startSaveTask with the group that owns the param: 6 for the status object, 1 for the system
     * object, 2 for the priority object.
     */
    @OnClick(R.id.alerts_checkbox)
    void alertsClick(){
        showAsAlerts = !showAsAlerts;
        alertsCheckbox.setChecked(showAsAlerts);
        startSaveTask(6);

    }





    @OnClick(R.id.manht_checkbox)
    void manHeatClick(){
        manHeaterFlag = !manHeaterFlag;
        manHeatCheckbox.setChecked(manHeaterFlag);
        startSaveTask(1);
    }

    @OnClick(R.id.priority_checkbox)
    void priorityClick(){
        asPriority = !asPriority;
        priorityCheckbox.setChecked(asPriority);
        startSaveTask(2);
    }


    @OnClick(R.id.vacation_checkbox)
    void vacationClick(){
        asVacation = !asVacation;
        vacationCheckbox.setChecked(asVacation);
        startSaveTask(1);
    }
    @OnClick(R.id.valve_checkbox)
    void valveClick(){
        asValve = !asValve;
        valveCheckbox.setChecked(asValve);
        startSaveTask(1);
    }

    @OnClick(R.id.heater_checkbox)
    void heaterClick(){
        asHeater = !asHeater;
        heaterCheckbox.setChecked(asHeater);
        startSaveTask(1);
    }


    /**
     * The dialog is built on the first click from dateFromEntity and reused afterwards, so it
     * reopens on the last picked date. DatePickerDialog months start at 0, hence monthOfYear + 1
     * before updateDate.
     */
    @OnClick(R.id.date)
    void dateClick(){
        if(datePickerDialog == null){
            Calendar newCalendar = Calendar.getInstance();
            newCalendar.setTime(dateFromEntity);
            datePickerDialog = new DatePickerDialog(getContext(), (view, year, monthOfYear, dayOfMonth) -> updateDate(year, monthOfYear + 1, dayOfMonth), newCalendar.get(Calendar.YEAR), newCalendar.get(Calendar.MONTH), newCalendar.get(Calendar.DAY_OF_MONTH));
        }
        datePickerDialog.show();

    }
    /**
     * Lazily created pickers, kept so later clicks reuse the same dialog.
     */
    private DatePickerDialog datePickerDialog;

    private TimePickerDialog timePickerDialog;
    @OnClick(R.id.time)
    void timeClick(){
        if(timePickerDialog == null){
            // The time picker always uses a 24-hour view whatever clockFormat is; its start time
            // comes from dateFromEntity.
            timePickerDialog = new TimePickerDialog(getContext(),(view, hourOfDay, minute) -> updateTime(hourOfDay, minute),dateFromEntity.getHours(), dateFromEntity.getMinutes(), true);
        }
        timePickerDialog.show();

    }

    /**
     * Returns early when 12-hour is already active so the label is not converted twice. Otherwise
     * the label's 24-hour text is reformatted as 12-hour; if parsing fails the label keeps its
     * text, and the new format is still sent as group 3.
     */
    @OnClick(R.id.radio_12)
    void radio12Click(){
        if(clockFormat.equals("AMPM")){
            return;
        }
        clockFormat = "AMPM";
        try {
            Date tmp = DUtils.dft24.parse(time.getText().toString());
            time.setText(DUtils.dft12.format(tmp));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startSaveTask(3);
    }



    /**
     * Mirror of radio12Click: converts the label from 12-hour to 24-hour text and sends group 3.
     */
    @OnClick(R.id.radio_24)
    void radio24Click(){
        if(clockFormat.equals("HR24")){
            return;
        }
        clockFormat = "HR24";
        try {
            Date tmp = DUtils.dft12.parse(time.getText().toString());
            time.setText(DUtils.dft24.format(tmp));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        startSaveTask(3);

    }



    /**
     * The adapter's display mode is changed before group 1 is sent, whose MODE param is taken from
     * which unit radio is checked.
     */
    @OnClick(R.id.radio_english)
    void radioEnglish(){
        if(adapter != null){
            adapter.updateMode("ENGLISH");
        }
        startSaveTask(1);
    }
    @OnClick(R.id.radio_metric)
    void radioMetric(){
        if(adapter != null){
            adapter.updateMode("METRIC");
        }
        startSaveTask(1);
    }


    /**
     * Switching to manual enables the date and time labels, and group 4 sends only SOURCE. The
     * date and time themselves go out with group 3, and only while the source is LOCAL.
     */
    @OnClick(R.id.radio_manual)
    void radioManual(){
        clockSourceString = "LOCAL";
        updateDTViews(true);
        startSaveTask(4);
    }
    @OnClick(R.id.radio_auto)
    void radioAuto(){
        clockSourceString = "URL";
        updateDTViews(false);
        startSaveTask(4);
    }




    /**
     * Enabled labels are drawn at full opacity and disabled ones at half, as the unit radios are.
     */
    private void updateDTViews(boolean enable){
        date.setEnabled(enable);
        time.setEnabled(enable);

        if(enable){
            date.setAlpha(1.0f);
            time.setAlpha(1.0f);
        }else{
            date.setAlpha(0.5f);
            time.setAlpha(0.5f);
        }

    }

    // view's action listeners:


    private void updateTime(int hour, int minute){

        // The 12/24 radio decides the label format. In 24-hour mode only the minute is padded, so
        // hour 9 and minute 5 show as "9:05"; in 12-hour mode the raw "9:5" text goes through
        // dft24 and then dft12, and on failure the label is left as it was. Group 3 is sent either
        // way.
        if(radio12.isChecked()){
            try {
                Date tmp = DUtils.dft24.parse(hour+":"+minute);
                time.setText(DUtils.dft12.format(tmp));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }else{
            time.setText(hour + ":" + (minute < 10?"0":"") + minute);
        }
        startSaveTask(3);
    }


    private void updateDate(int year, int month, int dayOfMonth){
        // Writes month/day/two-digit year; only the month gets a leading zero, so month 3 becomes
        // "03" while month 11 stays "11", the day is never padded, and a year of 2031 is written
        // as 31.
        date.setText((month < 10 ? "0" + month : month) + "/" + dayOfMonth + "/" + (year - 2000));
        startSaveTask(3);
    }


    // data/values changed callbacks:


    private void update(int group){


        // Each group builds a fresh Entity holding only that group's params, saves it to the local
        // database first so the screen reflects the change, then wraps it in a SETPARAMLIST
        // message for BackgroundService. A failure to start the service is logged and the local
        // save stays. An unknown group does nothing.
        switch (group){
            // Group 1 reuses the loaded system object's name; the other single-object groups name
            // their object directly.
            case 1:{// update system

                Entity tmp = new Entity(system.getObjectName());

                updateEntityParamsSystem(tmp);

                getDB().saveEntities(Collections.singletonList(tmp));// local model object to present current changes
                ObjectListMessage<Entity> msg = new ObjectListMessage<>();
                msg.setCommand("SETPARAMLIST");
                msg.getObjectList().add(tmp);

                Intent intent = new Intent(getContext(), BackgroundService.class);
                intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
                intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", msg);
                try {
                    startService(intent);
                } catch (Exception e){
                    Timber.e(e.toString());
                }
                break;
            }

            case 4:{ // update clock source
                Entity tmp = new Entity("_C105");

                updateEntityParamsClockSource(tmp);

                getDB().saveEntities(Collections.singletonList(tmp));// local model object to present current changes
                ObjectListMessage<Entity> msg = new ObjectListMessage<>();
                msg.setCommand("SETPARAMLIST");
                msg.getObjectList().add(tmp);

                Intent intent = new Intent(getContext(), BackgroundService.class);
                intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
                intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", msg);
                try {
                    startService(intent);
                } catch (Exception e){
                    Timber.e(e.toString());
                }
                break;
            }

            // Group 3 always sends CLK24A; DAY and MIN are added only in manual mode, see
            // updateEntityParamsClock.
            case 3: {// update clock
                Entity tmp = new Entity("_C10C");

                updateEntityParamsClock(tmp);

                getDB().saveEntities(Collections.singletonList(tmp));// local model object to present curent changes
                ObjectListMessage<Entity> msg = new ObjectListMessage<>();
                msg.setCommand("SETPARAMLIST");
                msg.getObjectList().add(tmp);

                Intent intent = new Intent(getContext(), BackgroundService.class);
                intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
                intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", msg);
                try {
                    startService(intent);
                } catch (Exception e){
                    Timber.e(e.toString());
                }

                break;
            }

            case 2:{ // update priority
                Entity tmp = new Entity("_CFEA");

                updateEntityParamsPriority(tmp);

                getDB().saveEntities(Collections.singletonList(tmp));// local model object to present curent changes
                ObjectListMessage<Entity> msg = new ObjectListMessage<>();
                msg.setCommand("SETPARAMLIST");
                msg.getObjectList().add(tmp);

                Intent intent = new Intent(getContext(), BackgroundService.class);
                intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
                intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", msg);
                try {
                    startService(intent);
                } catch (Exception e){
                    Timber.e(e.toString());
                }

                break;
            }

            case 6:{ // status alert
                Entity tmp = new Entity("_57A7");

                updateEntityParamsStatusAlert(tmp);


                getDB().saveEntities(Collections.singletonList(tmp));// local model object to present curent changes
                ObjectListMessage<Entity> msg = new ObjectListMessage<>();
                msg.setCommand("SETPARAMLIST");
                msg.getObjectList().add(tmp);

                Intent intent = new Intent(getContext(), BackgroundService.class);
                intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
                intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", msg);
                try {
                    startService(intent);
                } catch (Exception e){
                    Timber.e(e.toString());
                }

                break;
            } case 5:{ // sensors calibration
                // Sends one message per sensor in the adapter, not only the edited one. The local
                // save stores the adapter's own entity, while the message carries a new entity
                // with only CALIB, recomputed as PROBE minus SOURCE, so 82 and 80 give "2".
                for(Entity item: adapter.getList()){


                    Entity tmp = new Entity(item.getObjectName());
                    tmp.setParam("CALIB", String.valueOf(item.getParamInt("PROBE", 0) - item.getParamInt("SOURCE", 0)));

                    getDB().saveEntities(Collections.singletonList(item));// local model object to present current changes
                    ObjectListMessage<Entity> msg = new ObjectListMessage<>();
                    msg.setCommand("SETPARAMLIST");
                    msg.getObjectList().add(tmp);

                    Intent intent = new Intent(getContext(), BackgroundService.class);
                    intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
                    intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", msg);
                    try {
                        startService(intent);
                    } catch (Exception e){
                        Timber.e(e.toString());
                    }
                }


                break;
            }

        }
    }

    // reload the sensors from the database when notified and update the list on the UI thread
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event){
        // The list is read on the calling thread and only the adapter swap runs on the UI thread;
        // updateList sorts it by name.
        List<Entity> list = getDB().getAllSensors();
        if(adapter != null){
            getParentActivity().runOnUiThread(()->{
                adapter.updateList(list);
            });
        }

    }


    /**
     * Reads the widgets, not the fields: MODE from the metric radio, the three flags and MANHT
     * from their checkboxes.
     */
    private void updateEntityParamsSystem(Entity tmp){
        tmp.setParam("MODE", (radioMetric.isChecked()? "METRIC": "ENGLISH"));
        tmp.setParam("AVAIL", vacationCheckbox.isChecked());
        tmp.setParam("VALVE", valveCheckbox.isChecked());
        tmp.setParam("HEATING", heaterCheckbox.isChecked());

        tmp.setParam("MANHT", manHeatCheckbox.isChecked());
    }

    private void updateEntityParamsClock(Entity tmp){
        // CLK24A is always written; in automatic mode DAY and MIN are not sent at all.
        tmp.setParam("CLK24A", clockFormat);
        if(clockSourceString.equals("LOCAL")) {
            // Slashes become commas, so the month/day/year label is sent as month,day,year.
            tmp.setParam("DAY", date.getText().toString().trim().replace("/", ","));
            // In 12-hour mode the label's text is converted to 24-hour text for sending, and the
            // label keeps its 12-hour text. If parsing fails, the 12-hour text is sent unchanged.
            String timeText = time.getText().toString();
            if(clockFormat.equals("AMPM")) {
                try {
                    Date t24 = DUtils.dft12.parse(timeText);
                    timeText = DUtils.dft24.format(t24);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
            }


            // MIN is always sent in 24-hour form with seconds appended, e.g. "14:05" becomes
            // "14,05,00".
            tmp.setParam("MIN", timeText.trim().replace(":", ",") + ",00");
        }
    }

    private void updateEntityParamsClockSource(Entity tmp){
            // Sends "LOCAL" or "URL" as set by the source radios.
            tmp.setParam("SOURCE", clockSourceString);
    }

    private void updateEntityParamsPriority(Entity tmp){
        tmp.setParam("MANOVR", asPriority);
    }

    private void updateEntityParamsStatusAlert(Entity tmp){
        // SHOMNU is sent as "ON" or "OFF" from the checkbox, while setupData reads it as a
        // boolean.
        tmp.setParam("SHOMNU", alertsCheckbox.isChecked()?"ON":"OFF");
    }


    private void initSaves(){

    }


    private void requestParams(){
        // Asks the service to fetch fresh params for the system object and every sensor in
        // sensorsList; setupData must run first, since a null list or system throws here.
        List<String> list = new ArrayList<>();
        for(Entity entity: sensorsList){
            list.add(entity.getObjectName());
        }
        ObjectListMessage<RequestObject> om = AdvancedSettingsMapper.createRequestParamMessage(system.getObjectName(), list);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", om);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");

        try {
            startService(intent);
        } catch (Exception e){
            Timber.e(e.toString());
        }

    }

    private void create(){
        try {
            // Any failure while showing the toast is ignored so the message is still sent.
            NextGenToast.makeText(getContext(), "sending data...", Toast.LENGTH_LONG).show();
        }catch (Exception e){

        }
        // Builds a new SYSTEM entity from the current widgets and sends it with CREATEOBJECT; it
        // also replaces the system field, so later saves target this entity.
        system = new Entity();
        system.setObjectType("SYSTEM");
        updateEntityParamsSystem(system);

        ObjectListMessage<Entity> msg = new ObjectListMessage<>();
        msg.setCommand("CREATEOBJECT");
        msg.getObjectList().add(system);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", msg);
        try {
            startService(intent);
        } catch (Exception e){
            Timber.e(e.toString());
        }

    }

    private void startSaveTask(int group){
        // Sends the change immediately; saveAction, run by SaveRunnable, adds the create fallback
        // and a params refresh.
        update(group);
    }



    private void saveAction(int group){
        // With a loaded system object the group is sent and fresh params are requested; without
        // one a new system object is created instead.
        if(system != null) {
            update(group);
            requestParams();
        }else{ // no system entity yet
            create();
        }
    }

    private void requestParamList(){
        // Re-reads the sensors from the local database and asks for params of "_5451" plus every
        // sensor name; unlike requestParams it uses neither sensorsList nor system.
        List<Entity> list = getDB().getAllSensors();


        List<String> objectsList = new ArrayList<>();
        for(Entity entity: list){
            objectsList.add(entity.getObjectName());
        }


        ObjectListMessage<RequestObject> om =  AdvancedSettingsMapper.createRequestParamMessage("_5451", objectsList);


        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", om);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");

        try {
            startService(intent);
        } catch (Exception e){
            Timber.e(e.toString());
        }

    }

    @Override
    public void refreshData() {
        // A refresh only sends the request; it does not reload the widgets itself.
        requestParamList();
    }

    @Override
    public void onDetach() {
        // A queued save is removed from the handler and run at once, so a pending change is sent
        // before the fragment detaches.
        if(handler != null && saveRunnable != null){
            handler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }

        super.onDetach();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops NotifyListEvent delivery once the views it would update are gone.
        BusProvider.getUInstance().unregister(this);
    }

    /**
     * Adapter for displaying sensor's calibration values as:
     * Sensor name, True Readout value, sensor absolute value(with edit action), SourceTemperatur -> ProbeTemperature
     */
    public class SensorsEditAdapter extends RecyclerView.Adapter<SensorsEditAdapter.ViewHolder>{


        /**
         * The list shown; its entities are edited in place by updateMode and the value listener,
         * and group 5 reads it back through getList.
         */
        private List<Entity> list;

        /**
         * "METRIC" gives a C suffix, any other mode F.
         */
        private String mode;

        public SensorsEditAdapter(List<Entity> list, String mode){

            this.list = list;
            this.mode = mode;

        }

        public void updateList(List<Entity> newList){
            // Sorts the given list in place by name before showing it.
            Collections.sort(newList, new SortbyName());
            this.list = newList;
            notifyDataSetChanged();
        }

        public void updateMode(String mode){
            // A repeat of the current mode returns early so values shift only once. Otherwise
            // SOURCE and PROBE of every sensor move by 32: down for METRIC, up for ENGLISH, so 80
            // becomes 48 and back again.
            if(this.mode.equals(mode)){
                return;
            }
            this.mode = mode;
            for(Entity entity: list){
                int source = entity.getParamInt("SOURCE", 0);
                int probe = entity.getParamInt("PROBE", 0);
                if(mode.equals("METRIC")){
                    source -= 32;
                    probe -= 32;
                }else { // ENGLISH
                    source += 32;
                    probe += 32;
                }
                entity.setParam("SOURCE", source);
                entity.setParam("PROBE", probe);
            }
            notifyDataSetChanged();
        }

        public List<Entity> getList(){
            return list;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_sensor_as, parent, false);
            return new ViewHolder(view);
        }


        @Override
        public void onBindViewHolder(AdvancedSettingsConfigurationFragment.SensorsEditAdapter.ViewHolder holder, int position) {
            // PROBE is the editable value and SOURCE the plain readout; a missing SOURCE shows as
            // empty text.
            Entity entity = list.get(position);
            holder.sensorName.setText(entity.getName());
            holder.sensorValue.setCurrentValue(entity.getParamLong("PROBE", 0L));
            holder.trueReadoutValue.setText(entity.getParamString("SOURCE", ""));

            if(mode.equals("METRIC")){
                holder.sensorValue.setSuffix("C");
            }else {
                holder.sensorValue.setSuffix("F");
            }

            // The listener captures this position's entity. A new value becomes PROBE and CALIB is
            // PROBE minus SOURCE, so 82 over a SOURCE of 80 stores 2, and group 5 then sends every
            // sensor.
            holder.sensorValue.setOnValueChangedListener((oldValue, newValue) -> {
                int probe = (int)newValue;
                int calibration = probe - entity.getParamInt("SOURCE", 0);

                entity.setParam("PROBE", probe);
                entity.setParam("CALIB", calibration);
                startSaveTask(5);
            });
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        /**
         * Caches the three child views of an item row so binding does not look them up again.
         */
        public class ViewHolder extends RecyclerView.ViewHolder{

            TextView sensorName;
            TextView trueReadoutValue;
            ParamControllerView sensorValue;



            public ViewHolder(View itemView) {
                super(itemView);

                sensorName = (TextView) itemView.findViewById(R.id.sensor_name);
                sensorValue = (ParamControllerView) itemView.findViewById(R.id.sensor_value);
                trueReadoutValue = (TextView) itemView.findViewById(R.id.true_readout_value);

            }

        }






    }

    /**
     * Orders entities by name with String.compareTo, so the order is case-sensitive with capitals
     * first, and a null name throws.
     */
    class SortbyName implements Comparator<Entity>
    {
        public int compare(Entity a, Entity b){
            return a.getName().compareTo(b.getName());
        }
    }

    /**
     * Starts at the time the fragment is built, so setValues and the pickers have a value if the
     * clock params never parse.
     */
    private Date dateFromEntity = new Date();

    /**
     * Binds a group to saveAction so a save can be posted on handler and run later, or at once
     * from onDetach.
     */
    private class SaveRunnable implements Runnable{

        private final int group;
        SaveRunnable(int group){
            this.group = group;
        }


        @Override
        public void run() {
            saveAction(group);
        }
    }

}
