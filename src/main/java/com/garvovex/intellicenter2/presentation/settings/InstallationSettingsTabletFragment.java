/*
 * Tablet variant of the settings list that overrides startSystemConfiguration to show a
 * SystemConfigurationFragment in the container_details pane.
 */
package com.garvovex.intellicenter2.presentation.settings;

import androidx.fragment.app.FragmentTransaction;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationFragment;

public class InstallationSettingsTabletFragment extends InstallationSettingsFragment {

    @Override
    protected void startSystemConfiguration() {
        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.replace(R.id.container_details, new SystemConfigurationFragment());
        // Recorded on the back stack under SystemConfigurationFragment.NAME, so Back restores the
        // earlier detail content.
        transaction.addToBackStack(SystemConfigurationFragment.NAME);
        transaction.commit();
    }

}
