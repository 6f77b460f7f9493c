/*
 * Supplies the light-group rows for EntityConfigurationAdapter. It names the row layout, creates a
 * holder that finds the name text view once, and on bind passes the entity to the base holder and
 * shows the entity's name. createHolder ignores its type argument, so every row uses the same
 * holder.
 */
package com.garvovex.intellicenter2.presentation.settings.lightGroups;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;

public class LightsGroupsAdapterBinder implements EntityAdapterBinder {

    @Override
    public RecyclerView.ViewHolder createHolder(int type, View view, EntityConfigurationAdapter.OnItemClickListener clickListener) {
        return new ScheduleHolder(view, clickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        // The cast holds because this binder's createHolder returns only ScheduleHolder.
        ScheduleHolder scheduleHolder = (ScheduleHolder) holder;
        scheduleHolder.bind(entity);
        scheduleHolder.name.setText(entity.getName());
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_lights_group;
    }

    private static class ScheduleHolder extends EntityConfigurationHolder {
        TextView name;

        ScheduleHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener clickListener) {
            super(itemView, clickListener);
            name = itemView.findViewById(R.id.name);
        }
    }
}
