/*
 * Connects an AdvancedSettingsConfigurationActivity to its layout. The constructor finds each view
 * by id, stores it in the activity's fields and attaches a click listener that calls the matching
 * activity method. unbind later clears those fields and listeners. Construction needs the layout
 * to be set already, and unbind may run only once, because a second call throws. Lookups use
 * ButterKnife's Utils, so a missing view, or one of the wrong type, stops the binding with an
 * exception that names the field or method.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.advancedSettings;

import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;

/**
 * Binds the activity's settings views and the click handlers of its checkboxes, radio buttons and
 * date/time fields.
 */
public class AdvancedSettingsConfigurationActivity_ViewBinding implements Unbinder {
    /**
     * Kept only so unbind can null the activity's fields; it becomes null once unbind has run,
     * which is how a second call is detected.
     */
    private AdvancedSettingsConfigurationActivity target;

    /**
     * Each of these holds a view that got a click listener, so unbind can take that listener,
     * which refers to the activity, off it again.
     */
    private View priorityCheckboxView;
    private View alertsCheckboxView;
    private View vacationCheckboxView;
    private View valveCheckboxView;
    private View heaterCheckboxView;
    private View dateView;
    private View timeView;
    private View radio12View;
    private View radio24View;
    private View radioEnglishView;
    private View radioMetricView;
    private View radioManualView;
    private View radioAutoView;

    public AdvancedSettingsConfigurationActivity_ViewBinding(AdvancedSettingsConfigurationActivity target) {
        // The decor view is the root of the whole window, so every id below is searched in the
        // activity's full view tree.
        this(target, target.getWindow().getDecorView());
    }

    public AdvancedSettingsConfigurationActivity_ViewBinding(final AdvancedSettingsConfigurationActivity target, View source) {
        this.target = target;

        // The quoted text only names the field in the exception thrown when the id is not found or
        // the view is not of the given class.
        target.recyclerView = Utils.findRequiredViewAsType(source, R.id.recycler_view, "field 'recyclerView'", RecyclerView.class);
        target.radioEnglish = Utils.findRequiredViewAsType(source, R.id.radio_english, "field 'radioEnglish'", RadioButton.class);
        target.radioMetric = Utils.findRequiredViewAsType(source, R.id.radio_metric, "field 'radioMetric'", RadioButton.class);
        // radioYes and radioNo are bound as fields only; no click handler is attached to them
        // below.
        target.radioYes = Utils.findRequiredViewAsType(source, R.id.radio_yes, "field 'radioYes'", RadioButton.class);
        target.radioNo = Utils.findRequiredViewAsType(source, R.id.radio_no, "field 'radioNo'", RadioButton.class);
        target.radio12 = Utils.findRequiredViewAsType(source, R.id.radio_12, "field 'radio12'", RadioButton.class);
        target.radio24 = Utils.findRequiredViewAsType(source, R.id.radio_24, "field 'radio24'", RadioButton.class);
        target.radioManual = Utils.findRequiredViewAsType(source, R.id.radio_manual, "field 'radioManual'", RadioButton.class);
        target.radioAuto = Utils.findRequiredViewAsType(source, R.id.radio_auto, "field 'radioAuto'", RadioButton.class);
        target.date = Utils.findRequiredViewAsType(source, R.id.date, "field 'date'", TextView.class);
        target.time = Utils.findRequiredViewAsType(source, R.id.time, "field 'time'", TextView.class);
        target.priorityCheckbox = Utils.findRequiredViewAsType(source, R.id.priority_checkbox, "field 'priorityCheckbox'", CheckBox.class);
        target.alertsCheckbox = Utils.findRequiredViewAsType(source, R.id.alerts_checkbox, "field 'alertsCheckbox'", CheckBox.class);
        target.vacationCheckbox = Utils.findRequiredViewAsType(source, R.id.vacation_checkbox, "field 'vacationCheckbox'", CheckBox.class);
        target.valveCheckbox = Utils.findRequiredViewAsType(source, R.id.valve_checkbox, "field 'valveCheckbox'", CheckBox.class);
        target.heaterCheckbox = Utils.findRequiredViewAsType(source, R.id.heater_checkbox, "field 'heaterCheckbox'", CheckBox.class);

        View view;
        // This finds the same checkbox already bound to a field above; the second lookup gets the
        // plain View needed to attach the listener.
        view = Utils.findRequiredView(source, R.id.priority_checkbox, "method 'priorityClick'");
        priorityCheckboxView = view;
        // DebouncingOnClickListener shares one flag across all its instances. After a click it
        // ignores further clicks until a task posted to the main thread runs, so two quick taps on
        // any of these views call only one handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.priorityClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.alerts_checkbox, "method 'alertsClick'");
        alertsCheckboxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.alertsClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.vacation_checkbox, "method 'vacationClick'");
        vacationCheckboxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.vacationClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.valve_checkbox, "method 'valveClick'");
        valveCheckboxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.valveClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.heater_checkbox, "method 'heaterClick'");
        heaterCheckboxView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.heaterClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.date, "method 'dateClick'");
        dateView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.dateClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.time, "method 'timeClick'");
        timeView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.timeClick();
            }
        });
        // Each radio of the 12/24, English/metric and manual/auto pairs calls its own handler, so
        // the activity learns which one was tapped from the method that runs.
        view = Utils.findRequiredView(source, R.id.radio_12, "method 'radio12Click'");
        radio12View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radio12Click();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_24, "method 'radio24Click'");
        radio24View = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radio24Click();
            }
        });
        // The handlers radioEnglish and radioMetric share names with the fields bound above. Java
        // keeps methods and fields apart, so target.radioEnglish() here is the handler, not the
        // button.
        view = Utils.findRequiredView(source, R.id.radio_english, "method 'radioEnglish'");
        radioEnglishView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radioEnglish();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_metric, "method 'radioMetric'");
        radioMetricView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radioMetric();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_manual, "method 'radioManual'");
        radioManualView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radioManual();
            }
        });
        view = Utils.findRequiredView(source, R.id.radio_auto, "method 'radioAuto'");
        radioAutoView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.radioAuto();
            }
        });
    }

    @Override
    public void unbind() {
        AdvancedSettingsConfigurationActivity target = this.target;
        // Checking and clearing target first makes a second call fail here, before any view field
        // is touched again.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the activity drop its views; a handler that reads them after
        // this point finds null.
        target.recyclerView = null;
        target.radioEnglish = null;
        target.radioMetric = null;
        target.radioYes = null;
        target.radioNo = null;
        target.radio12 = null;
        target.radio24 = null;
        target.radioManual = null;
        target.radioAuto = null;
        target.date = null;
        target.time = null;
        target.priorityCheckbox = null;
        target.alertsCheckbox = null;
        target.vacationCheckbox = null;
        target.valveCheckbox = null;
        target.heaterCheckbox = null;

        // The anonymous listeners hold the activity, so removing them means the views no longer
        // refer to it. Each field is nulled right after, so the binding keeps no view either.
        priorityCheckboxView.setOnClickListener(null);
        priorityCheckboxView = null;
        alertsCheckboxView.setOnClickListener(null);
        alertsCheckboxView = null;
        vacationCheckboxView.setOnClickListener(null);
        vacationCheckboxView = null;
        valveCheckboxView.setOnClickListener(null);
        valveCheckboxView = null;
        heaterCheckboxView.setOnClickListener(null);
        heaterCheckboxView = null;
        dateView.setOnClickListener(null);
        dateView = null;
        timeView.setOnClickListener(null);
        timeView = null;
        radio12View.setOnClickListener(null);
        radio12View = null;
        radio24View.setOnClickListener(null);
        radio24View = null;
        radioEnglishView.setOnClickListener(null);
        radioEnglishView = null;
        radioMetricView.setOnClickListener(null);
        radioMetricView = null;
        radioManualView.setOnClickListener(null);
        radioManualView = null;
        radioAutoView.setOnClickListener(null);
        radioAutoView = null;
    }
}
