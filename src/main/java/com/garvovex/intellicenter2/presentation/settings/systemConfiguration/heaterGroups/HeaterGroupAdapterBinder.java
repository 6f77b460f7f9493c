/*
 * Fills each heater group row in the configuration list with the group's name, whether it runs its
 * heaters by priority or concurrently, and a comma-separated list of member heater names. The
 * database provider is asked for the database on every bind, and HeaterMapper turns the group into
 * its list of heaters.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.HeaterMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class HeaterGroupAdapterBinder implements EntityAdapterBinder {
    /**
     * Supplies the database at bind time, so each bind reads whatever database the provider
     * currently returns.
     */
    private final NextGenDB.DatabaseProvider provider;

    public HeaterGroupAdapterBinder(NextGenDB.DatabaseProvider provider) {
        this.provider = provider;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new HeaterHolder(view, onItemClickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        HeaterHolder heaterHolder = (HeaterHolder) holder;

        heaterHolder.bind(entity);
        heaterHolder.name.setText(entity.getName());

        // Only an ACT value of exactly PRIOR shows Priority; any other value, including a missing
        // one, shows Concurrent.
        if ("PRIOR".equals(entity.getParamString("ACT"))) {
            heaterHolder.order.setText("Order: Priority");
        } else {
            heaterHolder.order.setText("Order: Concurrent");
        }

        // The mapper's list is edited in place below, so it must be modifiable.
        List<Entity> heaters = HeaterMapper
                .prepareHeatersForHeaterGroup(entity, provider.getDB());

        // Null entries are dropped before names are read, so getName never meets a null; for
        // example [A, null, B] is shown as "A, B".
        Iterator<Entity> iterator = heaters.iterator();
        while(iterator.hasNext()) {
            Entity next = iterator.next();
            if (next == null) {
                iterator.remove();
            }
        }

        List<CharSequence> heaterNames = new ArrayList<>();
        for(Entity heater: heaters) {
            heaterNames.add(heater.getName());
        }

        heaterHolder.heaters.setText(TextUtils.join(", ", heaterNames));
    }

    /**
     * Holds the three text views of one row; click handling comes from the shared holder.
     */
    private static class HeaterHolder extends EntityConfigurationHolder {
        TextView name;
        TextView order;
        TextView heaters;

        HeaterHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            name = itemView.findViewById(R.id.label);
            order = itemView.findViewById(R.id.order);
            heaters = itemView.findViewById(R.id.heaters);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_heater_group_view;
    }
}
