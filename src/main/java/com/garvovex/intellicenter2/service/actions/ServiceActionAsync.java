/*
 * Base for actions that keep one AsyncTask at a time: each intent builds and starts a new task
 * only when none is held or the held one does not report itself running, and destroying the action
 * cancels the held task.
 */
package com.garvovex.intellicenter2.service.actions;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.garvovex.intellicenter2.service.task.RunningTask;

public abstract class ServiceActionAsync<T extends AsyncTask> extends ServiceAction {

  private T task;

  public ServiceActionAsync(Context context) {
    super(context);
  }

  @Override
  public void onHandleIntent(Intent intent) {
    // Tasks that do not implement RunningTask always count as not running, so every intent
    // replaces them with a fresh task.
    if (task == null || !isRunning(task)) {
      task = buildNewTask(intent);
      executeTask(task);
    }
  }

  public boolean isRunning(AsyncTask task) {
    if (task instanceof RunningTask) {
      RunningTask rt = (RunningTask) task;
      return rt.isRunning();
    }

    return false;
  }

  @Override
  public void onDestroy() {
    if (task != null)
      task.cancel(true);
    super.onDestroy();
  }

  public abstract T buildNewTask(Intent intent);
  public abstract void executeTask(T task);
}
