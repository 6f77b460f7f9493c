/*
 * Requests a forecast for a zip code with a token-authenticated request. Problems are logged
 * through Timber, and the method returns null instead of throwing when the api is missing or the
 * request fails.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;
import com.garvovex.intellicenter2.application.model.Weather;

import timber.log.Timber;

public class GetWeather extends ApiCall<Weather, InstallationsApi> {

    private final String zip;

    public GetWeather(String url, String zip,String token) {
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,null));
        this.zip=zip;
    }

    @Override
    protected Weather onExecute(InstallationsApi api) {

        // This early return and the catch below both leave the success flag untouched, so
        // setSuccess is called only when the request completes.
        if (api == null) {
            Timber.e("could not get the weather...");
            return null;
        }

        try {
            Weather response = api.getForecast(zip);
            setSuccess(response != null);
            return response;
        } catch (Exception e) {
            Timber.e("Error in %s, error message = %s", GetWeather.this.getClass().getCanonicalName(), e.getMessage());
            return null;
        }
    }
}
