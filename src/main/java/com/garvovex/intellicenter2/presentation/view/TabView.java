/*
 * Base LinearLayout for tabs that gives subclasses the database, the hosting Activity and wrappers
 * that start BackgroundService with parameter updates or commands. setEntity stores an entity and
 * calls the subclass's updateView unless setNeedUpdate(false) was called. getEntity looks the
 * stored entity's object name up in the database again, returning that entry, or null if no entity
 * was set.
 */
package com.garvovex.intellicenter2.presentation.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.model.sockets.ObjectListMessage;
import com.garvovex.intellicenter2.application.model.sockets.SetCommand;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.data.model.Entity;
import com.garvovex.intellicenter2.service.BackgroundService;

public abstract class TabView extends LinearLayout {

    private Entity entity;
    private boolean isNeedUpdate = true;
    /**
     * Cast once at construction, so constructing with a context that is not an Activity throws
     * ClassCastException.
     */
    private final Activity mActivity;

    public Entity getEntity() {
        Entity result = null;
        if (entity != null) {
            result = getDB().getEntity(this.entity.getObjectName());
        }
        return result;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
        if (isNeedUpdate) {
            updateView();
        }
    }

    public TabView(Context context) {
        this(context, null, 0);
    }

    public TabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mActivity = (Activity) getContext();
    }

    public abstract void updateView();

    /**
     * Prefers the hosting Activity's application; if the context is not an Activity, or the cast
     * or call throws, it falls back to NextGenApplication.getInstance().
     */
    public NextGenDB getDB() {
        NextGenDB nextGenDB = null;
        if (getContext() instanceof Activity) {
            try {
                Activity a = (Activity) getContext();
                NextGenApplication app = (NextGenApplication) a.getApplication();
                nextGenDB = app.getDB();
            }
            catch (Exception e) {
                nextGenDB = NextGenApplication.getInstance().getDB();
            }
        }
        else {
            nextGenDB = NextGenApplication.getInstance().getDB();
        }
        return nextGenDB;
    }

    /**
     * getContext is cast straight to Activity, so mActivity is used only when getContext returns
     * null.
     */
    public Activity getActivity() {
        Activity result = null;
        Activity activity = (Activity) getContext();
        if (activity != null) {
            result = activity;
        }
        else if (mActivity != null) {
            result = mActivity;
        }
        return result;
    }

    public void sendUpdate(ObjectListMessage message) {
        Intent bgService = new Intent(getApplicationContext(), BackgroundService.class);
        bgService.setAction("com.garvovex.intellicenter2.action.SEND_PARAM_UPDATE");
        bgService.putExtra("com.garvovex.intellicenter2.extra.PARAM_LIST", message);
        try {
            startService(bgService);
        } catch (Exception e) {
            // ignored
        }
    }

    public void sendCommand(SetCommand message) {
        Intent bgService = new Intent(getApplicationContext(), BackgroundService.class);
        bgService.setAction("com.garvovex.intellicenter2.action.SEND_COMMAND");
        bgService.putExtra("com.garvovex.intellicenter2.extra.COMMAND_LIST", message);
        try {
            startService(bgService);
        } catch (Exception e) {
            // ignored
        }
    }

    /**
     * Any exception from starting the service is dropped, so callers get no sign of failure.
     */
    public void startService(Intent bgService) {
        try {
            getApplicationContext().startService(bgService);
        } catch (Exception e) {
            // ignored
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    /**
     * Returns the view's own context, not Context.getApplicationContext(), so callers get the
     * Activity.
     */
    public Context getApplicationContext() {
        return getContext();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    public void setNeedUpdate(boolean isNeedUpdate) {
        this.isNeedUpdate = isNeedUpdate;
    }
}
