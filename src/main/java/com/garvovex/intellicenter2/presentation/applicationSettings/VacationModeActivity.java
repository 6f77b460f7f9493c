/*
 * Lets the user view and change vacation settings that are kept in one stored entity: a flow
 * on/off choice, a schedule checkbox, and start and stop dates. onCreate binds the views and hides
 * the date section. Each onResume registers with the bus and, half a second later, runs
 * refreshViews. refreshViews reads the entity from the local DB, fills the controls and attaches
 * every listener. The date pickers write a comma-form date into fields that the save handler
 * reads. Saving builds a new entity with all four params, sends it as a SETPARAMLIST message,
 * stores it locally and closes the screen.
 */
package com.garvovex.intellicenter2.presentation.applicationSettings;

import android.app.DatePickerDialog;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import timber.log.Timber;

public class VacationModeActivity extends NextGenActivity {

    private Toolbar toolbar;
    /**
     * Holds this activity so the anonymous date callbacks and the lambdas use one Context for
     * preferences, dialogs and toasts.
     */
    private VacationModeActivity mContext;
    private RadioButton radioButton_vacation_on, radioButton_vacation_off;
    private CheckBox checkBox_vacation_mode_schedule;
    private LinearLayout linearLayout_vacation_scheduled;
    private TextView textView_vacation_mode_startdate, textView_vacation_mode_enddate;
    private ImageButton imageButton_vacation_startdate, imageButton_vacation_enddate;
    private Button button_vacation_save, button_vacation_cancel;
    /**
     * Dates in comma form "MM,dd,yy", taken from START/STOP or set by a picker; the picker buttons
     * parse them back to preselect a day.
     */
    private String start_time;
    private String stop_time;

    /**
     * Display and stored patterns; for example, 7 March 2024 formats to "03/07/24" and "03,07,24".
     */
    String myFormat = "MM/dd/yy";
    String myFormatCommaSeparated = "MM,dd,yy";
    private Calendar myCalendar;

    /**
     * The comma-form dates sent as START and STOP on save; they stay empty until read from the
     * entity or picked, and are then sent as empty strings.
     */
    private String end_date_comma_separated = "";
    private String start_date_comma_separated = "";
    private boolean should_refresh = true;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vacationmode);

        // setup the toolbar
        toolbar = findViewById(R.id.tool_bar_vacation);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("Vacation Mode");
        mContext = this;

        // The title colour shows whether the connection is local or remote.
        if(PreferenceSettings.getInstance(mContext).isLocalConnection()){
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_local));
        }else{
            toolbar.setTitleTextColor(getResources().getColor(R.color.connection_remote));
        }

        radioButton_vacation_on = (RadioButton) findViewById(R.id.radioButton_vacation_on);
        radioButton_vacation_off = (RadioButton) findViewById(R.id.radioButton_vacation_off);
        checkBox_vacation_mode_schedule = (CheckBox) findViewById(R.id.checkBox_vacation_mode_schedule);

        linearLayout_vacation_scheduled = (LinearLayout) findViewById(R.id.linearLayout_vacation_scheduled);

        textView_vacation_mode_startdate = (TextView) findViewById(R.id.textView_vacation_mode_startdate);
        textView_vacation_mode_enddate= (TextView) findViewById(R.id.textView_vacation_mode_enddate);

        imageButton_vacation_startdate = (ImageButton) findViewById(R.id.imageButton_vacation_startdate);
        imageButton_vacation_enddate = (ImageButton) findViewById(R.id.imageButton_vacation_enddate);

        button_vacation_save = (Button) findViewById(R.id.button_vacation_save);

        button_vacation_cancel = (Button) findViewById(R.id.button_vacation_cancel);
        button_vacation_cancel.setOnClickListener((view1) -> {
            this.finish();
        });

        // The date section starts hidden; refreshViews shows it once the stored schedule state is
        // known.
        linearLayout_vacation_scheduled.setVisibility(View.GONE);

    }


    private void refreshViews(){

        // A fresh current-time calendar on each refresh serves as the default picker date and as
        // scratch space for both date callbacks.
        myCalendar = Calendar.getInstance();

        Entity vacation_mode = getDB().getEntity("_5451");
        // Any exception while reading or applying the stored params is logged, and the rest of the
        // population is skipped; the listeners below are still attached.
        try {

            String flow = vacation_mode.getParamString("VACFLO");
            String vac_time = vacation_mode.getParamString("VACTIM"); // ON or OFF

            start_time = vacation_mode.getParamString("START");
            stop_time = vacation_mode.getParamString("STOP");

            Timber.v("INITIAL VALUES >>>> " + flow + " | start_time: " + start_time + "  | stop_time: " + stop_time + "     | VACTIM: " + vac_time);

            // Any flow value other than "ON" checks the off button.
            if(flow.equals("ON")){
                radioButton_vacation_on.setChecked(true);
            }else{
                radioButton_vacation_off.setChecked(true);
            }

            // Any stored start or stop date turns the schedule on, then VACTIM overrides: "ON"
            // forces it on, "OFF" forces it off, and other values keep the date-based result. For
            // example, START "03,07,24" with VACTIM "OFF" leaves the box unchecked and the section
            // hidden.
            boolean enable_schedule = false;

            if(start_time != null && !start_time.equals("")){
                // Stored comma form is shown with slashes: "03,07,24" becomes "03/07/24".
                textView_vacation_mode_startdate.setText(start_time.replace(",", "/"));
                start_date_comma_separated = start_time;
                enable_schedule = true;
            }
            if(stop_time != null&& !stop_time.equals("")){
                textView_vacation_mode_enddate.setText(stop_time.replace(",", "/"));
                end_date_comma_separated = stop_time;
                enable_schedule = true;
            }


            if(vac_time != null && vac_time.equals("ON")){
                enable_schedule = true;
            }

            if(vac_time != null && vac_time.equals("OFF")){
                enable_schedule = false;
            }



            if(enable_schedule) {
                checkBox_vacation_mode_schedule.setChecked(true);
                linearLayout_vacation_scheduled.setVisibility(View.VISIBLE);
            }else{
                checkBox_vacation_mode_schedule.setChecked(false);
                linearLayout_vacation_scheduled.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            Timber.e(e.getMessage());
        }


        // Both branches build the same entity and differ only in VACFLO. The dates are sent even
        // when the schedule box is unchecked, and VACTIM follows the box.
        button_vacation_save.setOnClickListener(view -> {
            should_refresh = false;

            if(radioButton_vacation_on.isChecked()) {

                // A new entity carrying only these four params, not a copy of the stored one.
                Entity vacationentity = new Entity("_5451");

                vacationentity.setParam("START", start_date_comma_separated);
                vacationentity.setParam("STOP", end_date_comma_separated);
                vacationentity.setParam("VACFLO", "ON");

                if(checkBox_vacation_mode_schedule.isChecked()){
                    vacationentity.setParam("VACTIM", "ON");
                }else{
                    vacationentity.setParam("VACTIM", "OFF");
                }


                ObjectListMessage objectlist = new ObjectListMessage();
                objectlist.setCommand("SETPARAMLIST");
                objectlist.getObjectList().add(vacationentity);

                // After sending, the same entity is written to the local DB so later reads there
                // return the new values.
                sendUpdate(objectlist);

                // update local DB
                ArrayList<Entity> vacationentities = new ArrayList<>();
                vacationentities.add(vacationentity);
                getDB().saveEntities(vacationentities);
            }

            if(radioButton_vacation_off.isChecked()) {

                Entity vacationentity = new Entity("_5451");

                vacationentity.setParam("START", start_date_comma_separated);
                vacationentity.setParam("STOP", end_date_comma_separated);
                vacationentity.setParam("VACFLO", "OFF");

                if(checkBox_vacation_mode_schedule.isChecked()){
                    vacationentity.setParam("VACTIM", "ON");
                }else{
                    vacationentity.setParam("VACTIM", "OFF");
                }


                ObjectListMessage objectlist = new ObjectListMessage();
                objectlist.setCommand("SETPARAMLIST");
                objectlist.getObjectList().add(vacationentity);

                sendUpdate(objectlist);

                // update local DB
                ArrayList<Entity> vacationentities = new ArrayList<>();
                vacationentities.add(vacationentity);
                getDB().saveEntities(vacationentities);
            }

            // The toast and finish run whichever radio is checked; if neither is checked, nothing
            // is sent or saved.
            Toast toast = Toast.makeText(mContext, "Saving...", Toast.LENGTH_LONG);
            toast.show();

            this.finish();

        });



        // Picker months are zero-based like Calendar.MONTH, so they are set directly. For example,
        // 5 January 2025 arrives as month 0 and becomes "01/05/25" and "01,05,25". Updating
        // start_time makes the next opening of the picker start on this day.
        DatePickerDialog.OnDateSetListener startDateCallback = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                textView_vacation_mode_startdate.setText(sdf.format(myCalendar.getTime()));
                sdf = new SimpleDateFormat(myFormatCommaSeparated, Locale.US);
                start_date_comma_separated = sdf.format(myCalendar.getTime());
                start_time = start_date_comma_separated;

            }
        };

        // Same as the start callback but for the stop date; it updates stop_time so the end picker
        // reopens on the chosen day.
        DatePickerDialog.OnDateSetListener endDateCallback = new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear,
                                  int dayOfMonth) {

                myCalendar.set(Calendar.YEAR, year);
                myCalendar.set(Calendar.MONTH, monthOfYear);
                myCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.US);
                textView_vacation_mode_enddate.setText(sdf.format(myCalendar.getTime()));
                sdf = new SimpleDateFormat(myFormatCommaSeparated, Locale.US);
                end_date_comma_separated = sdf.format(myCalendar.getTime());
                stop_time = end_date_comma_separated;

            }
        };

        // Parses "MM,dd,yy": the year part plus 2000 gives the year, and month minus 1 gives the
        // zero-based picker month. For example, "03,07,24" opens on 2024, month 2, day 7. A value
        // without three numeric comma parts throws here.
        imageButton_vacation_startdate.setOnClickListener(view -> {
            should_refresh = false;

            if(start_time != null && !start_time.equals("")) {
                int year = Integer.valueOf(start_time.split(",")[2]) + 2000;
                int month = Integer.valueOf(start_time.split(",")[0]) - 1;
                int day = Integer.valueOf(start_time.split(",")[1]);
                new DatePickerDialog(mContext, startDateCallback, year,
                        month, day).show();
            }else{
                // With no stored date the picker opens on myCalendar, which is today unless an
                // earlier pick moved it.
                new DatePickerDialog(mContext, startDateCallback, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        imageButton_vacation_enddate.setOnClickListener(view -> {
            should_refresh = false;

            if(stop_time != null && !stop_time.equals("")) {
                int year = Integer.valueOf(stop_time.split(",")[2]) + 2000;
                int month = Integer.valueOf(stop_time.split(",")[0]) - 1;
                int day = Integer.valueOf(stop_time.split(",")[1]);
                new DatePickerDialog(mContext, endDateCallback, year,
                        month, day).show();
            }else{
                new DatePickerDialog(mContext, endDateCallback, myCalendar
                        .get(Calendar.YEAR), myCalendar.get(Calendar.MONTH),
                        myCalendar.get(Calendar.DAY_OF_MONTH)).show();

            }
        });

        // Tapping either date text does the same as its calendar button.
        textView_vacation_mode_startdate.setOnClickListener(view -> {
            imageButton_vacation_startdate.performClick();
        });

        textView_vacation_mode_enddate.setOnClickListener(view -> {
            imageButton_vacation_enddate.performClick();
        });


        // Only shows or hides the date section; the box state is read on save to choose VACTIM.
        checkBox_vacation_mode_schedule.setOnCheckedChangeListener((compoundButton, checked) -> {
            should_refresh = false;
            if (checked) {
                linearLayout_vacation_scheduled.setVisibility(View.VISIBLE);
            }else{
                linearLayout_vacation_scheduled.setVisibility(View.GONE);
            }
        });


    }

    /**
     * Returns true without inflating anything, so this screen adds no option items.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return true;
    }




    @Override
    public void onResume() {
        super.onResume();

        // register with the message bus
        BusProvider.getInstance().register(this);

        // A one-shot 500 ms timer with an empty tick; onFinish reloads the controls from the local
        // DB and re-sets all listeners on every resume.
        new CountDownTimer(500, 500) {

            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                refreshViews();
            }
        }.start();

    }




}
