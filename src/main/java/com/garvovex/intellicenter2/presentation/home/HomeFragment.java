/*
 * Shows the home list of controller entities under a header with the connected system name, the
 * controller clock, the air temperature and a freeze/vacation notice. On start and on resume it
 * fills a HomeAdapterNew from getDB() in a fixed order and then redraws the clock and temperature
 * headers. While resumed it listens on two Otto buses, and entity, parameter and NotifyListEvent
 * events refresh the adapter buckets and headers on the UI thread. The system object "_5451"
 * drives a firmware-update Yes/No dialog, whose answer goes to BackgroundService as a SETPARAMLIST
 * message, and its SERVICE parameter can force a logoff. Forecast and current-conditions events
 * are cached separately, and the weather button is shown once both are present.
 */
package com.garvovex.intellicenter2.presentation.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.newrelic.agent.android.NewRelic;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.DeleteEntityEvent;
import com.garvovex.intellicenter2.application.bus.events.EntityCreatedEvent;
import com.garvovex.intellicenter2.application.bus.events.GetWeatherCurrentEvent;
import com.garvovex.intellicenter2.application.bus.events.GetWeatherEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.bus.events.ParamListChangeEvent;
import com.garvovex.intellicenter2.application.model.CurrentConditions;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenListFragment;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucket;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucketType;
import com.garvovex.intellicenter2.presentation.adapter.HomeAdapterNew;
import com.garvovex.intellicenter2.presentation.login.AutoLogin;
import com.garvovex.intellicenter2.presentation.settings.schedules.Schedules;
import com.garvovex.intellicenter2.presentation.view.Body;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import timber.log.Timber;

/**
 * A list fragment representing the home list of entities.
 * <p>
 * Activities containing this fragment MUST implement the {@link Callbacks}
 * interface.
 */
public class HomeFragment extends NextGenListFragment {

    /**
     * Stays null until onActivityCreated, which runs after onCreateView, so code reached from
     * onCreateView must not touch it; populateList is first called from onStart, when it exists.
     */
    private HomeAdapterNew adapter = null;
    /**
     * The fragment's current callback object, which is notified of list item
     * clicks.
     */
    private Callbacks mCallbacks = sDummyCallbacks;
    private TextView connected_system_tv;
    private TextView textView_current_time;
    private TextView textView_air_temperature;
    /**
     * Cached from GetWeatherCurrentEvent; each weather handler shows the weather button only when
     * the other handler's data has already arrived.
     */
    private CurrentConditions currentConditions;
    /**
     * Latest forecast event that has finished running; paired with currentConditions before the
     * weather button is shown.
     */
    private GetWeatherEvent weatherEvent;
    private View rootView;
    /**
     * Rebuilt with its Yes/No handlers on every onCreateView; showUpdateDialog shows or cancels
     * the single alertDialog created from it.
     */
    AlertDialog.Builder builder = null;
    AlertDialog alertDialog;

    /**
     * A callback interface that all activities containing this fragment must
     * implement. This mechanism allows activities to be notified of item
     * selections.
     */
    public interface Callbacks {
        void onItemSelected(EntityBucket bucket, List<EntityBucket> buckets);
    }

    private static final Callbacks sDummyCallbacks = (bucket, buckets) -> {
        // Do nothing. Catch-all
    };

    /**
     * Mandatory empty constructor for the fragment manager to instantiate the
     * fragment (e.g. upon screen orientation changes).
     */
    public HomeFragment() {

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The adapter is given the mCallbacks value held now, which after onAttach is the host
        // activity; it starts empty and is filled by populateList in onStart.
        adapter = new HomeAdapterNew(getActivity(), new LinkedList<>(), mCallbacks);
        setListAdapter(adapter);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        //weather event
        rootView = inflater.inflate(R.layout.fragment_home, container, false);
        // A recreated fragment asks the activity to show the weather button at once; on a fresh
        // start the weather frame stays hidden until both weather events have arrived.
        if (savedInstanceState != null)
            ((HomeActivity) getActivity()).showWeatherButton(rootView);
        else {
            LinearLayout frameWeatherAction = (LinearLayout) rootView.findViewById(R.id.frameWeatherAction);
            frameWeatherAction.setVisibility(View.GONE);
        }

        connected_system_tv = (TextView) rootView.findViewById(R.id.connected_system_tv);
        setConnectedSystemName(connected_system_tv);
        textView_current_time = (TextView) rootView.findViewById(R.id.textView_current_time);
        textView_air_temperature = (TextView) rootView.findViewById(R.id.textView_air_temperature);
        // Yes and No send the user's answer to the controller as the IN parameter through
        // update5451.
        builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Firmware Update")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        update5451("YES");
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        update5451("NO");
                    }
                }).setIcon(R.drawable.ic_info);

        alertDialog = builder.create();
        // Checks the system object as soon as the view exists, so a pending update or an active
        // service mode is acted on before any bus event arrives.
        checkOTAandServiceMode(getDB().getEntity("_5451"));
        setFreezeVacationMode();
        return rootView;
    }

    /**
     * Freeze state is read from the first body only and vacation state from Schedules. Both on
     * gives two lines, one on gives its single line, and neither hides the view. A null database
     * or empty body list counts as freeze off.
     */
    private void setFreezeVacationMode() {
        TextView freezevactionTv = (TextView) rootView.findViewById(R.id.freezevactionTv);

        boolean isOnFreezeMode = false;
        if (getDB() != null) {
            if (getDB().getAllBodies() != null && getDB().getAllBodies().size() > 0) {
                Entity body = getDB().getAllBodies().get(0);
                Body b = new Body(getContext(), body);
                isOnFreezeMode = b.isFreezeProtectOn();
            }
        }

        Schedules schedules = new Schedules(getContext());
        freezevactionTv.setVisibility(View.VISIBLE);
        if (isOnFreezeMode && schedules.isVacationModeActive()) {
            StringBuilder verbose = new StringBuilder("Freeze Protection Active");
            verbose.append("\n").append("Vacation Mode Active");
            freezevactionTv.setText(verbose.toString());
        } else if (isOnFreezeMode && !schedules.isVacationModeActive()) {
            freezevactionTv.setText("Freeze Protection Active");
        } else if (!isOnFreezeMode && schedules.isVacationModeActive()) {
            freezevactionTv.setText("Vacation Mode Active");
        } else
            freezevactionTv.setVisibility(View.GONE);

    }

    /**
     * Rebuilds the clock header from the "_C10C" object. DAY holds "month,day,two-digit year" and
     * MIN holds "hour,minute,second", all comma-separated; the year is prefixed with "20". For
     * example MIN "13,5,0" shows as "1:05PM" when CLK24A is "AMPM" and as "13:05" otherwise.
     */
    public void addTimeHeader() {
        try {
            Entity clockObject = getDB().getEntity("_C10C");
            if (clockObject == null) {
                return;
            }

            String timeString = clockObject.getParamString("MIN");
            String dateString = clockObject.getParamString("DAY");

            String clk24Format = clockObject.getParamString("CLK24A");
            SimpleDateFormat sdf = new SimpleDateFormat("MMM d,  h:mma", Locale.US);
            if (!clk24Format.equals("AMPM"))
                sdf = new SimpleDateFormat("MMM d,  H:mm", Locale.US);


            // A missing or empty value only logs. Fewer than three comma parts or a non-numeric
            // part throws, the catch below logs it, and the old header text stays.
            if (timeString != null && dateString != null && !timeString.equals("") && !dateString.equals("")) {
                String[] splitTimeValues = timeString.split(",");
                String[] splitDateValues = dateString.split(",");
                String month = splitDateValues[0];
                String day = splitDateValues[1];
                String year = "20" + splitDateValues[2];

                String hour = splitTimeValues[0];
                String minute = splitTimeValues[1];
                String second = splitTimeValues[2];
                Calendar calendar = Calendar.getInstance();
                // Calendar months are zero-based, so a controller month of 3 becomes index 2.
                calendar.set(Calendar.MONTH, Integer.parseInt(month) - 1);
                calendar.set(Calendar.YEAR, Integer.parseInt(year));
                calendar.set(Calendar.DAY_OF_MONTH, Integer.parseInt(day));
                calendar.set(Calendar.HOUR_OF_DAY, Integer.parseInt(hour));
                calendar.set(Calendar.MINUTE, Integer.parseInt(minute));
                calendar.set(Calendar.SECOND, Integer.parseInt(second));

                textView_current_time.setText(sdf.format(calendar.getTime()));
            } else {
                Timber.e("TimeHeader: Unparseable Clock Object");
            }
        } catch (Exception e) {
            Timber.e("TimeHeader: null clockObject or Error parsing Clock Object");
        }
    }

    //falls back to the last connected property (or the home title) if no PROPNAME found
    private void setConnectedSystemName(TextView textView) {
        // The name shown is PROPNAME when it is non-empty, else the saved last_connected_property,
        // else the home title string. Nothing is set when getDB() is null.
        SharedPreferences sharedPref = getContext().getSharedPreferences("PREFS",Context.MODE_PRIVATE);
        if (sharedPref != null) {
            String propName = sharedPref.getString("last_connected_property",getString(R.string.title_activity_home));

            if (getDB() != null) {
                if (getDB().getSystem() != null) {
                    String tempPropName = getDB().getSystem().getParamString("PROPNAME", "");
                    if(tempPropName.length()>0) propName= tempPropName; //use the PROPNAME
                }
                textView.setText(propName);
            }
        }

    }

    /**
     * Shows the air sensor's PROBE value, with the unit taken from the system object's MODE:
     * METRIC adds °C and ENGLISH adds °F, so PROBE "78" under ENGLISH shows "78°F". Any other MODE
     * leaves the previous text.
     */
    public void addTempHeader() {
        Entity systemObject = getDB().getEntity("_5451");
        if (systemObject == null) {
            Timber.e("TempHeader: null SystemObject");
            // A missing system object, a missing sensor or an empty probe shows "-"; a null probe
            // or any exception blanks the field.
            textView_air_temperature.setText("-");
            return;
        }

        try {
            Entity airSensor = getDB().getSensorAir();
            if (airSensor == null) {
                Timber.e("TempHeader: null air sensor");
                textView_air_temperature.setText("-");
                return;
            }

            Object tempObject = airSensor.getParams().get("PROBE");
            if (tempObject == null) {
                Timber.e("TempHeader: null air sensor probe value");
                textView_air_temperature.setText("");
                return;
            }

            // A PROBE value that is not a String throws ClassCastException here, and the catch
            // blanks the header.
            String tempString = (String) tempObject;
            String modeString = systemObject.getParamString("MODE");

            if (!TextUtils.isEmpty(tempString)) {
                if (modeString.equals("METRIC")) {
                    textView_air_temperature.setText(tempString + "\u00B0C");
                } else if (modeString.equals("ENGLISH")) {
                    textView_air_temperature.setText(tempString + "\u00B0F");
                }
            } else {
                textView_air_temperature.setText("-");
            }
        } catch (Exception e) {
            Timber.e("TempHeader: no air sensor data");
            textView_air_temperature.setText("");
        }
    }

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        super.onListItemClick(listView, view, position, id);
        // Notify the active callbacks interface (the activity, if the
        // fragment is attached to one) that an item has been selected.
        EntityBucket bucket = adapter.getItem(position);
        // The host receives both the clicked bucket and the adapter's full bucket list.
        mCallbacks.onItemSelected(bucket, adapter.getAllBuckets());
    }

    @Override
    public void onStart() {
        super.onStart();
        // populateList runs here and again in onResume, so a normal start fills the adapter twice.
        populateList();
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // Both calls share one try, so an exception from the first bus skips registering on
            // the second, and any exception is ignored.
            BusProvider.getInstance().register(this);
            BusProvider.getUInstance().register(this);
        } catch (Exception e) {
        }

        populateList();
        // Starts a one-shot five-second check for an update already in progress.
        checkOtaUpdate();
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            BusProvider.getInstance().unregister(this);
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
        }
    }

    public HomeAdapterNew getAdapter() {
        return adapter;
    }

    /**
     * Adds the air sensor, bodies with their related data, features, lights, chemistry, pumps and
     * schedules, in that order, then redraws the two headers.
     */
    public void populateList() {
        addSensorAir();
        addBodies();
        addFeatures();
        addLights();
        addChemistry();
        addPumps();
        addSchedules();
        addTimeHeader();
        addTempHeader();
    }

    @Subscribe
    public void onDeleteEntityEvent(DeleteEntityEvent deleteEntityEvent) {
        updateAdapter();
    }

    @Subscribe
    public void onEntityCeatedEvent(EntityCreatedEvent createdEvent) {
        updateAdapter();
    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent paramListChangeEvent) {
        updateAdapter();
    }

    /**
     * Marks six bucket types as updated (every one except the air sensor) and redraws the list and
     * the freeze/vacation notice. The work is posted to the UI thread because it touches views,
     * and any exception inside it is discarded.
     */
    private void updateAdapter() {
        mActivity.runOnUiThread(() -> {
            try {
                getAdapter().addUpdatedEntityType(EntityBucketType.BODY);
                getAdapter().addUpdatedEntityType(EntityBucketType.CHEMISTRY);
                getAdapter().addUpdatedEntityType(EntityBucketType.SCHEDULES);
                getAdapter().addUpdatedEntityType(EntityBucketType.LIGHTS);
                getAdapter().addUpdatedEntityType(EntityBucketType.FEATURES);
                getAdapter().addUpdatedEntityType(EntityBucketType.PUMPS);
                getAdapter().notifyDataSetChanged();
                setFreezeVacationMode();
            } catch (Exception npe) {
            }
        });
    }


    /**
     * Dispatch is by object name. STATUS items recheck the badge. The air-sensor and clock objects
     * refresh their headers. The system object also rechecks update/service mode and requests
     * weather. Any other item posts a full bucket refresh and a status-badge check, once per such
     * item. An exception anywhere, such as a null activity, drops the rest of the event.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent notifyListEvent) {
        try {
            List<Entity> itemList = notifyListEvent.entities;
            // If the fragment is detached this is null and the first runOnUiThread throws; the
            // outer catch then discards the whole event.
            final HomeActivity activity = (HomeActivity) getActivity();
            activity.runOnUiThread(() -> {
                setFreezeVacationMode();
            });
            for (Entity item : itemList) {
                // Object type is tested before object name, so a STATUS object is never handled as
                // one of the named objects below.
                if (item.getObjectType().equals("STATUS")) {
                    // status messages only refresh the badge
                    activity.runOnUiThread(() -> activity.checkForStatusMessages());
                }
                else if (item.getObjectName().equals("_A135")) {
                    activity.runOnUiThread(() -> addTempHeader());
                } else if (item.getObjectName().equals("_5451")) {
                    // Runs on the event's thread; it posts its own dialog work to the UI thread,
                    // but a logoff is started directly.
                    checkOTAandServiceMode(item);
                    activity.runOnUiThread(() -> addTempHeader());
                    // call weather
                    activity.requestWeather();
                } else if (item.getObjectName().equals("_C10C")) {
                    activity.runOnUiThread(() -> addTimeHeader());
                } else {
                    // Posts through mActivity rather than the local activity; the refresh, badge
                    // check and progress hiding run once for each unmatched item.
                    mActivity.runOnUiThread(() -> {
                        try {
                            getAdapter().addUpdatedEntityType(EntityBucketType.BODY);
                            getAdapter().addUpdatedEntityType(EntityBucketType.CHEMISTRY);
                            getAdapter().addUpdatedEntityType(EntityBucketType.SCHEDULES);
                            getAdapter().addUpdatedEntityType(EntityBucketType.LIGHTS);
                            getAdapter().addUpdatedEntityType(EntityBucketType.FEATURES);
                            getAdapter().addUpdatedEntityType(EntityBucketType.PUMPS);
                            getAdapter().notifyDataSetChanged();
                            Timber.d("Updating ActiveStatusMessages Badge");
                            // Rechecked inside the runnable because the fragment can detach
                            // between posting and running.
                            if (getActivity() != null) {
                                ((HomeActivity) getActivity()).checkForStatusMessages();
                                ((HomeActivity) getActivity()).showProgress(false);
                            }

                        } catch (Exception npe) {
                            Timber.e(npe.getMessage());
                        }
                    });
                }
            }
        } catch (Exception npe) {
        }
        return;
    }

    /**
     * UPDATE present opens the update dialog. PROGRES present, or IN equal to "YES" in any case,
     * shows the OTA progress message. SERVICE defaults to "AUTO"; "MANUAL" or "TIMOUT" logs the
     * user off with a reason and records an analytics event. A null item does nothing.
     */
    private void checkOTAandServiceMode(Entity item) {
        if (item == null) return;
        String serviceMode = item.getParamString("SERVICE", "AUTO");

        if (item.getParam("UPDATE") != null)
            mActivity.runOnUiThread(() -> {
                showUpdateDialog(item);
            });

        if (item.getParam("PROGRES") != null)
            try {
                mActivity.runOnUiThread(() -> {
                    ((HomeActivity) requireActivity()).showOtaProgessMessage();
                });
            } catch (Exception e) {
                Timber.e(e.toString());
            }

        if (item.getParam("IN") != null) {
            if (item.getParamString("IN").equalsIgnoreCase("YES"))
                try {
                    mActivity.runOnUiThread(() -> {
                        ((HomeActivity) requireActivity()).showOtaProgessMessage();
                    });
                } catch (Exception e) {
                    Timber.e(e.toString());
                }
        }

        if (serviceMode.equals("MANUAL")) {
            // Both flags are set before the logoff so auto login and auto connect stay off for the
            // rest of the session.
            AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = true;
            AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = true;
            ((HomeActivity) getActivity()).handleLogoff("Service Mode is active.");
            NewRelic.recordCustomEvent("ServiceMode", new HashMap<String, Object>());
        } else if (serviceMode.equals("TIMOUT")) {
            AutoLogin.DO_NOT_AUTO_LOGIN_AGAIN_IN_THIS_SESSION = true;
            AutoLogin.DO_NOT_AUTO_CONNECT_AGAIN_IN_THIS_SESSION = true;
            ((HomeActivity) getActivity()).handleLogoff("Time out Mode is active.");
            NewRelic.recordCustomEvent("TimeoutMode", new HashMap<String, Object>());
        }

    }

    /**
     * Makes the toolbar's OTA progress item visible; it returns quietly when the activity, the
     * menu or the item is missing.
     */
    private void showOtaProgressIcon() {
        final HomeActivity activity = (HomeActivity) getActivity();
        if (activity == null) return;
        if (activity.toolbarMenu != null) {
            final MenuItem progress = activity.toolbarMenu.findItem(R.id.action_ota_progess);
            if (progress != null) {
                activity.runOnUiThread(() -> {
                    progress.setVisible(true);
                });
            }
        }
    }

    /**
     * IN defaults to "NO", so a missing IN also cancels the update dialog; any other value leaves
     * the dialog as it is.
     */
    public void FWInstallDialog(Entity item) {
        String str = item.getParamString("IN", "NO");
        if (str.equals("NO")) {
            alertDialog.cancel();
        }

    }

    /**
     * UPDATE is split on ":" and its second part is taken as the firmware version; a value with
     * fewer than two parts is ignored. "YES" anywhere in the value is checked first, so "YES:7"
     * shows the dialog offering version 7, while a value containing only "NO" cancels it. Both
     * outcomes are recorded.
     */
    public void showUpdateDialog(Entity item) {
        String str = item.getParamString("UPDATE", "");
        final String[] arrofUpdate = str.split(":");
        if (arrofUpdate.length < 2) return;
        final String fw = arrofUpdate[1];
        StringBuilder sb = new StringBuilder();
        sb.append("New Version : ");
        sb.append(fw);
        sb.append(" Available.");
        sb.append("Do you want to Update the Firmware?");

        // The builder's message only affects dialogs created from it later; the dialog shown here
        // gets its text from the next line.
        builder.setMessage(sb);
        alertDialog.setMessage(sb);
        if (str.contains("YES")) {
            recordOtaNewRelic("YES", fw);
            alertDialog.show();
        } else if (str.contains("NO")) {
            recordOtaNewRelic("NO", fw);
            alertDialog.cancel();
        }
    }

    private void recordOtaNewRelic(String status, String fw) {
        Map<String, Object> eventAttributes = new HashMap<String, Object>();
        eventAttributes.put("FwVersion", fw);
        eventAttributes.put("Status", status);
        // The runtime class name is used, so the tablet subclass reports itself as
        // HomeTabletFragment.
        eventAttributes.put("Location", getClass().getSimpleName());
        NewRelic.recordCustomEvent("FIRMWARE_UPDATE_OPT_IN_OUT", eventAttributes);
    }

    /**
     * Sends one entity, named after the system object, carrying IN set to value, wrapped in a
     * SETPARAMLIST message. BackgroundService receives it through the SEND_PARAM_UPDATE action and
     * sends it to the controller.
     */
    public void update5451(String value) {
        String command = "SETPARAMLIST";

        String objectType = getDB().getSystem().getObjectName();
        Entity entity = new Entity(objectType);
        entity.setParam("IN", value);

        ObjectListMessage msg = new ObjectListMessage();
        msg.setCommand(command);
        msg.getObjectList().add(entity);

        Intent i = new Intent(getContext(), BackgroundService.class);
        i.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        i.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", msg);
        getContext().startService(i);
    }

    private void checkOtaUpdate() {
        // The interval equals the duration, so the check runs once in onFinish about five seconds
        // after resume. A new timer is created on each resume and none is cancelled on pause.
        CountDownTimer timer = new CountDownTimer(5000, 5000) {

            public void onTick(long millisUntilFinished) {

            }

            public void onFinish() {
                // When timer is finished
                try {
                    // Only an UPDATE value equal to "PROGRES", in any case, shows the icon; a
                    // missing system object throws and the empty catch ignores it.
                    if (getDB().getSystem().getParamString("UPDATE", "").equalsIgnoreCase("PROGRES")) {
                        showOtaProgressIcon();
                    }
                } catch (Exception e) {

                }
            }
        };
        // Start the timer
        timer.start();
    }

    public void addSensorAir() {
        Entity sensorAir = getDB().getSensorAir();
        if (sensorAir != null) {
            getAdapter().add(sensorAir);
        }
    }

    /**
     * Each body's related records are added as misc entities after all bodies have been added.
     */
    public void addBodies() {
        List<Entity> bodies = getDB().getAllBodies();
        if (bodies != null) {
            getAdapter().addAll(bodies);
            addMiscBodyData(bodies);
        }
    }

    public void addMiscBodyData(List<Entity> bodies) {
        for (Entity body : bodies) {
            addMiscBodyData(body);
        }
    }

    /**
     * Adds the records that getDB().getRelatedBodyData returns for this body to the adapter as
     * misc entities, one per record.
     */
    public void addMiscBodyData(Entity body) {
        List<Entity> bodyMiscData = getDB().getRelatedBodyData(body);
        for (Entity miscData : bodyMiscData) {
            getAdapter().addMiscEntity(miscData);
        }
    }

    /**
     * Like the other add methods below, a null list from the database adds nothing.
     */
    public void addFeatures() {
        List<Entity> features = getDB().getAllFeatures();
        if (features != null) {
            getAdapter().addAll(features);
        }
    }

    public void addPumps() {
        List<Entity> pumps = getDB().getAllPumps();
        if (pumps != null) {
            getAdapter().addAll(pumps);
        }
    }

    public void addLights() {
        List<Entity> lights = getDB().getAllLights();
        if (lights != null) {
            getAdapter().addAll(lights);
        }
    }

    public void addChemistry() {
        List<Entity> chemistry = getDB().getAllChemistry();
        if (chemistry != null) {
            getAdapter().addAll(chemistry);
        }
    }

    public void addSchedules() {
        List<Entity> schedules = getDB().getAllSchedules();
        if (schedules != null) {
            getAdapter().addAll(schedules);
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // Activities containing this fragment must implement its callbacks.
        if (!(activity instanceof Callbacks)) {
            throw new IllegalStateException("Activity must implement fragment's callbacks!!!!!!!");
        }

        mCallbacks = (Callbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        // Reset the active callbacks interface to the dummy implementation.
        mCallbacks = sDummyCallbacks;
    }

    /**
     * Events still running are ignored. A finished forecast is cached, and the button is shown
     * only if current conditions were already received; failures while showing it are ignored.
     */
    @Subscribe
    public void weatherEventAvailable(GetWeatherEvent getWeatherEvent) {
        if (getWeatherEvent == null) {
            Timber.d("GetWeatherEvent is null");
            return;
        } else if (!getWeatherEvent.isRunning()) {
            this.weatherEvent = getWeatherEvent;
            if (currentConditions != null && weatherEvent.getForecasts() != null) {
                try {
                    ((HomeActivity) getActivity()).showWeatherButton(this.weatherEvent.getForecasts(), currentConditions, rootView);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }
    }


    /**
     * Caches the finished current conditions and shows the button only if a finished forecast was
     * already cached.
     */
    @Subscribe
    public void weatherEventAvailable(GetWeatherCurrentEvent getWeatherEventCurrent) {
        if (getWeatherEventCurrent == null) {
            Timber.d("GetWeatherCurrentEvent is null");
            return;
        } else if (!getWeatherEventCurrent.isRunning()) {
            currentConditions = getWeatherEventCurrent.getWeatherCurrent().getCurrentConditionsObject().getCurrentConditions();
            if (currentConditions != null && weatherEvent != null && weatherEvent.getForecasts() != null) {
                try {
                    ((HomeActivity) getActivity()).showWeatherButton(this.weatherEvent.getForecasts(), currentConditions, rootView);
                } catch (Exception e) {
                    // do nothing
                }
            }
        }

    }

}
