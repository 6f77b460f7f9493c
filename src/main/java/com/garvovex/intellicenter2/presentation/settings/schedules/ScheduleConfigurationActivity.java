/*
 * Shows one schedule entity for editing, or a default one when the intent names no known object,
 * and lets the user pick a circuit, a heater, start and stop times (each Manual, Sunrise or
 * Sunset), a one-time date or repeating days, and heat and cool set points. The order in onCreate
 * matters: the schedule must exist first, setupCircuits fixes selectedCircuit, setupHeaters reads
 * it to build the heater list, and setupModeAndTime overwrites the time text that setupTime wrote.
 * The listeners write user choices into the hour and minute fields, the mode strings and the
 * schedule entity. Saving an existing schedule stores it in the local database and sends
 * SETPARAMLIST and then REQUESTPARAMLIST messages through BackgroundService. Saving a new schedule
 * sends only a CREATEOBJECT message.
 */
package com.garvovex.intellicenter2.presentation.settings.schedules;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.Toolbar;
import androidx.core.util.Pair;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnCheckedChanged;
import butterknife.OnClick;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.NextGenToast;
import com.garvovex.intellicenter2.presentation.modelPresentation.ScheduleMapper;
import com.garvovex.intellicenter2.presentation.view.Body;
import com.garvovex.intellicenter2.presentation.view.DaysPickerView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DUtils;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Locale;

public class ScheduleConfigurationActivity extends NextGenActivity {


    /**
     * Bounds for the plus and minus temperature buttons. getMinTempRange and getMaxTempRange pick
     * the metric or English pair from the system MODE, and each click parses the chosen string
     * with Integer.parseInt.
     */
    private final String MIN_METRIC_TEMP = "12";
    private final String MAX_METRIC_TEMP = "40";
    private final String MIN_ENGLISH_TEMP = "40";
    private final String MAX_ENGLISH_TEMP = "104";

    /**
     * Set only when no schedule entity was found for the intent's object name. It picks the
     * toolbar title and decides whether Save calls create or update.
     */
    protected boolean createMode;
    /**
     * Every circuit the database offers for schedules. getAvailableCircuits copies and reorders it
     * for the spinner and never changes this list.
     */
    private List<Entity> circuits;

    protected Entity selectedCircuit;
    protected Entity selectedHeater;
    /**
     * Rebuilt on each setupHeaters call, with a "Dont Change" placeholder inserted at position 0
     * ahead of the heaters that Body returns.
     */
    private List<Entity> availableHeaterList;

    @BindView(R.id.schedule_start)
    TextView startTime;
    @BindView(R.id.schedule_stop)
    TextView stopTime;
    @BindView(R.id.day_picker_view)
    protected DaysPickerView daysPickerView;
    @BindView(R.id.schedule_active)
    protected CheckBox checkBoxActive;
    @BindView(R.id.schedule_dont_stop)
    protected CheckBox checkBoxDontStop;
    @BindView(R.id.heater_spinner)
    AppCompatSpinner heaterSpinner;
    @BindView(R.id.circuit_spinner)
    AppCompatSpinner circuitSpinner;

    /**
     * Times in 24-hour form. setupTime, setupModeAndTime and pickTime write them, and save uses
     * them to build "HH,MM,00". They stay unchanged while a sun mode is shown, so switching back
     * to Manual restores the last manual time.
     */
    protected int startHour;
    protected int startMinute;
    protected int stopHour;
    protected int stopMinute;
    private ArrayAdapter<Entity> circuitsAdapter;
    private ArrayAdapter<Entity> heatersAdapter;
    /**
     * The entity being edited. The heater spinner and the date picker write HEATER, MODE and
     * UPDATE into it at once, before Save is pressed.
     */
    protected Entity schedule;

    @BindView(R.id.low_value)
    protected EditText lowValue;
    @BindView(R.id.high_value)
    protected EditText highValue;

    @BindView(R.id.low_plus_btn)
    ImageView lowPlus;
    @BindView(R.id.low_minus_btn)
    ImageView lowMinus;
    @BindView(R.id.high_plus_btn)
    ImageView highPlus;
    @BindView(R.id.high_minus_btn)
    ImageView highMinus;

    @BindView(R.id.value_container)
    protected LinearLayout valueContainer;
    @BindView(R.id.start_date)
    protected TextView startDate;
    @BindView(R.id.buttonContainer)
    protected LinearLayout buttonContainer;
    @BindView(R.id.radio_once)
    protected RadioButton radioButtonOnce;
    @BindView(R.id.radio_repeat)
    RadioButton radioButtonRepeat;
    @BindView(R.id.heating_temp_container)
    protected RelativeLayout heatingTempContainer;
    @BindView(R.id.cooling_temp_container)
    protected RelativeLayout coolingTempContainer;
    private Entity systemEntity;
    private LinearLayout startContainer;

    /**
     * Set points used when the field text or the stored parameter is null. The system MODE value
     * METRIC picks the Celsius pair, and any other value picks the Fahrenheit pair.
     */
    private final String defaultHeatingTemp_F = "78";
    private final String defaultCoolingTemp_F = "100";
    private final String defaultHeatingTemp_C = "25";
    private final String defaultCoolingTemp_C = "37";

    /**
     * True while the cooling set point is shown. The low-plus and high-minus buttons then keep the
     * high value more than 3 degrees above the low value. updateView resets it on each call, and
     * setHeatingAndCoolingTemp can set it.
     */
    private boolean isCooolingShown = false;


    /**
     * These labels are also the mode button text. currentStartMode and currentStopMode only ever
     * hold one of these same constant instances, so the click handlers' == checks compare
     * identical references.
     */
    private  final String modeSunset = "Sunset";
    private  final String modeSunrise = "Sunrise";
    private  final String modeManual = "Manual";
    private String currentStartMode = modeManual;
    @BindView(R.id.schedule_start_mode)
    protected Button startModeButton;
    @BindView(R.id.schedule_stop_mode)
     protected Button stopModeButton;
    private String currentStopMode = modeManual;

    /**
     * Start out as the mode labels. setupModeAndTime replaces them with the time found by
     * getSunriseTime or getSunsetTime when the stored mode is a sun mode.
     */
    private String sunsetTime = modeSunset;
    private String sunriseTime = modeSunrise;
    private final String manualTime = modeManual;

    /**
     * Holds the one-time run date and supplies the DatePickerDialog's starting year, month and
     * day. It keeps the current time until a date is parsed into it.
     */
    private final Calendar calendarStart = Calendar.getInstance();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule_configuration);
        // Keeps the soft keyboard closed when the screen opens, even though the temperature
        // EditTexts can take focus.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        ButterKnife.bind(this);

        systemEntity = getDB().getSystem();
        // A missing or empty extra skips the lookup, so schedule stays null and the screen goes
        // into create mode.
        String objectName = getIntent().getStringExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME");

        if (!TextUtils.isEmpty(objectName)) {
            schedule = getDB().getEntity(objectName);
        }

        if (schedule == null) {
            this.createMode = true;

            // Create default
            createDefault();
        }
        // Runs after createMode is decided, because the title depends on it.
        setupToolbar();

        startContainer = findViewById(R.id.start_container);
        startContainer.setOnClickListener(view -> {
            openStartCalendar();
        });

        // Only a one-time schedule shows the start-date row. SINGLE is read as text and defaults
        // to "OFF".
        if(schedule.getParamString("SINGLE", "OFF").equals("ON")) {
            String dateUpdate = schedule.getParamString("UPDATE");
            // With no stored UPDATE date, today is formatted, shown, and parsed back through
            // DUtils.dfd into calendarStart. If parsing fails, the error is only printed and the
            // date text stays as it was.
            if (dateUpdate.isEmpty()) {
                Calendar c = new GregorianCalendar();
                int yearNow = c.get(Calendar.YEAR);
                int monthNow = c.get(Calendar.MONTH) + 1;
                int dayNow = c.get(Calendar.DATE);
                String dateFormat;
                try {
                    dateFormat = getFormatDate(yearNow, monthNow, dayNow);
                    Date dateToday = DUtils.dfd.parse(dateFormat);
                    calendarStart.setTime(dateToday);
                    startDate.setText(dateFormat);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                startDate.setText(dateUpdate);
            }
            startContainer.setVisibility(View.VISIBLE);
        }else{
            startContainer.setVisibility(View.GONE);
        }
        // Hidden at first. updateView shows it again when the heater has COOL set to ON.
        coolingTempContainer.setVisibility(View.GONE);

        // setupCircuits must run before setupHeaters, because setupHeaters reads
        // selectedCircuit.getSubType(). updateView comes last so visibility reflects the heater
        // chosen by the earlier steps.
        setupCircuits();
        setupTime();
        setupHeaters();
        setupModeAndTime();
        setupModeListeners();
        updateView();

        // These options are hidden, and update always sends DNTSTP as OFF.
        checkBoxActive.setVisibility(View.GONE);
        checkBoxDontStop.setVisibility(View.GONE);
    }

    /**
     * Each press moves a mode button one step through Manual, then Sunrise, then Sunset, then back
     * to Manual. In a sun mode the time text is disabled and dimmed so it cannot open the time
     * picker.
     */
    private void setupModeListeners() {
        startModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The sun times are looked up again from the database on each press, not taken
                // from the cached sunriseTime and sunsetTime fields.
                if(currentStartMode == modeManual){
                    currentStartMode = modeSunrise;
                    startTime.setText(getSunriseTime());
                    startTime.setEnabled(false);
                    startTime.setAlpha(.5f);




                }else if(currentStartMode == modeSunrise){
                    currentStartMode = modeSunset;
                    startTime.setText(getSunsetTime());
                    startTime.setEnabled(false);
                    startTime.setAlpha(.5f);
                }else{
                    currentStartMode = modeManual;
                    // Rebuilds the stored form from the kept fields and formats it. For example,
                    // startHour 8 and startMinute 0 give "08,00,00", which shows as "8:00 AM".
                    startTime.setText(getTimeString(String.format(Locale.US, "%02d,%02d,00", startHour, startMinute)));
                    startTime.setEnabled(true);
                    startTime.setAlpha(1.f);
                }
                // The label is the only record of the chosen mode; getStartMode maps it to the
                // code sent on save.
                startModeButton.setText(currentStartMode);
            }
        });

        stopModeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Same cycle as the start button. Going back to Manual shows the stop time that is
                // saved.
                if(currentStopMode == modeManual){
                    currentStopMode = modeSunrise;
                    // Shows the label "Sunrise" instead of a time when no saved schedule uses a
                    // sunrise mode.
                    stopTime.setText(getSunriseTime());
                    stopTime.setEnabled(false);
                    stopTime.setAlpha(.5f);
                }else if(currentStopMode == modeSunrise){

                    currentStopMode = modeSunset;
                    stopTime.setText(getSunsetTime());
                    stopTime.setEnabled(false);
                    stopTime.setAlpha(.5f);
                }else{

                    currentStopMode = modeManual;
                    stopTime.setText(getTimeString(String.format(Locale.US, "%02d,%02d,00", stopHour, stopMinute)));
                    stopTime.setEnabled(true);
                    stopTime.setAlpha(1.f);
                }
                stopModeButton.setText(currentStopMode);
            }
        });
    }

    /**
     * START and STOP default to ABSTIM. Any value other than SRIS or SSET is shown as Manual. The
     * hour and minute fields are reloaded from TIME and TIMOUT even in sun modes, so switching a
     * button back to Manual shows the stored clock time.
     */
    private void setupModeAndTime() {
        String startMode = schedule.getParamString("START", "ABSTIM");
        Pair<Integer, Integer> startTimeExtract = ScheduleMapper.extractTime(schedule.getParamString("TIME"));
        startHour = startTimeExtract.first;
        startMinute = startTimeExtract.second;

        if(startMode.equals("SRIS")){

            startModeButton.setText(modeSunrise);
            currentStartMode = modeSunrise;
            // For a sun mode the shown time comes from whichever schedule getSunriseTime finds
            // first, which may be a different schedule than this one.
            sunriseTime = getSunriseTime();
            startTime.setText(sunriseTime);
            startTime.setEnabled(false);
            startTime.setAlpha(.5f);

        }else if(startMode.equals("SSET")){

            startModeButton.setText(modeSunset);
            currentStartMode = modeSunset;
            sunsetTime = getSunsetTime();
            startTime.setText(sunsetTime);
            startTime.setEnabled(false);
            startTime.setAlpha(.5f);

        }else{
            startModeButton.setText(modeManual);
            currentStartMode = modeManual;
            // Replaces the text setupTime wrote with the local getTimeString format, such as "8:00
            // AM" for "08,00,00".
            startTime.setText(getTimeString(schedule.getParamString("TIME")));
            startTime.setEnabled(true);
            startTime.setAlpha(1.f);
        }


        // The stop side follows the same rules, reading TIMOUT as its clock time.
        String stopMode = schedule.getParamString("STOP", "ABSTIM");
        Pair<Integer, Integer> stopTimeExtract = ScheduleMapper.extractTime(schedule.getParamString("TIMOUT"));
        stopHour = stopTimeExtract.first;
        stopMinute = stopTimeExtract.second;


        if(stopMode.equals("SRIS")){

            stopModeButton.setText(modeSunrise);
            currentStopMode = modeSunrise;
            sunriseTime = getSunriseTime();
            stopTime.setText(sunriseTime);
            stopTime.setEnabled(false);
            stopTime.setAlpha(.5f);

        }else if(stopMode.equals("SSET")){
            stopModeButton.setText(modeSunset);
            currentStopMode = modeSunset;
            sunsetTime = getSunsetTime();
            stopTime.setText(sunsetTime);
            stopTime.setEnabled(false);
            stopTime.setAlpha(.5f);
        }else{
            stopModeButton.setText(modeManual);
            currentStopMode = modeManual;
            stopTime.setText(getTimeString(schedule.getParamString("TIMOUT")));
            stopTime.setEnabled(true);
            stopTime.setAlpha(1.f);
        }
    }

    /**
     * Scans the non-vacation schedules in database order. The first schedule whose START is SRIS
     * gives its TIME, or whose STOP is SRIS gives its TIMOUT. Within one schedule START is checked
     * first. The result is that stored time formatted by getTimeString, or the label "Sunrise"
     * when nothing matches. The loop variable hides the schedule field.
     */
    private String getSunriseTime() {

        String sunrise = modeSunrise;
        List<Entity> schedules = getDB().getNonVacationSchedules();
        for (Entity schedule : schedules) {
            String start = schedule.getParamString("START", "");
            if (start.equals("SRIS")) {
                sunrise = getTimeString(schedule.getParamString("TIME"));
                break;
            }else{
                String stop = schedule.getParamString("STOP", "");
                if (stop.equals("SRIS")) {
                    sunrise = getTimeString(schedule.getParamString("TIMOUT"));
                    break;
                }
            }
        }
        return sunrise;
    }

    /**
     * Same scan as getSunriseTime, matching SSET. It returns the label "Sunset" when no schedule
     * uses it.
     */
    private String getSunsetTime() {

        String sunset = modeSunset;
        List<Entity> schedules = getDB().getNonVacationSchedules();

        for (Entity schedule : schedules) {
            String start = schedule.getParamString("START", "");
            if (start.equals("SSET")) {
                sunset = getTimeString(schedule.getParamString("TIME"));
                break;

            }else {
                String stop = schedule.getParamString("STOP", "");
                if (stop.equals("SSET")) {
                    sunset = getTimeString(schedule.getParamString("TIMOUT"));
                    break;

                }

            }
        }


        return sunset;
    }


    /**
     * Expects "HH,MM,SS" and keeps the minute text as given. "14,30,00" gives "2:30 PM", and
     * "00,05,00" gives "12:05 AM". A null input, a missing comma or a non-numeric hour makes it
     * return an empty string.
     */
    private String getTimeString(String time){

        try {

            String[] split = time.split(",");
            int hour = Integer.valueOf(split[0]);
            String ampm = hour < 12 ? "AM" : "PM";
            // Hours 13 to 23 lose 12, hour 0 becomes 12, and hour 12 stays 12 with PM.
            return String.format("%s:%s %s", (hour > 12 ? hour-12 : (hour == 0 ? 12 : hour)), split[1], ampm);

        }catch(Exception exc){
            return "";
        }
    }

    /**
     * Maps the button label to the stored code. Sunrise gives SRIS, Sunset gives SSET, and any
     * other label gives ABSTIM.
     */
    public String getStartMode(){

        String sMode = "ABSTIM";
        if(currentStartMode.equals(modeSunrise)){
            sMode = "SRIS";
        }else if(currentStartMode.equals(modeSunset) ){
            sMode = "SSET";
        }
        return sMode;
    }

    public String getStopMode(){

        String sMode = "ABSTIM";
        if(currentStopMode.equals(modeSunrise)){
            sMode = "SRIS";
        }else if(currentStopMode.equals(modeSunset) ){
            sMode = "SSET";
        }
        return sMode;
    }

    /**
     * Acts only when the clicked view is radio_once. When checked it shows the date row and hides
     * the day picker and quick-select buttons, and otherwise it does the reverse. It uses the same
     * fallback to today's date as onCreate.
     */
    public void onOnceRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        int id = view.getId();
        if (id == R.id.radio_once) {
            if (checked) {
                String dateUpdate = schedule.getParamString("UPDATE");
                if (dateUpdate.isEmpty()) {
                    Calendar c = GregorianCalendar.getInstance();
                    int yearNow = c.get(Calendar.YEAR);
                    int monthNow = c.get(Calendar.MONTH) + 1;
                    int dayNow = c.get(Calendar.DATE);
                    String dateFormat;
                    try {
                        dateFormat = getFormatDate(yearNow, monthNow, dayNow);
                        Date dateToday = DUtils.dfd.parse(dateFormat);
                        calendarStart.setTime(dateToday);
                        startDate.setText(dateFormat);
                    }  catch (ParseException e) {
                        e.printStackTrace();
                    }
                }else{
                    startDate.setText(dateUpdate);
                }
                daysPickerView.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                startContainer.setVisibility(View.VISIBLE);
            } else {
                buttonContainer.setVisibility(View.VISIBLE);
                daysPickerView.setVisibility(View.VISIBLE);
                startContainer.setVisibility(View.GONE);
            }
        }

    }
    /**
     * Created on the first open and reused afterwards. Later opens keep the dialog's own state
     * instead of re-reading UPDATE.
     */
    private DatePickerDialog dateStartPickerDialog;

    private void openStartCalendar(){
        if (dateStartPickerDialog == null) {
            // The stored date decides where the dialog opens. When it is empty, today is also
            // written to the date text and to calendarStart.
            String dateUpdate = schedule.getParamString("UPDATE","");
            if (dateUpdate.isEmpty()) {
                Calendar c = GregorianCalendar.getInstance();
                int yearNow = c.get(Calendar.YEAR);
                int monthNow = c.get(Calendar.MONTH) + 1;
                int dayNow = c.get(Calendar.DATE);

                String dateFormat;
                try {
                    dateFormat = getFormatDate(yearNow, monthNow, dayNow);
                    Date dateToday = DUtils.dfd.parse(dateFormat);
                    calendarStart.setTime(dateToday);
                    startDate.setText(dateFormat);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                // Parses the stored date so the dialog opens on it. On a ParseException,
                // calendarStart keeps its earlier value.
                try {
                    Date dateToday = DUtils.dfd.parse(dateUpdate);
                    calendarStart.setTime(dateToday);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }
            dateStartPickerDialog =new  DatePickerDialog(this,
                    new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                            // The picker's month is zero-based, so 1 is added for the text.
                            // calendarStart gets the raw value because Calendar.MONTH is also
                            // zero-based.
                            String getDate = getFormatDate(year, monthOfYear+1, dayOfMonth);
                            startDate.setText(getDate);
                            calendarStart.set(Calendar.YEAR, year);
                            calendarStart.set(Calendar.MONTH, monthOfYear);
                            calendarStart.set(Calendar.DATE, dayOfMonth);
                            // A picked date is written to UPDATE and saved to the database right
                            // away, without waiting for Save.
                            updateDate(getDate);
                        }
                    }, calendarStart.get(Calendar.YEAR),
                    calendarStart.get(Calendar.MONTH),
                    calendarStart.get(Calendar.DATE));
        }
        dateStartPickerDialog.show();
    }

    /**
     * The month is zero-padded but the day is not, and the year drops 2000. Month 3 and day 5 give
     * "03/5/" followed by the two-digit year. The result is the text that DUtils.dfd parses
     * elsewhere in this class.
     */
    private String getFormatDate(int year, int month, int dayOfMonth) {
        String getDate;
        String monthText = String.valueOf(month);

        if (month < 10) {
            monthText = "0" + month;
        }
        getDate = monthText + "/" + dayOfMonth + "/" + (year - 2000);
        return getDate;
    }


    /**
     * Saves locally only. No command message is sent here.
     */
    private void updateDate(String getDate) {

        schedule.setParam("UPDATE", getDate);
        getDB().saveEntities(Collections.singletonList(schedule));
    }

    /**
     * Returns the given value as plain text with no unit added. Only a null value falls back to 25
     * for METRIC or 78 otherwise. Callers pass EditText text, an Integer, or a raw schedule
     * parameter.
     */
    private String getHeatingTempWithUnit(Object text){
        if(text != null){
            return String.valueOf(text);
        }else{
            if(systemEntity.getParamString("MODE").equals("METRIC")){
                return defaultHeatingTemp_C;
            }else{
                return defaultHeatingTemp_F;
            }
        }
    }


    /**
     * Same rule as the heating helper, with 37 for METRIC and 100 otherwise.
     */
    private String getCoolingTempWithUnit(Object icon){
        if(icon != null){
            return String.valueOf(icon);
        }else{
            if(systemEntity.getParamString("MODE").equals("METRIC")){
                return defaultCoolingTemp_C;
            }else{
                return defaultCoolingTemp_F;
            }
        }
    }

    /**
     * Acts only when a heater and a circuit are both selected, the heater subtype is ULTRA, SOLAR
     * or HEATER, the heater can cool or has COOL set to ON, and the circuit subtype is SPA or
     * POOL. Then the two fields are normalised, copied into LOTMP and COOLING, and the 3-degree
     * gap rule is turned on.
     */
    private void setHeatingAndCoolingTemp() {

        if(selectedHeater != null){
            if(selectedCircuit != null){

                boolean subTypeHeater = selectedHeater.getSubType().equalsIgnoreCase("ULTRA") ||
                        selectedHeater.getSubType().equalsIgnoreCase("SOLAR") ||
                        selectedHeater.getSubType().equalsIgnoreCase("HEATER");

                if (subTypeHeater) {
                    boolean isCooling = selectedHeater.hasCoolingCapabilities() || selectedHeater.getParamString("COOL", "OFF").equals("ON");

                    if (isCooling) {
                        String subType = selectedCircuit.getSubType();
                        if (subType.equalsIgnoreCase("SPA") || subType.equalsIgnoreCase("POOL")) {
                            String heatingTemp = getHeatingTempWithUnit(lowValue.getText());
                            String coolingTemp = getCoolingTempWithUnit(highValue.getText());
                            lowValue.setText(heatingTemp);
                            highValue.setText(coolingTemp);
                            schedule.setParam("LOTMP", heatingTemp);
                            schedule.setParam("COOLING", coolingTemp);
                            isCooolingShown = true;
                        }
                    }
                }
            }
        }
    }



    /**
     * Builds a REQUESTPARAMLIST message for this schedule's TIME and TIMOUT keys, plus UPDATE for
     * a one-time schedule or DAY otherwise, and hands it to BackgroundService. Nothing is sent
     * when schedule is null.
     */
    private void requestParams() {

        ObjectListMessage requestParamListMessage = new ObjectListMessage<>();
        requestParamListMessage.setCommand("REQUESTPARAMLIST");

        List<String> paramList = new ArrayList<>();
        if(schedule != null){

            paramList.add("TIME");
            paramList.add("TIMOUT");
            if (schedule.getParamString("SINGLE").equals("ON")) {
                paramList.add("UPDATE");
            }else {
                paramList.add("DAY");
            }

            RequestObject requestObject = new RequestObject();
            requestObject.setObjectName(schedule.getObjectName());
            requestObject.getKeys().addAll(paramList);
            requestParamListMessage.addToObjectList(requestObject);

            Intent requestIntent = new Intent(this, BackgroundService.class);
            requestIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", requestParamListMessage);
            requestIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
            startService(requestIntent);

        }
     }

    /**
     * Mirror of onOnceRadioButtonClicked for radio_repeat. When checked it shows the day picker
     * and buttons and hides the date row, without touching UPDATE or calendarStart.
     */
    public void onRepeatRadioButtonClicked(View view) {
        boolean checked = ((RadioButton) view).isChecked();

        int id = view.getId();
        if (id == R.id.radio_repeat) {
            if (checked) {
                daysPickerView.setVisibility(View.VISIBLE);
                buttonContainer.setVisibility(View.VISIBLE);
                startContainer.setVisibility(View.GONE);
            } else {
                daysPickerView.setVisibility(View.GONE);
                buttonContainer.setVisibility(View.GONE);
                startContainer.setVisibility(View.VISIBLE);
            }
        }

    }

    /**
     * Linear search by object name that returns the first matching position, or 0 when nothing
     * matches.
     */
    private int getIndex(AppCompatSpinner spinner, Entity entity){
        int result = 0;
        for(int i=0; i<spinner.getCount(); i++){
            Entity object = (Entity) spinner.getItemAtPosition(i);
            if(object.getObjectName().equals(entity.getObjectName())){
                result = i;
                break;
            }
        }

        return result;
    }

    /**
     * Finds the body whose subtype matches the selected circuit, and with no break the last match
     * wins. Body then supplies the heaters, or the circuit itself is used when no body matched.
     * The spinner position is then chosen from the schedule's HEATER value, and the listener is
     * attached. Precondition: selectedCircuit must be non-null.
     */
    private void setupHeaters() {
        // Returns null when HEATER holds a value with no matching entity, such as the "00000" or
        // "HOLD" values handled below.
        selectedHeater = getDB().getEntity(schedule.getParamString("HEATER"));
        String circuit = "";

        Entity systemBody = null;
        for (Entity body: getDB().getAllBodies()) {
            if(body.getSubType().equalsIgnoreCase(selectedCircuit.getSubType())){
                circuit = body.getObjectName();
            }
        }

        systemBody = getDB().getEntityByObjectName(circuit);
        Body body = new Body(this, systemBody);

        if(systemBody != null){
            availableHeaterList = body.getAvailableHeaters(systemBody);
        }else{
            availableHeaterList = body.getAvailableHeaters(selectedCircuit);
        }

        // The placeholder entry at index 0. Choosing it writes HEATER "00001" and MODE "0" into
        // the schedule through the listener below.
        Entity dontchange = new Entity();
        dontchange.setObjectName("00001");
        dontchange.setName("Dont Change");
        dontchange.setParam("MODE","0");
        availableHeaterList.add(0, dontchange);

        heatersAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, availableHeaterList);
        heaterSpinner.setAdapter(heatersAdapter);
        // Body.getHeaterNameToUse turns the heater's object name, its subtype and the schedule
        // MODE into a display name. The first list entry with that exact name is selected, and if
        // none matches the spinner stays on index 0.
        if(selectedHeater != null){
            String scheduleHeaterName = schedule.getParamString("HEATER");
            Entity heaterEntity = getDB().getEntityByObjectName(scheduleHeaterName);
            if(heaterEntity == null) {
                return;
            }
            String heaterName = heaterEntity.getSubType();
            String scheduleHeaterModes = schedule.getParamString("MODE", "MODE");
            Entity heaterObject = new Entity();
            heaterObject.setObjectName(scheduleHeaterName);
            heaterObject.setParam("MODE", scheduleHeaterModes);
            String searchHeaterName = body.getHeaterNameToUse(scheduleHeaterName,heaterName,heaterObject);

            int index = 0;
            for(Entity entity : availableHeaterList){
                if(entity.getName().equals(searchHeaterName)){
                    heaterSpinner.setSelection(index);
                    break;
                }
                index = index + 1;
            }
        }else{
            // With no heater entity found, "00000" selects position 1, the first entry after the
            // placeholder, and "HOLD" selects the placeholder. In every case of this branch the
            // value container is hidden.
            String heaterModes = schedule.getParamString("HEATER");
            if(heaterModes.equals("00000")) {
                heaterSpinner.setSelection(1);
            }else if(heaterModes.equals("HOLD")){
                heaterSpinner.setSelection(0);
            }
            valueContainer.setVisibility(View.GONE);
        }

        // Writes the chosen heater's object name and MODE into the schedule straight away. The
        // selected heater's MODE defaults to the literal "MODE" when it is unset. A Spinner also
        // reports its first selection after layout, so this can run once without a user tap.
        heaterSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                selectedHeater = heatersAdapter.getItem(position);
                schedule.setParam("HEATER", ((selectedHeater != null) ? selectedHeater.getObjectName() : "00000"));
                schedule.setParam("MODE", selectedHeater.getParamString("MODE", "MODE"));
                updateView();
            }
        });

        // When nothing was resolved, the first adapter item is used, which is the "Dont Change"
        // placeholder.
        if (selectedHeater == null) {
            if (heatersAdapter.getCount() > 0) {
                selectedHeater = heatersAdapter.getItem(0);
            }
        }

    }


    /**
     * Builds an unsaved SCHED entity with an empty object name. It runs from 08:00 to 17:00 on
     * every day letter, repeats, and is active. systemEntity is read in onCreate before this runs,
     * so the METRIC check sees the system mode. When it is null, no set points are stored and the
     * helpers fall back to their defaults later.
     */
    private void createDefault() {

        schedule = new Entity("", "SCHED", "");

        schedule.setParam("TIME", "08,00,00");
        schedule.setParam("TIMOUT", "17,00,00");
        schedule.setParam("STATUS", true);
        schedule.setParam("SINGLE", false);
        schedule.setParam("DNTSTP", "OFF");
        schedule.setParam("DAY", "MTWRFAU");

        if(systemEntity != null){
            if(systemEntity.getParamString("MODE").equals("METRIC")){
                schedule.setParam("COOLING", "37");
                schedule.setParam("LOTMP", "25");
            }else{
                schedule.setParam("COOLING", "100");
                schedule.setParam("LOTMP", "78");
            }
        }
    }


    /**
     * Each quick-select button clears the picker and then applies a string of the same day letters
     * that the DAY parameter stores.
     */
    @OnClick(R.id.weekday)
    protected void weekdays() {
        daysPickerView.unSelectedAll();
        daysPickerView.setFromParam("MTWRF");
    }

    @OnClick(R.id.weekend)
    protected void weekends() {
        daysPickerView.unSelectedAll();
        daysPickerView.setFromParam("AU");
    }

    @OnClick(R.id.every)
    protected void everyDays() {
        daysPickerView.unSelectedAll();
        daysPickerView.setFromParam("MTWRFAU");
    }

    @OnClick(R.id.clear)
    protected void clearDays() {
        daysPickerView.unSelectedAll();
    }

    /**
     * Only the newly checked button reacts. The paired handler on the other radio button switches
     * the mode back, so each toggle is handled once.
     */
    @SuppressWarnings("UnusedParameters")
    @OnCheckedChanged(R.id.radio_once)
    void onOnceChecked(boolean checked) {
        if(checked) {
            daysPickerView.setSingleMode(true);
        }
    }

    @SuppressWarnings("UnusedParameters")
    @OnCheckedChanged(R.id.radio_repeat)
    void onRepeatChecked(boolean checked) {
        if(checked) {
            daysPickerView.setSingleMode(false);
        }
    }

    /**
     * Both range helpers read systemEntity's MODE on every call, so they follow the current system
     * unit.
     */
    private String getMinTempRange() {
        if (systemEntity.getParamString("MODE").equals("METRIC")) {
            return MIN_METRIC_TEMP;
        } else {
            return MIN_ENGLISH_TEMP;
        }
    }

    private String getMaxTempRange() {
        if (systemEntity.getParamString("MODE").equals("METRIC")) {
            return MAX_METRIC_TEMP;
        } else {
            return MAX_ENGLISH_TEMP;
        }
    }

    /**
     * Empty or non-numeric text becomes 0, which the buttons treat as "no value" and replace with
     * the minimum. For example, an empty field in English units becomes "40" on either tap.
     */
    private int parseTemp(CharSequence text) {
        try {
            return Integer.parseInt(String.valueOf(text));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Loads times, day mode and set points from the schedule and wires the time and temperature
     * controls. Its time text is later replaced by setupModeAndTime.
     */
    private void setupTime() {


        final Pair<Integer, Integer> startTimeExtract = ScheduleMapper.extractTime(schedule.getParamString("TIME"));
        startHour = startTimeExtract.first;
        startMinute = startTimeExtract.second;

        final Pair<Integer, Integer> stopTimeExtract = ScheduleMapper.extractTime(schedule.getParamString("TIMOUT"));
        stopHour = stopTimeExtract.first;
        stopMinute = stopTimeExtract.second;

        startTime.setOnClickListener(view -> {
            pickTime(startTime, true);
        });
        startTime.setText(ScheduleMapper.getTimeString(schedule.getParamString("TIME")));


        stopTime.setOnClickListener(view -> {
            pickTime(stopTime, false);
        });
        stopTime.setText(ScheduleMapper.getTimeString(schedule.getParamString("TIMOUT")));

        // Checking a radio button here also fires the ButterKnife checked-change handlers, which
        // set the day picker's single mode to match.
        if(schedule.getParamBool("SINGLE")) {
            radioButtonOnce.setChecked(true);
            daysPickerView.setVisibility(View.GONE);
            buttonContainer.setVisibility(View.GONE);
        }else{
            radioButtonRepeat.setChecked(true);
            daysPickerView.setVisibility(View.VISIBLE);
            buttonContainer.setVisibility(View.VISIBLE);
        }

        // DAY is applied to the picker only for repeating schedules, so a one-time schedule starts
        // with no days selected.
        if(radioButtonRepeat.isChecked()) {
            daysPickerView.setFromParam(schedule.getParamString("DAY"));
        }

        // Set points are shown only for SPA or POOL circuits. A missing LOTMP or COOLING falls
        // back to the unit's default.
        if(selectedCircuit != null) {
            String subType = selectedCircuit.getSubType();
            if (subType.equalsIgnoreCase("SPA") || subType.equalsIgnoreCase("POOL")) {
                String lowTemp = getHeatingTempWithUnit(schedule.getParam("LOTMP"));
                String highTemp = getCoolingTempWithUnit(schedule.getParam("COOLING"));
                lowValue.setText(lowTemp);
                highValue.setText(highTemp);
            }
        }

        // Decreases the low value down to the range minimum. At or below the minimum it shows a
        // toast instead, and toast failures are ignored.
        lowMinus.setOnClickListener(view -> {

            int low = parseTemp(lowValue.getText());
            if(low == 0){
                lowValue.setText(getMinTempRange());
            }else if(low > Integer.parseInt(getMinTempRange())){
                low = low-1;
                lowValue.setText(""+low);
            }else{
                String message = "Minimum value is " + getMinTempRange();

                try {
                    NextGenToast.makeText(this, message, Toast.LENGTH_LONG).show();
                }catch (Exception exc){
                    // ignored
                }
            }
        });

        // Increases the low value up to the range maximum, unless the cooling gap check below
        // stops it.
        lowPlus.setOnClickListener(view -> {
            int low = parseTemp(lowValue.getText());
            if(low == 0){
                lowValue.setText(getMinTempRange());
            }else if(low < Integer.parseInt(getMaxTempRange())){
                int high = parseTemp(highValue.getText());

                // With cooling shown, the low value may only rise while the gap stays above 3. For
                // example, high 80 and low 77 is blocked, while low 76 rises to 77.
                if(isCooolingShown && high-low <= 3){
                    return;
                }
                low = low+1;
                lowValue.setText(""+low);
            }else{
                String message = "Maximum value is " + getMaxTempRange();
                try {
                    NextGenToast.makeText(this, message, Toast.LENGTH_LONG).show();
                }catch (Exception exc){
                    // ignored
                }
            }
        });

        // Decreases the high value down to the range minimum, not down to the low value. With
        // cooling shown, the same 3-degree gap blocks the step, so high 80 over low 77 cannot go
        // lower.
        highMinus.setOnClickListener(view -> {

            int high = parseTemp(highValue.getText());
            if(high == 0){
                highValue.setText(getMinTempRange());
            }else if(high > Integer.parseInt(getMinTempRange())){

                int low = parseTemp(lowValue.getText());
                if(isCooolingShown && high-low <= 3){
                    return;
                }
                high = high-1;
                highValue.setText(""+high);
            }else{
                String message = "Minimum value is " + getMinTempRange();
                try {
                    NextGenToast.makeText(this, message, Toast.LENGTH_LONG).show();
                }catch (Exception exc){
                    // ignored
                }
            }
        });

        // No gap check is needed here, since raising the high value only widens the gap. Beyond
        // the maximum a toast is shown.
        highPlus.setOnClickListener(view -> {

            int high = parseTemp(highValue.getText());
            if(high == 0){
                highValue.setText(getMinTempRange());
            }else if(high < Integer.parseInt(getMaxTempRange())){
                high = high+1;
                highValue.setText(""+high);
            }else{
                String message = "Maximum value is " + getMaxTempRange();
                try {
                    NextGenToast.makeText(this, message, Toast.LENGTH_LONG).show();
                }catch (Exception exc){
                    // ignored
                }

            }
        });
    }

    /**
     * The title depends on createMode, so this must run after the schedule lookup in onCreate.
     */
    @SuppressWarnings("ConstantConditions")
    protected void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.tool_bar);
        if (createMode ) {
            toolbar.setTitle("Add Schedule");
        } else {
            toolbar.setTitle("Edit Schedule");
        }
        toolbar.setTitleTextColor(getResources().getColor(R.color.black));
        toolbar.setNavigationIcon(R.drawable.ic_left_blue);
        toolbar.setTextAlignment(View.TEXT_ALIGNMENT_CENTER);
        setSupportActionBar(toolbar);
    }

    /**
     * The spinner always lists the selected circuit first and sits at position 0. A new choice
     * rebuilds the list with that circuit first, reselects 0, and reruns setupHeaters and
     * updateView.
     */
    private void setupCircuits() {
        circuits = getDB().getAllCircuitsForSchedules();

        selectedCircuit = getDB().getEntity(schedule.getParamString("CIRCUIT"));

        circuitsAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, getAvailableCircuits(selectedCircuit));
        circuitSpinner.setAdapter(circuitsAdapter);
        circuitSpinner.setSelection(0);

        circuitSpinner.setOnItemSelectedListener(new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // Reselecting position 0 after the rebuild reports the same circuit again. This
                // equality check stops that call from rebuilding once more. It requires
                // selectedCircuit to be non-null.
                if(selectedCircuit.equals(circuitsAdapter.getItem(position))){
                    return;
                }

                selectedCircuit = circuitsAdapter.getItem(position);

                circuitsAdapter.clear();
                circuitsAdapter.addAll(getAvailableCircuits(selectedCircuit));
                circuitsAdapter.notifyDataSetChanged();
                circuitSpinner.setSelection(0);

                setupHeaters();
                updateView();
            }
        });

        // When CIRCUIT matched no entity, the first circuit is used. The adapter was already built
        // in database order, so that circuit is the one shown at position 0.
        if (selectedCircuit == null) {
            if (circuitsAdapter.getCount() > 0) {
                selectedCircuit = circuitsAdapter.getItem(0);
            }
        }

    }

    /**
     * First copies the latest parameters of the matching database heater onto selectedHeater. A
     * circuit counts as pool or spa by its subtype or by an HNAME that starts with "pool" or
     * "spa". For those circuits, heater "00000" hides the set points, a cooling-enabled ULTRA,
     * SOLAR or HEATER shows both, and any other heater shows heating only. Other circuits hide the
     * heater spinner and all set points.
     */
    private void updateView() {

        if (selectedCircuit== null) return;

        // refresh the selected heater with the latest params of the matching heater
        List<Entity> list = getDB().getAllHeaters();
        for(Entity e : list){
            if(e.getObjectName().equals(selectedHeater.getObjectName())) {
                selectedHeater.setParams(e.getParams());
                break;
            }
        }


        // Cleared before deciding again, so the gap rule applies only while the cooling row is
        // visible.
        isCooolingShown = false;
        if(selectedCircuit.getSubType().equalsIgnoreCase("POOL") ||
                selectedCircuit.getSubType().equalsIgnoreCase("SPA") ||
                selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("pool") ||
                selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("spa")){

            heaterSpinner.setVisibility(View.VISIBLE);

            if(selectedHeater != null) {
                if(selectedHeater.getObjectName().equals("00000")) {
                    valueContainer.setVisibility(View.GONE);
                }else if (selectedHeater.getSubType().equalsIgnoreCase("ULTRA") ||
                            selectedHeater.getSubType().equalsIgnoreCase("SOLAR") ||
                            selectedHeater.getSubType().equalsIgnoreCase("HEATER")) {
                    if(selectedHeater.getParamString("COOL", "OFF").equals("ON")){
                        valueContainer.setVisibility(View.VISIBLE);
                        heatingTempContainer.setVisibility(View.VISIBLE);
                        coolingTempContainer.setVisibility(View.VISIBLE);
                        isCooolingShown=true;
                    }else{
                        valueContainer.setVisibility(View.VISIBLE);
                        heatingTempContainer.setVisibility(View.VISIBLE);
                        coolingTempContainer.setVisibility(View.GONE);
                    }
                }else{
                    valueContainer.setVisibility(View.VISIBLE);
                    heatingTempContainer.setVisibility(View.VISIBLE);
                    coolingTempContainer.setVisibility(View.GONE);
                }
            }

        }else{
            heaterSpinner.setVisibility(View.GONE);
            valueContainer.setVisibility(View.GONE);
            heatingTempContainer.setVisibility(View.GONE);
            coolingTempContainer.setVisibility(View.GONE);
        }


    }

    /**
     * Returns a new list with the selected circuit moved to the front. For example, circuits [A,
     * B, C] with B selected give [B, A, C]. A selection that is missing from circuits is still
     * prepended, and a null selection keeps the database order.
     */
    private List<Entity> getAvailableCircuits(Entity selectedCircuit) {

        List<Entity> availableCircuits = new ArrayList<>();
        availableCircuits.addAll(circuits);

        if (selectedCircuit != null) {
            availableCircuits.remove(selectedCircuit);
            availableCircuits.add(0, selectedCircuit);
        }

        return availableCircuits;
    }

    /**
     * Stores the picked time in 24-hour form and shows it in 12-hour form. 13:05 shows "1:05 PM"
     * and 0:30 shows "12:30 AM". The dialog opens on the stored values with a 12-hour clock, since
     * its last argument is false.
     */
    private void pickTime(final TextView textView, final boolean isStart) {

        TimePickerDialog.OnTimeSetListener pickerListener = (timePicker, hourOfDay, minuteOfHour) -> {

            // Computed before the hour is converted, because after conversion 13 and 1 can no
            // longer be told apart.
            boolean isAfternoon = hourOfDay >= 12;
            if (isStart) {
                startHour = hourOfDay;
                startMinute = minuteOfHour;
            } else {
                stopHour = hourOfDay;
                stopMinute = minuteOfHour;
            }

            hourOfDay = (hourOfDay > 12) ? hourOfDay - 12 : (hourOfDay == 0 ? 12 : hourOfDay);

            textView.setText(String.format(Locale.US, "%01d:%02d %s", hourOfDay, minuteOfHour, (isAfternoon ? "PM" : "AM")));
        };

        TimePickerDialog timePickerDialog = new TimePickerDialog(this, pickerListener, isStart ? startHour : stopHour, isStart ? startMinute : stopMinute, false);
        timePickerDialog.show();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_entity_configuration, menu);

        // Colors the Save title with a span, because the menu title itself carries no color.
        MenuItem menuItem = menu.findItem(R.id.action_save);
        if (menuItem != null) {
            SpannableString spannable = new SpannableString(getString(R.string.save));
            spannable.setSpan(new ForegroundColorSpan(getColor(R.color.garvovex_bright_blue)), 0, spannable.length(), 0);
            menuItem.setTitle(spannable);
        }

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's home arrow behaves like Back. Save runs create in create mode and update
        // otherwise.
        switch (id) {
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.action_save:
                if (createMode) {
                    create();
                } else {
                    update();
                }
                return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * Updates and stores the full schedule locally. It then builds a second entity with the same
     * object name holding only the keys to send, stores it, and sends it as SETPARAMLIST. After
     * that it requests TIME, TIMOUT and the date or day keys back, and closes the screen.
     */
    private void update() {
        try {
            NextGenToast.makeText(this, "Please wait...", Toast.LENGTH_LONG).show();
        }catch (Exception exc){
            // ignored
        }
        // The schedule takes its display name from the selected circuit.
        schedule.setName(selectedCircuit.getName());
        schedule.setParam("SNAME", selectedCircuit.getName());
        schedule.setParam("CIRCUIT", selectedCircuit.getObjectName());
        // Zero-padded stored form, so 9:05 becomes "09,05,00".
        schedule.setParam("TIME", String.format(Locale.US, "%02d,%02d,00", startHour, startMinute));
        schedule.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,00", stopHour, stopMinute));
        schedule.setParam("SINGLE", radioButtonOnce.isChecked());
        // A one-time schedule keeps a readable UPDATE date or gets today's date. A repeating one
        // takes DAY from the picker. When parsing fails, UPDATE is not written.
        if(radioButtonOnce.isChecked()) {
            String dateUpdate = schedule.getParamString("UPDATE");
            if (dateUpdate.isEmpty()) {
                Calendar c = GregorianCalendar.getInstance();
                int yearNow = c.get(Calendar.YEAR);
                int monthNow = c.get(Calendar.MONTH) + 1;
                int dayNow = c.get(Calendar.DATE);
                String dateFormat;
                try {
                    dateFormat = getFormatDate(yearNow, monthNow, dayNow);
                    Date dateToday = DUtils.dfd.parse(dateFormat);
                    calendarStart.setTime(dateToday);
                    startDate.setText(dateFormat);
                    schedule.setParam("UPDATE", dateFormat);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    Date dateToday = DUtils.dfd.parse(dateUpdate);
                    calendarStart.setTime(dateToday);
                    schedule.setParam("UPDATE", dateUpdate);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else{
            String dayParams = daysPickerView.toStringParam();
            schedule.setParam("DAY", dayParams);
        }
        if(selectedCircuit != null) {
            // For pool and spa circuits the heater and both set points are stored. Both fields
            // must hold whole numbers here, because Integer.valueOf is applied to their text.
            if (selectedCircuit.getSubType().equalsIgnoreCase("POOL") ||
                    selectedCircuit.getSubType().equalsIgnoreCase("SPA") ||
                    selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("pool") ||
                    selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("spa")) {

                if(selectedHeater != null) {

                    schedule.setParam("HEATER", selectedHeater.getObjectName());
                    String heatingTempWithUnit = getHeatingTempWithUnit(Integer.valueOf(lowValue.getText().toString()));
                    String coolingTempWithUnit = getCoolingTempWithUnit(Integer.valueOf(highValue.getText().toString()));
                    schedule.setParam("LOTMP", heatingTempWithUnit);
                    schedule.setParam("COOLING", coolingTempWithUnit);
                }

            }
        }


        // Local save of the full schedule, done before the outgoing message is built.
        getDB().saveEntities(Collections.singletonList(schedule));




        // The outgoing entity carries only the keys set below, keyed by the schedule's object
        // name.
        Entity entity = new Entity();
        entity.setObjectName(schedule.getObjectName());

        entity.setParam("CIRCUIT", selectedCircuit.getObjectName());
        entity.setParam("SINGLE", radioButtonOnce.isChecked());
        if(radioButtonOnce.isChecked()) {
            String dateUpdate = schedule.getParamString("UPDATE");
            if (dateUpdate.isEmpty()) {
                Calendar c = GregorianCalendar.getInstance();
                int yearNow = c.get(Calendar.YEAR);
                int monthNow = c.get(Calendar.MONTH) + 1;
                int dayNow = c.get(Calendar.DATE);
                String dateFormat;
                try {
                    dateFormat = getFormatDate(yearNow, monthNow, dayNow);
                    Date dateToday = DUtils.dfd.parse(dateFormat);
                    calendarStart.setTime(dateToday);
                    startDate.setText(dateFormat);
                    entity.setParam("UPDATE", dateFormat);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    Date dateToday = DUtils.dfd.parse(dateUpdate);
                    calendarStart.setTime(dateToday);
                    entity.setParam("UPDATE", dateUpdate);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }else{
            String dayParams = daysPickerView.toStringParam();
            entity.setParam("DAY", daysPickerView.toStringParam());
        }
        // START and STOP come from the mode buttons. This method writes them only into the
        // outgoing entity, not into the schedule.
        entity.setParam("START", getStartMode());
        entity.setParam("STOP", getStopMode());

        entity.setParam("TIME", String.format(Locale.US, "%02d,%02d,00", startHour, startMinute));
        entity.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,00", stopHour, stopMinute));


        if(selectedHeater != null ) {
            if (selectedCircuit.getSubType().equalsIgnoreCase("POOL") ||
                    selectedCircuit.getSubType().equalsIgnoreCase("SPA") ||
                    selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("pool") ||
                    selectedCircuit.getParamString("HNAME").toLowerCase().startsWith("spa")) {
                entity.setParam("HEATER", selectedHeater.getObjectName());

                String subType = selectedCircuit.getSubType();
                if (subType.equalsIgnoreCase("SPA") || subType.equalsIgnoreCase("POOL")) {
                    String heatingTempWithUnit = getHeatingTempWithUnit(Integer.valueOf(lowValue.getText().toString()));
                    String coolingTempWithUnit = getCoolingTempWithUnit(Integer.valueOf(highValue.getText().toString()));
                    entity.setParam("COOLING", coolingTempWithUnit);
                    entity.setParam("LOTMP", heatingTempWithUnit);
                }
            }
        }
        // MODE is the value the heater spinner last wrote into the schedule, or empty when unset.
        entity.setParam("MODE", schedule.getParamString("MODE",""));
        entity.setParam("DNTSTP", "OFF");



        // The SETPARAMLIST message holds just the one partial entity.
        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("SETPARAMLIST");
        objectListMessage.getObjectList().add(entity);

        List<Entity> updatedList = new ArrayList<>();
        updatedList.add(entity);
        // The partial entity is also saved locally under the same object name.
        getDB().saveEntities(updatedList);

        Intent updateIntent = new Intent(this, BackgroundService.class);
        updateIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        updateIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
        startService(updateIntent);

        // Reads SINGLE from the schedule, which was set from the radio buttons above, to choose
        // between UPDATE and DAY.
        requestParams();

        finish();
    }


    /**
     * Fills the default or loaded schedule from the controls and sends the whole entity as
     * CREATEOBJECT. It does not save to the local database and does not request parameters back.
     * The "Please wait" toast shows even when the early return below stops the save.
     */
    protected void create() {
        try {
            NextGenToast.makeText(this, "Please wait...", Toast.LENGTH_LONG).show();
        }catch (Exception exc){
            // ignored
        }
        // Nothing is sent without a selected circuit, and the screen stays open.
        if (schedule == null || selectedCircuit == null) return;

        schedule.setParam("CIRCUIT", selectedCircuit.getObjectName());
        schedule.setParam("TIME", String.format(Locale.US, "%02d,%02d,00", startHour, startMinute));
        schedule.setParam("TIMOUT", String.format(Locale.US, "%02d,%02d,00", stopHour, stopMinute));
        schedule.setParam("SINGLE", radioButtonOnce.isChecked());
        // Same date rule as update. Today's date is used when no readable UPDATE date is stored.
        if(radioButtonOnce.isChecked()) {
            String dateUpdate = schedule.getParamString("UPDATE");
            if (dateUpdate.isEmpty()) {
                Calendar c = GregorianCalendar.getInstance();
                int yearNow = c.get(Calendar.YEAR);
                int monthNow = c.get(Calendar.MONTH) + 1;
                int dayNow = c.get(Calendar.DATE);
                String dateFormat;
                try {
                    dateFormat = getFormatDate(yearNow, monthNow, dayNow);
                    Date dateToday = DUtils.dfd.parse(dateFormat);
                    calendarStart.setTime(dateToday);
                    startDate.setText(dateFormat);
                    schedule.setParam("UPDATE", dateFormat);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }else{
                try {
                    Date dateToday = DUtils.dfd.parse(dateUpdate);
                    calendarStart.setTime(dateToday);
                    schedule.setParam("UPDATE", dateUpdate);
                }  catch (ParseException e) {
                    e.printStackTrace();
                }
            }
        }
        // DAY is written for both one-time and repeating schedules here, while update writes it
        // only for repeating ones.
        schedule.setParam("DAY", daysPickerView.toStringParam());
        schedule.setParam("DNTSTP", "OFF");
        schedule.setParam("VACFLO", false);

        // May store both set points and turn on the gap rule. Then LOTMP is rewritten from the low
        // field whenever the value row is visible, which requires that field to hold a whole
        // number.
        setHeatingAndCoolingTemp();
        // The set point shown for the body's heater is the one the schedule heats to.
        if (valueContainer.getVisibility() == View.VISIBLE) {
            schedule.setParam("LOTMP", getHeatingTempWithUnit(Integer.valueOf(lowValue.getText().toString())));
        }

         // Writes back the MODE already stored, or an empty string when it is unset, so the key is
         // always present in the message.
         schedule.setParam("MODE", schedule.getParamString("MODE",""));
         schedule.setParam("START", getStartMode());
         schedule.setParam("STOP", getStopMode());


        // The whole schedule entity is sent, including the display-only defaults set in
        // createDefault.
        ObjectListMessage<Entity> objectListMessage = new ObjectListMessage<>();
        objectListMessage.setCommand("CREATEOBJECT");
        objectListMessage.getObjectList().add(schedule);

        Intent updateIntent = new Intent(this, BackgroundService.class);
        updateIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        updateIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", objectListMessage);
        startService(updateIntent);

        finish();

    }


    @Override
    public void onResume() {
        super.onResume();
        // Registered while the screen is in the foreground. onPause unregisters it, so every
        // register call has a matching unregister.
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getUInstance().unregister(this);
    }


}
