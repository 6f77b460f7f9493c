/*
 * RecyclerView adapter for a fixed menu of installation settings sections, shown as text rows. The
 * list is built once in the constructor, in this order: light groups, schedules, vacation only
 * when the system entity reports AVAIL as true, and system configuration last. A tap hands the
 * row's section string to the listener, which can compare it against the public constants.
 */
package com.garvovex.intellicenter2.presentation.settings;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenActivity;

import java.util.ArrayList;

public class InstallationSettingsAdapter extends RecyclerView.Adapter<InstallationSettingsAdapter.ItemHolder> {

    /**
     * These strings serve as both the row labels and the values passed to onItemClicked.
     */
    public static final String SYSTEM_CONFIGURATION = "System Configuration";
    public static final String SCHEDULES = "Schedules";
    public static final String LIGHT_GROUPS = "Light groups";
    public static final String VACATION = "Vacation";


    private final Context context;
    private final ArrayList<String> settingsType;
    private final OnItemClickListener onItemClickListener;

    public InstallationSettingsAdapter(Context context, OnItemClickListener onItemClickListener) {
        this.context = context;
        this.onItemClickListener = onItemClickListener;
        settingsType = new ArrayList<>();
        settingsType.add(LIGHT_GROUPS);
        settingsType.add(SCHEDULES);
        // Any failure while reading the database only leaves out the Vacation row.
        try {
            NextGenDB db = getDB();
            if (db != null) {
                Entity system = db.getSystem();
                // AVAIL defaults to false when absent, so the list has four rows when it is true
                // and three otherwise.
                if (system != null && system.getParamBool("AVAIL", false)) {
                    settingsType.add(VACATION);
                }
            }
        } catch (Exception ignored) {}
        settingsType.add(SYSTEM_CONFIGURATION);
    }

    /**
     * Prefers the hosting activity's database; if the context is not a NextGenActivity, the cast
     * throws and the application-wide database is used instead.
     */
    private NextGenDB getDB()
    {
        try {
            return ((NextGenActivity)context).getDB();
        } catch (Exception e) {
            return NextGenApplication.getInstance().getDB();
        }
    }

    @Override
    public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_system_configuration_item, parent, false);
        return new ItemHolder(itemView, onItemClickListener);
    }

    @Override
    public void onBindViewHolder(ItemHolder holder, int position) {
        holder.bind(settingsType.get(position));
    }

    @Override
    public int getItemCount() {
        return settingsType.size();
    }

    static class ItemHolder extends RecyclerView.ViewHolder {

        public TextView textView;
        /**
         * Set by bind and read by the click lambda at tap time, so a reused holder reports the
         * section it currently shows.
         */
        private String type;

        ItemHolder(View itemView, final OnItemClickListener onItemClickListener) {
            super(itemView);
            textView = (TextView) itemView.findViewById(R.id.text);
            itemView.setOnClickListener(v -> {
                // With a null listener, rows ignore taps.
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClicked(type);
                }
            });
        }

        void bind(String type) {
            this.type = type;
            textView.setText(type);
        }
    }

    public interface OnItemClickListener {
        void onItemClicked(String type);
    }
}
