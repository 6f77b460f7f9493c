package com.garvovex.intellicenter2.application.api;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.RetrofitError;

import timber.log.Timber;

/**
 * One synchronous call to a Retrofit 1 API. execute() builds the RestAdapter for the base URL and
 * interceptor, hands the API to onExecute and reports what onExecute set with setSuccess. A
 * RetrofitError (network failure, non-2xx status, unreadable body) ends the call with a null
 * result and no success. Run it off the main thread.
 */
public abstract class ApiCall<R, API> {

    private final String baseUrl;
    private final Class<API> apiClass;
    private final RequestInterceptor interceptor;
    private boolean success;

    public ApiCall(String baseUrl, Class<API> apiClass, RequestInterceptor interceptor) {
        this.baseUrl = baseUrl;
        this.apiClass = apiClass;
        this.interceptor = interceptor;
    }

    protected abstract R onExecute(API api);

    public R execute() {
        success = false;
        API api = null;
        try {
            api = new RestAdapter.Builder()
                    .setEndpoint(baseUrl)
                    .setRequestInterceptor(interceptor)
                    .build()
                    .create(apiClass);
        } catch (RuntimeException e) {
            // A blank or null base URL leaves api null; onExecute decides what that means.
            Timber.e("Cannot build the API for %s: %s", baseUrl, e.getMessage());
        }

        try {
            return onExecute(api);
        } catch (RetrofitError e) {
            Timber.e("%s failed: %s", getClass().getSimpleName(), e.getMessage());
            success = false;
            return null;
        }
    }

    protected void setSuccess(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
