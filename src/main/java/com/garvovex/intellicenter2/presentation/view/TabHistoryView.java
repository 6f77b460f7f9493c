/*
 * Builds the history tab: one line chart for a temperature or chemistry series plus five on/off
 * bar charts for light, heater, solar, pool and spa usage. A time window in epoch seconds goes to
 * BackgroundService as an intent. Replies come back on the Otto bus as HistoryResponseEvent, are
 * gathered into historyData, and become sorted spinner items of the form body, separator, sensor.
 * Picking an item splits that label and redraws the charts from historyData on the UI thread.
 * Calendar picks arrive as HistoryDateSelected events and start a new request, which first clears
 * the previous data and menu.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import com.github.mikephil.charting.utils.ViewPortHandler;
import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.HistoryDateSelected;
import com.garvovex.intellicenter2.application.bus.events.HistoryResponseEvent;
import com.garvovex.intellicenter2.presentation.adapter.CustomSpinnerAdapter;
import com.garvovex.intellicenter2.presentation.history.CustomMarkerView;
import com.garvovex.intellicenter2.presentation.history.dialogs.DialogCalendarFragment;
import com.garvovex.intellicenter2.presentation.history.models.ChemLevel;
import com.garvovex.intellicenter2.presentation.history.models.EntityTemp;
import com.garvovex.intellicenter2.presentation.history.models.EntityUsage;
import com.garvovex.intellicenter2.presentation.history.models.GraphData;
import com.garvovex.intellicenter2.presentation.history.models.HistoryData;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.Security;
import com.garvovex.intellicenter2.service.BackgroundService;
import com.squareup.otto.Subscribe;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;

import timber.log.Timber;

/**
 * A TabView that is also a chart selection listener: both chart setup methods install this class's
 * onValueSelected, and initLayout later swaps in the synchronizing listeners.
 */
public class TabHistoryView extends TabView implements OnChartValueSelectedListener {

    /**
     * Built during field initialization, which runs after the TabView super constructor, so
     * getContext() already returns the constructor's context. Only hasHistoryAccess is consulted,
     * to grey out the two date buttons.
     */
    private final Security security = new Security(getContext());
    /**
     * Holds the spinner's items. initLayout passes this list to CustomSpinnerAdapter, and the code
     * changes it in place and then calls notifyDataSetChanged on the adapter. appendMenuItem keeps
     * it sorted and free of duplicates, and getHistory empties it.
     */
    private final ArrayList<String> graph_type_arraylist = new ArrayList<>();
    /**
     * Joins body name and sensor label in each menu item, so splitting an item on it yields body
     * then sensor: "Pool :  Pool Temperature" splits into "Pool" and "Pool Temperature". The
     * populate methods also split on the same literal text, so both places must change together.
     */
    private final String entityParamSeparator = " :  ";
    /**
     * These sensor labels are written into menu items and then compared against the sensor half of
     * the selected item, so they decide which series the populate methods gather and draw.
     */
    private final String poolTemp = "Pool Temperature";
    private final String spaTemp = "Spa Temperature";
    private final String poolsideTemp = "Air Temperature";
    private final String solarTemp = "Solar Temperature";
    private final String phVal = "PH Value";
    private final String orpVal = "ORP Value";
    /**
     * Line colour picked by the populate methods before they post drawing to the UI thread; the
     * posted lambda reads this field when it runs, not when it is posted.
     */
    private int theColor;
    /**
     * Rows that wrap the usage bar charts. They start hidden, and populate_graph_for_temperature
     * shows a row only when the chosen body has a non-empty usage list of that kind.
     */
    private LinearLayout linLayout_lightUsage;
    private LinearLayout linLayout_solarUsage;
    private LinearLayout linLayout_heaterUsage;
    private LinearLayout linLayout_spaUsage;
    private LinearLayout linLayout_poolUsage;
    private CustomSpinnerAdapter graph_type_spinner_adapter;
    /**
     * Index of the last picked menu item. The populate methods read the label at this index, so
     * onItemSelected sets it before calling them.
     */
    private int position_type = 0;
    private BarChart chart_LightUsage;
    private BarChart chart_HeaterUsage;
    private BarChart chart_SolarUsage;
    private BarChart chart_SpaUsage;
    private BarChart chart_PoolUsage;
    /**
     * Reused buffer for the temperature series being drawn. Each populate_graph_for_temperature
     * call clears and refills it and passes the same list to addLineGraph.
     */
    private List<EntityTemp> temperatureData = new ArrayList<>();
    /**
     * Reused buffer for the pH or ORP series; it is cleared and refilled per call the same way as
     * temperatureData.
     */
    private final List<ChemLevel> chemistryLevelData = new ArrayList<>();
    private Button button_today;
    private Button button_by_interval;
    private TextView textView_main_graph_green_label;
    private TextView textView_main_graph_red_label;
    private LineChart mChart;
    /**
     * Entries gathered from every non-empty HistoryResponseEvent since the last request; null
     * until the first non-empty reply arrives.
     */
    private List<HistoryData> historyData;

    /* spinner for graph types*/
    private Spinner graph_type_spinner;

    private View view_ph_line;
    private View view_orp_line;

    private TextView textView_label_legend;
    /**
     * Most x entries visible at once on each chart; longer series are shown in part and panned.
     */
    private static final int GRAPH_MAX_RANGE = 40;

    private ViewGroup container;

    /**
     * Running count of points across all series named in the menu; getHistory resets it to zero
     * when earlier data exists.
     */
    int totalRecords = 0;
    /**
     * Set once initLayout has sent the startup three-day request.
     */
    boolean requestedStartupData = false;
    /**
     * Whether this view is registered on the UI bus; the attach and detach hooks check it so
     * register and unregister calls stay paired.
     */
    private boolean registered;

    /**
     * Builds only the bare view. initLayout is not called, so the charts stay null, nothing is
     * registered, and onAttachedToWindow skips registering because mChart is null.
     */
    public TabHistoryView(Context context) {
        super(context);
    }

    /**
     * Forces English as the JVM default locale and in the resource configuration before the layout
     * is built. The SimpleDateFormat instances created later with the default locale therefore
     * print English month names.
     */
    public TabHistoryView(Context context, ViewGroup container) {
        super(context);
        this.container = container;
        Locale locale = new Locale("en");
        Locale.setDefault(locale);
        Configuration config = new Configuration();
        config.locale = locale;
        getResources().updateConfiguration(config, getResources().getDisplayMetrics());
        initLayout();
    }

    /**
     * Inflates the tab, registers on the bus, finds and configures every widget, wires the
     * listeners, and sends the startup request. The inflated tree is added to this view only at
     * the very end.
     */
    private void initLayout() {
        final LinearLayout layoutRootView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.tab_history, container, false);

        // Matched by the unregister in onDetachedFromWindow; the registered flag records the state
        // for both hooks.
        BusProvider.getUInstance().register(this);
        registered = true;

        mChart = (LineChart) layoutRootView.findViewById(R.id.chart);

        chart_PoolUsage = (BarChart) layoutRootView.findViewById(R.id.chart_PoolUsage);
        chart_SpaUsage = (BarChart) layoutRootView.findViewById(R.id.chart_SpaUsage);
        chart_LightUsage = (BarChart) layoutRootView.findViewById(R.id.chart_LightUsage);
        chart_HeaterUsage = (BarChart) layoutRootView.findViewById(R.id.chart_HeaterUsage);
        chart_SolarUsage = (BarChart) layoutRootView.findViewById(R.id.chart_SolarUsage);
        button_today = (Button) layoutRootView.findViewById(R.id.button_today);
        button_by_interval = (Button) layoutRootView.findViewById(R.id.button_by_interval);

        // Without history access both date buttons are disabled and drawn at half opacity. The
        // startup request at the end of this method is still sent.
        if (!security.hasHistoryAccess()) {
            button_by_interval.setEnabled(false);
            button_by_interval.setAlpha(0.5f);
            button_today.setEnabled(false);
            button_today.setAlpha(0.5f);
        }

        linLayout_lightUsage = (LinearLayout) layoutRootView.findViewById(R.id.linLayout_lightUsage);
        linLayout_heaterUsage = (LinearLayout) layoutRootView.findViewById(R.id.linLayout_heaterUsage);
        linLayout_solarUsage = (LinearLayout) layoutRootView.findViewById(R.id.linLayout_solarUsage);
        linLayout_poolUsage = (LinearLayout) layoutRootView.findViewById(R.id.linLayout_poolUsage);
        linLayout_spaUsage = (LinearLayout) layoutRootView.findViewById(R.id.linLayout_spaUsage);

        // All usage rows start hidden; populate_graph_for_temperature shows the ones that have
        // data.
        linLayout_poolUsage.setVisibility(View.GONE);
        linLayout_spaUsage.setVisibility(View.GONE);
        linLayout_lightUsage.setVisibility(View.GONE);
        linLayout_heaterUsage.setVisibility(View.GONE);
        linLayout_solarUsage.setVisibility(View.GONE);

        graph_type_spinner = (Spinner) layoutRootView.findViewById(R.id.spinner_graph_type);

        // The adapter starts on the empty graph_type_arraylist; items appear only after history
        // replies arrive.
        graph_type_spinner_adapter = new CustomSpinnerAdapter(getActivity(), R.layout.spinner_dropdownitem, graph_type_arraylist);
        graph_type_spinner.setAdapter(graph_type_spinner_adapter);
        graph_type_spinner.setSelection(0);

        // Each setup call installs this class as the chart's selection listener. The
        // setOnChartValueSelectedListener calls below run afterwards and replace it, so this order
        // decides which listener ends up active.
        setup_main_chart();
        setup_secondary_chart(chart_PoolUsage);
        setup_secondary_chart(chart_SpaUsage);
        setup_secondary_chart(chart_LightUsage);
        setup_secondary_chart(chart_HeaterUsage);
        setup_secondary_chart(chart_SolarUsage);

        // The marker view is attached to the line chart only.
        CustomMarkerView mv = new CustomMarkerView(getActivity(), R.layout.custom_marker_view, mChart);
        mChart.setMarkerView(mv);

        // Picking a bar in any usage chart applies the same Highlight to all six charts and
        // centers each on the entry's x index, at y 0 on the left axis, over 1000 ms. Every chart
        // uses list positions as x indexes, so the same index is matched across charts. Any
        // exception thrown while doing this is caught and dropped.
        chart_PoolUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);

                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception px) {
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Same synchronization as the pool chart listener, raised from the spa chart.
        chart_SpaUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);

                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e2) {
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Same synchronization as the pool chart listener, raised from the light chart.
        chart_LightUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);

                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e2) {
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Same synchronization as the pool chart listener, raised from the heater chart.
        chart_HeaterUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);

                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e2) {
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Same synchronization as the pool chart listener, raised from the solar chart.
        chart_SolarUsage.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    mChart.highlightValue(h);
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);

                    mChart.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e2) {
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // A pick on the line chart drives only the five bar charts. mChart, the chart that raised
        // it, is neither highlighted again nor re-centered here.
        mChart.setOnChartValueSelectedListener(new OnChartValueSelectedListener() {
            @Override
            public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
                try {
                    chart_PoolUsage.highlightValue(h);
                    chart_SpaUsage.highlightValue(h);
                    chart_LightUsage.highlightValue(h);
                    chart_HeaterUsage.highlightValue(h);
                    chart_SolarUsage.highlightValue(h);
                    chart_PoolUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SpaUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_LightUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_HeaterUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                    chart_SolarUsage.centerViewToAnimated(e.getXIndex(), 0, YAxis.AxisDependency.LEFT, 1000);
                } catch (Exception e2) {
                }
            }

            @Override
            public void onNothingSelected() {
            }
        });

        // Requests the current day at once, then opens the calendar in single-date mode. A date
        // picked there comes back as HistoryDateSelected and sends a second request, which clears
        // the first request's data.
        button_today.setOnClickListener((View view1) -> {
            GregorianCalendar startWork = new GregorianCalendar();
            startWork.set(GregorianCalendar.HOUR_OF_DAY, 0);
            startWork.set(GregorianCalendar.MINUTE, 0);
            final Date d = startWork.getTime();

            // Start is today's local 00:00 in epoch seconds, and the end is one day later.
            String startTime = String.valueOf(d.getTime() / 1000);
            // 24 × 60 × 60 = 86400, so a start of 1000000 gives an end of 1086400.
            String endTime = String.valueOf(d.getTime() / 1000 + (24 * 60 * 60));

            getHistory(startTime, endTime);

            FragmentManager fm = getActivity().getFragmentManager();
            DialogCalendarFragment dialogFragment = DialogCalendarFragment.newInstance("Select Date", true);
            dialogFragment.show(fm, "fragment_calendar");
        });

        // Opens the calendar in range mode only. No request is sent until the chosen range comes
        // back as a HistoryDateSelected event.
        button_by_interval.setOnClickListener((View v) -> {
            FragmentManager fm = getActivity().getFragmentManager();
            DialogCalendarFragment dialogFragment = DialogCalendarFragment.newInstance("Select Date Rage", false);
            dialogFragment.show(fm, "fragment_calendar");
        });

        // Each pick stores its index, clears the static time list that the line graph methods
        // refill, and chooses a path by the sensor half of the label: ORP and pH go to the
        // chemistry path, every other label to the temperature path. An item without the separator
        // makes index 1 out of range, and that exception is only logged.
        graph_type_spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                position_type = pos;

                // Cleared before the null check, so times from the previous graph are dropped even
                // when there is nothing to draw.
                timesArrayList.clear();

                if (historyData == null)
                    return;

                try {
                    // Only the sensor half decides the path here; the populate methods read the
                    // body half again through position_type.
                    String title = graph_type_spinner_adapter.getItem(pos).split(entityParamSeparator)[1];
                    if (title.equals(orpVal) || title.equals(phVal))
                        populate_graph_for_chemistry();
                    else
                        populate_graph_for_temperature();

                } catch (Exception e4) {
                    Timber.e("EX: " + e4.getMessage());
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Placeholder shown until the line chart has data; historyEventSubscription replaces it
        // after the first reply.
        mChart.setNoDataText("Please set date range.  Then select chart type.");

        if (!requestedStartupData) {
            /* get history data for the last 3 days when the tab is first displayed */
            long currentTime = new Date().getTime() / 1000;
            // 259200 = 3 × 86400 seconds, so the window covers the three days up to now.
            long assumeStartTime = currentTime - 259200;
            String startTime = String.valueOf(assumeStartTime);
            String endTime = String.valueOf(currentTime);

            getHistory(startTime, endTime);
            requestedStartupData = true;
        }
        // Attached only after all wiring and the startup request are done.
        addView(layoutRootView);
    }


    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Resumes bus delivery when a view with a built layout comes back to the window.
        if (!registered && mChart != null) {
            BusProvider.getUInstance().register(this);
            registered = true;
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        // Unregisters only when registered and clears the flag, so onAttachedToWindow can register
        // again if the view comes back.
        if (registered) {
            BusProvider.getUInstance().unregister(this);
            registered = false;
        }

        super.onDetachedFromWindow();
    }

    /**
     * Handles history replies. A non-empty reply is added to historyData and its series become
     * menu items. The first such reply's list is kept by reference, so later addAll calls and the
     * clear in getHistory act on that same list object. The no-data text is set after every reply,
     * empty or not, and this method draws nothing itself.
     */
    @Subscribe
    public void historyEventSubscription(HistoryResponseEvent event) {
        if (event.getHistoryData() != null && event.getHistoryData().size() >= 1) {
            if (historyData == null)
                historyData = event.getHistoryData();
            else
                historyData.addAll(event.getHistoryData());

            updateGraphTypeMenu(event);
        } else {
            getActivity().runOnUiThread(new Runnable() {
                public void run() {
                }
            });
        }
        mChart.setNoDataText("No data.  Please Reselect date range and chart type");
    }

    /**
     * Walks only the new reply, not all of historyData. For each element, every non-empty series
     * adds its size to totalRecords and a body-sensor item to the menu. For example, a Spa element
     * with 30 spa and 5 pH readings adds 35 and queues Spa Temperature and PH Value items. All six
     * series lists must be non-null, since size() is called on each one. Duplicate items are
     * dropped later, but their sizes are still counted.
     */
    private void updateGraphTypeMenu(HistoryResponseEvent event) {
        ListIterator<HistoryData> iterator = event.getHistoryData().listIterator();

        while (iterator.hasNext()) {
            HistoryData historyElement = iterator.next();
            GraphData graphData = historyElement.graphData;
            String bodyName = historyElement.bodyName;

            if (graphData.solarTemp.size() > 0) {
                totalRecords += graphData.solarTemp.size();
                appendMenuItem(bodyName, solarTemp);
            }
            if (graphData.poolTemp.size() > 0) {
                totalRecords += graphData.poolTemp.size();
                appendMenuItem(bodyName, poolTemp);
            }
            if (graphData.spaTemp.size() > 0) {
                totalRecords += graphData.spaTemp.size();
                appendMenuItem(bodyName, spaTemp);
            }
            if (graphData.poolSideTemp.size() > 0) {
                totalRecords += graphData.poolSideTemp.size();
                appendMenuItem(bodyName, poolsideTemp);
            }
            if (graphData.phLevel.size() > 0) {
                totalRecords += graphData.phLevel.size();
                appendMenuItem(bodyName, phVal);
            }
            if (graphData.oRPLevel.size() > 0) {
                totalRecords += graphData.oRPLevel.size();
                appendMenuItem(bodyName, orpVal);
            }
        }
    }

    /**
     * Builds the item text now but changes the list on the UI thread, where the spinner and its
     * adapter live. Items already present are skipped. The list is re-sorted after each insert, so
     * the old selection is found again by its text. Example: with "B :  Pool Temperature" selected
     * at 0, inserting "A :  Spa Temperature" moves it to 1 and the spinner is set to 1. When the
     * old position was out of range, that position is set again unchanged.
     */
    private void appendMenuItem(String body, String sensor) {
        final String newItemName = body + entityParamSeparator + sensor;
        getActivity().runOnUiThread(new Runnable() {
            public void run() {
                if (!graph_type_arraylist.contains(newItemName)) {
                    if (newItemName.length() > 0) {
                        int oldPos = graph_type_spinner.getSelectedItemPosition();
                        String selected = (oldPos >= 0 && oldPos < graph_type_arraylist.size()) ? graph_type_arraylist.get(oldPos) : null;
                        graph_type_arraylist.add(newItemName);
                        Collections.sort(graph_type_arraylist);
                        graph_type_spinner_adapter.notifyDataSetChanged();
                        // This reselects the previously selected item at its new position after
                        // sorting.
                        graph_type_spinner.setSelection(selected == null ? oldPos : graph_type_arraylist.indexOf(selected));
                    }
                }
            }
        });
    }

    /**
     * Turns a calendar pick into a request window in epoch seconds and relabels the matching
     * button. A single date covers that date plus 86400 seconds. A range runs from the first date
     * to one day past the last, so the date list must be non-empty, and its first and last
     * elements are taken as the bounds. Both branches end in getHistory, which clears the data
     * shown so far.
     */
    @Subscribe
    public void HistoryDateSelectedSubscribtion(HistoryDateSelected event) {
        String startTime = null;
        String endTime = null;

        SimpleDateFormat sdf = new SimpleDateFormat("MMM d");

        if (event.isSingle()) {
            long start = event.singleDate.getTime() / 1000;
            startTime = String.valueOf(start);
            endTime = String.valueOf(start + (24 * 60 * 60));

            SimpleDateFormat sdf1 = new SimpleDateFormat("yyyyMMdd");
            // Compares calendar days as yyyyMMdd strings in the default time zone. A pick of
            // today's date restores the Today label; any other date is shown in "MMM d" form.
            if (sdf1.format(event.singleDate.getTime()).equals(sdf1.format(System.currentTimeMillis()))) {
                button_today.setText(getResources().getString(R.string.today));
            } else {
                // start is in seconds, so it is multiplied back to milliseconds for formatting.
                button_today.setText(sdf.format(start * 1000));
            }

            getHistory(startTime, endTime);
        } else {
            startTime = String.valueOf(event.getDateList().get(0).getTime() / 1000);
            // Adds one day to the last date's start. For example, a last date at 1700000000 s
            // gives an end of 1700086400 s.
            endTime = String.valueOf((event.getDateList().get(event.getDateList().size() - 1).getTime() / 1000) + (24 * 60 * 60));

            button_by_interval.setText(sdf.format(event.getDateList().get(0).getTime()) + " - " + sdf.format(event.getDateList().get(event.getDateList().size() - 1).getTime()));

            getHistory(startTime, endTime);
        }
    }


    /**
     * Draws the chosen pH or ORP series on the line chart. Readings come from every history
     * element in list order, whatever body the menu item names, so pH data from two bodies is
     * drawn as one joined series. Gathering runs on the calling thread; only the drawing is posted
     * to the UI thread, and only for a non-empty list, so an empty selection leaves the chart
     * cleared.
     */
    private void populate_graph_for_chemistry() {
        try {
            mChart.clear();
        } catch (Exception e1) {
        }
        if (historyData == null)
            return;

        chemistryLevelData.clear();

        int dataSize = historyData.size();

        final String bodyName = graph_type_spinner_adapter.getItem(position_type).split(entityParamSeparator)[0];
        // This literal has to match entityParamSeparator for the split to yield the sensor name.
        final String sensorName = graph_type_spinner_adapter.getItem(position_type).split(" :  ")[1];

        if (sensorName.equals(phVal)) {
            theColor = getResources().getColor(R.color.material_green);

            for (int k = 0; k < dataSize; k++) {
                HistoryData historyElement = historyData.get(k);
                chemistryLevelData.addAll(historyElement.graphData.phLevel);
            }
        } else if (sensorName.equals(orpVal)) {
            theColor = getResources().getColor(R.color.material_red);

            for (int i = 0; i < dataSize; i++) {
                HistoryData historyElement = historyData.get(i);

                chemistryLevelData.addAll(historyElement.graphData.oRPLevel);
            }
        }

        // The lambda reads chemistryLevelData and theColor when it runs, so a second call made
        // before then would clear and refill the same list first.
        getActivity().runOnUiThread(() -> {
            if (sensorName.equals(phVal) && chemistryLevelData.size() > 0)
                addLineGraphPH(getResources().getString(R.string.ph), theColor, Color.rgb(0, 0, 0), chemistryLevelData);
            if (sensorName.equals(orpVal) && chemistryLevelData.size() > 0)
                addLineGraphORP(getResources().getString(R.string.orp), theColor, Color.rgb(0, 0, 0), chemistryLevelData);

        });
    }

    /**
     * Resets all charts, then draws the chosen temperature series and the usage bars. Pool and spa
     * readings come only from elements whose body matches the menu item, while solar and air
     * readings come from every element. All reset steps share one try block, so if one of them
     * throws, the rest of the reset is skipped, including hiding the usage rows.
     */
    private void populate_graph_for_temperature() {
        try {
            mChart.clear();

            // clearValues removes the bar data sets but keeps the BarData object, so the
            // addOnOffGraph methods still find non-null data afterwards.
            chart_PoolUsage.getData().clearValues();
            chart_PoolUsage.notifyDataSetChanged();
            chart_PoolUsage.invalidate();

            chart_SpaUsage.getData().clearValues();
            chart_SpaUsage.notifyDataSetChanged();
            chart_SpaUsage.invalidate();

            chart_HeaterUsage.getData().clearValues();
            chart_HeaterUsage.notifyDataSetChanged();
            chart_HeaterUsage.invalidate();

            chart_SolarUsage.getData().clearValues();
            chart_SolarUsage.notifyDataSetChanged();
            chart_SolarUsage.invalidate();

            chart_LightUsage.getData().clearValues();
            chart_LightUsage.notifyDataSetChanged();
            chart_LightUsage.invalidate();

            linLayout_poolUsage.setVisibility(View.GONE);
            linLayout_spaUsage.setVisibility(View.GONE);
            linLayout_lightUsage.setVisibility(View.GONE);
            linLayout_heaterUsage.setVisibility(View.GONE);
            linLayout_solarUsage.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        if (historyData == null)
            return;

        temperatureData.clear();

        int dataSize = historyData.size();

        final String bodyName = graph_type_spinner_adapter.getItem(position_type).split(entityParamSeparator)[0];
        final String sensorName = graph_type_spinner_adapter.getItem(position_type).split(" :  ")[1];

        if (sensorName.equals(poolTemp)) {
            theColor = getResources().getColor(R.color.material_green);

            for (int i = 0; i < dataSize; i++) {
                HistoryData historyElement = historyData.get(i);

                if (historyElement.bodyName.equals(bodyName))
                    temperatureData.addAll(historyElement.graphData.poolTemp);
            }

        } else if (sensorName.equals(spaTemp)) {
            theColor = getResources().getColor(R.color.material_red);

            for (int i = 0; i < dataSize; i++) {
                HistoryData historyElement = historyData.get(i);

                if (historyElement.bodyName.equals(bodyName))
                    temperatureData.addAll(historyElement.graphData.spaTemp);
            }

        } else if (sensorName.equals(solarTemp)) {
            theColor = getResources().getColor(R.color.graph_solar_temp);

            for (int i = 0; i < dataSize; i++) {
                HistoryData historyElement = historyData.get(i);

                temperatureData.addAll(historyElement.graphData.solarTemp);
            }
        } else if (sensorName.equals(poolsideTemp)) {
            theColor = getResources().getColor(R.color.graph_pool_side);

            for (int i = 0; i < dataSize; i++) {
                HistoryData historyElement = historyData.get(i);

                temperatureData.addAll(historyElement.graphData.poolSideTemp);
            }
        }

        try {
            String sname = "";
            // The line label is the sname of the first reading, or empty when there are none.
            if (temperatureData.size() > 0)
                sname = temperatureData.get(0).sname;


            // Usage lists come from the historyData element of the body named in the menu item.
            HistoryData usageData = historyData.get(0);
            // Starts from element 0 and ends on the last element whose body matches; when none
            // match, element 0's usage is used. historyData must be non-empty here, or get(0)
            // throws and the catch below only logs.
            for (HistoryData historyElement : historyData) {
                if (historyElement.bodyName.equals(bodyName))
                    usageData = historyElement;
            }
            final List<EntityUsage> lightUsage = usageData.graphData.lightUsage;
            final List<EntityUsage> heaterUsage = usageData.graphData.heaterUsage;
            final List<EntityUsage> solarUsage = usageData.graphData.solarUsage;
            final List<EntityUsage> poolUsage = usageData.graphData.poolUsage;
            final List<EntityUsage> spaUsage = usageData.graphData.spaUsage;
            final String label = sname;

            // The usage lists are captured as finals, but temperatureData and theColor are fields
            // read when the lambda runs. Each usage chart is filled only when its list is non-null
            // and non-empty, and its row is made visible first.
            getActivity().runOnUiThread(() -> {
                if (temperatureData.size() > 0)
                    addLineGraph(label, theColor, Color.rgb(0, 0, 0), temperatureData);

                if (lightUsage != null && lightUsage.size() > 0) {
                    linLayout_lightUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphLights(getResources().getColor(R.color.graph_lights), lightUsage);
                }
                if (heaterUsage != null && heaterUsage.size() > 0) {
                    linLayout_heaterUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphHeater(getResources().getColor(R.color.graph_heater), heaterUsage);
                }
                if (solarUsage != null && solarUsage.size() > 0) {
                    linLayout_solarUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphSolar(getResources().getColor(R.color.graph_solar), solarUsage);
                }
                if (poolUsage != null && poolUsage.size() > 0) {
                    linLayout_poolUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphPool(getResources().getColor(R.color.graph_pool), poolUsage);
                }
                if (spaUsage != null && spaUsage.size() > 0) {
                    linLayout_spaUsage.setVisibility(View.VISIBLE);
                    addOnOffGraphSpa(getResources().getColor(R.color.graph_spa), spaUsage);
                }

            });
        } catch (Exception e2) {
            Timber.e("Exception in graph temperature " + e2.getMessage());
        }
    }

    /**
     * Gives each bar chart an empty BarData, so later getData calls return an object to fill or
     * clear. It also hides axis lines, labels, grid and legend so only the bars show, with
     * viewport offsets of 15 on every side.
     */
    private void setup_secondary_chart(BarChart chart) {
        chart.setAutoScaleMinMaxEnabled(true);

        chart.setOnChartValueSelectedListener(this);
        chart.setDrawGridBackground(false);
        chart.setDescription("");

        chart.getAxisLeft().setDrawGridLines(false);
        chart.setPinchZoom(false);

        chart.setData(new BarData());

        XAxis xl = chart.getXAxis();
        xl.setDrawLabels(false);
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(false);

        YAxis leftAxis = chart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);

        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = chart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);
        chart.getLegend().setEnabled(false);
        chart.getAxisRight().setDrawLabels(false);
        chart.getAxisLeft().setDrawLabels(false);
        chart.setDrawBarShadow(false);
        chart.setViewPortOffsets(15, 15, 15, 15);
    }


    /**
     * Configures the line chart: pinch zoom on, x labels drawn at the bottom inside the chart,
     * left y labels outside, right labels and legend off. The viewport offset is 75 on the left
     * and 25 on the other sides, the left being where the y labels sit.
     */
    private void setup_main_chart() {

        mChart.setAutoScaleMinMaxEnabled(true);

        mChart.setOnChartValueSelectedListener(this);
        mChart.setDrawGridBackground(false);
        mChart.setDescription("");
        mChart.getAxisLeft().setDrawGridLines(false);
        mChart.setPinchZoom(true);

        XAxis xl = mChart.getXAxis();
        xl.setDrawLabels(true);
        xl.setPosition(XAxis.XAxisPosition.BOTTOM_INSIDE);
        // Each x label holds epoch seconds as text. It is parsed, multiplied by 1000L into
        // milliseconds, and formatted as day, month, 0–11 hour, minutes and AM/PM, so "3600"
        // becomes a date one hour after the epoch. A label that is not an integer makes parseInt
        // throw.
        xl.setValueFormatter((String value, int index, ViewPortHandler viewPortHandler) -> {
            Date df = new Date(Integer.parseInt(value) * 1000L);
            return new SimpleDateFormat("dd MMM KK:mma", Locale.getDefault()).format(df);
        });
        xl.setDrawGridLines(false);
        xl.setDrawAxisLine(false);

        YAxis leftAxis = mChart.getAxisLeft();
        leftAxis.setPosition(YAxis.YAxisLabelPosition.OUTSIDE_CHART);
        leftAxis.setDrawAxisLine(false);
        leftAxis.setDrawGridLines(false);

        YAxis rightAxis = mChart.getAxisRight();
        rightAxis.setDrawAxisLine(false);
        rightAxis.setDrawGridLines(false);

        rightAxis.setDrawLabels(false);
        mChart.getLegend().setEnabled(false);

        mChart.setViewPortOffsets(75, 25, 25, 25);

    }

    /**
     * Appends one light-usage bar data set to the chart's existing data. X labels come from the
     * usage times and are added only while the data has none, so later calls keep the labels
     * already there. Each bar's x index is its list position, and its height is 0.001 plus the
     * value with any fraction dropped by intValue: 0 gives 0.001, 1.7 gives 1.001. Nothing happens
     * when the chart has no data object.
     */
    private void addOnOffGraphLights(int color, List<EntityUsage> dataValues) {
        BarData data = chart_LightUsage.getData();
        if (data != null) {
            ArrayList<BarEntry> yVals = new ArrayList<>();

            if (data.getXValCount() == 0) {
                for (int i = 0; i < dataValues.size(); i++) {
                    data.addXValue(String.valueOf(dataValues.get(i).time));
                }
            }

            for (int i = 0; i < dataValues.size(); i++) {
                yVals.add(new BarEntry((float) (0.001 + dataValues.get(i).value.intValue()), i));
            }

            BarDataSet set = new BarDataSet(yVals, getResources().getString(R.string.lights));
            set.setLabel(getResources().getString(R.string.lights));
            set.setColor(color);

            set.setDrawValues(false);
            set.setHighLightColor(Color.parseColor("#FF0000"));
            set.setHighLightAlpha(255);

            data.addDataSet(set);

            chart_LightUsage.setData(data);
            chart_LightUsage.notifyDataSetChanged();
            chart_LightUsage.invalidate();

            chart_LightUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }
    }

    /**
     * Same steps as addOnOffGraphLights, for the heater chart and label.
     */
    private void addOnOffGraphHeater(int color, List<EntityUsage> dataValues) {
        BarData data = chart_HeaterUsage.getData();
        if (data != null) {
            ArrayList<BarEntry> yVals = new ArrayList<>();

            if (data.getXValCount() == 0) {
                for (int i = 0; i < dataValues.size(); i++) {
                    data.addXValue(String.valueOf(dataValues.get(i).time));
                }
            }

            for (int i = 0; i < dataValues.size(); i++) {
                yVals.add(new BarEntry((float) (0.001 + dataValues.get(i).value.intValue()), i));
            }

            BarDataSet set = new BarDataSet(yVals, getResources().getString(R.string.heater));
            set.setLabel(getResources().getString(R.string.heater));
            set.setColor(color);

            set.setDrawValues(false);
            set.setHighLightColor(Color.parseColor("#FF0000"));
            set.setHighLightAlpha(255);

            data.addDataSet(set);

            chart_HeaterUsage.setData(data);
            chart_HeaterUsage.notifyDataSetChanged();
            chart_HeaterUsage.invalidate();

            chart_HeaterUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }
    }

    /**
     * Same steps as addOnOffGraphLights, for the solar chart and label.
     */
    private void addOnOffGraphSolar(int color, List<EntityUsage> dataValues) {
        BarData data = chart_SolarUsage.getData();
        if (data != null) {
            ArrayList<BarEntry> yVals = new ArrayList<>();

            if (data.getXValCount() == 0) {
                for (int i = 0; i < dataValues.size(); i++) {
                    data.addXValue(String.valueOf(dataValues.get(i).time));
                }
            }

            for (int i = 0; i < dataValues.size(); i++) {
                yVals.add(new BarEntry((float) (0.001 + dataValues.get(i).value.intValue()), i));
            }

            BarDataSet set = new BarDataSet(yVals, getResources().getString(R.string.solar));
            set.setLabel(getResources().getString(R.string.solar));
            set.setColor(color);

            set.setDrawValues(false);
            set.setHighLightColor(Color.parseColor("#FF0000"));
            set.setHighLightAlpha(255);

            data.addDataSet(set);

            chart_SolarUsage.setData(data);
            chart_SolarUsage.notifyDataSetChanged();
            chart_SolarUsage.invalidate();

            chart_SolarUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }
    }

    /**
     * Same steps as addOnOffGraphLights, for the pool chart and label.
     */
    private void addOnOffGraphPool(int color, List<EntityUsage> dataValues) {
        BarData data = chart_PoolUsage.getData();
        if (data != null) {
            ArrayList<BarEntry> yVals = new ArrayList<>();

            if (data.getXValCount() == 0) {
                for (int i = 0; i < dataValues.size(); i++) {
                    data.addXValue(String.valueOf(dataValues.get(i).time));
                }
            }

            for (int i = 0; i < dataValues.size(); i++) {
                yVals.add(new BarEntry((float) (0.001 + dataValues.get(i).value.intValue()), i));
            }

            BarDataSet set = new BarDataSet(yVals, getResources().getString(R.string.pool));
            set.setLabel(getResources().getString(R.string.pool));
            set.setColor(color);

            set.setDrawValues(false);
            set.setHighLightColor(Color.parseColor("#FF0000"));
            set.setHighLightAlpha(255);

            data.addDataSet(set);

            chart_PoolUsage.setData(data);
            chart_PoolUsage.notifyDataSetChanged();
            chart_PoolUsage.invalidate();

            chart_PoolUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }
    }

    /**
     * Same steps as addOnOffGraphLights, for the spa chart and label.
     */
    private void addOnOffGraphSpa(int color, List<EntityUsage> dataValues) {
        BarData data = chart_SpaUsage.getData();
        if (data != null) {
            ArrayList<BarEntry> yVals = new ArrayList<>();

            if (data.getXValCount() == 0) {
                for (int i = 0; i < dataValues.size(); i++) {
                    data.addXValue(String.valueOf(dataValues.get(i).time));
                }
            }

            for (int i = 0; i < dataValues.size(); i++) {
                yVals.add(new BarEntry((float) (0.001 + dataValues.get(i).value.intValue()), i));
            }

            BarDataSet set = new BarDataSet(yVals, getResources().getString(R.string.spa));
            set.setLabel(getResources().getString(R.string.spa));
            set.setColor(color);

            set.setDrawValues(false);
            set.setHighLightColor(Color.parseColor("#FF0000"));
            set.setHighLightAlpha(255);

            data.addDataSet(set);

            chart_SpaUsage.setData(data);
            chart_SpaUsage.notifyDataSetChanged();
            chart_SpaUsage.invalidate();

            chart_SpaUsage.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
        }
    }

    /**
     * Replaces the line chart's data with one new line built from tempData. X labels are the
     * reading times as text, which the axis formatter from setup_main_chart turns back into dates,
     * and y values sit at list positions. Each time is also appended to the static timesArrayList.
     * The x-label check always passes here because the LineData was just created.
     */
    private void addLineGraph(String sensorName, int color, int color1, List<EntityTemp> tempData) {
        LineData data = new LineData();

        ArrayList<Float> dataValues = new ArrayList<>();
        for (int i = 0; i < tempData.size(); i++) {
            dataValues.add(tempData.get(i).value);
            timesArrayList.add(tempData.get(i).time);
        }

        ArrayList<Entry> yVals = new ArrayList<>();

        if (data.getXValCount() == 0) {
            for (int i = 0; i < tempData.size(); i++) {
                data.addXValue(String.valueOf(tempData.get(i).time));
            }
        }

        for (int i = 0; i < tempData.size(); i++)
            yVals.add(new Entry(dataValues.get(i), i));

        LineDataSet set = new LineDataSet(yVals, sensorName);
        set.setLabel(sensorName);
        set.setLineWidth(2.5f);
        set.setColor(color);
        set.setCircleColor(color1);
        // A radius of 0 draws no point circles, so only the 2.5-wide line shows.
        set.setCircleRadius(0f);

        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        set.setDrawCircleHole(false);
        set.setDrawCubic(false);

        data.addDataSet(set);

        mChart.setData(data);
        mChart.notifyDataSetChanged();
        mChart.invalidate();

        // Set after the new data is in place, so each redraw shows at most GRAPH_MAX_RANGE
        // entries.
        mChart.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
    }

    /**
     * Same steps as addLineGraph, for pH readings. Each value goes through its string form and
     * Float.valueOf, so it must print as a parseable number, or a NumberFormatException stops the
     * drawing.
     */
    private void addLineGraphPH(String sensorName, int color, int color1, List<ChemLevel> properties) {
        LineData data = new LineData();

        ArrayList<Float> dataValues = new ArrayList<>();

        for (int i = 0; i < properties.size(); i++) {
            dataValues.add(Float.valueOf(String.valueOf(properties.get(i).value)));
            timesArrayList.add(properties.get(i).time);
        }

        ArrayList<Entry> yVals = new ArrayList<>();

        if (data.getXValCount() == 0) {
            for (int i = 0; i < properties.size(); i++) {
                data.addXValue(String.valueOf(properties.get(i).time));
            }
        }

        for (int i = 0; i < properties.size(); i++)
            yVals.add(new Entry(dataValues.get(i), i));

        LineDataSet set = new LineDataSet(yVals, sensorName);
        set.setLabel(sensorName);
        set.setLineWidth(2.5f);
        set.setColor(color);
        set.setCircleColor(color1);
        set.setCircleRadius(0f);

        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        set.setDrawCircleHole(false);
        set.setDrawCubic(false);

        data.addDataSet(set);

        mChart.setData(data);
        mChart.invalidate();

        // limit the number of visible entries
        mChart.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
    }


    /**
     * Same steps as addLineGraphPH, for ORP readings, including the string-to-float conversion of
     * each value.
     */
    private void addLineGraphORP(String sensorName, int color, int color1, List<ChemLevel> properties) {
        LineData data = new LineData();

        ArrayList<Float> dataValues = new ArrayList<>();

        for (int i = 0; i < properties.size(); i++) {
            dataValues.add(Float.valueOf(String.valueOf(properties.get(i).value)));
            timesArrayList.add(properties.get(i).time);
        }

        ArrayList<Entry> yVals = new ArrayList<>();

        if (data.getXValCount() == 0) {
            for (int i = 0; i < properties.size(); i++) {
                data.addXValue(String.valueOf(properties.get(i).time));
            }
        }

        for (int i = 0; i < properties.size(); i++)
            yVals.add(new Entry(dataValues.get(i), i));

        LineDataSet set = new LineDataSet(yVals, sensorName);
        set.setLabel(sensorName);
        set.setLineWidth(2.5f);
        set.setColor(color);
        set.setCircleColor(color1);
        set.setCircleRadius(0f);

        set.setDrawValues(false);
        set.setDrawHighlightIndicators(false);
        set.setDrawCircleHole(false);
        set.setDrawCubic(false);

        data.addDataSet(set);

        mChart.setData(data);
        mChart.invalidate();

        // limit the number of visible entries
        mChart.setVisibleXRangeMaximum(GRAPH_MAX_RANGE);
    }

    /**
     * Exponential smoothing with alpha 0.2 that keeps the first and last values unchanged. Each
     * middle value blends the next input with the previous output. For [10, 20, 30, 40]: 0.2·30 +
     * 0.8·10 = 14, then 0.2·40 + 0.8·14 = 19.2, giving [10, 14, 19.2, 40]. An empty input returns
     * null, and a one-element input returns two copies of that element.
     */
    private ArrayList<Float> smoothValues(ArrayList<Float> data) {
        if (data.size() < 1)
            return null;

        ArrayList<Float> list = new ArrayList<>();
        list.add(data.get(0));

        float value;
        float alpha = 0.2f;

        for (int i = 1; i < data.size() - 1; i++) {
            value = (float) (alpha * (data.get(i + 1)) + (1.0 - alpha) * (list.get(i - 1)));
            list.add(value);
        }

        list.add(data.get(data.size() - 1));

        return list;
    }

    /**
     * Centers the line chart on the selected entry's x index and value over 500 ms, using the axis
     * of the data set at dataSetIndex in the line chart's own data.
     */
    @Override
    public void onValueSelected(Entry e, int dataSetIndex, Highlight h) {
        mChart.centerViewToAnimated(e.getXIndex(), e.getVal(), mChart.getData().
                        getDataSetByIndex(dataSetIndex).
                        getAxisDependency(),
                500);
    }

    @Override
    public void onNothingSelected() {
    }

    /**
     * Starts a new request for a window given as epoch seconds in decimal text; non-numeric text
     * makes Long.valueOf throw. When earlier data exists, it first drops the history list, menu
     * items, record count and line chart. The request goes to BackgroundService as an intent with
     * the send-history action and timeStart and timeEnd extras, and the reply arrives later as a
     * HistoryResponseEvent. An exception from startService is swallowed.
     */
    private void getHistory(String timeStart, String timeEnd) {
        if (historyData != null) {
            historyData.clear();
            // The menu is emptied here, so it is rebuilt only from replies to the new request.
            graph_type_arraylist.clear();
            graph_type_spinner_adapter.notifyDataSetChanged();
            totalRecords = 0;
            mChart.clear();
        }

        SimpleDateFormat sdf = new SimpleDateFormat("MMMM d", Locale.getDefault());
        String start = sdf.format(Long.valueOf(timeStart) * 1000);
        String end = sdf.format(Long.valueOf(timeEnd) * 1000);

        Timber.d("getHistory for start:" + timeStart + " - end: " + timeEnd);

        Intent intent = new Intent(getApplicationContext(), BackgroundService.class);
        intent.setAction("com.garvovex.intellicenter2.action.SEND_HISTORY_REQUEST");
        intent.putExtra("timeStart", timeStart);
        intent.putExtra("timeEnd", timeEnd);

        try {
            startService(intent);
        } catch (Exception px) {
        }
    }

    /**
     * Overrides TabView's hook without doing anything; this tab updates from bus events and menu
     * picks.
     */
    @Override
    public void updateView() {

    }

    /**
     * Static, so one list is shared by every instance and outlives any one view. The line graph
     * methods append each drawn time to it, and the spinner listener clears it before each redraw.
     */
    public static ArrayList<Long> timesArrayList = new ArrayList<>();


}
