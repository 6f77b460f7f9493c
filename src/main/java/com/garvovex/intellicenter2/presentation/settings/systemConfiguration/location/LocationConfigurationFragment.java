/*
 * Edits the installation's address and clock settings. refreshData asks BackgroundService for the
 * system object's parameters, or for the preferences if that object is not loaded yet. setupData
 * fills the fields once both the system object and the clock object are in the local database.
 * Each edit restarts a 3 second timer: a text field losing focus, a spinner pick, the daylight
 * saving toggle, or a GPS fix. When the timer fires, saveAction sends one SETPARAMLIST for both
 * objects and then requests the values again. A save still waiting at detach is sent at once.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.location;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.LocationMapper;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.service.GPSService;
import com.garvovex.intellicenter2.util.SimpleOnItemSelectedListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import butterknife.BindView;
import butterknife.ButterKnife;
import timber.log.Timber;

/**
 * Edits the installation's address, country, time zone, daylight saving flag and coordinates.
 * The address fields live on the system object and the rest on "_C10C". A save is sent 3 seconds
 * after the last change; the coordinates can be taken from the phone's location.
 */
public class LocationConfigurationFragment extends BaseGeneralSettingsConfigurationFragment {

    /**
     * Name of the object that holds the coordinates, time zone and daylight saving flag; setupData
     * does nothing until it is loaded.
     */
    private static final String CLOCK_OBJECT = "_C10C";
    /**
     * Request code that onRequestPermissionsResult matches before starting GPS.
     */
    private static final int LOCATION_PERMISSION_REQUEST = 31;
    /**
     * TIMZON holds the whole-hour offset from UTC, e.g. "-5".
     */
    private static final int MIN_TIME_ZONE = -12;
    /**
     * The range gives 27 spinner entries, where position equals offset minus MIN_TIME_ZONE. For
     * example, -5 maps to position 7, and position 7 maps back to -5.
     */
    private static final int MAX_TIME_ZONE = 14;

    /**
     * These fields are filled by ButterKnife.bind in onCreateView and are null before that.
     */
    @BindView(R.id.address) EditText address;
    @BindView(R.id.city) EditText city;
    @BindView(R.id.state) EditText state;
    @BindView(R.id.zip) EditText zip;
    @BindView(R.id.lat) TextView lat;
    @BindView(R.id.lon) TextView lon;
    @BindView(R.id.country_spinner) Spinner countrySpinner;
    @BindView(R.id.timezone_spinner) Spinner timezoneSpinner;
    @BindView(R.id.dts_checkbox) CheckBox dtsCheckbox;
    @BindView(R.id.fetch_location) Button fetchLocation;

    /**
     * Backs the country spinner's adapter. It starts from the resource array and can grow by one
     * stored country that the array lacks.
     */
    private final List<String> countries = new ArrayList<>();
    private final Handler saveHandler = new Handler(Looper.getMainLooper());
    /**
     * savePending is cleared before saving, so onDetach does not send the same save twice.
     */
    private final Runnable saveRunnable = () -> {
        savePending = false;
        saveAction();
    };
    /**
     * True from startSaveTask until the delayed save runs; onDetach uses it to decide whether to
     * flush.
     */
    private boolean savePending;
    /**
     * Set once a stored value is shown or the user picks one; until then the spinner's first entry
     * is only a placeholder and is not sent.
     */
    private boolean countryKnown;
    /**
     * Same role as countryKnown, for the time zone spinner.
     */
    private boolean zoneKnown;

    /**
     * Receives the result from GPSService. arg1 holds the status and obj holds the Location. The
     * service is stopped on every result, success or not.
     */
    private final Handler gpsHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            stopGps();
            // On success the coordinates are written as text and a save is scheduled; saveAction
            // later reads them back from these views.
            if (msg.arg1 == GPSService.CODE_OK && msg.obj instanceof Location) {
                Location location = (Location) msg.obj;
                lat.setText(formatCoordinate(location.getLatitude()));
                lon.setText(formatCoordinate(location.getLongitude()));
                startSaveTask();
            } else if (getActivity() != null) {
                Toast.makeText(getContext(), R.string.location_not_available, Toast.LENGTH_LONG).show();
            }
        }
    };

    public static LocationConfigurationFragment newInstance() {
        return new LocationConfigurationFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before any view exists; the reply is shown later through setupData.
        refreshData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        getParentActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        View view = inflater.inflate(R.layout.fragment_configure_location, container, false);
        ButterKnife.bind(this, view);
        swipeRefreshLayout = view.findViewById(R.id.swipeRefreshLayout);

        // onCreateView can run again on the same instance while this list persists, so it is
        // rebuilt to avoid duplicate entries.
        countries.clear();
        for (String country : getResources().getStringArray(R.array.location_countries)) {
            countries.add(country);
        }
        countrySpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, countries));

        List<String> zones = new ArrayList<>();
        for (int offset = MIN_TIME_ZONE; offset <= MAX_TIME_ZONE; offset++) {
            // %+d always prints a sign, giving "UTC-12" through "UTC+0" to "UTC+14".
            zones.add(String.format(Locale.US, "UTC%+d", offset));
        }
        timezoneSpinner.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, zones));

        // Called before the listeners are attached, so the stored values shown here do not
        // schedule a save.
        setupData();

        // Text edits are saved only when focus leaves a field, not on each keystroke.
        View.OnFocusChangeListener focusListener = (v, hasFocus) -> {
            if (!hasFocus) {
                startSaveTask();
            }
        };
        address.setOnFocusChangeListener(focusListener);
        city.setOnFocusChangeListener(focusListener);
        state.setOnFocusChangeListener(focusListener);
        zip.setOnFocusChangeListener(focusListener);

        SimpleOnItemSelectedListener selectedListener = new SimpleOnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The tag holds the position last shown, so only a pick by the user saves.
                Object shown = parent.getTag();
                // Example: setupData tags the zone spinner with 7; its first callback reports 7,
                // matches, and does not save. A later user pick of 10 differs and saves. With no
                // tag yet, the first callback only records the position.
                parent.setTag(position);
                if (shown != null && !shown.equals(position)) {
                    // One listener serves both spinners, so the parent decides which flag is set.
                    if (parent == timezoneSpinner) {
                        zoneKnown = true;
                    } else {
                        countryKnown = true;
                    }
                    startSaveTask();
                }
            }
        };
        countrySpinner.setOnItemSelectedListener(selectedListener);
        timezoneSpinner.setOnItemSelectedListener(selectedListener);
        return view;
    }

    @Override
    public void setupData() {
        Entity system = getDB().getSystem();
        // LocationMapper reads "_C10C" unguarded, so both objects must be loaded first.
        if (system == null || getDB().getEntity(CLOCK_OBJECT) == null) {
            return;
        }
        // In these params, LOCY is latitude and LOCX is longitude, matching the lat and lon views.
        HashMap<String, String> params = LocationMapper.getParams(system, getDB());
        address.setText(params.get("ADDRESS"));
        city.setText(params.get("CITY"));
        state.setText(params.get("STATE"));
        zip.setText(params.get("ZIP"));
        lat.setText(params.get("LOCY"));
        lon.setText(params.get("LOCX"));

        String country = system.getParamString("COUNTRY", "");
        // An empty value, or one equal to the key name, is treated as unset: the placeholder stays
        // and countryKnown is left false.
        if (!country.isEmpty() && !country.equals("COUNTRY")) {
            if (!countries.contains(country)) {
                countries.add(country);
                ((ArrayAdapter<?>) countrySpinner.getAdapter()).notifyDataSetChanged();
            }
            // The tag gets the same position, so the selection callback this triggers is not taken
            // for a user pick.
            countrySpinner.setSelection(countries.indexOf(country), false);
            countrySpinner.setTag(countries.indexOf(country));
            countryKnown = true;
        }

        try {
            // parseInt throws NumberFormatException for a null or non-numeric value. An
            // out-of-range offset such as 20 leaves the spinner and zoneKnown unchanged.
            int offset = Integer.parseInt(params.get("TIMZON"));
            if (offset >= MIN_TIME_ZONE && offset <= MAX_TIME_ZONE) {
                timezoneSpinner.setSelection(offset - MIN_TIME_ZONE, false);
                timezoneSpinner.setTag(offset - MIN_TIME_ZONE);
                zoneKnown = true;
            }
        } catch (NumberFormatException e) {
            Timber.d("No time zone set");
        }

        // setupData's guard ensures the clock object exists here; a missing flag shows as
        // unchecked.
        dtsCheckbox.setChecked(getDB().getEntity(CLOCK_OBJECT).getParamBool("DLSTIM", false));
    }

    @Override
    public void refreshData() {
        Entity system = getDB().getSystem();
        if (system == null) {
            // The preferences request brings the system object in first.
            sendCommand(requestPreferences());
            return;
        }
        sendCommand(LocationMapper.createRequestParamMessage(system.getObjectName()));
    }

    private ObjectListMessage<RequestObject> requestPreferences() {
        ObjectListMessage<RequestObject> message = new ObjectListMessage<>();
        message.setCommand("GETPARAMLIST");
        message.addToObjectList(RequestObject.buildRequestPreferences());
        return message;
    }

    void dtsClick() {
        // Flips the daylight saving box and schedules a save; saveAction sends DLSTIM from its
        // checked state.
        dtsCheckbox.setChecked(!dtsCheckbox.isChecked());
        startSaveTask();
    }

    void fetchLocationClick() {
        // Without fine location permission, both location permissions are requested and GPS starts
        // later from onRequestPermissionsResult.
        if (getContext().checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                    LOCATION_PERMISSION_REQUEST);
            return;
        }
        startGps();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only the first result is checked, which is the fine location permission because it is
        // listed first.
        if (requestCode == LOCATION_PERMISSION_REQUEST && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            startGps();
        }
    }

    private void startGps() {
        // The button stays disabled until stopGps. The handler is registered before the service
        // starts, so the result has somewhere to go.
        fetchLocation.setEnabled(false);
        GPSService.setHandler(gpsHandler);
        startService(new Intent(getContext(), GPSService.class));
    }

    private void stopGps() {
        GPSService.setHandler(null);
        getContext().stopService(new Intent(getContext(), GPSService.class));
        // The null check guards the button, since stopGps reads it from a handler callback rather
        // than from a view event.
        if (fetchLocation != null) {
            fetchLocation.setEnabled(true);
        }
    }

    private static String formatCoordinate(double value) {
        // Locale.US keeps a dot as the decimal separator whatever the phone's language; for
        // example, 40.7128 becomes "40.712800".
        return String.format(Locale.US, "%.6f", value);
    }

    /**
     * Each call cancels the waiting save and restarts the countdown. For example, edits at 0 s and
     * 2 s produce a single save at 5 s.
     */
    private void startSaveTask() {
        savePending = true;
        saveHandler.removeCallbacks(saveRunnable);
        saveHandler.postDelayed(saveRunnable, 3000);
    }

    /**
     * Sends the address fields to the system object and the rest to "_C10C", then asks for both
     * back so the local data picks up the stored values.
     */
    private void saveAction() {
        Entity system = getDB().getSystem();
        // A null address means the views are not bound, so nothing can be read.
        if (system == null || address == null) {
            return;
        }
        // New entities carry only the parameters set below, addressed by object name.
        Entity location = new Entity(system.getObjectName());
        location.setParam("ADDRESS", address.getText().toString());
        location.setParam("CITY", city.getText().toString());
        location.setParam("STATE", state.getText().toString());
        location.setParam("ZIP", zip.getText().toString());
        if (countryKnown && countrySpinner.getSelectedItem() != null) {
            location.setParam("COUNTRY", countrySpinner.getSelectedItem().toString());
        }

        Entity clock = new Entity(CLOCK_OBJECT);
        // Coordinates are sent only as a pair; if either view is empty, neither is sent.
        if (lat.getText().length() > 0 && lon.getText().length() > 0) {
            clock.setParam("LOCX", lon.getText().toString());
            clock.setParam("LOCY", lat.getText().toString());
        }
        if (zoneKnown) {
            // Converts the position back to an offset, e.g. position 7 plus -12 gives -5.
            clock.setParam("TIMZON", String.valueOf(timezoneSpinner.getSelectedItemPosition() + MIN_TIME_ZONE));
        }
        // The daylight saving flag is sent on every save.
        clock.setParam("DLSTIM", dtsCheckbox.isChecked());

        ObjectListMessage<Entity> message = new ObjectListMessage<>();
        message.setCommand("SETPARAMLIST");
        message.getObjectList().add(location);
        message.getObjectList().add(clock);

        Intent msgIntent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", message);
        startService(msgIntent);

        // Asks for the values again so the local data shows what was stored.
        sendCommand(LocationMapper.createRequestParamMessage(system.getObjectName()));
    }

    private void sendCommand(ObjectListMessage<RequestObject> message) {
        Intent msgIntent = new Intent(getContext(), BackgroundService.class);
        msgIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        msgIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        startService(msgIntent);
    }

    @Override
    public void onDetach() {
        // A pending save is sent at once, so edits made just before leaving are kept.
        if (savePending) {
            // The waiting save is sent at once, and the handler is cleared so no late GPS result
            // reaches this fragment.
            saveHandler.removeCallbacks(saveRunnable);
            saveRunnable.run();
        }
        GPSService.setHandler(null);
        super.onDetach();
    }
}
