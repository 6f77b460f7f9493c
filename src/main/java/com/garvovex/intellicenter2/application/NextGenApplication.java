/*
 * Sets up the process once. It keeps a static reference to itself and plants a debug Timber tree
 * if none exists. It creates the single NextGenDB handed out through getDB, gives ConnectionStatus
 * the application context and registers the lifecycle observer.
 */
package com.garvovex.intellicenter2.application;

import android.app.Application;

import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.service.ConnectionStatus;

import timber.log.Timber;

/**
 * The application: holds the one NextGenDB that every screen and the service share.
 */
public class NextGenApplication extends Application implements NextGenDB.DatabaseProvider {

    private static NextGenApplication instance;

    private NextGenDB db;

    public static NextGenApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;

        // The check keeps a second debug tree from being planted, which would log every line
        // twice.
        if (Timber.treeCount() == 0) {
            Timber.plant(new Timber.DebugTree());
        }

        db = new NextGenDB(this);
        ConnectionStatus.getInstance().setContext(this);
        // From here on the observer counts started activities for the foreground and background
        // signals.
        registerActivityLifecycleCallbacks(new NextGenAppLifecycleObserver(this));
    }

    @Override
    public NextGenDB getDB() {
        return db;
    }
}
