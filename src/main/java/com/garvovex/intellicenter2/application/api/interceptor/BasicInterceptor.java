package com.garvovex.intellicenter2.application.api.interceptor;

import retrofit.RequestInterceptor;

/**
 * RequestInterceptor of retrofit 1. Used for Retrofit 1 to add headers, etc. to calls.
 */
public class BasicInterceptor implements RequestInterceptor {
    /**
     * Every request passing through this interceptor gets a JSON Accept header and nothing else.
     */
    @Override
    public void intercept(RequestFacade requestFacade) {
        requestFacade.addHeader("Accept", "application/json");
    }
}
