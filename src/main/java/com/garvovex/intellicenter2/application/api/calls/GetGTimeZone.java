/*
 * Stores a latitude, a longitude and a timestamp, and targets the Google Maps host with a
 * BasicInterceptor instead of a token. onExecute never uses the api or the stored fields.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.BasicInterceptor;
import com.garvovex.intellicenter2.application.model.GTimeZone;

public class GetGTimeZone extends ApiCall<GTimeZone, InstallationsApi> {
    private final double latitude;
    private final double longitude;
    private final long timestamp;
    public GetGTimeZone(double latitude,double longitude,long timestamp) {
        // The host is fixed, so the caller supplies no URL.
        super("https://maps.googleapis.com", InstallationsApi.class,new BasicInterceptor());
        this.latitude = latitude;
        this.longitude = longitude;
        this.timestamp = timestamp;
    }

    @Override
    protected GTimeZone onExecute(InstallationsApi api) {
        // The lookup is not performed; the call always reports failure
        setSuccess(false);
        return null;
    }
}
