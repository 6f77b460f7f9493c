/*
 * Connects a ScheduleConfigurationActivity to the views of its layout using Butter Knife. The
 * constructor looks up each required view by id and stores it in the activity's fields. It also
 * wires the two radio buttons and the four day-shortcut buttons to the activity's handler methods.
 * This object keeps its own references to the six views that carry listeners, so unbind can detach
 * them later. unbind may run at most once, after the constructor; it nulls every field it set on
 * the activity, so the activity must not touch those fields afterwards.
 */
package com.garvovex.intellicenter2.presentation.settings.schedules;

import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatSpinner;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.view.DaysPickerView;

public class ScheduleConfigurationActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and cleared by unbind; a null value here marks the binding as already
   * released.
   */
  private ScheduleConfigurationActivity target;

  /**
   * Kept only so unbind can remove the checked-change listener; the typed field on the activity is
   * nulled separately.
   */
  private View viewRadioOnce;

  private View viewRadioRepeat;

  /**
   * The day-shortcut views get no field on the activity, so these references are unbind's only way
   * to reach them and detach their click listeners.
   */
  private View viewWeekdays;

  private View viewWeekends;

  private View viewEveryDays;

  private View viewClearDays;

  /**
   * Uses the window's decor view as the search root, so the layout must already be set on the
   * activity, and every id below must exist somewhere in its window.
   */
  public ScheduleConfigurationActivity_ViewBinding(ScheduleConfigurationActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  public ScheduleConfigurationActivity_ViewBinding(final ScheduleConfigurationActivity target,
      View source) {
    this.target = target;

    View view;
    // Each lookup throws an exception quoting the description string if the id is absent or the
    // view is not of the requested class. A layout change that removes or retypes one of these
    // views therefore fails at bind time, not later in use.
    target.startTime = Utils.findRequiredViewAsType(source, R.id.schedule_start, "field 'startTime'", TextView.class);
    target.stopTime = Utils.findRequiredViewAsType(source, R.id.schedule_stop, "field 'stopTime'", TextView.class);
    target.daysPickerView = Utils.findRequiredViewAsType(source, R.id.day_picker_view, "field 'daysPickerView'", DaysPickerView.class);
    target.circuitSpinner = Utils.findRequiredViewAsType(source, R.id.circuit_spinner, "field 'circuitSpinner'", AppCompatSpinner.class);
    target.heaterSpinner = Utils.findRequiredViewAsType(source, R.id.heater_spinner, "field 'heaterSpinner'", AppCompatSpinner.class);
    // Found untyped first because the view serves two roles: it is cast to RadioButton for the
    // field and to CompoundButton for the listener.
    view = Utils.findRequiredView(source, R.id.radio_once, "field 'radioButtonOnce' and method 'onOnceChecked'");
    target.radioButtonOnce = Utils.castView(view, R.id.radio_once, "field 'radioButtonOnce'", RadioButton.class);
    viewRadioOnce = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Forwards every change, both checking and unchecking; the handler receives the new state.
        target.onOnceChecked(isChecked);
      }
    });
    view = Utils.findRequiredView(source, R.id.radio_repeat, "field 'radioButtonRepeat' and method 'onRepeatChecked'");
    target.radioButtonRepeat = Utils.castView(view, R.id.radio_repeat, "field 'radioButtonRepeat'", RadioButton.class);
    viewRadioRepeat = view;
    ((CompoundButton) view).setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        target.onRepeatChecked(isChecked);
      }
    });
    target.checkBoxDontStop = Utils.findRequiredViewAsType(source, R.id.schedule_dont_stop, "field 'checkBoxDontStop'", CheckBox.class);
    target.checkBoxActive = Utils.findRequiredViewAsType(source, R.id.schedule_active, "field 'checkBoxActive'", CheckBox.class);
    target.lowMinus = Utils.findRequiredViewAsType(source, R.id.low_minus_btn, "field 'lowMinus'", ImageView.class);
    target.lowPlus = Utils.findRequiredViewAsType(source, R.id.low_plus_btn, "field 'lowPlus'", ImageView.class);
    target.lowValue = Utils.findRequiredViewAsType(source, R.id.low_value, "field 'lowValue'", EditText.class);
    target.highMinus = Utils.findRequiredViewAsType(source, R.id.high_minus_btn, "field 'highMinus'", ImageView.class);
    target.highPlus = Utils.findRequiredViewAsType(source, R.id.high_plus_btn, "field 'highPlus'", ImageView.class);
    target.highValue = Utils.findRequiredViewAsType(source, R.id.high_value, "field 'highValue'", EditText.class);
    target.valueContainer = Utils.findRequiredViewAsType(source, R.id.value_container, "field 'valueContainer'", LinearLayout.class);
    target.heatingTempContainer = Utils.findRequiredViewAsType(source, R.id.heating_temp_container, "field 'heatingTempContainer'", RelativeLayout.class);
    target.coolingTempContainer = Utils.findRequiredViewAsType(source, R.id.cooling_temp_container, "field 'coolingTempContainer'", RelativeLayout.class);
    target.buttonContainer = Utils.findRequiredViewAsType(source, R.id.buttonContainer, "field 'buttonContainer'", LinearLayout.class);
    target.startDate = Utils.findRequiredViewAsType(source, R.id.start_date, "field 'startDate'", TextView.class);
    target.startModeButton = Utils.findRequiredViewAsType(source, R.id.schedule_start_mode, "field 'startModeButton'", Button.class);
    target.stopModeButton = Utils.findRequiredViewAsType(source, R.id.schedule_stop_mode, "field 'stopModeButton'", Button.class);
    // Only the click is wired here; the activity holds no field for this view.
    view = Utils.findRequiredView(source, R.id.weekdays, "method 'weekdays'");
    viewWeekdays = view;
    // DebouncingOnClickListener ignores repeat clicks that arrive before the first one has been
    // handled, so a fast double tap runs weekdays once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.weekdays();
      }
    });
    view = Utils.findRequiredView(source, R.id.weekends, "method 'weekends'");
    viewWeekends = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.weekends();
      }
    });
    view = Utils.findRequiredView(source, R.id.every_days, "method 'everyDays'");
    viewEveryDays = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.everyDays();
      }
    });
    view = Utils.findRequiredView(source, R.id.clear_days, "method 'clearDays'");
    viewClearDays = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.clearDays();
      }
    });
  }

  @Override
  public void unbind() {
    ScheduleConfigurationActivity target = this.target;
    // A second call fails here instead of going on to dereference views that were already nulled.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared first, so the binding counts as released even if a later step throws.
    this.target = null;

    // Drops the activity's references to its views, so they are not held through these fields
    // after unbind.
    target.startTime = null;
    target.stopTime = null;
    target.daysPickerView = null;
    target.circuitSpinner = null;
    target.heaterSpinner = null;
    target.radioButtonOnce = null;
    target.radioButtonRepeat = null;
    target.checkBoxDontStop = null;
    target.checkBoxActive = null;
    target.lowMinus = null;
    target.lowPlus = null;
    target.lowValue = null;
    target.highMinus = null;
    target.highPlus = null;
    target.highValue = null;
    target.valueContainer = null;
    target.heatingTempContainer = null;
    target.coolingTempContainer = null;
    target.buttonContainer = null;
    target.startDate = null;
    target.startModeButton = null;
    target.stopModeButton = null;

    ((CompoundButton) viewRadioOnce).setOnCheckedChangeListener(null);
    viewRadioOnce = null;
    ((CompoundButton) viewRadioRepeat).setOnCheckedChangeListener(null);
    viewRadioRepeat = null;
    // The anonymous listeners capture target. Removing them stops a view that outlives the binding
    // from calling into the activity after unbind.
    viewWeekdays.setOnClickListener(null);
    viewWeekdays = null;
    viewWeekends.setOnClickListener(null);
    viewWeekends = null;
    viewEveryDays.setOnClickListener(null);
    viewEveryDays = null;
    viewClearDays.setOnClickListener(null);
    viewClearDays = null;
  }
}
