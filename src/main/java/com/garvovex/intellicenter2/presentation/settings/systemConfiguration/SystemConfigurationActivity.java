/*
 * Shows the System Configuration layout and, while resumed, listens on the Otto bus for logoff
 * messages, handing each one's message to handleLogoff.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import android.os.Bundle;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LogoffMessageEvent;
import com.garvovex.intellicenter2.presentation.base.BaseActivity;
import com.squareup.otto.Subscribe;

import timber.log.Timber;

/**
 * Activity to enable navigation to the various System Configuration elements for
 * manipulation or deletion.
 *
 */

public class SystemConfigurationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_system_configuration);

        postCreate();
    }

    @Override
    public void onResume() {
        super.onResume();

        invalidateOptionsMenu();  //force call OnCreateOptionsMenu

        BusProvider.getUInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // Otto throws if this object is not registered; the empty catch lets onPause finish
            // anyway.
            BusProvider.getUInstance().unregister(this);
        } catch (Exception ignored) {
        }
    }


    @Subscribe
    public void logoffEvent(LogoffMessageEvent event) {
        Timber.d("======= logoff event" + event.toString());
        handleLogoff(event.getMessage());
    }

    /**
     * Menu resource this activity supplies; it is the same resource the tabbed configuration
     * activity inflates in its onCreateOptionsMenu.
     */
    protected int getMenuResId() {
        return R.menu.menu_installation_settings;
    }

}
