/*
 * Adds the same authentication and request data to every Retrofit 1 call it intercepts: a bearer
 * Authorization header, a JSON Accept header, an X-Api-Key header when a key is set, and one query
 * parameter per map entry. All values are fixed at construction.
 */
package com.garvovex.intellicenter2.application.api.interceptor;

import java.util.Map;

import retrofit.RequestInterceptor;

import timber.log.Timber;

public class TokenInterceptor implements RequestInterceptor {
    private final String token;
    private final Map<String, String> parameters;
    private final String migrationApiKey;

    public TokenInterceptor(final String token, final Map<String, String> parameters, final String migrationApiKey) {
        this.token = token;
        this.parameters = parameters;
        this.migrationApiKey = migrationApiKey;
    }

    @Override
    public void intercept(RequestFacade requestFacade) {
        requestFacade.addHeader("Authorization", "Bearer " + token);
        requestFacade.addHeader("Accept", "application/json");

        if (migrationApiKey != null)
        {
            requestFacade.addHeader("X-Api-Key", migrationApiKey);
        }

        // Query parameters follow the map's key iteration order, and each pair is also logged at
        // debug level.
        if (parameters != null) {
            for (String param : parameters.keySet()) {
                requestFacade.addQueryParam(param, parameters.get(param));
                Timber.d(param + ":" + parameters.get(param));
            }
        }
    }
}
