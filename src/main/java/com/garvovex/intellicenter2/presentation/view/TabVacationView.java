/*
 * Shows and edits the controller's vacation settings, which are two switches and a start and stop
 * date, above a list of vacation schedules. On construction it reads the system entity and the
 * clock entity "_C10C" from the local database, fills the header and binds the list. User edits go
 * through saveSystemEntity, which writes the local database, sends a SETPARAMLIST update through
 * BackgroundService and then asks for the same four values back. Replies arrive on the bus as
 * NotifyListEvent and are written back to the switches, the date labels and the local database. A
 * touch flag on each switch separates user changes, which are sent, from setChecked calls made in
 * code, which are not.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.EntityCreatedEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.presentation.settings.vacation.VacationAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.vacation.VacationConfigurationActivity;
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

public class TabVacationView extends TabView {

    /**
     * Mirrors the system parameter VACFLO; updateEntityParamsSystem reads its checked state when
     * saving.
     */
    private Switch vacModeSwitch;
    /**
     * Mirrors VACTIM; while it is off, setDatesEnabledDisabled dims and disables both date rows.
     */
    private Switch vactimSwitch;

    /**
     * Each dialog is built on first open and reused, so later opens start from the date the dialog
     * last held rather than re-reading START or STOP.
     */
    private DatePickerDialog dateStartPickerDialog;
    private DatePickerDialog dateStopPickerDialog;

    private DatePickerDialog.OnDateSetListener startDateCallback;
    private DatePickerDialog.OnDateSetListener endDateCallback;
    /**
     * Show dates as MM/DD/YYYY; when saving, updateEntityParamsSystem parses this text, not the
     * calendars.
     */
    private TextView startDate;
    private TextView stopDate;
    private LinearLayout startContainer;
    private LinearLayout endContainer;

    private SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Read once in initLayout; later reads of START and STOP in the pickers use this same object,
     * not the database's current entry.
     */
    private Entity systemEntity;

    /**
     * Hold the chosen start and stop dates; the picker callbacks change only year, month and day,
     * so time of day stays as parsed or as created.
     */
    private final Calendar calendarStart = Calendar.getInstance();
    private final Calendar calendarStop = Calendar.getInstance();

    /**
     * Drives setDatesEnabledDisabled and is kept in step by the VACTIM switch listener; asVacAvail
     * only seeds the VACFLO switch.
     */
    private boolean asVactim;
    private boolean asVacAvail;

    /**
     * Controller clock in milliseconds, built in initLayout from "_C10C"; used as the minimum date
     * in both pickers.
     */
    private long currentTimeInMSec;

    /**
     * Set by a touch on the switch and cleared by the next checked-change callback, so only a
     * change that follows a touch is sent to the controller.
     */
    private boolean vactimTouched = false;
    private boolean vacModeSwitchTouched = false;

    private ViewGroup container;

    private EntityConfigurationAdapter adapter;

    /**
     * Inflates nothing and registers nothing on the bus; only the two-argument constructor builds
     * the tab.
     */
    public TabVacationView(Context context) {
        super(context);
    }

    /**
     * A tap opens VacationConfigurationActivity for the schedule's object name; a long press asks
     * for confirmation and then deletes it. Both need vacation-mode access from Security,
     * otherwise a toast is shown instead.
     */
    private final EntityConfigurationAdapter.OnItemClickListener clickListener =
            new EntityConfigurationAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(Entity entity) {
                    Security security = new Security(getContext());
                    if (security.hasVacationModeAccess()) {
                        Context context = getContext();
                        Intent intent = new Intent(context, VacationConfigurationActivity.class);
                        intent.putExtra("com.garvovex.intellicenter2.extra.EXTRA_OBJECT_NAME", entity.getObjectName());
                        context.startActivity(intent);
                    }
                    else {
                        Toast.makeText(getContext(), "Sorry.. You do not have permission to access the vacation schedules", Toast.LENGTH_LONG).show();
                    }
                }

                @Override
                public void onItemLongClick(Entity entity) {
                    Security security = new Security(getContext());
                    if (!security.hasVacationModeAccess()) {
                        Toast.makeText(getContext(), "Sorry.. You do not have permission to access the vacation schedules", Toast.LENGTH_LONG).show();
                        return;
                    }
                    new AlertDialog.Builder(getContext())
                            .setTitle(R.string.vacation_remove_vacation)
                            .setMessage(R.string.vacation_remove_vacation_confirmation)
                            .setPositiveButton("Yes", (dialog, which) -> deleteEntity(entity))
                            .setNegativeButton("No", null)
                            .show();
                }
            };

    /**
     * Registers on the bus before inflating so this view receives NotifyListEvent and
     * EntityCreatedEvent; container is only the parent passed to inflate and is not attached to.
     */
    public TabVacationView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        BusProvider.getUInstance().register(this);
        initLayout();
    }

    private void initLayout() {
        CoordinatorLayout layout = (CoordinatorLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.tab_vacation, container, false);

        // getDB picks the database through the hosting Activity's application, see TabView.
        systemEntity = getDB().getSystem();
        Entity timeEntity = getDB().getEntity("_C10C");

        // DAY is "month,day,yy" and MIN is "hour,minute,second"; a missing part throws
        // ArrayIndexOutOfBoundsException and a non-number NumberFormatException, and neither is
        // caught here.
        String timDay = timeEntity.getParamString("DAY");
        String timTime = timeEntity.getParamString("MIN");

        String[] timeParts = timTime.split(",");
        String[] dayParts = timDay.split(",");

        String month = dayParts[0];
        String day = dayParts[1];
        // Two-digit years are prefixed with "20": "25" becomes 2025.
        String year = "20"+dayParts[2];

        String hour = timeParts[0];
        String minute = timeParts[1];
        String seconds = timeParts[2];

        // controller's current time, used as the earliest date selectable in the pickers
        Calendar calendar = Calendar.getInstance();
        // DAY's month is 1-based and Calendar.MONTH is 0-based, hence the -1. For DAY "3,7,25" and
        // MIN "14,5,30" the calendar becomes 7 March 2025 14:05:30; milliseconds stay as
        // Calendar.getInstance() left them.
        calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
        calendar.set(Calendar.YEAR, Integer.parseInt(year));
        calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
        calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
        calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
        calendar.set(Calendar.SECOND, Integer.parseInt(seconds));
        currentTimeInMSec = calendar.getTimeInMillis();

        vacModeSwitch = layout.findViewById(R.id.vacmode_switch);
        vactimSwitch = layout.findViewById(R.id.vactim_switch);
        swipeRefreshLayout = layout.findViewById(R.id.swipeRefreshLayout);
        startDate = layout.findViewById(R.id.start_date);
        stopDate = layout.findViewById(R.id.stop_date);
        startContainer = layout.findViewById(R.id.start_container);
        endContainer = layout.findViewById(R.id.stop_container);

        // Order matters: loadSettings fills the flags and calendars that initHeader reads,
        // setupList needs swipeRefreshLayout found above, and setDatesEnabledDisabled needs both
        // containers.
        loadSettings();
        setupList(layout.findViewById(R.id.configuration_list));
        initHeader();

        setDatesEnabledDisabled();

        // Opens the configuration screen with no object name, unlike a tap on an existing
        // schedule.
        layout.findViewById(R.id.addSchedule).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Security security = new Security(getContext());
                if (security.hasVacationModeAccess()) {
                    Context context = getContext();
                    Intent intent = new Intent(context, VacationConfigurationActivity.class);
                    context.startActivity(intent);
                }
                else {
                    Toast.makeText(getContext(), "Sorry.. You do not have permission to access the vacation schedules", Toast.LENGTH_LONG).show();
                }
            }
        });

        addView(layout);

    }

    /**
     * Registers again on every attach; any exception the bus throws here is dropped, so attaching
     * never fails.
     */
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        try {
            BusProvider.getUInstance().register(this);
        }
        catch (Exception e) {
            // ignored
        }
    }

    /**
     * Unregisters so events stop reaching a detached view; the next attach registers it again.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BusProvider.getUInstance().unregister(this);
    }

    /**
     * Left empty: this tab takes its updates from bus events and pull-to-refresh, not from
     * setEntity.
     */
    @Override
    public void updateView() {

    }

    /**
     * Parses START and STOP with DUtils.dfdi into the calendars. Both parses share one try, so a
     * bad START also skips STOP, and a calendar whose parse is skipped or fails keeps the time it
     * had at construction.
     */
    private void loadSettings () {
        asVactim = systemEntity.getParamBool("VACTIM");
        asVacAvail = systemEntity.getParamBool("VACFLO");

        try {
            Date startDate = DUtils.dfdi.parse(systemEntity.getParamString("START"));
            calendarStart.setTime(startDate);

            Date endDate = DUtils.dfdi.parse(systemEntity.getParamString("STOP"));
            calendarStop.setTime(endDate);
        }
        catch (ParseException e) {
            // ignored
        }
    }

    /**
     * Each switch gets a touch listener that sets its flag and a checked-change listener that acts
     * on it; then the labels are filled and the date rows made to open pickers.
     */
    private void initHeader() {

        vacModeSwitch.setChecked(asVacAvail);
        vacModeSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                vacModeSwitchTouched = true;
                // Returning false leaves the event to the Switch, so it still toggles.
                return false;
            }
        });

        vacModeSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean asVacAvail) {
                if (asVacAvail) {
                    Toast.makeText(getApplicationContext(), "Vacation Mode is ON...", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), "Vacation Mode is OFF...", Toast.LENGTH_SHORT).show();
                    // Clearing VACTIM runs that switch's own listener, which dims the dates but
                    // sends nothing unless vactimTouched is set; the save below then reads both
                    // switches as off and sends them in one update.
                    vactimSwitch.setChecked(false);
                }

                // Changes made by onNotifyListEvent clear this flag first, so values reported by
                // the controller are not echoed back to it.
                if (vacModeSwitchTouched) {

                    vacModeSwitchTouched = false;
                    saveSystemEntity();
                }
            }
        });

        vactimSwitch.setChecked(asVactim);
        vactimSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                vactimTouched = true;
                return false;
            }
        });

        vactimSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean vactimEnabled) {
                // Updates the field before setDatesEnabledDisabled reads it.
                asVactim = vactimEnabled;
                setDatesEnabledDisabled();

                if (vactimTouched) {
                    vactimTouched = false;
                    saveSystemEntity();
                }
            }
        });

        // Labels come from the raw "month,day,yy" parameters, not from the calendars filled by
        // loadSettings.
        showStoredDate(startDate, systemEntity.getParamString("START"));
        showStoredDate(stopDate, systemEntity.getParamString("STOP"));

        startContainer.setOnClickListener(view -> openStartCalendar());

        endContainer.setOnClickListener(view -> openStopCalendar());
    }

    /**
     * Compares the device clock, not the controller clock, against the two calendars, inclusive at
     * both ends.
     */
    private boolean currentlyWithinDateWindow() {
        Calendar now = Calendar.getInstance();

        // now >= start && now <= stop
        return !(now.before(calendarStart) || now.after(calendarStop));
    }

    // stores the current switch and date values locally without sending them to the controller
    private void updateSystemEntity() {
        // A new Entity holding only the object name carries only VACFLO, VACTIM and, when the
        // label text splits into three parts, START and STOP.
        Entity updateSystemEntity = new Entity(systemEntity.getObjectName());
        updateEntityParamsSystem(updateSystemEntity);

        getDB().saveEntities(Collections.singletonList(updateSystemEntity));
    }

    /**
     * Stores the UI values locally, sends them as SETPARAMLIST through BackgroundService's
     * SEND_PARAM_UPDATE action, then requests the same keys back so the reply resyncs the header.
     */
    private void saveSystemEntity() {
        Entity updateSystemEntity = new Entity(systemEntity.getObjectName());
        updateEntityParamsSystem(updateSystemEntity);
        getDB().saveEntities(Collections.singletonList(updateSystemEntity));

        ObjectListMessage params = new ObjectListMessage<Entity>();
        params.setCommand("SETPARAMLIST");

        params.getObjectList().add(updateSystemEntity);

        Intent bgService = new Intent(getApplicationContext(), BackgroundService.class);
        bgService.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        bgService.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", params);
        startService(bgService);

        requestParams();
    }

    /**
     * Alpha 0.5 dims the rows; a disabled container does not run its click listener, so no picker
     * opens while VACTIM is off.
     */
    private void setDatesEnabledDisabled() {
        if (asVactim) {
            startContainer.setEnabled(true);
            startContainer.setAlpha(1);

            endContainer.setEnabled(true);
            endContainer.setAlpha(1);
        } else {
            startContainer.setEnabled(false);
            startContainer.setAlpha(0.5f);

            endContainer.setEnabled(false);
            endContainer.setAlpha(0.5f);
        }
    }

    /**
     * Asks for VACFLO, VACTIM, START and STOP of the system object with REQUESTPARAMLIST; the
     * answer is handled in onNotifyListEvent.
     */
    private void requestParams() {
        ObjectListMessage messageParams = new ObjectListMessage<Entity>();
        messageParams.setCommand("REQUESTPARAMLIST");
        List<String> keys = new ArrayList<>();
        keys.add("VACFLO");
        keys.add("VACTIM");
        keys.add("START");
        keys.add("STOP");
        RequestObject request = new RequestObject();
        request.setObjectName(systemEntity.getObjectName());
        request.getKeys().addAll(keys);
        messageParams.addToObjectList(request);

        Intent bgService = new Intent(getContext(), BackgroundService.class);
        bgService.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", messageParams);
        bgService.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        startService(bgService);
    }

    /**
     * Turns label text back into the controller's form. Example: "03/07/2025" becomes
     * "03,07,2025", parses to 3, 7 and 2025, the year drops to 25, and "3,7,25" is stored. With
     * fewer than three parts, START or STOP is not set on the entity.
     */
    private void updateEntityParamsSystem(Entity entity) {
        entity.setParam("VACFLO", vacModeSwitch.isChecked());
        entity.setParam("VACTIM", vactimSwitch.isChecked());

        String startValue = startDate.getText().toString();
        startValue = startValue.replace("/", ",");
        String endValue = stopDate.getText().toString();
        endValue = endValue.replace("/", ",");

        // Non-numeric parts throw NumberFormatException out of the save, since nothing here
        // catches it.
        String[] startParts = startValue.split(",");
        if (startParts.length >= 3) {
            int month1 = Integer.parseInt(startParts[0].trim());
            int day1 = Integer.parseInt(startParts[1].trim());
            int year1 = Integer.parseInt(startParts[2].trim());

            // Only years above 2000 are shortened; a year of exactly 2000 is stored as 2000.
            if (year1 > 2000) {
                year1 = year1 - 2000;
            }
            // An unchanged date that showStoredDate showed for a stored year of 0 keeps year 0.
            if (startDate.getText().toString().equals(startDate.getTag())) {
                year1 = 0;
            }
            startValue = String.format("%d,%d,%d", month1, day1, year1);
            entity.setParam("START", startValue);
        }


        String[] endParts = endValue.split(",");
        if (endParts.length >= 3) {
            int month2 = Integer.parseInt(endParts[0].trim());
            int day2 = Integer.parseInt(endParts[1].trim());
            int year2 = Integer.parseInt(endParts[2].trim());

            if (year2 > 2000) {
                year2 = year2 - 2000;
            }
            // An unchanged date that showStoredDate showed for a stored year of 0 keeps year 0.
            if (stopDate.getText().toString().equals(stopDate.getTag())) {
                year2 = 0;
            }
            endValue = String.format("%d,%d,%d", month2, day2, year2);
            entity.setParam("STOP", endValue);
        }
    }

    /**
     * On first open it re-parses START into calendarStart and builds the dialog at that date; on a
     * parse failure it opens at calendarStart's current date. Picking a date updates the label and
     * calendar, then saves and sends at once.
     */
    private void openStartCalendar()  {
        if (dateStartPickerDialog == null) {
            try {
                Date startSchedDate = DUtils.dfdi.parse(systemEntity.getParamString("START"));
                calendarStart.setTime(startSchedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateStartPickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    // The picker's month is 0-based, so +1 for the label, while Calendar.MONTH
                    // below takes it unchanged.
                    startDate.setText(getFormatDate(year, monthOfYear+1, dayOfMonth));

                    calendarStart.set(Calendar.YEAR, year);
                    calendarStart.set(Calendar.MONTH, monthOfYear);
                    calendarStart.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    saveSystemEntity();
                }
            }, calendarStart.get(Calendar.YEAR), calendarStart.get(Calendar.MONTH),
               calendarStart.get(Calendar.DAY_OF_MONTH));
        }
        // Set before every show to one second before the controller time read at construction.
        dateStartPickerDialog.getDatePicker().setMinDate(currentTimeInMSec - (1000));
        dateStartPickerDialog.show();
    }

    /**
     * Same flow as openStartCalendar for STOP, calendarStop and stopDate; its minimum is the same
     * controller time, independent of the chosen start.
     */
    private void openStopCalendar() {
        if (dateStopPickerDialog == null) {
            try {
                Date stopSchedDate = DUtils.dfdi.parse(systemEntity.getParamString("STOP"));
                calendarStop.setTime(stopSchedDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            dateStopPickerDialog = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                    stopDate.setText(getFormatDate(year, monthOfYear+1, dayOfMonth));

                    calendarStop.set(Calendar.YEAR, year);
                    calendarStop.set(Calendar.MONTH, monthOfYear);
                    calendarStop.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                    saveSystemEntity();
                }
            }, calendarStop.get(Calendar.YEAR), calendarStop.get(Calendar.MONTH),
               calendarStop.get(Calendar.DAY_OF_MONTH));
        }
        dateStopPickerDialog.getDatePicker().setMinDate(currentTimeInMSec - (1000));
        dateStopPickerDialog.show();
    }

    /**
     * Pads month and day to two digits and leaves the year as given: (2025, 3, 7) gives
     * "03/07/2025".
     */
    private String getFormatDate(int year, int month, int day) {

        String sMonth = "" + month;
        String sDay = "" + day;

        if (month < 10) {
            sMonth = "0" + month;
        }
        if (day < 10) {
            sDay = "0" + day;
        }

        return "" + sMonth + "/" + sDay + "/" + year;
    }

    // Shows a stored "month,day,yy" value in the given text view. Year 0 is shown as the current
    // year; any other year is offset from 2000. For example, "3,7,25" is shown as "03/07/2025". A
    // non-numeric part throws NumberFormatException.
    private void showStoredDate(TextView view, String value) {
        String[] parts = value.split(",");
        if (parts.length >= 3) {
            int month = Integer.parseInt(parts[0].trim());
            int day = Integer.parseInt(parts[1].trim());
            int year = Integer.parseInt(parts[2].trim());
            String shown = getFormatDate((year == 0) ? Calendar.getInstance().get(Calendar.YEAR) : 2000 + year, month, day);
            view.setText(shown);
            // The text shown for a year of 0 is kept as the tag, so saving it sends 0 again.
            view.setTag(year == 0 ? shown : null);
        }
    }

    /**
     * Binds the schedule list with VacationAdapterBinder and clickListener, loads schedules from
     * the local database and hooks pull-to-refresh; swipeRefreshLayout must already be looked up.
     */
    private void setupList(RecyclerView recyclerView) {
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new EntityConfigurationAdapter(getContext(), new VacationAdapterBinder(), clickListener);
        recyclerView.setAdapter(adapter);
        recyclerView.addItemDecoration(new DefaultItemDecorator(getContext()));
        recyclerView.addItemDecoration(new FABItemDecorator(adapter, getContext()));
        adapter.setData(getDB().getVacationSchedules());

        swipeRefreshLayout.setOnRefreshListener(() -> refreshData());
    }

    /**
     * Reloads from the local database only and sends nothing to the controller.
     */
    private void refreshList() {
        adapter.setData(getDB().getVacationSchedules());
        adapter.notifyDataSetChanged();
    }

    /**
     * Requests the header values and the schedule keys. The service works apart from this call, so
     * the refreshList below shows what the database already holds, and the spinner stops at once
     * rather than on reply.
     */
    private void refreshData() {
        requestParams();

        ObjectListMessage listMessage = new ObjectListMessage<Entity>();
        listMessage.setCommand("GETPARAMLIST");

        // Limits the GETPARAMLIST to SCHED objects, paired with the object name ALL below.
        listMessage.setCondition("OBJTYP=SCHED");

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

        RequestObject request = new RequestObject();
        request.setObjectName("ALL");
        request.getKeys().addAll(keys);
        listMessage.addToObjectList(request);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", listMessage);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        startService(intent);

        refreshList();

        swipeRefreshLayout.setRefreshing(false);
    }

    /**
     * Removes the schedule locally, sends SETCOMMAND DELETEOBJECT with its object name, and
     * reloads the list so the row disappears without waiting for the controller.
     */
    public void deleteEntity(Entity entity) {
        MethodCommandMessage message = new MethodCommandMessage();
        message.setCommand("SETCOMMAND");
        message.setMethod("DELETEOBJECT");

        message.setArguments(Collections.singletonList(entity.getObjectName()));

        getDB().removeEntity(entity);

        Intent intent = new Intent(getContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        startService(intent);

        refreshList();
    }

    /**
     * The list refresh is posted to the UI thread, since bus events may be delivered on another
     * thread.
     */
    @Subscribe
    public void onEntityCreatedEvent(EntityCreatedEvent event) {
        getActivity().runOnUiThread(this::refreshList);
    }

    /**
     * Only entities named "_5451" are handled. Each key present updates its switch or label on the
     * UI thread, with the touch flag cleared first so the change is not sent back.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        for (Entity entity : event.entities) {
            if (entity.getObjectName().equals("_5451")) {
                if (entity.getParam("VACFLO") != null) {
                    boolean vacMode = entity.getParamBool("VACFLO", false);
                    getActivity().runOnUiThread(() -> {
                        vacModeSwitchTouched = false;
                        vacModeSwitch.setChecked(vacMode);
                    });
                }
                if (entity.getParam("VACTIM") != null) {
                    boolean vacTim = entity.getParamBool("VACTIM", false);
                    getActivity().runOnUiThread(() -> {
                        vactimTouched = false;
                        vactimSwitch.setChecked(vacTim);
                    });
                }
                if (entity.getParam("START") != null) {
                    String start = entity.getParamString("START");
                    // showStoredDate also resets the label's tag, which decides whether a year of
                    // 0 is kept on the next save.
                    getActivity().runOnUiThread(() -> showStoredDate(startDate, start));
                }
                if (entity.getParam("STOP") != null) {
                    String stop = entity.getParamString("STOP");
                    getActivity().runOnUiThread(() -> showStoredDate(stopDate, stop));
                }
                // Writes the values to the local database only; nothing is sent to the controller.
                // Queued after the setChecked calls above, so it saves the switches as reported.
                getActivity().runOnUiThread(this::updateSystemEntity);
            }
        }
    }
}
