/*
 * Builds a login task from the username and encrypted password extras plus the service's server
 * environment, then starts it through the instrumentation wrapper with no parameters; the base
 * class decides whether an intent actually leads to a new task.
 */
package com.garvovex.intellicenter2.service.actions;

import android.content.Context;
import android.content.Intent;

import com.newrelic.agent.android.instrumentation.AsyncTaskInstrumentation;
import com.garvovex.intellicenter2.service.task.LoginTask;

public class LoginAction extends ServiceActionAsync<LoginTask> {

  public LoginAction(Context context) {
    super(context);
  }

  @Override
  public LoginTask buildNewTask(Intent intent) {
    final String username = intent.getStringExtra("com.garvovex.intellicenter2.extra.USERNAME");
    final String encryptedPassword = intent.getStringExtra("com.garvovex.intellicenter2.extra.ENCRYPTED_PASSWORD");

    // Missing extras are passed on as null; nothing here checks them.
    return new LoginTask(getContext(), getServerEnvironment(), username, encryptedPassword);
  }

  @Override
  public void executeTask(LoginTask task) {
    AsyncTaskInstrumentation.execute(task, new Void[0]);
  }

  @Override
  public String getAction() {
    return "com.garvovex.intellicenter2.action.LOGIN";
  }
}
