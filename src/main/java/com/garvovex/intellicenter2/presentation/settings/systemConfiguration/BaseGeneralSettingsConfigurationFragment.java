/*
 * Base for the general settings tabs. A pull to refresh calls refreshData, and two seconds later a
 * Runnable on the main looper calls setupData and stops the refresh spinner. That Runnable is kept
 * in pendingUpdate, so a new pull replaces it. onStop removes it from the handler, and onStart
 * posts it again if it has not yet run. deleteEntityRole removes an entity from the local DB and
 * has BackgroundService send a DELETEOBJECT command naming it.
 */
package com.garvovex.intellicenter2.presentation.settings.systemConfiguration;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.garvovex.intellicenter2.application.model.sockets.MethodCommandMessage;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.presentation.NextGenFragment;
import com.garvovex.intellicenter2.service.BackgroundService;

import java.util.Collections;

/**
 * General settings tabs within the tabbed System Configuration activity inherit common behavior from this
 * base class. Each extending class implements:
 * <p>
 * refreshData method to request fresh data when the list is pulled to refresh
 *
 * <p>
 * setupData method to fill the views, called shortly after a refresh
 * <p>
 */

public abstract class BaseGeneralSettingsConfigurationFragment extends NextGenFragment {

    protected SwipeRefreshLayout swipeRefreshLayout;

    Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingUpdate;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        swipeRefreshLayout.setOnRefreshListener(() -> {
            refreshData();
            updateWithDelay();
        });

    }

    /**
     * A second pull within the two seconds first removes the earlier Runnable, so setupData runs
     * once, two seconds after the last pull.
     */
    private void updateWithDelay() {
        if (handler != null)
            handler.removeCallbacks(pendingUpdate);
        pendingUpdate = new Runnable() {
            @Override
            public void run() {
                // Clearing the field marks the update as done, so onStart will not post it again.
                pendingUpdate = null;
                setupData();
                swipeRefreshLayout.setRefreshing(false);
            }
        };
        handler.postDelayed(pendingUpdate, 2000);
    }

    public void deleteEntityRole(Entity entity) {
        MethodCommandMessage message = new MethodCommandMessage();
        message.setCommand("SETCOMMAND");
        message.setMethod("DELETEOBJECT");
        message.setArguments(Collections.singletonList(entity.getObjectName()));
        getDB().removeEntity(entity);
        Intent i = new Intent(getContext(), BackgroundService.class);
        i.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND_MESSAGE");
        i.putExtra("com.garvovex.intellicenter2.extra.COMMAND_MESSAGE", message);
        startService(i);
    }

    @Override
    public void onStart() {
        super.onStart();
        // An update that onStop removed while it was still pending is posted at once here, not
        // given a new two second delay.
        if (pendingUpdate != null)
            handler.post(pendingUpdate);
    }

    @Override
    public void onStop() {
        super.onStop();
        if (pendingUpdate != null)
            handler.removeCallbacks(pendingUpdate);
    }

    public abstract void refreshData();

    public abstract void setupData();
}
