/*
 * Supplies the row layout, view holder and per-row binding for valve entries in the entity
 * configuration list. For each row, bind asks ValveMapper.prepareCircuits for the circuits
 * assigned to the valve, using the provider's database. It joins their names with commas and
 * writes the name, circuit list and delay onto the holder's text views.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.valves;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.modelPresentation.ValveMapper;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;

import java.util.ArrayList;
import java.util.List;

public class ValveAdapterBinder implements EntityAdapterBinder {
    /**
     * The database is fetched from this provider on every bind call rather than being held once by
     * the binder.
     */
    private final NextGenDB.DatabaseProvider provider;

    public ValveAdapterBinder(NextGenDB.DatabaseProvider provider) {
        this.provider = provider;
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_valve_view;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view,
            EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new ValveHolder(view, onItemClickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        // The cast expects a holder made by createHolder; any other holder type throws
        // ClassCastException.
        ValveHolder valveHolder = (ValveHolder) holder;

        List<Entity> prepareCircuits = ValveMapper.prepareCircuits(entity, provider.getDB());
        List<String> circuits = new ArrayList<>();

        for (Entity circuit : prepareCircuits) {
            circuits.add(circuit.getName());
        }

        // Circuits named Pool and Spa give "Pool, Spa"; an empty list joins to an empty string,
        // which is swapped for the placeholder below.
        String text = TextUtils.join(", ", circuits);
        if (TextUtils.isEmpty(text)) {
            text = "..unassigned..";
        }

        valveHolder.bind(entity);

        valveHolder.name.setText(entity.getName());
        valveHolder.circuits.setText(text);
        // When DLY is absent, the fallback "OFF" makes the label read "Delay: OFF"; otherwise the
        // stored string is shown as is.
        String delayString = entity.getParamString("DLY", "OFF");
        valveHolder.delay.setText(String.format("Delay: %s", delayString));
    }


    /**
     * Looks up its text views once at construction, so bind only has to set their text.
     */
    private static class ValveHolder extends EntityConfigurationHolder {
        TextView name;
        TextView circuits;
        TextView type;
        TextView delay;

        ValveHolder(View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(view, onItemClickListener);

            name = view.findViewById(R.id.label);
            circuits = view.findViewById(R.id.circuits);
            type = view.findViewById(R.id.sub_type);
            delay = view.findViewById(R.id.delay);
        }

    }


}
