/*
 * Fills security-role list rows through SecurityHolder. createHolder wraps the inflated row view,
 * and bind fills it with a masked pin label, a checkbox from the row entity's ENABLE flag, and a
 * second checkbox from the ENABLE flag of the entity U0000, read from the DB on every bind.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;

public class SecurityAdapterBinder implements EntityAdapterBinder {

    /**
     * Provides the DB at bind time rather than at construction.
     */
    private final NextGenDB.DatabaseProvider provider;

    public SecurityAdapterBinder(NextGenDB.DatabaseProvider provider) {
        this.provider = provider;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(int viewType, View view, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
        return new SecurityHolder(view, onItemClickListener);
    }

    @Override
    public void bind(RecyclerView.ViewHolder holder, Entity entity) {
        SecurityHolder securityHolder = (SecurityHolder) holder;

        // Looked up again for every row bound.
        Entity security = provider.getDB().getEntity("U0000");
        securityHolder.bind(entity);
        // The real pin is never shown. Every row gets the same masked text.
        securityHolder.pin.setText("4 digit pin: ****");
        securityHolder.securityCheckbox.setChecked(entity.getParamBool("ENABLE"));
        // Comes from U0000, so every row shows the same value.
        securityHolder.gSecurityCheckbox.setChecked(security.getParamBool("ENABLE"));
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_security_view;
    }

    /**
     * Caches the three row views. item_security_view must contain the pin, security_checkbox and
     * gsecurity_checkbox ids.
     */
    static class SecurityHolder extends EntityConfigurationHolder {

        TextView pin;
        CheckBox securityCheckbox;
        CheckBox gSecurityCheckbox;

        SecurityHolder(View itemView, EntityConfigurationAdapter.OnItemClickListener onItemClickListener) {
            super(itemView, onItemClickListener);
            pin = (TextView) itemView.findViewById(R.id.pin);
            securityCheckbox = (CheckBox) itemView.findViewById(R.id.security_checkbox);
            gSecurityCheckbox = (CheckBox) itemView.findViewById(R.id.gsecurity_checkbox);
        }


    }
}
