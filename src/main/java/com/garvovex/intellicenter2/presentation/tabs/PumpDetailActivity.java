/*
 * Shows one pump's live readings (speed, flow and power) and the circuits it drives, and lets the
 * user change each circuit's speed setpoint, its RPM/GPM unit and the on/off status of the linked
 * circuit. onCreate reads the pump entity and its position and count strings from intent extras.
 * initData then chooses which gauges to show from the pump's subtype and fills the circuit list
 * with database entities whose PARENT is the pump's object name. While the activity is resumed it
 * listens on the event bus: notify events refresh the gauges and may replace the list, and
 * param-list change events redraw the rows. Row edits are saved to the local database and then
 * sent through the background service as SETPARAMLIST messages, and speed or unit changes also ask
 * for fresh values with GETPARAMLIST.
 */
package com.garvovex.intellicenter2.presentation.tabs;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.application.bus.events.ParamListChangeEvent;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.request.RequestObject;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.presentation.view.ParamControllerView;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;
import com.garvovex.intellicenter2.util.Utilities;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

/**
 * The extras are read once in onCreate, and a missing entity closes the screen before any view
 * setup, so every later method dereferences pump without a check.
 */
public class PumpDetailActivity extends NextGenActivity {
    /**
     * Intent keys the caller fills: the serialized pump Entity and two strings that only appear in
     * the "(Pump pos of cnt)" label.
     */
    public static final String EXTRA_ENTITY = "EXTRA_ENTITY";
    public static final String EXTRA_POS = "EXTRA_POS";
    public static final String EXTRA_CNT = "EXTRA_CNT";

    private static final int CHANGE_SPEED_VALUE = 10;

    private String pos;
    private String cnt;

    @BindView(R.id.scrollView)
    ScrollView scrollView;
    @BindView(R.id.ivBack)
    ImageView ivBack;
    /**
     * The pump as it was when the screen opened. Its object name is the key matched against notify
     * events and against each child's PARENT param.
     */
    private Entity pump;
    @BindView(R.id.pumpCnt)
    TextView pumpCnt;
    @BindView(R.id.pumpType)
    TextView pumpType;
    @BindView(R.id.pumpSpeed)
    TextView pumpSpeed;
    @BindView(R.id.pbPumpSpeed)
    ProgressBar pbPumpSpeed;
    @BindView(R.id.flowRate)
    TextView flowRate;
    @BindView(R.id.pbFlowRate)
    ProgressBar pbFlowRate;
    @BindView(R.id.powerUsage)
    TextView powerUsage;
    @BindView(R.id.pbPowerUsage)
    ProgressBar pbPowerUsage;
    @BindView(R.id.circuitRecyclerView)
    RecyclerView circuitRecyclerView;
    @BindView(R.id.topSpace)
    View topSpace;
    @BindView(R.id.pumpSpeedLayout)
    View pumpSpeedLayout;
    @BindView(R.id.flowRateLayout)
    View flowRateLayout;
    @BindView(R.id.powerUsageLayout)
    View powerUsageLayout;
    @BindView(R.id.toolbar_title)
    TextView toolbarTitle;
    /**
     * Created in initData. onNotifyListEvent checks it for null before rebuilding the list.
     */
    private CircuitEditAdapter circuitsAdapter;

    /**
     * Upper flow bound for the FLOW subtype, shared by the flow gauge and the GPM range of the row
     * controls.
     */
    private final int maxFlowVF = 130;

    /**
     * Upper flow bound for the VSF subtype, used the same way as maxFlowVF.
     */
    private final int maxFlowVSF = 140;

    /**
     * Lower bound of the row controls whenever they are in GPM mode.
     */
    private final int minFlow = 20;

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_pump_detail);
        // Must follow setContentView so the @BindView fields resolve; setupToolbar and initData
        // read them right after.
        ButterKnife.bind(this);

        pump = (Entity) getIntent().getSerializableExtra(EXTRA_ENTITY);
        pos = getIntent().getStringExtra(EXTRA_POS);
        cnt = getIntent().getStringExtra(EXTRA_CNT);
        // Without an entity there is nothing to show. The return stops setupToolbar and initData,
        // which both dereference pump, from running.
        if (pump == null) {
            Toast.makeText(this, "Error opening pump", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setupToolbar();
        initData();

        // Minimum widths keep the value labels from resizing as the digit count changes, e.g. a
        // speed going from 950 to 3450.
        pumpSpeed.setMinEms(4);
        flowRate.setMinEms(3);
        powerUsage.setMinEms(4);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registration is limited to the resumed window, so events that arrive while the activity
        // is paused are not delivered to it.
        BusProvider.getUInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getUInstance().unregister(this);
    }

    @Subscribe
    public void onParamListChangeEvent(ParamListChangeEvent event) {
        Timber.d("PumpDetailActivity - onParamListChangeEvent");

        // Events may be posted off the main thread, so the redraw is posted to the UI thread.
        runOnUiThread(() -> circuitsAdapter.notifyDataSetChanged());
    }

    /**
     * Each entity in the event goes through three steps: gauge updates if it is this pump, a
     * rebuild of the children list if it matches a row, and a plain redraw for names starting with
     * B or C. An exception thrown anywhere ends the pass for the remaining entities without
     * logging.
     */
    @Subscribe
    public void onNotifyListEvent(NotifyListEvent event) {
        try {
            for (final Entity entity : event.entities) {
                if (entity.getObjectName().equals(pump.getObjectName())) {
                    // -1 stands for a key missing from this update, so that gauge keeps its last
                    // value. Each applied reading turns its own label blue and the other two dark
                    // gray. For example, an update with RPM 2000 and GPM 50 but no PWR sets both
                    // bars, and the flow label ends blue because its runnable is posted last.
                    final int rpm = entity.getParamInt("RPM", -1);
                    if (rpm != -1) {
                        runOnUiThread(() -> {
                            pbPumpSpeed.setProgress(rpm);
                            pumpSpeed.setText(Integer.toString(rpm));
                            pumpSpeed.setTextColor(Color.BLUE);
                            flowRate.setTextColor(Color.DKGRAY);
                            powerUsage.setTextColor(Color.DKGRAY);
                        });
                    }

                    final int gpm = entity.getParamInt("GPM", -1);
                    if (gpm != -1) {
                        runOnUiThread(() -> {
                            pbFlowRate.setProgress(gpm);
                            flowRate.setText(Integer.toString(gpm));
                            pumpSpeed.setTextColor(Color.DKGRAY);
                            flowRate.setTextColor(Color.BLUE);
                            powerUsage.setTextColor(Color.DKGRAY);
                        });
                    }

                    final int pwr = entity.getParamInt("PWR", -1);
                    if (pwr != -1) {
                        runOnUiThread(() -> {
                            pbPowerUsage.setProgress(pwr);
                            powerUsage.setText(Integer.toString(pwr));
                            pumpSpeed.setTextColor(Color.DKGRAY);
                            flowRate.setTextColor(Color.DKGRAY);
                            powerUsage.setTextColor(Color.BLUE);
                        });
                    }
                }

                // for updating circuits
                if (circuitsAdapter != null) {
                    // Every circuit row whose object name matches this entity triggers a fresh
                    // collection of this pump's children from the database. An entity that
                    // matches no row collects nothing and leaves the list as it is.
                    List<Entity> list = circuitsAdapter.getList();
                    final List<Entity> childrenEntityList = new ArrayList<>();

                    // Logs the row count before any replacement, so it can be compared with the
                    // rebuilt list.
                    Timber.d("previous circuit count = " + list.size());

                    for (Entity circuitEntity : list) {
                        if (circuitEntity.getObjectName().equals(entity.getObjectName())) {
                            // get children. get the PARENT and check if it matches our parent pump object name
                            for (Entity childrenEntity : getDB().getAllPumpsAffect()) {
                                // Same PARENT filter as in initData, so the rebuilt list holds the
                                // same kind of rows the adapter started with.
                                if (childrenEntity.getParamString("PARENT").equals(pump.getObjectName())) {
                                    childrenEntityList.add(childrenEntity);
                                }
                            }
                        }
                    }

                    // if list sizes are different then stop updating
                    if (!childrenEntityList.isEmpty() && list.size() != childrenEntityList.size()) {
                        // This return leaves the whole handler, so any later entities in the same
                        // event are not processed. For example, 3 rows on screen and 2 children
                        // found in the database ends the pass here.
                        return;
                    }

                    // Reached only when the rebuilt list is non-empty and as long as the current
                    // one. The swap happens on the UI thread so it cannot race a bind.
                    if (!childrenEntityList.isEmpty()) runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    // The rows redraw with what the controller sent back.
                                    PumpDetailActivity.this.circuitsAdapter.setList(childrenEntityList);
                                    PumpDetailActivity.this.circuitsAdapter.notifyDataSetChanged();
                                }
                            });
                }

                // Rows read their circuit's name and status from the database in onBindViewHolder,
                // so for these names a redraw alone is enough to show new values, without swapping
                // the list.
                if (entity.getObjectName().startsWith("B") || entity.getObjectName().startsWith("C")) {
                    runOnUiThread(
                            new Runnable() {
                                @Override
                                public void run() {
                                    PumpDetailActivity.this.circuitsAdapter.notifyDataSetChanged();
                                }
                            });
                }
            }
        } catch (Exception e) {

        }
    }

    private void setupToolbar() {
        toolbarTitle.setText(pump.getName());
        // The toolbar back arrow behaves exactly like the system back action.
        ivBack.setOnClickListener(v -> onBackPressed());
    }

    private void initData() {
        pumpType.setText(getTitleBySubtype(pump.getSubType()));
        // For example, pos "2" and cnt "3" give "(Pump 2 of 3)". Null extras print as "null".
        pumpCnt.setText("(Pump " + pos + " of " + cnt + ")");

        pump.getParamInt("MAX", 0);
        pump.getParamInt("MIN", 0);

        // Missing readings default to 0, so the bars start empty instead of failing.
        int rpm = pump.getParamInt("RPM", 0);
        int gpm = pump.getParamInt("GPM", 0);
        int pwr = pump.getParamInt("PWR", 0);

        // Subtype table: SPEED shows speed and power, FLOW and VSF show all three gauges, and
        // SINGLE, DUAL or any other subtype shows none. In that last case the top spacer is hidden
        // as well.
        boolean isTopSpace = false;

        // check pump type and set ui accordingly
        if (pump.getSubType().equals("SPEED") || pump.getSubType().equals("VSF") || pump.getSubType().equals("FLOW")) {
            isTopSpace = true;
            pumpSpeedLayout.setVisibility(View.VISIBLE);
            pumpSpeed.setText(Integer.toString(rpm));
            // 3450 is also the RPM upper bound of the row controls, so the bar and the setpoints
            // share a scale.
            pbPumpSpeed.setMax(3450);
            pbPumpSpeed.setProgress(rpm);
        } else {
            pumpSpeedLayout.setVisibility(View.GONE);
        }

        if (pump.getSubType().equals("FLOW") || pump.getSubType().equals("VSF")) {
            isTopSpace = true;
            flowRateLayout.setVisibility(View.VISIBLE);
            flowRate.setText(Integer.toString(gpm));
            // The flow gauge limit follows the subtype: 130 for FLOW and 140 for VSF, the same
            // values the row controls use.
            if (pump.getSubType().equals("FLOW")) {
                pbFlowRate.setMax(maxFlowVF);
            } else {
                pbFlowRate.setMax(maxFlowVSF);
            }
            pbFlowRate.setProgress(gpm);
        } else {
            flowRateLayout.setVisibility(View.GONE);
        }

        if (pump.getSubType().equals("SPEED") || pump.getSubType().equals("FLOW") || pump.getSubType().equals("VSF")) {
            isTopSpace = true;
            powerUsageLayout.setVisibility(View.VISIBLE);
            powerUsage.setText(Integer.toString(pwr));
            // The power bar has a fixed cap of 4000. Larger readings fill the bar but still show
            // their number in the label.
            pbPowerUsage.setMax(4000);
            pbPowerUsage.setProgress(pwr);
        } else {
            powerUsageLayout.setVisibility(View.GONE);
        }

        if (isTopSpace) {
            topSpace.setVisibility(View.VISIBLE);
        } else {
            topSpace.setVisibility(View.GONE);
        }

        List<Entity> childrenEntityList = new ArrayList<>();

        // get children. get the PARENT and check if it matches our parent pump object name
        for (Entity childrenEntity : getDB().getAllPumpsAffect()) {
            if (childrenEntity.getParamString("PARENT").equals(pump.getObjectName())) {
                childrenEntityList.add(childrenEntity);
            }
        }

        // The adapter keeps this list object itself. Later notify events can swap it through
        // setList.
        circuitsAdapter = new CircuitEditAdapter(childrenEntityList);
        circuitRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        circuitRecyclerView.addItemDecoration(new DefaultItemDecorator(this));
        circuitRecyclerView.setAdapter(circuitsAdapter);
        circuitRecyclerView.setVisibility(View.VISIBLE);
        // Opens the screen at the top whatever the restored scroll position was.
        scrollView.scrollTo(0, 0);
    }

    /**
     * Maps the five known subtype codes to display labels; any other code gives an empty label. A
     * null subType throws, because equals is called on it.
     */
    private String getTitleBySubtype(String subType) {

        if (subType.equals("SINGLE")) {
            return "SINGLE SPEED";
        } else if (subType.equals("SPEED")) {
            return "INTELLIFLO VS";
        } else if (subType.equals("FLOW")) {
            return "INTELLIFLO VF";
        } else if (subType.equals("VSF")) {
            return "INTELLIFLO VSF";
        } else if (subType.equals("DUAL")) {
            return "DUAL SPEED";
        } else {
            return "";
        }
    }

    /**
     * Builds a new entity named after the row that carries only SELECT and SPEED (SPEED defaults
     * to 100), so the save and the message change just those two params. Order: save locally, send
     * SETPARAMLIST through the service, then requestAffects. That last call removes this object
     * from the local database again and asks for its keys anew.
     */
    private void updateSelectAndSpeed(final Entity circuitEntity) {
        Entity entity = new Entity(circuitEntity.getObjectName());

        entity.setParam("SELECT", circuitEntity.getParamString("SELECT"));
        entity.setParam("SPEED", circuitEntity.getParamInt("SPEED", 100));

        // save changes to local db
        getDB().saveEntities(Collections.singletonList(entity));

        ObjectListMessage m = new ObjectListMessage();
        m.setCommand("SETPARAMLIST");
        m.getObjectList().add(entity);

        // The service receives the message as the PARAM_LIST extra under the SEND_PARAM_UPDATE
        // action. Commands from requestAffects use a different action and extra key.
        Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        serviceIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", m);
        startService(serviceIntent);

        requestAffects(entity);
    }

    /**
     * Targets the circuit named by the row's CIRCUIT param, not the row's own object, and sends
     * only STATUS. No follow-up request is made, unlike speed changes.
     */
    private void updateOnOff(final Entity circuitEntity, boolean status) {
        Entity entity = new Entity(circuitEntity.getParamString("CIRCUIT"));

        entity.setParam("STATUS", status);

        // save changes to local db
        getDB().saveEntities(Collections.singletonList(entity));

        ObjectListMessage m = new ObjectListMessage();
        m.setCommand("SETPARAMLIST");
        m.getObjectList().add(entity);

        Intent serviceIntent = new Intent(getApplicationContext(), BackgroundService.class);
        serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        serviceIntent.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", m);
        startService(serviceIntent);
    }

    /**
     * Drops the local copy of the object, then asks for nine keys of that one object, which cover
     * the row's identity, order, circuit link and speed settings.
     */
    private void requestAffects(Entity entity) {
        // remove entity locally
        getDB().removeEntity(entity);

        ObjectListMessage m = new ObjectListMessage();
        m.setCommand("GETPARAMLIST");

        List<String> idList = new ArrayList<>();
        idList.add("OBJNAM");
        idList.add("OBJTYP");
        idList.add("PARENT");
        idList.add("STATIC");
        idList.add("LISTORD");
        idList.add("CIRCUIT");
        idList.add("SPEED");
        idList.add("BOOST");
        idList.add("SELECT");

        RequestObject obj = new RequestObject();
        obj.setObjectName(entity.getObjectName());
        obj.getKeys().addAll(idList);
        m.addToObjectList(obj);

        Intent serviceIntent = new Intent(this, BackgroundService.class);
        serviceIntent.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", m);
        serviceIntent.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        startService(serviceIntent);
    }

    /**
     * Each row is a pump child entity. The circuit's name and status are looked up again by its
     * CIRCUIT param on every bind.
     */
    public class CircuitEditAdapter extends RecyclerView.Adapter<CircuitEditAdapter.ViewHolder> {
        private List<Entity> list;

        public CircuitEditAdapter(List<Entity> list) {
            super();
            this.list = list;
        }

        /**
         * Returns the live list the rows are drawn from, not a copy made here.
         */
        public List<Entity> getList() {
            return list;
        }

        /**
         * Only swaps the reference. The caller has to call notifyDataSetChanged afterwards, as
         * onNotifyListEvent does.
         */
        public void setList(List<Entity> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            Context context = parent.getContext();
            LayoutInflater inflater = LayoutInflater.from(context);

            // Inflate the custom layout
            View contactView = inflater.inflate(R.layout.item_circuit_p, parent, false);

            // Return a new holder instance
            ViewHolder viewHolder = new ViewHolder(contactView);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // Get the data model based on position
            final Entity entity = list.get(position);

            // Looked up on every bind, so a redraw picks up circuit changes saved to the database
            // since the last one. When no circuit entity is found, the row is labeled "PRIMING".
            Entity circuitEntity = getDb().getEntity(entity.getParamString("CIRCUIT"));

            if (circuitEntity != null) {
                // circuit name
                holder.circuitName.setText(circuitEntity.getParamString("SNAME"));
                // on/off switch position

                boolean isChecked = circuitEntity.isPoweredOn();

                // The listener is cleared before setChecked so that setting the state on a
                // recycled row does not fire updateOnOff for the entity it was bound to before.
                holder.onOffSwitch.setOnCheckedChangeListener(null);
                holder.onOffSwitch.setChecked(isChecked);

                // Circuits whose names start with X always get a disabled switch. Others are
                // enabled only with full access; limited users already had the switch disabled in
                // the ViewHolder constructor.
                if (circuitEntity.getObjectName().startsWith("X")) {
                    holder.onOffSwitch.setEnabled(false);
                    holder.onOffSwitch.setAlpha(0.5f);
                } else if (hasFullAccess()) {
                    holder.onOffSwitch.setEnabled(true);
                    holder.onOffSwitch.setAlpha(1f);
                }

            } else {
                holder.circuitName.setText("PRIMING");
            }

            // Fixed-speed subtypes have no setpoint to edit, so the value control and unit button
            // are hidden.
            if (pump.getSubType().equals("DUAL") || pump.getSubType().equals("SINGLE")) {
                holder.circuitValue.setVisibility(View.GONE);
                holder.rpmGpmButton.setVisibility(View.GONE);
            }

            // SPEED and FLOW pumps have a fixed unit, so the button only labels it. The else
            // branch of the VSF check below disables it again anyway.
            if (pump.getSubType().equals("SPEED")) {
                // if intelliflo vs, only show RPM and do not make it clickable
                holder.rpmGpmButton.setEnabled(false);
                holder.rpmGpmButton.setAlpha(0.5f);
                holder.rpmGpmButton.setText("RPM");
                holder.circuitValue.setMinValue(400);
                holder.circuitValue.setMaxValue(3450);
            } else if (pump.getSubType().equals("FLOW")) {
                // if intelliflo vf, only show gpm and do not make it clickable
                holder.rpmGpmButton.setEnabled(false);
                holder.rpmGpmButton.setAlpha(0.5f);
                holder.rpmGpmButton.setText("GPM");
                holder.circuitValue.setMinValue(minFlow);
                holder.circuitValue.setMaxValue(maxFlowVF);
            }

            // Only VSF rows can switch units, and only for users with both pool and spa access.
            // The starting unit comes from the row's SELECT param.
            if (pump.getSubType().equals("VSF")) {
                holder.rpmGpmButton.setEnabled(hasFullAccess());
                if (entity.getParamString("SELECT").equals("RPM")) {
                    holder.rpmGpmButton.setText("RPM");
                    holder.circuitValue.setMinValue(400);
                    holder.circuitValue.setMaxValue(3450);
                } else {
                    holder.rpmGpmButton.setText("GPM");
                    holder.circuitValue.setMinValue(minFlow);
                    holder.circuitValue.setMaxValue(maxFlowVSF);
                }
            } else {
                holder.rpmGpmButton.setEnabled(false);
            }

            // At bind time only the range set here matters. The converted value it writes is
            // overwritten a few lines below by the row's SPEED.
            setRpmGpmValues(holder);

            // The control still holds a value in the old unit here. It is converted once for the
            // entity (truncated to int) and once more inside setRpmGpmValues (floored for RPM,
            // ceiled for GPM), so the two can differ by one. For example, a conversion result of
            // 45.6 stores SPEED 45 while the control shows 46.
            holder.rpmGpmButton.setOnClickListener(v -> {
                if (holder.rpmGpmButton.getText().toString().equalsIgnoreCase("RPM")) {   // rpm
                    holder.rpmGpmButton.setText("GPM");
                    double speed = Utilities.rpm_to_gpm(holder.circuitValue.getCurrentValue());
                    entity.setParam("SPEED", (int) speed);
                    entity.setParam("SELECT", "GPM");
                } else {   // gpm
                    holder.rpmGpmButton.setText("RPM");
                    double speed = Utilities.gpm_to_rpm(holder.circuitValue.getCurrentValue());
                    entity.setParam("SPEED", (int) speed);
                    entity.setParam("SELECT", "RPM");
                }

                setRpmGpmValues(holder);
                updateSelectAndSpeed(entity);

                // The step has to be reread after the switch, because RPM and GPM use different
                // pump params.
                holder.circuitValue.setChangeValue(getStepSize(holder));
            });

            holder.onOffSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> {
                updateOnOff(entity, isChecked);
            });

            // start the circuitValue
            holder.circuitValue.setCurrentValue(entity.getParamLong("SPEED", 0));
            // The step is the pump's SETTMP in RPM mode (default 100) and its SETTMPNC in GPM mode
            // (default 1).
            holder.circuitValue.setChangeValue(getStepSize(holder));
            holder.circuitValue.setSuffix("");
            // listener when value is different from original
            holder.circuitValue.setOnValueChangedListener(new ParamControllerView.OnValueChangedListener() {
                @Override
                public void onValueChanged(long oldValue, long value) {
                    // An edit only updates the in-memory entity and reveals the save checkmark.
                    // Nothing is stored or sent until that button is tapped.
                    entity.setParam("SPEED", (int) value);
                    holder.rpmGpmSaveButton.setVisibility(View.VISIBLE);
                }
            });
            // if checkmark save is clicked
            holder.rpmGpmSaveButton.setOnClickListener(v -> {
                // Sends the edited SPEED together with the current SELECT, then hides the
                // checkmark until the next change.
                updateSelectAndSpeed(entity);
                holder.rpmGpmSaveButton.setVisibility(View.GONE);
            });
        }

        /**
         * The unit is read from the button text, not from SELECT. The range is reset and the
         * control's value is converted into that unit.
         */
        private void setRpmGpmValues(ViewHolder holder) {
            if (holder.rpmGpmButton.getText().toString().equalsIgnoreCase("RPM")) {
                holder.circuitValue.setMinValue(400);
                holder.circuitValue.setMaxValue(3450);

                // Converted RPM values are rounded down and GPM values up, so a value near a limit
                // stays within the integer range.
                long speed = (long) Math.floor(Utilities.gpm_to_rpm(holder.circuitValue.getCurrentValue()));
                holder.circuitValue.setCurrentValue(speed);
            } else {
                holder.circuitValue.setMinValue(minFlow);
                if (pump.getSubType().equals("FLOW")) {
                    holder.circuitValue.setMaxValue(maxFlowVF);
                } else {
                    holder.circuitValue.setMaxValue(maxFlowVSF);
                }

                long speed = (long) Math.ceil(Utilities.rpm_to_gpm(holder.circuitValue.getCurrentValue()));
                holder.circuitValue.setCurrentValue(speed);
            }
        }

        /**
         * Step sizes come from the pump entity as it was when the screen opened, not from updates
         * received later.
         */
        private int getStepSize(ViewHolder holder) {
            String buttonText = holder.rpmGpmButton.getText().toString();
            if (buttonText.equalsIgnoreCase("RPM")) {
                return pump.getParamInt("SETTMP", 100);
            } else {
                return pump.getParamInt("SETTMPNC", 1);
            }
        }

        /**
         * Full access means both pool and spa access. A new Security object is built on each call,
         * so the result reflects the current settings.
         */
        private boolean hasFullAccess() {
            Security security = new Security(PumpDetailActivity.this);
            return security.hasPoolAccess() && security.hasSpaAccess();
        }

        /**
         * Falls back to the application singleton if getting the database through getApplication
         * throws.
         */
        private NextGenDB getDb() {
            try {
                return ((NextGenApplication) getApplication()).getDB();
            } catch (Exception e) {
                return NextGenApplication.getInstance().getDB();
            }
        }

        // Provide a direct reference to each of the views within a data item
        // Used to cache the views within the item layout for fast access
        public class ViewHolder extends RecyclerView.ViewHolder {

            /**
             * Views looked up once in the constructor and reused each time the holder is rebound.
             */
            TextView circuitName;
            ParamControllerView circuitValue;
            Button rpmGpmButton;
            Button rpmGpmSaveButton;
            Switch onOffSwitch;

            // We also create a constructor that accepts the entire item row
            // and does the view lookups to find each subview
            public ViewHolder(View itemView) {
                // Stores the itemView in a public final member variable that can be used
                // to access the context from any ViewHolder instance.
                super(itemView);
                circuitName = itemView.findViewById(R.id.circuit_name);
                circuitValue = itemView.findViewById(R.id.circuit_value);
                rpmGpmButton = itemView.findViewById(R.id.rpm_gpm_button);
                rpmGpmSaveButton = itemView.findViewById(R.id.rpm_gpm_save_button);

                onOffSwitch = itemView.findViewById(R.id.on_off_switch);

                // The save checkmark stays hidden until the value control reports a change.
                rpmGpmSaveButton.setVisibility(View.GONE);

                // Checked once when the holder is created. With limited access every control in
                // the row stays disabled, and onBindViewHolder never re-enables them because it
                // checks hasFullAccess again.
                Security security = new Security(PumpDetailActivity.this);

                // if user has limiting access
                if (!security.hasPoolAccess() || !security.hasSpaAccess()) {
                    onOffSwitch.setEnabled(false);
                    onOffSwitch.setAlpha(.5f);
                    rpmGpmButton.setEnabled(false);
                    rpmGpmButton.setAlpha(.5f);
                    circuitValue.setEnabled(false);
                    circuitValue.setDisabledInput(true);
                    circuitValue.setAlpha(.5f);
                }
            }
        }
    }
}
