package com.garvovex.intellicenter2.service.task;

import android.os.AsyncTask;

import com.garvovex.intellicenter2.application.api.calls.DeleteConnection;

import timber.log.Timber;

/**
 * Removes an installation from the account. Nothing waits for the answer: the caller logs off at
 * once, so the result is only logged.
 */
public class DeleteConnectionTask extends AsyncTask<Void, Void, Boolean> implements RunningTask {

    private final String url;
    private final String propertyId;
    private final String token;

    public DeleteConnectionTask(String url, String propertyId, String token) {
        this.url = url;
        this.propertyId = propertyId;
        this.token = token;
    }

    @Override
    protected Boolean doInBackground(Void... voids) {
        DeleteConnection call = new DeleteConnection(url, propertyId, token);
        call.execute();
        return call.isSuccess();
    }

    @Override
    protected void onPostExecute(Boolean success) {
        Timber.d("Delete installation %s: %s", propertyId, success ? "done" : "failed");
    }

    @Override
    public boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }
}
