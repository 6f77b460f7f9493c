/*
 * Shows the property's weather in a dialog whose width is set in onStart. The caller passes the
 * data, the host activity, the unit mode and the time-zone offset through setWeather. onCreateView
 * then fills the current-conditions views and adds one row for each period of each forecast.
 * getDay names each period's day from its sunrise time in the property's zone, and getIconResource
 * turns the condition icon's file name into a drawable id through the host activity's resources.
 */
package com.garvovex.intellicenter2.presentation.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import com.garvovex.intellicenter2.R;
import com.garvovex.intellicenter2.application.model.CurrentConditions;
import com.garvovex.intellicenter2.application.model.Forecast;
import com.garvovex.intellicenter2.application.model.Period;
import com.garvovex.intellicenter2.application.model.Weather;
import com.garvovex.intellicenter2.util.Utilities;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Weather details of the property: the current conditions and one line per forecast day. The data
 * is handed over with setWeather before the dialog is shown; a dialog recreated without it closes.
 */
public class WeatherFragment extends DialogFragment {

    /**
     * These fields live only in memory, so after the framework recreates the dialog they are null
     * until setWeather is called again.
     */
    private Weather weather;
    private CurrentConditions currentConditions;
    /**
     * Used only to look up drawables by name and package.
     */
    private HomeActivity homeActivity;
    private String mode;
    private int timeZoneOffset;

    /**
     * The framework recreates fragments through this no-argument constructor, which leaves all
     * data unset.
     */
    public WeatherFragment() {

    }

    /**
     * @param mode           the system MODE: "METRIC" shows Celsius and km/h, anything else Fahrenheit and mph
     * @param timeZoneOffset the property's offset from GMT in hours; forecast days are named in it
     */
    public void setWeather(Weather weather, CurrentConditions currentConditions, HomeActivity homeActivity, String mode, int timeZoneOffset) {
        this.weather = weather;
        this.currentConditions = currentConditions;
        this.homeActivity = homeActivity;
        this.mode = mode;
        this.timeZoneOffset = timeZoneOffset;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_weather, container, false);
        // Recreated without data, the dialog closes without a state check, since this can run
        // while state is being restored; a view is still returned because the method must give
        // one.
        if (weather == null || currentConditions == null) {
            dismissAllowingStateLoss();
            return rootView;
        }

        // equalsIgnoreCase accepts "metric" in any case and returns false for a null mode, which
        // then shows Fahrenheit and mph.
        boolean metric = "METRIC".equalsIgnoreCase(mode);
        String unit = metric ? "\u00B0C" : "\u00B0F";

        ImageView icon = rootView.findViewById(R.id.weather_icon);
        // A missing or too short icon name yields 0, which leaves the image empty.
        icon.setImageResource(getIconResource(currentConditions.getIcon()));
        ((TextView) rootView.findViewById(R.id.weather_temperature)).setText(
                String.format(Locale.US, "%.0f%s", metric ? currentConditions.getTempC() : currentConditions.getTempF(), unit));
        ((TextView) rootView.findViewById(R.id.weather_condition)).setText(currentConditions.getWeather_condition());
        ((TextView) rootView.findViewById(R.id.weather_feels_like)).setText(getString(R.string.weather_feels_like,
                String.format(Locale.US, "%.0f%s", metric ? currentConditions.getFeelslikeC() : currentConditions.getFeelslikeF(), unit)));
        ((TextView) rootView.findViewById(R.id.weather_humidity)).setText(getString(R.string.weather_humidity, currentConditions.getHumidity()));
        ((TextView) rootView.findViewById(R.id.weather_wind)).setText(getString(R.string.weather_wind,
                currentConditions.getWindDir() == null ? "" : currentConditions.getWindDir(),
                metric ? currentConditions.getWindSpeedKPH() : currentConditions.getWindSpeedMPH(),
                metric ? "km/h" : "mph"));

        // Rows are appended in the order of the forecasts and their periods; a null forecast list
        // or a null period list adds nothing.
        LinearLayout forecastContainer = rootView.findViewById(R.id.weather_forecast_container);
        if (weather.getForecasts() != null) {
            for (Forecast forecast : weather.getForecasts()) {
                if (forecast.getPeriods() == null) {
                    continue;
                }
                for (Period period : forecast.getPeriods()) {
                    // Inflated against the container for its layout parameters but not attached,
                    // so addView below adds each row exactly once.
                    View row = inflater.inflate(R.layout.row_weather_period, forecastContainer, false);
                    ((TextView) row.findViewById(R.id.period_day)).setText(getDay(period.getSunriseISO()));
                    ((TextView) row.findViewById(R.id.period_weather)).setText(
                            period.getWeatherPrimary() == null ? "--" : period.getWeatherPrimary());
                    forecastContainer.addView(row);
                }
            }
        }

        // The dialog has its own close button besides the usual back or outside-tap dismissal.
        rootView.findViewById(R.id.weather_close).setOnClickListener(v -> dismiss());
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The width is set here, once the dialog exists, rather than in onCreateView.
        Utilities.setDialogWidth(getActivity(), getDialog(), 0.85f);
    }

    /**
     * The weekday of an ISO time such as "2024-06-01T06:12:00-04:00", in the property's time zone.
     */
    private String getDay(String iso) {
        if (iso == null) {
            return "--";
        }
        try {
            // ZZZZZ parses an offset written with a colon, such as -04:00, so the parsed instant
            // does not depend on the phone's zone.
            Date date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZZZZ", Locale.US).parse(iso);
            SimpleDateFormat day = new SimpleDateFormat("EEEE", Locale.US);
            // The offset becomes a zone ID with an explicit sign: -4 gives "GMT-4", 5 gives
            // "GMT+5" and 0 gives "GMT+0". The weekday is therefore the property's local day, not
            // the phone's.
            day.setTimeZone(TimeZone.getTimeZone(String.format(Locale.US, "GMT%+d", timeZoneOffset)));
            return day.format(date);
        } catch (ParseException e) {
            // A time in any other format shows "--", the same as a missing one.
            return "--";
        }
    }

    /**
     * The icon name comes with its file extension ("sunny.png"); the drawable has the bare name.
     * Unknown names give 0, which shows no image.
     */
    private int getIconResource(String iconName) {
        // A name of four characters or fewer cannot hold more than the extension, so it gives 0
        // rather than an empty resource name.
        if (iconName == null || iconName.length() <= 4) {
            return 0;
        }
        // Strips the last four characters, so "sunny.png" (9 characters) becomes "sunny", which is
        // then looked up among the drawables of the app's package.
        return homeActivity.getResources().getIdentifier(
                iconName.substring(0, iconName.length() - 4), "drawable", homeActivity.getPackageName());
    }
}
