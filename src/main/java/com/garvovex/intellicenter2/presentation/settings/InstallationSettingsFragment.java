/*
 * Shows InstallationSettingsAdapter in a vertical list and acts as its click listener, turning the
 * section type a row reports into the screen to open. Light groups, schedules and vacation start
 * their own activities here. System Configuration goes through startSystemConfiguration so a
 * subclass can show it another way.
 */
package com.garvovex.intellicenter2.presentation.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.NextGenFragment;
import com.garvovex.intellicenter2.presentation.settings.lightGroups.LightGroupsActivity;
import com.garvovex.intellicenter2.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationActivity;
import com.garvovex.intellicenter2.presentation.settings.vacation.VacationActivity;
import com.garvovex.intellicenter2.util.DefaultItemDecorator;

/**
 * Lists the installation settings sections and opens the one the user picks.
 */
public class InstallationSettingsFragment extends NextGenFragment implements InstallationSettingsAdapter.OnItemClickListener {

    /**
     * Back stack tag used by the tablet screens to find and pop this pane.
     */
    public static final String NAME = "InstallationSettingsFragment";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_installation_settings, container, false);

        RecyclerView list = view.findViewById(R.id.settings_list);
        list.setLayoutManager(new LinearLayoutManager(getContext()));
        list.addItemDecoration(new DefaultItemDecorator(getContext()));
        // The fragment itself is passed as the listener, so row clicks call back into
        // onItemClicked.
        list.setAdapter(new InstallationSettingsAdapter(getContext(), this));
        return view;
    }

    @Override
    public void onItemClicked(String type) {
        // A switch on a null String throws NullPointerException, so a null type is dropped first.
        if (type == null) {
            return;
        }
        switch (type) {
            case InstallationSettingsAdapter.LIGHT_GROUPS:
                startActivity(new Intent(getContext(), LightGroupsActivity.class));
                break;
            case InstallationSettingsAdapter.SCHEDULES:
                startActivity(new Intent(getContext(), SchedulesActivity.class));
                break;
            case InstallationSettingsAdapter.VACATION:
                startActivity(new Intent(getContext(), VacationActivity.class));
                break;
            case InstallationSettingsAdapter.SYSTEM_CONFIGURATION:
                startSystemConfiguration();
                break;
            // Types this switch does not know are ignored, so a new adapter row does nothing until
            // a case is added for it.
            default:
                break;
        }
    }

    /**
     * Phones open System Configuration as its own screen; the tablet fragment overrides this.
     */
    protected void startSystemConfiguration() {
        startActivity(new Intent(getContext(), SystemConfigurationActivity.class));
    }
}
