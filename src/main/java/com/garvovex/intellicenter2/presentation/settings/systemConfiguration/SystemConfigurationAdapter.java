/*
 * RecyclerView adapter over a fixed list of seven configuration category names, built in the
 * constructor in display order. Each row shows its name, and a click passes that name to the
 * listener given to the constructor. The names are the public constants that
 * SystemConfigurationTabActivity matches to pick its tabs.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;

import java.util.ArrayList;

/**
 * Simple adapter class to hold the items into a RecyclerView
 *
 * <p>
 * Tracks click events within the list
 *
 */

public class SystemConfigurationAdapter extends RecyclerView.Adapter<SystemConfigurationAdapter.ItemHolder> {

    /**
     * These display labels are also the keys a click hands on, so changing a string changes both
     * what is shown and which case of the tab activity's setupBuckets switch it matches.
     */
    public static final String GENERAL_SETTINGS = "General Settings";
    public static final String CIRCUITS = "Circuits";
    public static final String BODIES = "Bodies";
    public static final String CHEMISTRY = "Chemistry control";
    public static final String OTHER_EQUIPMENT = "Other equipment";
    public static final String PUMPS = "Pumps";
    public static final String REMOTES = "Remotes";


    private final Context context;
    private final ArrayList<String> configurationType;
    private final OnItemClickListener onItemClickListener;

    public SystemConfigurationAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        // Row order is the order of these adds: position 0 is General Settings and position 6 is
        // Remotes.
        configurationType = new ArrayList<>();
        configurationType.add(GENERAL_SETTINGS);
        configurationType.add(CIRCUITS);
        configurationType.add(BODIES);
        configurationType.add(CHEMISTRY);
        configurationType.add(OTHER_EQUIPMENT);
        configurationType.add(PUMPS);
        configurationType.add(REMOTES);


        this.onItemClickListener = onItemClickListener;
    }


    @Override
    public SystemConfigurationAdapter.ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View v = layoutInflater.inflate(R.layout.item_system_configuration_item, parent, false);
        return new ItemHolder(v, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(configurationType.get(position));
    }

    @Override
    public int getItemCount() {
        return configurationType.size();
    }

    public interface OnItemClickListener {
        void onItemClicked(String configurationType);
    }

    static class ItemHolder extends RecyclerView.ViewHolder {
        public TextView textView;
        /**
         * Set by bind, so a recycled holder reports the label of the row it shows now, not the one
         * it was created for.
         */
        private String type;

        ItemHolder(View v, final OnItemClickListener clickListener) {
            super(v);
            this.textView = (TextView) v.findViewById(R.id.text);
            v.setOnClickListener(view -> {
                // A null listener is allowed; clicks are then ignored.
                if (clickListener != null) {
                    clickListener.onItemClicked(type);
                }
            });
        }

        void bind(String type) {
            this.type = type;
            textView.setText(type);
        }
    }
}
