/*
 * Lets the user choose which controller status messages are enabled, using seven multi-select
 * spinners, and keeps those choices in step with the server. onCreateView registers on the event
 * bus, asks BackgroundService for the current flags, fills the spinners and hides categories that
 * have no matching equipment. The reply arrives as a GetNotificationEvent, and its one-letter
 * codes are mapped back to checked rows through the short-code tables. Any change, whether from a
 * spinner or the All/None buttons, encodes every spinner's checked rows as letter strings and
 * sends one SetStatusMessageFlags command. Each label array and its short array are parallel:
 * index i of one matches index i of the other, and index 0 is the "All" row.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.notifications;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetNotificationEvent;
import com.garvovex.intellicenter2.application.model.sockets.ArgumentsMessage;
import com.garvovex.intellicenter2.application.model.sockets.MessageFlags;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestQuery;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.BaseGeneralSettingsConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationTabActivity;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import timber.log.Timber;

public class NotificationsConfigurationFragment extends BaseGeneralSettingsConfigurationFragment {

    /**
     * Filled by ButterKnife.bind in onCreateView, so these fields are null before that call and
     * must not be used earlier.
     */
    @BindView(R.id.circuit_cnt) MultiSelectorSpinner  circuitCnt;
    @BindView(R.id.pumps_cnt) MultiSelectorSpinner    pumpsCnt;
    @BindView(R.id.ichlor_cnt) MultiSelectorSpinner   ichlorCnt;
    @BindView(R.id.ichem_cnt) MultiSelectorSpinner    ichemCnt;
    @BindView(R.id.ultratemp_cnt) MultiSelectorSpinner ultratempCnt;
    @BindView(R.id.hybrid_cnt) MultiSelectorSpinner hybridCnt;
    @BindView(R.id.connectedHeater_cnt) MultiSelectorSpinner connectedHeaterCnt;
    @BindView(R.id.all_message_btn) Button            allMessageSelect;
    @BindView(R.id.none_message_btn) Button           noneMesegeSelect;


    /**
     * Property names in the JSON argument of SetStatusMessageFlags, one per spinner; HYBRID_KEY
     * and CONNECTEDHEATER_KEY also equal heater subtypes checked in
     * removeNotAvailableNotifications.
     */
    private static final String CIRCUITS_KEY = "CIRCUIT";
    private static final String PUMPS_KEY = "PUMP";
    private static final String ICHLOR_KEY = "ICHLOR";
    private static final String ICHEM_KEY = "ICHEM";
    private static final String ULTRATEMP_KEY = "ULTRA";
    private static final String HYBRID_KEY = "HCOMBO";
    private static final String CONNECTEDHEATER_KEY = "MAX";

    /**
     * Spinner rows in display order, and the adapter positions are these indexes; it must keep the
     * same length and order as circuitsShort, because both createSelectedString and
     * selectedFromServer pair the two arrays by index.
     */
    private final static String[] circuits = {
            "All Circuit Messages",
            "Valve rotation",
            "Heater cool down delay"
    };

    /**
     * Codes sent and received for each circuits row; the empty code at index 0 adds nothing to the
     * sent string and never equals a one-letter server code, so the "All" row is set only by
     * checkAllOptionSelected.
     */
    private final static String[] circuitsShort = {
            "",
            "v",
            "h"
    };

    /**
     * Nine pump rows, parallel to the nine codes in pumpsShort.
     */
    private final static String[] pumps = {
            "All Pump Messages",
            "Drive Temperature Warning",
            "Priming Alarm",
            "Drive Over Temperature",
            "Power Outage Alarm",
            "Over Voltage Alarm",
            "Over Current Alarm",
            "Communication Lost",
            "IntelliFlo VS/VF/VSF Rate and Power"
    };

    private final static String[] pumpsShort = {
            "",
            "w",
            "p",
            "a",
            "o",
            "v",
            "i",
            "e",
            "s"
    };

    /**
     * Six rows, parallel to intelliChlorShort.
     */
    private final static String[] intelliChlor = {
            "All IntelliChlor Messages",
            "Low Salt Warning",
            "Very Low Salt Warning",
            "Clean and Inspect Alarm",
            "Communication Lost",
            "Cold Water Cutoff Alarm",
    };

    private final static String[] intelliChlorShort = {
            "",
            "l",
            "o",
            "c",
            "e",
            "f"
    };

    /**
     * Eighteen rows, parallel to the eighteen codes in intelliChemShort; the codes are not
     * consecutive letters, so adding a row means adding its exact code at the same index.
     */
    private final static String[] intelliChem = {
            "All IntelliChem Messages",
            "No Flow",
            "pH Too Low",
            "pH Too High",
            "ORP Too Low",
            "ORP Too High",
            "Check pH Chemical Container",
            "Check ORP Chemical Container",
            "Sanitizer Locked Out",
            "pH at Feed Limit",
            "ORP at Feed Limit",
            "Invalid Settings",
            "Peripheral Comm Error",
            "Calibration Failed",
            "Automation Comm Error",
            "Flow Delay ON",
            "pH  Mode Error",
            "ORP  Mode Error"
    };

    private final static String[] intelliChemShort = {
            "",
            "a",
            "b",
            "c",
            "d",
            "e",
            "f",
            "g",
            "i",
            "j",
            "k",
            "l",
            "n",
            "o",
            "p",
            "q",
            "r",
            "s"
    };

    /**
     * Fifteen rows, parallel to ultraTempShort, whose codes are in no alphabetical order.
     */
    private final static String[] ultraTemp = {
            "All UltraTemp Messages",
            "High Water Temperature",
            "Low Water Temperature",
            "Low Water Flow",
            "Remote Relay",
            "Water Thermistor open",
            "Water Thermistor shorted",
            "Defrost Thermistor open",
            "Defrost Thermistor shorted",
            "Brownout",
            "High refrigerant pressure",
            "Low refrigerant pressure",
            "Communication Lost",
            "Five Alarms in a row",
            "Low Ambient",
    };

    private final static String[] ultraTempShort = {
            "",
            "h",
            "l",
            "w",
            "r",
            "o",
            "s",
            "f",
            "t",
            "b",
            "p",
            "g",
            "e",
            "a",
            "c"
    };


    /**
     * Twenty-three rows, parallel to hybridShort, where row i (i ≥ 1) has the i-th letter from
     * "a".
     */
    private final static String[] hybrid = {
            "All Hybrid Messages",
            "Air Flow Switch",
            "ICM Fault",
            "Automatic Gas Shut Off",
            "Stack Flue High Temp",
            "Stack Flue Open Short",
            "Stack Flue Runaway",
            "Freeze Warning",
            "Condensate Filter",
            "Brownout",
            "High Refrigerant Level",
            "Low Refrigerant Level",
            "Five Alarms in an hour",
            "Low Ambient Temperature",
            "Condensate Flow Switch",
            "Thermal Fuse",
            "High Limit Switch",
            "High Water Temperature",
            "Low Water Temperature",
            "Low Water Flow",
            "Water Temperature Sensor Open/Short",
            "Suction Temperature Sensor Open/Short",
            "Communication Error"
    };

    private final static String[] hybridShort = {
            "",
            "a",
            "b",
            "c",
            "d",
            "e",
            "f",
            "g",
            "h",
            "i",
            "j",
            "k",
            "l",
            "m",
            "n",
            "o",
            "p",
            "q",
            "r",
            "s",
            "t",
            "u",
            "v"
    };

    /**
     * Sixteen rows, parallel to connectedHeaterShort, where row i (i ≥ 1) has the i-th letter from
     * "a".
     */
    private final static String[] connectedHeater = {
            "All ConnectedHeater Messages",
            "Water Pressure Switch",
            "High Limit Switch",
            "Air Flow Switch",
            "Auto Gas Shutoff Switch",
            "Ignition Control Valve Signal",
            "Stack Flu Sensor Alarm",
            "Stack Flu Open Alarm",
            "Stack Flu Short Alarm",
            "Water Thermister Open Alarm",
            "Water Thermister Short Alarm",
            "Air Flow Fault Alarm",
            "Flame No Call For Heat Alarm",
            "Ignition Lockout Alarm",
            "Weak Flame Alarm",
            "Communication Lost"
    };

    private final static String[] connectedHeaterShort = {
            "",
            "a",
            "b",
            "c",
            "d",
            "e",
            "f",
            "g",
            "h",
            "i",
            "j",
            "k",
            "l",
            "m",
            "n",
            "o"
    };

    /**
     * A long press on an entity opens a dialog whose single "No" button closes it; a plain click
     * does nothing.
     */
    private final EntityConfigurationAdapter.OnItemClickListener onItemClickListener = new EntityConfigurationAdapter.OnItemClickListener() {
        @Override
        public void onItemLongClick(Entity entity) {
            new AlertDialog.Builder(getContext())
                    .setTitle(R.string.notifications_remove_recipients)
                    .setMessage(R.string.notifications_remove_recipients_confirmation)
                    .setNegativeButton("No", null)
                    .show();
        }

        @Override
        public void onItemClick(Entity entity) {
        }
    };


    /**
     * Takes no arguments, so no Bundle is attached.
     */
    public static NotificationsConfigurationFragment newInstance() {
        NotificationsConfigurationFragment fragment = new NotificationsConfigurationFragment();

        return fragment;
    }

    public NotificationsConfigurationFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_notifications_configuration, container, false);
        // Registered before the flags are requested, so onGetNotificationEvent can receive the
        // reply; onDestroyView unregisters it.
        BusProvider.getUInstance().register(this);
        // Binding comes before createMultiSelectors and removeNotAvailableNotifications, which use
        // the bound spinners.
        ButterKnife.bind(this, layout);
        requestMsgFlags();
        swipeRefreshLayout = (SwipeRefreshLayout) layout.findViewById(R.id.swipeRefreshLayout);

        createMultiSelectors();
        setupAllNoneButtons();
        removeNotAvailableNotifications();

        return layout;
    }

    /**
     * Hides spinners for equipment the database lacks. The circuit spinner is always shown, and
     * hidden spinners still add their selection to every sent message. Example: if the only heater
     * has subtype "MASTER", the connected-heater spinner stays visible while UltraTemp and Hybrid
     * are hidden.
     */
    private void removeNotAvailableNotifications() {
        if (getDB().getAllChemistryIChlor().size() == 0)
            ichlorCnt.setVisibility(View.GONE);

        if (getDB().getAllChemistryIChem().size() == 0)
            ichemCnt.setVisibility(View.GONE);

        boolean displayPump = false;
        boolean displayUltra = false;
        boolean displayHybrid = false;
        boolean displayConnected = false;
        // One pass over the heaters sets three flags; a heater can match only one of the subtype
        // groups.
        for (Entity pump : getDB().getAllHeaters()) {
            String subtype = pump.getSubType();
            if (subtype.equals("ULTRA"))
                displayUltra = true;
            if (subtype.equals("HCOMBO") || subtype.equals("HYBRID"))
                displayHybrid = true;
            if (subtype.equals("MAX") || subtype.equals("MASTER") || subtype.equals("ETI250"))
                displayConnected = true;

        }
        if (!displayUltra)
            ultratempCnt.setVisibility(View.GONE);

        if (!displayHybrid)
            hybridCnt.setVisibility(View.GONE);

        if (!displayConnected)
            connectedHeaterCnt.setVisibility(View.GONE);


        // The pumps spinner appears only if at least one pump has subtype FLOW, SPEED or VSF.
        for (Entity pump : getDB().getAllPumps()) {
            String subtype = pump.getSubType();
            if (subtype.equals("FLOW") || subtype.equals("SPEED") || subtype.equals("VSF"))
                displayPump = true;

        }
        if (!displayPump)
            pumpsCnt.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hides the parent's floating action button; if the cast or the lookup throws, the
        // exception is dropped and the fragment resumes normally.
        try {
            if (getParentActivity() != null) {
                ((SystemConfigurationTabActivity) getParentActivity()).getFloatingActionButton().setVisibility(View.GONE);
            }
        } catch (Exception exc) {

        }
    }


    /**
     * All checks every row of every spinner and None clears them; either way the full set is sent
     * at once.
     */
    private void setupAllNoneButtons() {
        allMessageSelect.setOnClickListener((v)-> {
            setupTrueFalseItems(true);
        });

        noneMesegeSelect.setOnClickListener((v)-> {
            setupTrueFalseItems(false);
        });
    }

    /**
     * Sets all seven spinners, hidden ones too, and then sends one command. With true, each key
     * gets its full code string, such as "vh" for CIRCUIT; with false, each key gets "".
     */
    private void setupTrueFalseItems(boolean flag) {
        circuitCnt.setSelected(createTrueFalseItems(flag, circuits));
        pumpsCnt.setSelected(createTrueFalseItems(flag, pumps));
        ichlorCnt.setSelected(createTrueFalseItems(flag, intelliChlor));
        ichemCnt.setSelected(createTrueFalseItems(flag, intelliChem));
        ultratempCnt.setSelected(createTrueFalseItems(flag, ultraTemp));
        hybridCnt.setSelected(createTrueFalseItems(flag, hybrid));
        connectedHeaterCnt.setSelected(createTrueFalseItems(flag, connectedHeater));
        sendSelectedNotification();
    }

    /**
     * Returns an array as long as the label array, so it has one entry per spinner row, including
     * the "All" row.
     */
    private boolean[] createTrueFalseItems(boolean flag, String[] arr)
    {
        boolean[] b = new boolean[arr.length];
        for (int i=0; i< arr.length; i++) {
            b[i] = flag;
        }
        return b;
    }

    private void createMultiSelectors() {
        createCircuitsMultiSelector();
        createPumpsMultiSelector();
        createIntelliChloMultiSelector();
        createIntelliChemMultiSelector();
        createUltraTempMultiSelector();
        createHybridMultiSelector();
        createConnectedHeaterMultiSelector();
    }

    /**
     * Builds one single-entry map per category, in a fixed order, and serializes them to JSON.
     */
    private void sendSelectedNotification() {
        Map<String, Object> circuitsObj = new HashMap<>();
        Map<String, Object> pumpsObj = new HashMap<>();
        Map<String, Object> ichlorObj = new HashMap<>();
        Map<String, Object> ichemObj = new HashMap<>();
        Map<String, Object> ultratempObj = new HashMap<>();
        Map<String, Object> hybridObj = new HashMap<>();
        Map<String, Object> connectedHeaterObj = new HashMap<>();

        circuitsObj.put(CIRCUITS_KEY, createSelectedString(circuitCnt.getSelected(), circuitsShort));
        pumpsObj.put(PUMPS_KEY, createSelectedString(pumpsCnt.getSelected(), pumpsShort));
        ichlorObj.put(ICHLOR_KEY, createSelectedString(ichlorCnt.getSelected(), intelliChlorShort));
        ichemObj.put(ICHEM_KEY, createSelectedString(ichemCnt.getSelected(), intelliChemShort));
        ultratempObj.put(ULTRATEMP_KEY, createSelectedString(ultratempCnt.getSelected(), ultraTempShort));
        hybridObj.put(HYBRID_KEY, createSelectedString(hybridCnt.getSelected(), hybridShort));
        connectedHeaterObj.put(CONNECTEDHEATER_KEY, createSelectedString(connectedHeaterCnt.getSelected(), connectedHeaterShort));


        ArrayList<Map<String, Object>> arr = new ArrayList<>();
        arr.add(circuitsObj);
        arr.add(pumpsObj);
        arr.add(ichlorObj);
        arr.add(ichemObj);
        arr.add(ultratempObj);
        arr.add(hybridObj);
        arr.add(connectedHeaterObj);

        Gson gson = new Gson();
        String json = gson.toJson(arr);

        json = json
                .replaceAll("\\[", "")
                .replaceAll("\\]", "")
                .replaceAll("\\{", "")
                .replaceAll("\\}", "");

        json = "{" + json + "}";
        // The flattened JSON string becomes the argument of a SETCOMMAND message for method
        // SetStatusMessageFlags.
        ArgumentsMessage commandRequest = new ArgumentsMessage();
        commandRequest.setCommand("SETCOMMAND");
        commandRequest.setMethod("SetStatusMessageFlags");
        commandRequest.setArgument(json);

        // Delivered to BackgroundService with the application context; the empty notification
        // extra goes with the command.
        Intent intent = new Intent(getContext().getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        intent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", commandRequest);
        intent.putExtra("EXTRA_NOTIFICATION_MESSAGE", "");

        // If starting the service fails, the error is only logged: the spinners keep their new
        // state, and nothing is retried or reverted.
        try {
            startService(intent);
        } catch (Exception exc) {
            Timber.e(exc.toString());
        }

    }

    /**
     * Joins, in row order, the codes of the checked rows. Example for pumps: flags checked only at
     * 1, 7 and 8 give "w"+"e"+"s" = "wes". The "All" row adds "". The loop is bounded by
     * flags.length, so flags must not be longer than shorts.
     */
    private String createSelectedString(boolean[] flags, String [] shorts) {
        StringBuilder sb = new StringBuilder();

        for(int i=0; i<flags.length; i++) {
            if (flags[i])
                sb.append(shorts[i]);
        }

        return sb.toString();
    }

    private void createCircuitsMultiSelector() {
        ArrayAdapter<String> adapter = getStringAdapter(circuits);

        // Each selection change sends the full state of all seven spinners, not only the circuits;
        // the other spinners do the same through lambdas.
        circuitCnt.setAdapter(adapter, false, new MultiSelectorSpinner.MultiSpinnerListener() {
            @Override
            public void onItemsSelected(boolean[] selected) {
                sendSelectedNotification();
            }
        });
        circuitCnt.setDefaultText(getString(R.string.circuitGroup));
    }

    private void createPumpsMultiSelector() {
        ArrayAdapter<String> adapter = getStringAdapter(pumps);

        pumpsCnt.setAdapter(adapter, false, (flag)-> {
            sendSelectedNotification();
        });
        pumpsCnt.setDefaultText(getString(R.string.pumps));
    }

    private void createIntelliChloMultiSelector() {

        ArrayAdapter<String> adapter = getStringAdapter(intelliChlor);

        ichlorCnt.setAdapter(adapter, false, (flag)-> {
            sendSelectedNotification();
        });
        ichlorCnt.setDefaultText(getString(R.string.intellichlor));
    }

    private void createIntelliChemMultiSelector() {

        ArrayAdapter<String> adapter = getStringAdapter(intelliChem);

        ichemCnt.setAdapter(adapter, false, (flag)-> {
            sendSelectedNotification();
        });
        ichemCnt.setDefaultText(getString(R.string.intellichem));
    }

    private void createUltraTempMultiSelector() {

        ArrayAdapter<String> adapter = getStringAdapter(ultraTemp);

        ultratempCnt.setAdapter(adapter, false, (flag)-> {
            sendSelectedNotification();
        });
        ultratempCnt.setDefaultText("UltraTemp");
    }

    private void createHybridMultiSelector() {

        ArrayAdapter<String> adapter = getStringAdapter(hybrid);

        hybridCnt.setAdapter(adapter, false, (flag)-> {
            sendSelectedNotification();
        });
        hybridCnt.setDefaultText("Hybrid");
    }

    private void createConnectedHeaterMultiSelector() {

        ArrayAdapter<String> adapter = getStringAdapter(connectedHeater);

        connectedHeaterCnt.setAdapter(adapter, false, (flag)-> {
            sendSelectedNotification();
        });
        connectedHeaterCnt.setDefaultText("Connected Heater");
    }

    /**
     * Items are added in array order, so an adapter position equals the index in the label array
     * and in its short array.
     */
    private ArrayAdapter<String> getStringAdapter(String [] items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_item);

        for (int i=0; i<items.length; i++) {
            adapter.add(items[i]);
        }

        return adapter;
    }



    /**
     * Asks the service for the current flags. Nothing is returned here; the reply is applied when
     * a GetNotificationEvent arrives.
     */
    private void requestMsgFlags() {
        RequestQuery requestQuery = new RequestQuery();
        requestQuery.setQueryName("GETSTATUSMESSAGEFLAGS");

        Intent intent = new Intent(getParentActivity(), BackgroundService.class);
        intent.putExtra("com.garvovex.intellicenter2.extra.REQUEST_QUERY", requestQuery);
        intent.setAction("SEND_REQUEST");

        try {
            startService(intent);
        } catch (Exception exc) {
            Timber.e(exc.toString());
        }

    }

    private void setupNotificationFromServer(MessageFlags messageFlags) {
        setSelectedNotificationOptions(messageFlags);
    }



    /**
     * Splits each server flag string into letters and turns them into checked rows, one spinner at
     * a time.
     */
    private void setSelectedNotificationOptions(MessageFlags messageFlags) {
        // translate options from server to position in the adapter
        String[] selectedCircuits = explodeStringToArray(messageFlags.getCircuit());
        String[] selectedIchlor = explodeStringToArray(messageFlags.getSchlor());
        String[] selectedPumps = explodeStringToArray(messageFlags.getPump());
        String[] selectedIchem = explodeStringToArray(messageFlags.getIchem());
        String[] selectedUltra = explodeStringToArray(messageFlags.getUltra());
        String[] selectedHybrid = explodeStringToArray(messageFlags.getHybrid());
        String[] selectedMax = explodeStringToArray(messageFlags.getConnectedHeater());

        // If a spinner update throws, the exception is dropped, and the spinners after it in this
        // sequence keep their previous state.
        try {
            circuitCnt.setSelected(selectedFromServer(selectedCircuits, circuitsShort));
            ichlorCnt.setSelected(selectedFromServer(selectedIchlor, intelliChlorShort));
            ichemCnt.setSelected(selectedFromServer(selectedIchem, intelliChemShort));
            pumpsCnt.setSelected(selectedFromServer(selectedPumps, pumpsShort));
            ultratempCnt.setSelected(selectedFromServer(selectedUltra, ultraTempShort));

            // Empty hybrid or connected-heater strings leave those spinners as they are, while the
            // other five are always overwritten, so an empty string clears all of their rows.
            if (selectedHybrid.length > 0)
                hybridCnt.setSelected(selectedFromServer(selectedHybrid, hybridShort));
            if (selectedMax.length > 0)
                connectedHeaterCnt.setSelected(selectedFromServer(selectedMax, connectedHeaterShort));
        } catch (Exception exc) {
        }
    }

    /**
     * Checks each row whose code equals one of the server letters; unknown letters are ignored and
     * repeated letters do no harm. Example for pumps: "wp" checks rows 1 and 2, and "All" stays
     * unchecked because rows 3–8 are unchecked.
     */
    private boolean[] selectedFromServer(String[] serverArray, String[] options) {
        boolean[] selected = new boolean[options.length];

        for (int i=0; i<serverArray.length; i++) {
            for (int j=0; j<options.length; j++) {
                if (serverArray[i].equals(options[j]))
                    selected[j] = true;
            }
        }
        checkAllOptionSelected(selected);

        return selected;
    }

    /**
     * Sets row 0 to true only if every row after it is true, and stops at the first unchecked row.
     * Example: [false, true, true] becomes [true, true, true]; [false, true, false] stays with row
     * 0 false. For a one-row array, the loop never runs and row 0 is unchanged.
     */
    private void checkAllOptionSelected(boolean[] selected) {

        for (int i=1; i<selected.length; i++) {
            selected[0] = true;
            if (selected[i] == false) {
                selected[0] = false;
                break;
            }
        }
    }


    /**
     * Makes one single-character string per char, so "" gives an empty array.
     */
    private String[] explodeStringToArray(String str) {
        String[] arr = new String[str.length()];

        for (int i=0; i<str.length(); i++)
            arr[i] = String.valueOf(str.charAt(i));

        return arr;
    }


    @Override
    public void setupData() {

    }

    @Override
    public void refreshData() {
        // Sends the query again; the reply updates the spinners through the same event path as the
        // first load.
        requestMsgFlags();
    }

    @Subscribe
    public void onGetNotificationEvent(GetNotificationEvent event) {
        // The bus may deliver the event on a background thread, and spinner updates must happen on
        // the main thread, so the work is posted there.
        getActivity().runOnUiThread(()-> {
            setupNotificationFromServer(event.getMessageFlags());
        });
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Matches the register call in onCreateView, so events stop reaching this fragment once
        // its views are gone.
        BusProvider.getUInstance().unregister(this);
    }

}
