/*
 * Shows one pump at a time: a spinner names each pump, and choosing one rebuilds the screen from
 * the database. A rebuild clears the circuit container and hides the three gauges.
 * setup_views_for_pump then shows the gauges that fit the pump's subtype and sets the title.
 * setup_additional_layouts adds one row per child circuit, coloured by getCircuitPriority.
 * selected_position remembers the chosen pump so that updateView can rebuild the same one. select,
 * has_added_label_low_speed and show_switch are shared state that the circuit loop sets as it
 * runs.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import timber.log.Timber;

public class TabPumpsView extends TabView {
    private LinearLayout listContainer;
    private TextView lblHSCircuits;
    private ProgressBar progressBar_pumps_flow_rate;
    private Spinner spinner_pumps;
    /**
     * This is an index into the order getAllPumps returns, not a pump id, so it only points at the
     * same pump while that order stays the same.
     */
    private int selected_position = 0;
    private ArrayList<String> spinnerArray;
    private TextView textView_pumps_speed;
    private TextView textView_pumps_name;
    private TextView textView_pumps_flow_rate;
    private  TextView textView_pumps_power_usage;
    private LinearLayout linearLayout_pumps_speed;
    private LinearLayout linearLayout_pumps_flow_rate;
    private LinearLayout linearLayout_pumps_power_usage;
    private ProgressBar progressBar_pumps_power_usage;
    private ProgressBar progressBar_pumps_speed;
    private TextView lblLSCircuits;
    private boolean has_added_label_low_speed = false;
    private boolean show_switch;
    private List<Entity> listPumps;
    /**
     * The SELECT value of the last circuit the loop processed; the FLOW priming row added after
     * the loop reads it. If a pump has no circuits, the value left by an earlier rebuild is used,
     * or "RPM" at first.
     */
    private String select = "RPM";
    private ViewGroup container;



    /**
     * Nothing is inflated here; the layout and the view fields are set only by the two-argument
     * constructor.
     */
    public TabPumpsView(Context context) {
        super(context);

    }

    public TabPumpsView(Context context, ViewGroup contentViewGroup) {
        super(context);
        this.container = contentViewGroup;
        initLayout();
    }


    private void initLayout()
    {
        LayoutInflater layoutInflater = LayoutInflater.from(getContext());
        ScrollView config = (ScrollView)layoutInflater
                .inflate(R.layout.tab_pumps, container, false);

        listContainer = config.findViewById(R.id.linearLayout_pumps_list_container);

        spinner_pumps = config.findViewById(R.id.spinner_pumps);
        textView_pumps_name = config.findViewById(R.id.textView_pumps_title);

        linearLayout_pumps_speed = config.findViewById(R.id.linearLayout_pumps_speed);
        linearLayout_pumps_flow_rate = config.findViewById(R.id.linearLayout_pumps_flow_rate);
        linearLayout_pumps_power_usage = config.findViewById(R.id.linearLayout_pumps_power_usage);
        textView_pumps_speed = config.findViewById(R.id.textView_pumps_speed);
        textView_pumps_flow_rate = config.findViewById(R.id.textView_pumps_flow_rate);
        textView_pumps_power_usage = config.findViewById(R.id.textView_pumps_power_usage);
        progressBar_pumps_speed = config.findViewById(R.id.progressBar_pumps_speed);
        progressBar_pumps_flow_rate = config.findViewById(R.id.progressBar_pumps_flow_rate);
        progressBar_pumps_power_usage = config.findViewById(R.id.progressBar_pumps_power_usage);

        // Both labels are made once and added again after each removeAllViews, which detaches them
        // first, so they never have two parents.
        lblHSCircuits = new TextView(getActivity());
        lblHSCircuits.setText("HIGH SPEED CIRCUITS");
        lblHSCircuits.setTextColor(Color.parseColor("#00c4b3"));
        lblHSCircuits.setTextSize(20);
        lblHSCircuits.setPadding(0, 10, 0, 20);
        lblHSCircuits.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        lblLSCircuits = new TextView(getActivity());
        lblLSCircuits.setText("LOW SPEED CIRCUIT");
        lblLSCircuits.setPadding(0, 10, 0, 20);
        lblLSCircuits.setTextColor(Color.parseColor("#00c4b3"));
        lblLSCircuits.setTextSize(20);
        lblLSCircuits.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        addView(config);

        listPumps = getDB().getAllPumps();
        spinnerArray = new ArrayList<>();

        // The counter starts at 1 for the label text: pumps A, B and C become "(1 OF 3) A", "(2 OF
        // 3) B" and "(3 OF 3) C".
        int loop_index=0;
        for(Entity pump : listPumps)
        {
            loop_index+=1;
            spinnerArray.add(new StringBuilder().append("(").append(loop_index).append(" OF ").append(listPumps.size()).append(") ").append(pump.getName()).toString());
        }




        ArrayAdapter<String> adapter = new ArrayAdapter<>(
                getActivity(), android.R.layout.simple_spinner_item, spinnerArray);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        spinner_pumps.setAdapter(adapter);

        // Android's Spinner reports its initial selection once laid out, so the first pump is
        // drawn without an explicit call.
        spinner_pumps.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
                // Every gauge is hidden first, so only those the new pump's subtype turns on come
                // back.
                listContainer.removeAllViews();
                linearLayout_pumps_speed.setVisibility(GONE);
                linearLayout_pumps_flow_rate.setVisibility(GONE);
                linearLayout_pumps_power_usage.setVisibility(GONE);
                setup_views_for_pump(position);
                // The position is stored only after setup returns; if setup throws, updateView
                // keeps rebuilding the earlier pump.
                selected_position = position;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parentView) {
                //intentionally blank
            }
        });





    }

    private void setup_views_for_pump(int pump_position)
    {
        // The list is re-read so values are current, and the position indexes this new list; if
        // pumps were removed, get throws IndexOutOfBoundsException.
        listPumps = getDB().getAllPumps();
        Entity selected_pump = listPumps.get(pump_position);

        Timber.d(">>>>>>>>>>>>>>>>>>>>>>> SELECTED PUMP <<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        Timber.v(selected_pump.getParams().toString());
        Timber.d(">>>>>>>>>>>>>>>>>>>>>>>>>>>><<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");
        // MAX and MIN are parsed outside any try, so a missing or non-numeric value ends the
        // rebuild with a NumberFormatException.
        int max = Integer.valueOf(selected_pump.getParamString("MAX"));
        int min = Integer.valueOf(selected_pump.getParamString("MIN"));
        int rpm = 0;
        int watts = 0;
        int gpm = 0;
        // RPM is parsed on its own. PWR and GPM are parsed in order inside one try, so if PWR
        // fails, GPM stays 0.
        try {
            rpm = Integer.valueOf(selected_pump.getParamString("RPM"));
        }catch(Exception e)
        {
            //intentionally blank
        }
        try {
            watts = Integer.valueOf(selected_pump.getParamString("PWR"));
            gpm = Integer.valueOf(selected_pump.getParamString("GPM"));
        }catch(Exception e)
        {
            //intentionally blank
        }

        // Gauges by subtype: SPEED shows speed and power, FLOW shows speed, flow and power, DUAL
        // shows power only, and SINGLE shows none.
        if(selected_pump.getSubType().equals("SPEED") || selected_pump.getSubType().equals("FLOW"))
        {
            set_pump_speed(rpm ,max, "RPM");
        }
        if(selected_pump.getSubType().equals("FLOW"))
        {
            set_pump_flow(gpm ,max, "GPM");
        }
        if(selected_pump.getSubType().equals("SPEED")|| selected_pump.getSubType().equals("FLOW") || selected_pump.getSubType().equals("DUAL")) {
            set_pump_power(watts, 9000, "WATTS");
        }

        // The title is chosen from getSubType, while the circuit rows below are chosen from the
        // SUBTYP parameter.
        setup_title_for_pump(selected_pump.getSubType());
        setup_additional_layouts(selected_pump);
    }

    private void setup_additional_layouts(Entity selected_pump)
    {


        List<Entity> circuits;
        circuits = selected_pump.getChildren();

        // the container was cleared, so the low speed label has to be added again
        has_added_label_low_speed = false;
        show_switch = false;

        // A SINGLE pump shows only its first circuit, taken as a one-element subList view.
        if(selected_pump.getParamString("SUBTYP").equals("SINGLE") && circuits.size()>1)
        {
            circuits = circuits.subList(0, 1);
        }

        if(selected_pump.getParamString("SUBTYP").equals("DUAL"))
        {

            // The sort is descending on BOOST as a string: "ON" beats "OFF" because 'N' is greater
            // than 'F', so boosted circuits come first, under the high speed label.
            Collections.sort(circuits, (lhs, rhs) -> {
                return rhs.getParamString("BOOST").compareTo(lhs.getParamString("BOOST"));
            });


            listContainer.addView(lblHSCircuits);

        }

        for(Entity child : circuits)
        {

            // Each child is looked up by object name to get its full parameters; the next line
            // needs the lookup to succeed.
            Entity eCircuit = getDB().getEntity(child.getObjectName());

            Timber.v(new StringBuilder().append("--- CIRCUIT --- ").append(eCircuit.getObjectName()).append(" >> ").append(eCircuit.getParams().toString()).toString());
            PumpsCustomView custom_view;
            PumpsPrimingView prime_view;

            // The value is overwritten on every pass, which leaves the last circuit's SELECT in
            // the field once the loop ends.
            select = eCircuit.getParamString("SELECT");

            int circuitspeed = 0;
            int max = 0;
            int min = 0;
            int rpm  = 0;
            int watts = 0;
            int gpm = 0;
            String boost = eCircuit.getParamString("BOOST");

            // Values are parsed in order, so one failure leaves the later ones at 0. BOOST is
            // read before this, so a missing SPEED does not affect it.
            try {
                max = Integer.valueOf(selected_pump.getParamString("MAX"));
                min = Integer.valueOf(selected_pump.getParamString("MIN"));
                circuitspeed = Integer.valueOf(eCircuit.getParamString("SPEED"));
                rpm = Integer.valueOf(selected_pump.getParamString("RPM"));
                watts = Integer.valueOf(selected_pump.getParamString("PWR"));
                gpm = Integer.valueOf(selected_pump.getParamString("GPM"));
            }catch(Exception e)
            {
                Timber.e(e.getMessage());
            }

            // "--" stays when the linked circuit cannot be found, including when the lookup
            // returns null and getName throws.
            String circuitName="--";
            try {
                Entity circuitEntity = getDB().getEntity(eCircuit.getParamString("CIRCUIT"));
                circuitName = circuitEntity.getName();
            }catch(Exception e)
            {
                //intentionally blank
            }

            // The row background follows the priority: white by default, green borderless for
            // "up-next", green stroke for "active".
            String priority = getCircuitPriority(selected_pump,eCircuit);
            int background = R.drawable.shape_rounded_corners_white;

            if(priority.equals("up-next"))
                background = R.drawable.shape_rounded_corners_green_borderless;

            if(priority.equals("active"))
                background = R.drawable.shape_rounded_corners_green_stroke;


            boolean discreetMode = (selected_pump.getParamString("PRIM").equals("ON"));

            // The low speed label goes in once, just before the first circuit whose BOOST is OFF.
            // Because of the sort, it separates the boosted group from the rest.
            if(selected_pump.getParamString("SUBTYP").equals("DUAL") && boost.equals("OFF") && !has_added_label_low_speed)
            {
                listContainer.addView(lblLSCircuits);
                has_added_label_low_speed = true;
            }
            // Once set, the flag stays true for this circuit and every later one in the same
            // rebuild.
            if(selected_pump.getParamString("SUBTYP").equals("SPEEDFLOW"))
            {
                show_switch = true;
            }

            // Circuits that affect priming get a priming row instead of a speed row, green when
            // active and white otherwise; PRIMFLO is parsed without a catch.
            if(!Entity.isPrimingPumpAffect(eCircuit)) {

                custom_view = new PumpsCustomView(eCircuit, getActivity(), circuitName, background, circuitspeed, min, max, select, show_switch, "RPM", "GPM", discreetMode);
                listContainer.addView(custom_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
                else
            {
                if(priority.equals("active")) {
                    prime_view = new PumpsPrimingView("green", getActivity(), "PRIMING", Integer.valueOf(selected_pump.getParamString("PRIMFLO")), select);
                    listContainer.addView(prime_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }else
                {
                    prime_view = new PumpsPrimingView("white", getActivity(), "PRIMING", Integer.valueOf(selected_pump.getParamString("PRIMFLO")), select);
                    listContainer.addView(prime_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                }
            }


        }


        // FLOW pumps get one more priming row after their circuits. It is green only when the
        // pump's CIRCUIT is "00000" and at least one child circuit is powered on.
        if(selected_pump.getParamString("SUBTYP").equals("FLOW"))
        {
            PumpsPrimingView priming_custom_view;
            if(selected_pump.getParamString("CIRCUIT").equals("00000") && areAnyChildrenPoweredOn(selected_pump)) {
                priming_custom_view = new PumpsPrimingView("green", getActivity(), "PRIMING", Integer.valueOf(selected_pump.getParamString("PRIMFLO")), select);
                listContainer.addView(priming_custom_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            else
            {
                priming_custom_view = new PumpsPrimingView("white", getActivity(), "PRIMING", Integer.valueOf(selected_pump.getParamString("PRIMFLO")), select);
                listContainer.addView(priming_custom_view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }





    }


    /**
     * The loop checks every child with no early exit. Children whose circuit cannot be found are
     * skipped, and an empty child list gives false.
     */
    private boolean areAnyChildrenPoweredOn(Entity pump)
    {
        boolean pumpOnOff = false;

        List<Entity> childCircuits = pump.getChildren();
        for(Entity circuitId : childCircuits) {

            Entity circuit = getDB().getEntity(circuitId.getParamString("CIRCUIT"));

            if(circuit != null && circuit.isPoweredOn())
            {
                pumpOnOff = true;
            }


        }
        return pumpOnOff;
    }

    /**
     * Rules: SINGLE and DUAL pumps mark a circuit "active" when the pump's CIRCUIT matches the
     * circuit's. SPEED and FLOW pumps do the same, and otherwise mark it "up-next" if its linked
     * circuit is powered on. Anything else is "inactive". Example: a SPEED pump running circuit X
     * sees its X row as active, a powered-on Y row as up-next and an off Z row as inactive.
     */
    public String getCircuitPriority(Entity pump, Entity circuit)
    {
        if(circuit == null)
        {
            return "inactive";
        }

        if((pump.getParamString("SUBTYP").equals("SINGLE") || pump.getParamString("SUBTYP").equals("DUAL")) && pump.getParamString("CIRCUIT").equals(circuit.getParamString("CIRCUIT")))
        {
            return "active";
        }

        if(pump.getParamString("SUBTYP").equals("SPEED") || pump.getParamString("SUBTYP").equals("FLOW"))
        {
            if(pump.getParamString("CIRCUIT").equals(circuit.getParamString("CIRCUIT")))
            {
                return "active";
            }

          Entity c = getDB().getEntity(circuit.getParamString("CIRCUIT"));


            if(c!=null  && c.isPoweredOn())
            {
                return "up-next";
            }



        }
        return "inactive";
    }

    /**
     * A subtype that matches none of these leaves the title shown for the previous pump.
     */
    private void setup_title_for_pump(String pump_type)
    {
        if(pump_type.equals("SINGLE"))
            textView_pumps_name.setText("SINGLE SPEED");
        if(pump_type.equals("SPEED"))
            textView_pumps_name.setText("INTELLIFLO\u00AE VS");
        if(pump_type.equals("FLOW"))
            textView_pumps_name.setText("INTELLIFLO\u00AE VF");
        if(pump_type.equals("DUAL"))
            textView_pumps_name.setText("DUAL SPEED");
    }

    /**
     * Progress is measured against a fixed maximum: 1800 fills half the bar, and ProgressBar
     * clamps anything above the maximum to a full bar.
     */
    private void set_pump_speed( int pump_speed , int max_speed, String type)
    {
        linearLayout_pumps_speed.setVisibility(VISIBLE);
        textView_pumps_speed.setText(pump_speed+"("+type+")");
        progressBar_pumps_speed.setMax(3600);
        progressBar_pumps_speed.setProgress(pump_speed);

    }

    /**
     * Same scaling against its own fixed maximum, so a flow of 150 fills half the bar.
     */
    private void set_pump_flow( int pump_flow , int max_flow , String type)
    {
        linearLayout_pumps_flow_rate.setVisibility(VISIBLE);
        textView_pumps_flow_rate.setText(pump_flow+"("+type+")");
        progressBar_pumps_flow_rate.setMax(300);
        progressBar_pumps_flow_rate.setProgress(pump_flow);
    }

    /**
     * A reading of 2000 fills half the bar; readings above the maximum show a full bar.
     */
    private void set_pump_power( int pump_power , int max_power , String type)
    {
        linearLayout_pumps_power_usage.setVisibility(VISIBLE);
        textView_pumps_power_usage.setText(pump_power+"("+type+")");
        progressBar_pumps_power_usage.setMax(4000);
        progressBar_pumps_power_usage.setProgress(pump_power);
    }


    @Override
    public void updateView() {
        Timber.d("UPDATE VIEW CALLED FROM TABPUMPSVIEW.........................");
        // Only the circuit rows are cleared here; gauges and title stay as they were until
        // setup_views_for_pump resets them, and that is skipped when no pumps are left.
        listContainer.removeAllViews();
        if(getDB().getAllPumps().isEmpty())
            return;
        setup_views_for_pump(selected_position);

    }
}
