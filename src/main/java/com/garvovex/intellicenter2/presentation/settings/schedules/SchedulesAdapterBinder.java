/*
 * Supplies the schedule row layout and holder to EntityConfigurationAdapter and fills each row
 * from a schedule entity. A single-run schedule (SINGLE ON) shows its UPDATE date. A repeating one
 * shows its DAY string converted by ScheduleMapper, or No Days when that string is empty. The time
 * line joins the formatted TIME and TIMOUT values. A schedule that Schedules reports as running
 * gets a Running suffix and the accent colour.
 */
package com.garvovex.intellicenter2.presentation.settings.schedules;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.ScheduleMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;

public class SchedulesAdapterBinder implements EntityAdapterBinder {

  /**
   * Passed to a new Schedules on each bind, so it must be an Activity.
   */
  private final Context context;

  public SchedulesAdapterBinder(Context context) {
    this.context = context;
  }

  @Override
  public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener listener) {
    // viewType is ignored; every row uses the same holder.
    return new ScheduleHolder(view, listener);
  }

  @Override
  public void bind(RecyclerView.ViewHolder holder, Entity entity) {

    ScheduleHolder scheduleHolder = (ScheduleHolder) holder;
    scheduleHolder.bind(entity);

    scheduleHolder.name.setText(entity.getName());
    if (entity.getParamString("SINGLE").equals("ON")) {
      String date = entity.getParamString("UPDATE");
      scheduleHolder.days.setText(String.format("Date:  %s", date));
    } else {
      String activeDays = entity.getParamString("DAY");
      if (activeDays.isEmpty()) {
        activeDays = "No Days";
        scheduleHolder.days.setText(String.format("%s", activeDays));
      } else {
        scheduleHolder.days.setText(String.format("Days: %s", ScheduleMapper.getActiveDaysString(activeDays)));
      }
    }

    scheduleHolder.time.setText(String.format("Time: %s - %s",
        ScheduleMapper.getTimeString(entity.getParamString("TIME")),
        ScheduleMapper.getTimeString(entity.getParamString("TIMOUT"))));

    // A new Schedules is created for each row, and its running check reads the database on every
    // bind. Both branches set the text colour because holders are recycled; without the else, a
    // reused row could keep an earlier row's accent colour.
    if (new Schedules(context).isScheduleRunning(entity)) {
      scheduleHolder.name.setText(scheduleHolder.name.getText()+" (Running)");
      scheduleHolder.name.setTextColor(context.getResources().getColor(R.color.colorAccent));
    } else {
      scheduleHolder.name.setText(scheduleHolder.name.getText());
      scheduleHolder.name.setTextColor(Color.BLACK);
    }
  }

  @Override
  public int getLayoutResId() {
    return R.layout.item_schedule;
  }

  private static class ScheduleHolder extends EntityConfigurationHolder {

    /**
     * Found once when the holder is created, so each bind does not search the row's view tree
     * again.
     */
    TextView name;
    TextView time;
    TextView days;

    ScheduleHolder(View view, EntityConfigurationAdapter.OnItemClickListener listener) {
      super(view, listener);

      this.name = view.findViewById(R.id.name);
      this.time = view.findViewById(R.id.time);
      this.days = view.findViewById(R.id.days);
    }
  }

}
