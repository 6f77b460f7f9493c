/*
 * Fills one vacation-schedule row from an entity's parameters. The holder caches the name, time
 * and days text views, and bind writes the name, then either one date or the active days, then a
 * time range or a "Don't stop" note. createHolder and getLayoutResId supply the row and holder
 * that bind later casts back to VacationHolder.
 */
package com.garvovex.intellicenter2.presentation.settings.vacation;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.ScheduleMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;

public class VacationAdapterBinder implements EntityAdapterBinder {

    /**
     * Looks up the three text views once per row, so bind can set them without finding them again.
     */
    private static class VacationHolder extends EntityConfigurationHolder {



        TextView name;
        TextView time;
        TextView days;


        VacationHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);

            name = (TextView)itemView.findViewById(R.id.name);
            time = (TextView)itemView.findViewById(R.id.time);
            days = (TextView)itemView.findViewById(R.id.days);

        }

    }

    @Override
    public RecyclerView.ViewHolder createHolder(int pos, View child, EntityConfigurationAdapter.OnItemClickListener listener) {
        // pos is not used; every row gets the same holder type.
        return new VacationHolder(child, listener);
    }

    @Override
    public int getLayoutResId() {
        // Reuses the schedule row layout, which must contain the name, time and days ids the
        // holder looks up.
        return R.layout.item_schedule;
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        // The cast holds only for holders built by createHolder.
        VacationHolder sh = (VacationHolder)holder;

        // Passes the entity to the base holder before the row text is filled in.
        sh.bind(entity);

        sh.name.setText(entity.getName());

        String data = entity.getParamString("SINGLE");
        // When SINGLE reads "ON", the row shows the single date from UPDATE instead of a list of
        // days.
        if (data.equals("ON")) {

            //single data scheduling
            data = entity.getParamString("UPDATE");
            sh.days.setText(String.format("Date:  %s", data));
        } else {

            data = entity.getParamString("DAY");
            // An empty DAY string means no days are picked, so the row reads "No Days".
            if(data.isEmpty()) {
                sh.days.setText(String.format("No Days"));
            } else {
                sh.days.setText(String.format("Days: %s", ScheduleMapper.getActiveDaysString(data)));
            }

        }

        boolean dontStop = entity.getParamBool("DNTSTP");
        // With DNTSTP set, no stop time is shown; otherwise TIME and TIMOUT are formatted as the
        // start and end of the range.
        if(dontStop) {
            sh.time.setText("Time: Don't stop");
        } else {
            sh.time.setText(String.format("Time: %s - %s",
                    ScheduleMapper.getTimeString(entity.getParamString("TIME")),
                    ScheduleMapper.getTimeString(entity.getParamString("TIMOUT"))));
        }
    }
}
