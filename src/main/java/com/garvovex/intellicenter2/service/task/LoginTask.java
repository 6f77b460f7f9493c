/*
 * Runs GetToken on a background thread against the base URL looked up for the given environment. A
 * usable account is saved to PreferenceSettings before onPostExecute, on the main thread, posts
 * the LoginEvent, so subscribers can already read the stored account. isRunning reports whether
 * the task has finished.
 */
package com.garvovex.intellicenter2.service.task;

import android.content.Context;
import android.os.AsyncTask;

import com.garvovex.intellicenter2.application.api.calls.GetToken;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.LoginEvent;
import com.garvovex.intellicenter2.application.data.PreferenceSettings;
import com.garvovex.intellicenter2.application.model.AccountDetails;

/**
 * Gets an access token for the account, stores the account details and reports a LoginEvent on
 * the main bus.
 */
public class LoginTask extends AsyncTask<Void, Void, AccountDetails> implements RunningTask {

    private final Context context;
    private final String environment;
    private final String username;
    private final String encryptedPassword;

    public LoginTask(Context context, String environment, String username, String encryptedPassword) {
        this.context = context;
        this.environment = environment;
        this.username = username;
        this.encryptedPassword = encryptedPassword;
    }

    @Override
    protected AccountDetails doInBackground(Void... voids) {
        PreferenceSettings settings = PreferenceSettings.getInstance(context);
        GetToken call = new GetToken(settings.getBaseUrl(environment), username, encryptedPassword);
        AccountDetails account = call.execute();
        // Either a failed call or a missing account counts as failure; nothing is saved then, and
        // the null result picks the failure event.
        if (!call.isSuccess() || account == null) {
            return null;
        }
        settings.saveAccount(account);
        return account;
    }

    @Override
    protected void onPostExecute(AccountDetails account) {
        // The second argument is true only on this path, paired with a fixed message and status
        // code 0; on success both come from the account.
        if (account == null) {
            BusProvider.getInstance().post(new LoginEvent(false, true, "Login failed. Please check your email and password.", 0));
        } else {
            BusProvider.getInstance().post(new LoginEvent(false, false, account.getMessage(), account.getStatusCode()));
        }
    }

    @Override
    public boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }
}
