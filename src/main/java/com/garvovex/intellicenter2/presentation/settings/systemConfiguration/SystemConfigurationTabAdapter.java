/*
 * Turns a list of EntityBucket objects into the pages of a tab pager, one tab per bucket, in list
 * order. The pager asks getCount how many tabs there are, then calls getItem to build each page
 * and getPageTitle to label it. Both methods read the bucket at the same position and switch on
 * its type, so a position's fragment and its title always come from the same bucket. The only
 * shared state is the bucket list.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import com.garvovex.intellicenter2.presentation.adapter.EntityBucket;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.advancedSettings.AdvancedSettingsConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.bodies.BodyConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.chemistry.ChemistryConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitFeatures.CircuitFeaturesConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuitGroups.CircuitGroupConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.circuits.CircuitConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.covers.CoverConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaterGroups.HeaterGroupConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.heaters.HeaterConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.location.LocationConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.notifications.NotificationsConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.personalInfo.PersonalInfoConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.pumps.PumpsConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.remotes.RemotesConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.security.SecurityConfigurationFragment;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.valves.ValvesConfigurationFragment;

import java.util.ArrayList;

/**
 * Handles the scrolling through tabs for System Configurations.
 */
public class SystemConfigurationTabAdapter extends FragmentStatePagerAdapter {

    /**
     * The empty initial list is always replaced in the constructor, which stores the caller's list
     * itself rather than a copy. Positions in all three methods index straight into it, so it must
     * be non-null and must not shrink while the pager is showing it.
     */
    private ArrayList<EntityBucket> allBuckets = new ArrayList<>();

    public SystemConfigurationTabAdapter(FragmentManager fm, ArrayList<EntityBucket> allBuckets) {
        super(fm);
        this.allBuckets = allBuckets;
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment through the type's newInstance factory. A
        // FragmentStatePagerAdapter may destroy a page that has scrolled away and call this again
        // for the same position later, so nothing should depend on getting back the same fragment
        // object.
        switch (allBuckets.get(position).getEntityBucketType()) {
            case HEATERS:
                return HeaterConfigurationFragment.newInstance();
            case HEATER_GROUPS:
                return HeaterGroupConfigurationFragment.newInstance();
            case BODY:
                return BodyConfigurationFragment.newInstance();
            case VALVES:
                return ValvesConfigurationFragment.newInstance();
            case COVERS:
                return CoverConfigurationFragment.newInstance();
            case CHEMISTRY:
                return ChemistryConfigurationFragment.newInstance();
            case CIRCUITS:
                return CircuitConfigurationFragment.newInstance();
            case CIRCUITS_FEATURES:
                return CircuitFeaturesConfigurationFragment.newInstance();
            case CIRCUIT_GROUP:
                return CircuitGroupConfigurationFragment.newInstance();
            case PUMPS:
                return PumpsConfigurationFragment.newInstance();
            case REMOTES:
                return RemotesConfigurationFragment.newInstance();
            case PERSONAL_INFO:
                return PersonalInfoConfigurationFragment.newInstance();
            case LOCATION:
                return LocationConfigurationFragment.newInstance();
            case SECURITY:
                return SecurityConfigurationFragment.newInstance();
            case ADVANCED_SETTINGS:
                return AdvancedSettingsConfigurationFragment.newInstance();
            case NOTIFICATIONS:
                return NotificationsConfigurationFragment.newInstance();
            // Any type not listed above returns null here, including FEATURES, LIGHTS and HISTORY,
            // even though getPageTitle gives those types a label.
            default:
                return null;
        }
    }

    @Override
    public int getCount() {
        // The tab count equals the bucket count, so an empty list shows no tabs and getItem is
        // never called.
        return allBuckets.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // The label is fixed English text chosen by the bucket's type, not by its position. For
        // example, a CIRCUITS_FEATURES bucket gets the label "Feature Circuits" wherever it sits
        // in the list.
        EntityBucket entityBucket = allBuckets.get(position);
        switch (entityBucket.getEntityBucketType()) {
            case HEATERS:
                return "Heaters";
            case HEATER_GROUPS:
                return "Heater Groups";
            case BODY:
                return "Bodies";
            case VALVES:
                return "Valves";
            case COVERS:
                return "Covers";
            case CHEMISTRY:
                return "Chemistry";
            case CIRCUITS:
                return "Circuits";
            case CIRCUITS_FEATURES:
                return "Feature Circuits";
            case CIRCUIT_GROUP:
                return "Circuit Groups";
            case PUMPS:
                return "Pumps";
            case REMOTES:
                return "Remotes";
            case PERSONAL_INFO:
                return "Personal Info";
            case LOCATION:
                return "Location";
            case SECURITY:
                return "Security";
            case ADVANCED_SETTINGS:
                return "Advanced Settings";
            case NOTIFICATIONS:
                return "Notifications";
            case FEATURES:
                return "Features";
            case LIGHTS:
                return "Lights";
            case HISTORY:
                return "History";
            // Types with no label here get a null title.
            default:
                return null;
        }
    }
}
