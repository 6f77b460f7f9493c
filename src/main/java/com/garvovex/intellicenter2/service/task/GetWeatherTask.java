/*
 * Runs one GetWeather call on the AsyncTask background thread and hands its result to
 * onPostExecute on the main thread; isRunning lets a holder of this RunningTask see whether it has
 * finished.
 */
package com.garvovex.intellicenter2.service.task;

import android.os.AsyncTask;

import com.garvovex.intellicenter2.application.api.calls.GetWeather;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetWeatherEvent;
import com.garvovex.intellicenter2.application.model.Weather;

/**
 * Fetches the forecast for a ZIP and posts a GetWeatherEvent on the main bus (null weather on
 * failure).
 */
public class GetWeatherTask extends AsyncTask<Void, Void, Weather> implements RunningTask {

    private final String url;
    private final String zip;
    private final String token;

    public GetWeatherTask(String url, String zip, String token) {
        this.url = url;
        this.zip = zip;
        this.token = token;
    }

    @Override
    protected Weather doInBackground(Void... voids) {
        // The three constructor values go straight into the call, and whatever it returns becomes
        // the event payload.
        return new GetWeather(url, zip, token).execute();
    }

    @Override
    protected void onPostExecute(Weather weather) {
        // Posted on every completion, so subscribers must check the weather for null.
        BusProvider.getInstance().post(new GetWeatherEvent(false, weather));
    }

    @Override
    public boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }
}
