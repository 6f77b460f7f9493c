package com.garvovex.intellicenter2.service.actions;

import android.content.Context;
import android.content.Intent;

import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.service.NextGenService;

/**
 * Base implementation for a service action. Every service action must extend this class.
 *
 */
public abstract class ServiceAction implements NextGenDB.DatabaseProvider {

  private final Context context;

  /**
   * Every action shares one service context for its lifetime.
   */
  protected ServiceAction(final Context context) {
    this.context = context;
  }

  public Context getContext() {
    return context;
  }

  public String getServerEnvironment() {
    // The context must be a NextGenService; any other Context throws ClassCastException here and
    // in getDB.
    return ((NextGenService) context).getServerEnvironment();
  }

  @Override
  public NextGenDB getDB() {
    return ((NextGenService) context).getDB();
  }

  /**
   * Override this method to get whatever the service does to the intent it receives to do the processing
   */
  public abstract void onHandleIntent(Intent intent);

  /**
   * Returns the action to handle in this Service action
   */
  public abstract String getAction();

  /**
   * Called when the service is destroyed
   */
  public void onDestroy() {

  }
}
