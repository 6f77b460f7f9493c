/*
 * Runs one of four network requests in the background, picked by the incoming intent's action, and
 * does nothing when the device has no active network. Each request task gets the base URL that
 * preferences hold for the service's current server environment and the token from the intent
 * extras, and is started through the instrumentation wrapper. Only the most recently started task
 * is kept in the shared field, and that is the one cancelled when the service is destroyed.
 */
package com.garvovex.intellicenter2.service.actions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.service.task.DeleteConnectionTask;
import com.garvovex.intellicenter2.service.task.GetWeatherCurrentTask;
import com.garvovex.intellicenter2.service.task.GetWeatherTask;
import com.garvovex.intellicenter2.service.task.InstallationsTask;
import com.garvovex.intellicenter2.service.task.RunningTask;
import com.garvovex.intellicenter2.util.DUtils;

import java.util.HashMap;

public class HttpsAction extends ServiceAction {

  /**
   * Holds the last task started by onHandleIntent; stays null until an intent with a matching
   * action arrives while online.
   */
  private AsyncTask task;

  public HttpsAction(Context context) {
    super(context);
  }

  @Override
  public void onHandleIntent(Intent intent) {

    // Returns before reading any extras, so an intent received offline starts no task and is not
    // kept for later.
    if (!DUtils.isOnline(getContext()))
      return;

    final String action = intent.getAction();
    final String token = intent.getStringExtra("com.garvovex.intellicenter2.extra.TOKEN");

    // The environment comes from the owning service, so the same action can target different
    // servers depending on its setting.
    final String environment = getServerEnvironment();
    final String baseurl = PreferenceSettings.getInstance(getContext()).getBaseUrl(environment);

    if ("com.garvovex.intellicenter2.action.GET_CONNECTIONS".equals(action)) {

      // Unchecked cast of the serialized extra; a missing extra passes null straight into the
      // task.
      final HashMap params = (HashMap) intent.getSerializableExtra("com.garvovex.intellicenter2.extra.PARAM_LIST");

      task = new InstallationsTask(baseurl, params, token);
      AsyncTaskInstrumentation.execute(task, new Void[0]);

    } else if ("DELETE_POOL".equals(action)) {

      final String poolId = intent.getStringExtra("com.garvovex.intellicenter2.extra.PROPERTY");

      task = new DeleteConnectionTask(baseurl, poolId, token);
      AsyncTaskInstrumentation.execute(task, new Void[0]);

    } else if ("com.garvovex.intellicenter2.action.GET_WEATHER".equals(action)) {

      final String zip = intent.getStringExtra("ZIP");

      task = new GetWeatherTask(baseurl, zip, token);
      AsyncTaskInstrumentation.execute(task, new Void[0]);
    } else if ("com.garvovex.intellicenter2.action.GET_WEATHER_CURRENT_CONDITIONS".equals(action)) {

      final String zip = intent.getStringExtra("ZIP");
      task = new GetWeatherCurrentTask(baseurl, zip, token);
      AsyncTaskInstrumentation.execute(task, new Void[0]);
    }
  }

  /**
   * Only tasks implementing RunningTask can report true; any other AsyncTask counts as not
   * running.
   */
  public boolean isRunning(AsyncTask task) {
    if (task instanceof RunningTask) {
      RunningTask rt = (RunningTask)task;
      return rt.isRunning();
    }

    return false;
  }

  @Override
  public void onDestroy() {
    // Cancelling with true allows the task's thread to be interrupted if it is already working.
    if (task != null)
      task.cancel(true);
    super.onDestroy();
  }

  @Override
  public String getAction() {
    return "com.garvovex.intellicenter2.action.GET_CONNECTIONS";
  }
}
