/*
 * Follows the same flow as the forecast call, with the same zip-code input and token interceptor,
 * but calls getCurrentConditions. It reports success whenever a non-null body comes back.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;
import com.garvovex.intellicenter2.application.model.WeatherCurrent;

import timber.log.Timber;

public class GetWeatherCurrent extends ApiCall<WeatherCurrent, InstallationsApi>
{

    private final String zip;

    public GetWeatherCurrent(String url, String zip, String token)
    {
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,null));
        this.zip= zip;
    }

    @Override
    protected WeatherCurrent onExecute(InstallationsApi api)
    {
        // A null api is logged and returns null without calling setSuccess.
        if (api == null)
        {
            Timber.e("could not get the weather...");
            return null;
        }

        try
        {
            WeatherCurrent response = api.getCurrentConditions(zip);

            setSuccess(response != null);

            return response;
        }
        catch (Exception e)
        {
            // Any exception from the request is swallowed here. The log line holds this class's
            // canonical name and the exception message, and the caller only sees null.
            Timber.e("Error in %s, error message = %s", GetWeatherCurrent.this.getClass().getCanonicalName(), e.getMessage());
            return null;
        }
    }

}
