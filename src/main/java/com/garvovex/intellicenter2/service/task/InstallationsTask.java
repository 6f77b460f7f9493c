package com.garvovex.intellicenter2.service.task;

import android.os.AsyncTask;

import com.garvovex.intellicenter2.application.api.calls.GetInstallations;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetInstallationsEvent;
import com.garvovex.intellicenter2.application.model.Installation;

import java.util.HashMap;

/**
 * Lists the account's installations; params (filter, term, page, pageSize) go out as query
 * parameters. A GetInstallationsEvent on the main bus carries the list, or null on failure.
 */
public class InstallationsTask extends AsyncTask<Void, Void, Installation[]> implements RunningTask {

    private final String url;
    private final HashMap<String, String> params;
    private final String token;

    @SuppressWarnings("unchecked")
    public InstallationsTask(String url, HashMap params, String token) {
        this.url = url;
        this.params = params;
        this.token = token;
    }

    @Override
    protected Installation[] doInBackground(Void... voids) {
        return new GetInstallations(url, params, token).execute();
    }

    @Override
    protected void onPostExecute(Installation[] installations) {
        BusProvider.getInstance().post(new GetInstallationsEvent(false, installations));
    }

    @Override
    public boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }
}
