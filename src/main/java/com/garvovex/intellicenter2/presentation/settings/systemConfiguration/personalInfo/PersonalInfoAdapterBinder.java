/*
 * Shows a site's personal-information entity as one list row in the settings screen. createHolder
 * builds a PersonalInfoHolder that finds four text views. bind then fills each view from one
 * entity parameter through setParam. setParam adds a label prefix to the owner fields and hides
 * any view whose parameter is empty.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration.personalInfo;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.settings.EntityAdapterBinder;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationAdapter;
import com.garvovex.intellicenter2.presentation.settings.EntityConfigurationHolder;

public class PersonalInfoAdapterBinder implements EntityAdapterBinder {

    private final NextGenDB.DatabaseProvider provider;

    public PersonalInfoAdapterBinder(final NextGenDB.DatabaseProvider provider) {
        this.provider = provider;
    }

    @Override
    public RecyclerView.ViewHolder createHolder(final int viewType, final View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
        return new PersonalInfoHolder(itemView, listener);
    }

    @Override
    public void bind(final RecyclerView.ViewHolder viewHolder, final Entity entity) {
        // The cast holds only because createHolder is the sole source of holders for this binder.
        final PersonalInfoHolder holder = (PersonalInfoHolder) viewHolder;

        holder.bind(entity);

        setParam(holder.name, entity, "PROPNAME");
        setParam(holder.ownerName, entity, "NAME");
        setParam(holder.ownerPhone, entity, "PHONE");
        setParam(holder.ownerEmail, entity, "EMAIL");
    }

    /**
     * Reads one parameter from the entity and writes it into the view. Null or empty values
     * collapse the view with GONE, so it takes no space in the row. For example, key "PHONE" with
     * value "123" shows "Owner Phone: 123".
     */
    private void setParam(final TextView textView, final Entity entity, final String key) {
        String name = entity.getParamString(key);
        if (TextUtils.isEmpty(name)) {
            textView.setVisibility(View.GONE);
        } else {
            // Keys outside the switch, such as "PROPNAME", keep the empty prefix and show the bare
            // value.
            String prefix = "";
            switch (key) {
                case "NAME":
                    prefix = "Owner Name: ";
                    break;
                case "PHONE":
                    prefix = "Owner Phone: ";
                    break;
                case "EMAIL":
                    prefix = "Owner Email: ";
                    break;
            }
            name = prefix + name;
            textView.setText(name);
            // Visibility is set back explicitly because a recycled holder may still be GONE from
            // an earlier entity with an empty value.
            textView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getLayoutResId() {
        return R.layout.item_personal_info_view;
    }

    static class PersonalInfoHolder extends EntityConfigurationHolder {
        TextView name;
        TextView ownerName;
        TextView ownerPhone;
        TextView ownerEmail;

        PersonalInfoHolder(final View itemView, EntityConfigurationAdapter.OnItemClickListener listener) {
            super(itemView, listener);

            name = itemView.findViewById(R.id.name);
            ownerName = itemView.findViewById(R.id.owner_name);
            ownerPhone = itemView.findViewById(R.id.owner_phone);
            ownerEmail = itemView.findViewById(R.id.owner_email);
        }
    }
}
