/*
 * Screen that hosts the installation settings layout and its options menu, and listens on the bus
 * only while resumed so it can react to logoff messages. onCreate sets the layout and then calls
 * postCreate. onResume rebuilds the menu and registers, and onPause unregisters, ignoring any
 * failure.
 */
package com.garvovex.intellicenter2.presentation.settings;

import android.os.Bundle;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LogoffMessageEvent;
import com.garvovex.intellicenter2.presentation.base.BaseActivity;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

public class InstallationSettingsActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_installation_settings);
        postCreate();
    }

    @Override
    protected int getMenuResId() {
        return R.menu.menu_installation_settings;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forces the options menu to be rebuilt on every return to this screen.
        invalidateOptionsMenu();
        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            BusProvider.getUInstance().unregister(this);
        } catch (Exception ignored) {
        }
    }

    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event" + event.toString());
        handleLogoff(event.getMessage());
    }
}
