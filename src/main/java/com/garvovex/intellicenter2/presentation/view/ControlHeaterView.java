/*
 * Shows the entity's name in a single label inflated from item_heater_view, refreshed by
 * updateView.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.model.Entity;

public class ControlHeaterView extends TabView {
    private TextView label;

    public ControlHeaterView(Context context) {
        super(context);

        initLayout();
    }

    public void initLayout() {
        // Inflating against this view without attaching applies the root's layout parameters
        // before addView adds it.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.item_heater_view, this, false);
        label = view.findViewById(R.id.label);
        addView(view);

        updateView();
    }

    @Override
    public void updateView() {
        Entity entity = getEntity();
        label.setText(getName(entity));
    }

    /**
     * Falls back to the value_missing string when either the entity or its name is null.
     */
    public String getName(Entity entity) {
        if (entity == null)
            return getContext().getString(R.string.value_missing);

        String name = entity.getName();
        return name == null ? getContext().getString(R.string.value_missing) : name;
    }

    public TextView getLabel() {
        return label;
    }
}
