/*
 * Reports whether a device has a "Communication Lost" status message, scanning all status messages
 * held in the application database.
 */
package com.garvovex.intellicenter2.application.model;

import android.app.Activity;
import android.content.Context;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;

import java.util.List;

@SuppressWarnings("ALL")
public class Notifications {

    Context context;


    public Notifications(Context context) {

        this.context = context;
    }

    private NextGenDB getDB() {
        // context must be an Activity whose application is a NextGenApplication, or these casts
        // throw ClassCastException.
        Activity activity = (Activity) this.context;
        return ((NextGenApplication)activity.getApplication()).getDB();
    }

    List<Entity> getAllNotifications() {
        return getDB().getAllStatusMessages();
    }

    public boolean isDeviceCommunicationLost(String objectName) {
        for(final Entity entity : getAllNotifications()) {
            // Missing PARENT and SNAME fall back to fixed defaults. A match needs SNAME to contain
            // the phrase and PARENT to equal objectName exactly, and the first match returns true.
            String parent = entity.getParamString("PARENT", "1");
            String name = entity.getParamString("SNAME", "2");
            if (name.contains("Communication Lost") && parent.equals(objectName)) {
                return true;
            }
        }
        return false;
    }

}
