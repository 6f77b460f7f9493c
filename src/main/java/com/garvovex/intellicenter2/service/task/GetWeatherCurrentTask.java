package com.garvovex.intellicenter2.service.task;

import android.os.AsyncTask;

import com.garvovex.intellicenter2.application.api.calls.GetWeatherCurrent;
import com.garvovex.intellicenter2.application.bus.BusProvider;
import com.garvovex.intellicenter2.application.bus.events.GetWeatherCurrentEvent;
import com.garvovex.intellicenter2.application.model.WeatherCurrent;

/**
 * Fetches the current conditions for a ZIP and posts a GetWeatherCurrentEvent on the main bus.
 * Subscribers read the conditions straight from the event, so nothing is posted on failure.
 */
public class GetWeatherCurrentTask extends AsyncTask<Void, Void, WeatherCurrent> implements RunningTask {

    private final String url;
    private final String zip;
    private final String token;

    public GetWeatherCurrentTask(String url, String zip, String token) {
        this.url = url;
        this.zip = zip;
        this.token = token;
    }

    @Override
    protected WeatherCurrent doInBackground(Void... voids) {
        return new GetWeatherCurrent(url, zip, token).execute();
    }

    @Override
    protected void onPostExecute(WeatherCurrent weatherCurrent) {
        if (weatherCurrent != null && weatherCurrent.getCurrentConditionsObject() != null) {
            BusProvider.getInstance().post(new GetWeatherCurrentEvent(false, weatherCurrent));
        }
    }

    @Override
    public boolean isRunning() {
        return getStatus() != Status.FINISHED;
    }
}
