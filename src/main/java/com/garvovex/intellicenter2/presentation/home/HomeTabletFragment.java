/*
 * Tablet variant of the home list that opens each clicked bucket in the container_details pane
 * beside the list, or opens SchedulesActivity for the schedules bucket, instead of calling the
 * host's callbacks. It remembers the selected position across recreation and opens that bucket on
 * the first resume, so the detail pane is filled at start. Its bus methods re-declare @Subscribe
 * and simply delegate to HomeFragment.
 */
package com.garvovex.intellicenter2.presentation.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetWeatherCurrentEvent;
import com.garvovex.intellicenter2.application.bus.events.GetWeatherEvent;
import com.garvovex.intellicenter2.application.bus.events.NotifyListEvent;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucket;
import com.garvovex.intellicenter2.presentation.adapter.EntityBucketType;
import com.garvovex.intellicenter2.presentation.adapter.HomeAdapterNew;
import com.garvovex.intellicenter2.presentation.settings.InstallationSettingsFragment;
import com.garvovex.intellicenter2.presentation.settings.schedules.SchedulesActivity;
import com.garvovex.intellicenter2.presentation.settings.systemConfiguration.SystemConfigurationFragment;
import com.garvovex.intellicenter2.presentation.tabs.TabFragment;
import com.squareup.otto.Subscribe;

public class HomeTabletFragment extends HomeFragment {

    private static final String SELECTED_ITEM_BUNDLE_KEY = "selected_item_bundle_key";
    /**
     * True once per instance, so only the first onResume opens the remembered bucket.
     */
    private boolean firstStart = true;
    /**
     * Defaults to the first bucket; restored from saved state in onActivityCreated.
     */
    private int selectedItem = 0;

    @Override
    public void onListItemClick(ListView listView, View view, int position, long id) {
        // Removes the installation and system configuration screens, and anything stacked above
        // them, before the new detail replaces the pane. super.onListItemClick is not called, so
        // the host callbacks are not notified.
        getFragmentManager().popBackStackImmediate(InstallationSettingsFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        getFragmentManager().popBackStackImmediate(SystemConfigurationFragment.NAME, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        handleClick(position);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (savedInstanceState != null) {
            selectedItem = savedInstanceState.getInt(SELECTED_ITEM_BUNDLE_KEY);
        }
    }

    @Subscribe
    @Override
    public void onNotifyListEvent(NotifyListEvent notifyListEvent) {
        super.onNotifyListEvent(notifyListEvent);
    }

    @Override
    public void onResume() {
        super.onResume();
        if (firstStart) {
            // Runs after super.onResume has repopulated the adapter, so the saved position is
            // looked up in the refreshed list.
            handleClick(selectedItem);
            firstStart = false;
        }

        try {
            // HomeFragment.onResume has already registered on both buses; any exception here is
            // ignored.
            BusProvider.getInstance().register(this);
            BusProvider.getUInstance().register(this);
        } catch (Exception e) {
        }

    }

    @Override
    public void onPause() {
        try {
            // super.onPause then repeats this unregistration inside its own try, where the failure
            // is ignored.
            BusProvider.getInstance().unregister(this);
            BusProvider.getUInstance().unregister(this);
        } catch (Exception e) {
        }
        super.onPause();
    }

    private void handleClick(int position) {
        HomeAdapterNew adapter = getAdapter();
        if (adapter != null) {
            // Stored before opening, so saved state keeps the position even when the schedules
            // activity is opened.
            selectedItem = position;
            EntityBucket bucket = adapter.getItem(position);
            if (bucket.getEntityBucketType().equals(EntityBucketType.SCHEDULES)) {
                Intent intent = new Intent(getContext(), SchedulesActivity.class);
                startActivity(intent);
            } else {
                FragmentTransaction ft = getFragmentManager().beginTransaction();
                ft.replace(R.id.container_details, TabFragment.newInstance(bucket));
                ft.commit();
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved before super so the position is in the bundle that onActivityCreated reads after
        // recreation.
        outState.putInt(SELECTED_ITEM_BUNDLE_KEY, selectedItem);
        super.onSaveInstanceState(outState);
    }

    @Subscribe
    @Override
    public void weatherEventAvailable(GetWeatherEvent getWeatherEvent) {
        super.weatherEventAvailable(getWeatherEvent);
    }

    @Subscribe
    @Override
    public void weatherEventAvailable(GetWeatherCurrentEvent getWeatherEventCurrent) {
        super.weatherEventAvailable(getWeatherEventCurrent);
    }
}
