/*
 * Broadcast receiver that, for the clear_notification action, cancels the notifications this app
 * has posted and then opens NotificationsActivity.
 */
package com.garvovex.intellicenter2.service;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.garvovex.intellicenter2.presentation.applicationSettings.NotificationsActivity;

import timber.log.Timber;

public class ManageNotification extends BroadcastReceiver {

     @Override
    public void onReceive(Context context, Intent intent) {
                Timber.d( ">>>>> ManageNotification BroadcastReceiver onReceive <<<<<<<<" );
        // Any other action does nothing.
        if (intent.getAction().equals("clear_notification")) {
            Timber.d( " >>> CLEAR THE NOTIFICATION ! send to server >>>+++++++++++ <<<" );
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // cancelAll removes every notification this app has shown, not only the one whose
            // action triggered this broadcast.
            mNotificationManager.cancelAll();
            Intent i = new Intent(context, NotificationsActivity.class);
            // Receiver context is not an Activity, so a new task is required
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                       context.startActivity(i);
        }
    }
}
