/*
 * Edits the controller's vacation settings and lists its vacation schedules. onCreate reads the
 * system entity and the controller clock from the local database, then builds the list, switches
 * and date fields. A user change to a switch or a date is written to the local database, sent as
 * SETPARAMLIST, and followed by a REQUESTPARAMLIST for the same four keys. Reported values come
 * back as NotifyListEvents on the Otto bus, and the screen subscribes only while it is resumed.
 * The touch flags separate user changes from setChecked calls made in code, so that reported
 * values are shown without being sent back. Schedule rows open VacationConfigurationActivity or
 * are deleted, and both paths are gated by the Security check.
 */
package com.garvovex.intellicenter2.presentation.settings.vacation;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.EntityCreatedEvent;
import com.garvovex.intellicenter2.application.bus.events.LogoffMessageEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.base.BaseActivity;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DUtils;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;
import com.garvovex.intellicenter2.util.FABItemDecorator;
import com.squareup.otto.Subscribe;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import timber.log.Timber;

public class VacationActivity extends BaseActivity {

    /**
     * Bundle keys under which the two switch states survive recreation.
     */
    private static final String ARG_AS_VACTIM = "asVactim";
    private static final String ARG_AS_VACFLO = "asVacAvail";

    private LinearLayout startContainer;
    private LinearLayout endContainer;

    private EntityConfigurationAdapter adapter;
    private SwipeRefreshLayout swipeRefreshLayout;

    private DatePickerDialog dateStartPickerDialog;
    private DatePickerDialog dateStopPickerDialog;

    private TextView startDate;
    private TextView stopDate;
    private Switch vacModeSwitch;
    private Switch vactimSwitch;

    private ImageView ivBack;

    /**
     * Mirrors the VACTIM switch and decides whether the date containers are enabled.
     */
    private boolean asVactim;
    /**
     * Gives the VACFLO switch its first state; later changes live only in the switch itself.
     */
    private boolean asVacAvail;


    /**
     * Tapping a row opens that schedule by object name, and a long press asks for confirmation
     * before deleteEntity. Both first check vacation access and show a toast when it is missing.
     */
    private final EntityConfigurationAdapter.OnItemClickListener clickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(Entity entity) {
            Security security = new Security(VacationActivity.this);
            if (security.hasVacationModeAccess()) {
                Intent intent = new Intent(VacationActivity.this, VacationConfigurationActivity.class);
                intent.putExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME", entity.getObjectName());
                startActivity(intent);
            } else {
                Toast.makeText(getApplication(), "Sorry.. You do not have permission to access the vacation schedules", Toast.LENGTH_LONG).show();
            }

        }

        @Override
        public void onItemLongClick(Entity entity) {
            Security security = new Security(VacationActivity.this);
            if (!security.hasVacationModeAccess()) {
                Toast.makeText(getApplication(), "Sorry.. You do not have permission to access the vacation schedules", Toast.LENGTH_LONG).show();
                return;
            }
            new AlertDialog.Builder(VacationActivity.this)
                    .setTitle(R.string.vacation_remove_vacation)
                    .setMessage(R.string.vacation_remove_vacation_confirmation)
                    .setPositiveButton("Yes", (dialogInterface, i) -> deleteEntity(entity))
                    .setNegativeButton("No", null)
                    .show();

        }
    };

    /**
     * Read once in onCreate; its object name addresses every update and request sent from this
     * screen.
     */
    private Entity systemEntity;
    /**
     * Start and stop bounds, filled from START and STOP and then from the date pickers; they stay
     * at the current device time when parsing fails.
     */
    private final Calendar calendarStart = Calendar.getInstance();
    private final Calendar calendarStop = Calendar.getInstance();

    /**
     * Controller time in milliseconds, taken from the DAY and MIN params, and used as the lower
     * limit in both date pickers.
     */
    private long currentTimeInMSec;
    /**
     * Set by a real touch on the matching switch and cleared by its change listener, so only
     * user-driven changes are saved and sent.
     */
    private boolean vactimTouched = false;
    private boolean vacModeSwitchTouched = false;


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(ARG_AS_VACTIM, this.asVactim);
        outState.putBoolean(ARG_AS_VACFLO, this.asVacAvail);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_vacation);

        systemEntity = getDB().getSystem();


        // DAY is read as "month,day,yy" and MIN as "hour,minute,second"; each must have at least
        // three comma-separated numbers, or the indexing or parsing below throws.
        Entity system = getDB().getEntity("_C10C");

        String sysTimeStr = system.getParamString("DAY");
        String sysTimeStr1 = system.getParamString("MIN");


        String[] orderedTokensTime = sysTimeStr1.split(",");

        String[] orderedTokensDate = sysTimeStr.split(",");

        String mon = orderedTokensDate[0];
        String date = orderedTokensDate[1];
        // The two-digit year gets a "20" prefix, so "25" becomes 2025.
        String year = "20" + orderedTokensDate[2];

        String hour = orderedTokensTime[0];
        String min = orderedTokensTime[1];
        String sec = orderedTokensTime[2];

        Calendar cal = Calendar.getInstance();
        // Calendar months start at zero, so month "3" is set as 2. Fields that are never set, such
        // as milliseconds, keep the device's current value.
        cal.set(Calendar.MONTH, Integer.parseInt(mon) - 1);
        cal.set(Calendar.YEAR, Integer.parseInt(year));
        cal.set(Calendar.DATE, Integer.parseInt(date));

        cal.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        cal.set(Calendar.MINUTE, Integer.parseInt(min));
        cal.set(Calendar.SECOND, Integer.parseInt(sec));

        currentTimeInMSec = cal.getTimeInMillis();

        // Order matters: loadSettings sets the flags that initHeader reads, and
        // setDatesEnabledDisabled needs the containers that initHeader finds.
        loadSettings(savedInstanceState);

        setupList();

        initHeader();

        setDatesEnabledDisabled();

        // The floating button opens VacationConfigurationActivity without the object-name extra
        // that a row tap passes, and it applies the same access check.
        final View fab = findViewById(R.id.fab);

        fab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Security security = new Security(VacationActivity.this);
                if (security.hasVacationModeAccess()) {
                    startActivity(new Intent(VacationActivity.this, VacationConfigurationActivity.class));
                } else {
                    Toast.makeText(getApplication(), "Sorry.. You do not have permission to access the vacation schedules", Toast.LENGTH_LONG).show();
                }

            }
        });

    }


    /**
     * Switch states come from saved instance state when present, so a rotation keeps unsent
     * toggles; otherwise they come from the stored system entity.
     */
    private void loadSettings(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            asVactim = savedInstanceState.getBoolean(ARG_AS_VACTIM);
            asVacAvail = savedInstanceState.getBoolean(ARG_AS_VACFLO);
        } else {
            //if asVactim previously selected as true then start- stop day need to be clickable otherwise disabled.
            asVactim = systemEntity.getParamBool("VACTIM");
            asVacAvail = systemEntity.getParamBool("VACFLO");
        }

        // A parse failure on START leaves both calendars untouched, because STOP is never reached;
        // a failure on STOP leaves only that one.
        try {
            Date sDate = DUtils.dfdi.parse(systemEntity.getParamString("START"));
            calendarStart.setTime(sDate);
            Date eDate = DUtils.dfdi.parse(systemEntity.getParamString("STOP"));
            calendarStop.setTime(eDate);
        } catch (ParseException e) {
        }
    }

    private void initHeader() {
        vacModeSwitch = findViewById(R.id.vacmode_switch);
        vacModeSwitch.setChecked(asVacAvail);

        ivBack = findViewById(R.id.ivBack);
        ivBack.setOnClickListener(view -> {
            onBackPressed();
        });
        // Returning false lets the switch handle the touch as usual; the flag only marks the
        // coming change as user-made.
        vacModeSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                vacModeSwitchTouched = true;
                return false;
            }
        });
        // The toast appears for every change, including ones made in code, but saving happens only
        // when a touch set the flag first.
        vacModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    Toast.makeText(getApplicationContext(), "Vacation Mode is ON...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Vacation Mode is OFF...", Toast.LENGTH_SHORT).show();
                }
                if (vacModeSwitchTouched) {
                    vacModeSwitchTouched = false;
                    saveSystemEntity();
                }
            }
        });


        vactimSwitch = findViewById(R.id.vactim_switch);
        vactimSwitch.setChecked(asVactim);

        vactimSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                vactimTouched = true;
                return false;
            }
        });


        // The date fields follow this switch on every change, including values applied from
        // events, while the save is limited to touches as above.
        vactimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {


                asVactim = isChecked;
                setDatesEnabledDisabled();

                if (vactimTouched) {
                    vactimTouched = false;
                    saveSystemEntity();
                }


            }
        });


        startDate = findViewById(R.id.start_date);

        // Shows the stored values and records a tag for a year of 0, which
        // updateEntityParamsSystem later checks.
        showStoredDate(startDate, systemEntity.getParamString("START"));

        stopDate = findViewById(R.id.stop_date);
        showStoredDate(stopDate, systemEntity.getParamString("STOP"));

        startContainer = findViewById(R.id.start_container);
        // A container disabled by setDatesEnabledDisabled does not deliver clicks, so the pickers
        // open only while VACTIM is on.
        startContainer.setOnClickListener(v -> openStartCalendar());

        endContainer = findViewById(R.id.stop_container);
        endContainer.setOnClickListener(v -> openStopCalendar());

    }


    /**
     * True when the device's current time lies between the start and stop calendars; equality with
     * either bound counts as inside.
     */
    private boolean currentlyWithinDateWindow() {
        final Calendar cal = Calendar.getInstance();
        return !cal.before(calendarStart) && !cal.after(calendarStop);
    }


    /**
     * Writes the switch and date values to the local database only, with nothing sent;
     * onNotifyListEvent uses it to store reported values.
     */
    private void updateSystemEntity() {
        final Entity entity = new Entity(systemEntity.getObjectName());
        updateEntityParamsSystem(entity);
        getDB().saveEntities(Collections.singletonList(entity));
    }

    /**
     * Stores the current values locally, sends them as SETPARAMLIST through the param-update
     * action, and then asks for the same keys back with requestParams.
     */
    private void saveSystemEntity() {
        final Entity entity = new Entity(systemEntity.getObjectName());
        updateEntityParamsSystem(entity);
        getDB().saveEntities(Collections.singletonList(entity));

        ObjectListMessage paramListMessage = new ObjectListMessage();
        paramListMessage.setCommand("SETPARAMLIST");
        paramListMessage.getObjectList().add(entity);
        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        intent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", paramListMessage);
        startService(intent);

        requestParams();
    }

    /**
     * When VACTIM is off, both date rows are disabled and drawn at half opacity.
     */
    private void setDatesEnabledDisabled() {
        if (asVactim) {
            startContainer.setEnabled(true);
            startContainer.setAlpha(1);
            endContainer.setEnabled(true);
            endContainer.setAlpha(1);
        } else {
            startContainer.setEnabled(false);
            startContainer.setAlpha((float) 0.5);
            endContainer.setEnabled(false);
            endContainer.setAlpha((float) 0.5);
        }
    }


    /**
     * Asks for VACFLO, VACTIM, START and STOP of the system object only; the answer is expected
     * back as a NotifyListEvent.
     */
    private void requestParams() {
        ObjectListMessage requestParams = new ObjectListMessage();
        requestParams.setCommand("REQUESTPARAMLIST");

        List<String> keys = new ArrayList<>();
        keys.add("VACFLO");
        keys.add("VACTIM");
        keys.add("START");
        keys.add("STOP");

        RequestObject requestObject = new RequestObject();

        requestObject.setObjectName(systemEntity.getObjectName());
        requestObject.getKeys().addAll(keys);
        requestParams.addToObjectList(requestObject);

        Intent msgIntent = new Intent(this, BackgroundService.class);
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", requestParams);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        startService(msgIntent);
    }

    /**
     * Reads the values on screen, not the fields, and turns a shown date such as "03/15/2025" into
     * "3,15,25" by switching slashes to commas, dropping leading zeros and subtracting 2000 from
     * years above 2000.
     */
    private void updateEntityParamsSystem(Entity entity) {

        entity.setParam("VACFLO", vacModeSwitch.isChecked());
        entity.setParam("VACTIM", vactimSwitch.isChecked());
        String startDateStr = startDate.getText().toString().replace("/", ",");
        String stopDateStr = stopDate.getText().toString().replace("/", ",");

        String[] parts = startDateStr.split(",");
        // With fewer than three parts, START is not set on the entity at all.
        if (parts.length >= 3) {

            int mm = Integer.parseInt(parts[0].trim());
            int dd = Integer.parseInt(parts[1].trim());
            int yyyy = Integer.parseInt(parts[2].trim());

            if (yyyy > 2000) {
                yyyy = yyyy - 2000;
            }
            // An unchanged date that showStoredDate showed for a stored year of 0 keeps year 0.
            if (startDate.getText().toString().equals(startDate.getTag())) {
                yyyy = 0;
            }
            entity.setParam("START", String.format("%d,%d,%d", mm, dd, yyyy));

        }

        // The same conversion and year-0 rule apply to the stop date.
        String[] parts1 = stopDateStr.split(",");
        if (parts1.length >= 3) {

            int mm = Integer.parseInt(parts1[0].trim());
            int dd = Integer.parseInt(parts1[1].trim());
            int yyyy = Integer.parseInt(parts1[2].trim());


            if (yyyy > 2000) {
                yyyy = yyyy - 2000;
            }
            // An unchanged date that showStoredDate showed for a stored year of 0 keeps year 0.
            if (stopDate.getText().toString().equals(stopDate.getTag())) {
                yyyy = 0;
            }
            entity.setParam("STOP", String.format("%d,%d,%d", mm, dd, yyyy));
        }


    }


    private void openStartCalendar() {
        // The dialog is built once, so the date it opens on comes from START as it was at the
        // first open; later opens reuse the same dialog.
        if (dateStartPickerDialog == null) {
            try {

                java.util.Date date = DUtils.dfdi.parse(systemEntity.getParamString("START"));
                calendarStart.setTime(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateStartPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int yyyy, int mm, int dd) {
                    // The picker's month starts at zero, so one is added for display, while
                    // calendarStart keeps the zero-based value.
                    startDate.setText(getFormatDate(yyyy, mm + 1, dd));
                    calendarStart.set(Calendar.YEAR, yyyy);
                    calendarStart.set(Calendar.MONTH, mm);
                    calendarStart.set(Calendar.DATE, dd);

                    // Picking a date saves and sends at once, with no separate confirmation.
                    saveSystemEntity();

                }
            }, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH), calendarStart.get(Calendar.DATE));
        }


        // Each open blocks dates earlier than one second before the controller time from onCreate.
        dateStartPickerDialog.getDatePicker().setMinDate(currentTimeInMSec - 1000);

        dateStartPickerDialog.show();

    }

    private void openStopCalendar() {

        if (dateStopPickerDialog == null) {

            try {

                java.util.Date date = DUtils.dfdi.parse(systemEntity.getParamString("STOP"));
                calendarStop.setTime(date);

            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Built once, like the start dialog, and opened on the STOP value from its first open.
            dateStopPickerDialog = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int yyyy, int mm, int dd) {
                    stopDate.setText(getFormatDate(yyyy, mm + 1, dd));
                    calendarStop.set(Calendar.YEAR, yyyy);
                    calendarStop.set(Calendar.MONTH, mm);
                    calendarStop.set(Calendar.DATE, dd);
                    saveSystemEntity();

                }
            }, calendarStop.get(Calendar.YEAR), calendarStop.get(Calendar.MONTH), calendarStop.get(Calendar.DATE));
        }

        dateStopPickerDialog.getDatePicker().setMinDate(currentTimeInMSec - 1000);
        dateStopPickerDialog.show();
    }

    /**
     * Pads month and day to two digits while the year is left as given, so (2025, 3, 5) gives
     * "03/05/2025".
     */
    private String getFormatDate(int yyyy, int mm, int dd) {
        return ((mm < 10) ? ("0" + mm) : mm) + "/" + ((dd < 10) ? ("0" + dd) : dd) + "/" + yyyy;
    }

    // Shows a stored "m,d,yy" value in the given text view. A year of 0 shows the current year,
    // and any other year gets 2000 added. For example, "3,15,25" becomes "03/15/2025".
    private void showStoredDate(TextView view, String value) {
        String[] parts = value.split(",");
        // With fewer than three parts, the view's text and tag stay as they were.
        if (parts.length >= 3) {
            int mm = Integer.parseInt(parts[0].trim());
            int dd = Integer.parseInt(parts[1].trim());
            int yyyy = Integer.parseInt(parts[2].trim());
            String shown = getFormatDate((yyyy == 0) ? Calendar.getInstance().get(Calendar.YEAR) : yyyy + 2000, mm, dd);
            view.setText(shown);
            // The text shown for a year of 0 is kept as the tag, so saving it sends 0 again.
            view.setTag(yyyy == 0 ? shown : null);
        }
    }

    private void setupList() {
        final RecyclerView recyclerView = (RecyclerView) findViewById(R.id.configuration_list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Rows are bound by VacationAdapterBinder and start with the schedules already in the
        // local database.
        adapter = new EntityConfigurationAdapter(this, new VacationAdapterBinder(), clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DefaultItemDecorator(this));
        recyclerView.addItemDecoration(new FABItemDecorator(adapter, this));

        adapter.setData(getDB().getVacationSchedules());

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        // A pull to refresh runs refreshData.
        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
    }

    /**
     * Reloads the schedules from the local database and redraws the whole list.
     */
    private void refreshList() {
        adapter.setData(getDB().getVacationSchedules());
        adapter.notifyDataSetChanged();
    }

    /**
     * Asks again for the four system keys, and also asks for every SCHED object with the keys
     * below. The list is redrawn from the database right away, before any reply, and the refresh
     * spinner is cleared at the same time.
     */
    private void refreshData() {
        requestParams();

        ObjectListMessage requestParams = new ObjectListMessage();
        requestParams.setCommand("GETPARAMLIST");
        requestParams.setCondition("OBJTYP=SCHED");

        List<String> keys = new ArrayList<>();
        keys.add("OBJNAM");
        keys.add("OBJTYP");
        keys.add("LISTORD");
        keys.add("SUBTYP");
        keys.add("CIRCUIT");
        keys.add("TIME");
        keys.add("TIMOUT");
        keys.add("STATUS");
        keys.add("ACT");
        keys.add("SINGLE");
        keys.add("DNTSTP");
        keys.add("DAY");
        keys.add("AVAIL");
        keys.add("HEATER");
        keys.add("COOLING");
        keys.add("LOTMP");
        keys.add("SMTSRT");
        keys.add("SNAME");
        keys.add("START");
        keys.add("STOP");
        keys.add("GROUP");

        RequestObject requestObject = new RequestObject();
        requestObject.setObjectName("ALL");
        requestObject.getKeys().addAll(keys);
        requestParams.addToObjectList(requestObject);

        Intent msgIntent = new Intent(this, BackgroundService.class);
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", requestParams);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        startService(msgIntent);


        refreshList();
        swipeRefreshLayout.setRefreshing(false);

    }

    /**
     * Removes the schedule from the local database first and then sends SETCOMMAND DELETEOBJECT
     * with its object name, so the row disappears without waiting for the controller.
     */
    public void deleteEntity(Entity entity) {
        MethodCommandMessage methodCommand = new MethodCommandMessage();
        methodCommand.setCommand("SETCOMMAND");
        methodCommand.setMethod("DELETEOBJECT");
        methodCommand.setArguments(Collections.singletonList(entity.getObjectName()));

        getDB().removeEntity(entity);

        Intent msgIntent = new Intent(this, BackgroundService.class);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", methodCommand);
        startService(msgIntent);

        refreshList();
    }

    @Subscribe
    public void onEntityCreatedEvent(EntityCreatedEvent event) {
        // refresh list display ...
        runOnUiThread(this::refreshList);
    }

    /**
     * The list is always reloaded, but only the entity named _5451 updates the header. Each
     * parameter that is present is applied on the UI thread; missing ones leave the view
     * unchanged.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        List<Entity> entities = event.entities;
        runOnUiThread(this::refreshList);

        for (Entity entity : entities) {
            if (entity.getObjectName().equals("_5451")) {

                if (entity.getParam("VACFLO") != null) {
                    boolean vacFlow = entity.getParamBool("VACFLO", false);
                    runOnUiThread(() -> {
                        // Clearing the flag before setChecked stops the listener from saving and
                        // sending the reported value back.
                        vacModeSwitchTouched = false;
                        vacModeSwitch.setChecked(vacFlow);
                    });
                }
                if (entity.getParam("VACTIM") != null) {
                    boolean vacTim = entity.getParamBool("VACTIM", false);
                    runOnUiThread(() -> {
                        vactimTouched = false;
                        vactimSwitch.setChecked(vacTim);
                    });
                }
                if (entity.getParam("START") != null) {
                    String start = entity.getParamString("START");
                    runOnUiThread(() -> showStoredDate(startDate, start));
                }
                if (entity.getParam("STOP") != null) {
                    String stop = entity.getParamString("STOP");
                    runOnUiThread(() -> showStoredDate(stopDate, stop));
                }
                // Queued after the setChecked calls above, so it saves the switches as reported.
                runOnUiThread(this::updateSystemEntity);
            }
        }
    }

    @Override
    protected int getMenuResId() {
        // Supplies the menu resource to BaseActivity.
        return R.menu.menu_installation_settings;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered only while resumed, so events posted while paused are not received and the
        // list is reloaded here.
        BusProvider.getUInstance().register(this);
        refreshList();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any exception from unregistering is ignored, so pausing never fails on it.
        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {

        }
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event" + event.toString());
        handleLogoff(event.getMessage());
    }
}
