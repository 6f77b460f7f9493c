package com.garvovex.intellicenter2.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.garvovex.intellicenter2.application.NextGenApplication;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.data.NextGenDB;
import com.garvovex.intellicenter2.service.actions.ServiceAction;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * This is an abstract class that handles any common functionality between all services.
 */
public abstract class NextGenService extends Service implements NextGenDB.DatabaseProvider {

  private String       serverEnvironment;
  private Map<String, ServiceAction> serviceActions = new HashMap();

  protected NextGenService() {
    // Intentionally left blank.
  }

  /**
   * Stores the server environment and lets the concrete service register its ServiceActions
   * through onAddServiceActions().
   */
  @Override
  public void onCreate() {
    super.onCreate();
    // The environment is saved before onAddServiceActions() runs, so registered actions can
    // already read it through getServerEnvironment().
    saveServerEnvironment(getPreferenceSettings().getServerEnvironment());
    onAddServiceActions();
  }

  /**
   * It is expected that usages override onAddServiceActions().
   */
  public abstract void onAddServiceActions();

  @Override
  public IBinder onBind(Intent intent) {
    return null;
  }

  /**
   * This handles testing that the action is known, and if so, passing it off to the concrete
   * ServiceAction to actually do the work.
   */
  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    // Read again on every start, so a changed preference takes effect without recreating the
    // service.
    saveServerEnvironment(getPreferenceSettings().getServerEnvironment());
    // Android can restart a started service with a null intent; dispatch is skipped but super is
    // still called.
    if (intent!=null) {
      String action = intent.getAction();
      ServiceAction serviceAction = serviceActions.get(action);
      // Actions with no registered ServiceAction are ignored.
      if (serviceAction!=null) {
        serviceAction.onHandleIntent(intent);
      }
    }
    return super.onStartCommand(intent, flags, startId);
  }

  @Override
  public void onDestroy() {
    // Each registered action gets onDestroy() before the service itself is torn down.
    Collection<ServiceAction> actions = serviceActions.values();
    for (ServiceAction action : actions) {
      action.onDestroy();
    }
    super.onDestroy();
  }

  public void saveServerEnvironment(String serverEnvironment) {
    // A missing preference becomes "PROD", so after onCreate() getServerEnvironment() never
    // returns null.
    if (serverEnvironment ==null){
      this.serverEnvironment = "PROD";
    } else {
      this.serverEnvironment = serverEnvironment;
    }
  }

  public String getServerEnvironment() {
    return this.serverEnvironment;
  }

  /**
   * Registers a ServiceAction that handles intents with the given action.
   */
  public void addServiceAction(String action, ServiceAction intentFilter) {
    // Registering the same action again replaces the earlier ServiceAction.
    serviceActions.put(action, intentFilter);
  }

  Map<String, ServiceAction> getServiceActions() {
    return serviceActions;
    }

  public PreferenceSettings getPreferenceSettings() {
    return PreferenceSettings.getInstance(this);
  }

  /**
   * In case the application have a broader scope than the service, we try to pull it from the
   * Application instance.
   */
  @Override
  public NextGenDB getDB() {
    // Falls back to the NextGenApplication singleton when getApplication() returns null or the
    // cast throws.
    try {
      NextGenApplication application = (NextGenApplication) getApplication();
      if (application != null) {
        return application.getDB();
      } else return NextGenApplication.getInstance().getDB();
    }
    catch (Exception e) {
      return NextGenApplication.getInstance().getDB();
    }
  }
}
