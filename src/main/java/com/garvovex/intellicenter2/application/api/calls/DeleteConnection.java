/*
 * Removes one installation, identified by its property id, with a token-authenticated request and
 * returns the server's raw reply.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;

public class DeleteConnection extends ApiCall<String, InstallationsApi> {
    private final String propertyId;

    public DeleteConnection(String url,String propertyId,String token) {
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,null));
        this.propertyId = propertyId;
    }

    @Override
    protected String onExecute(InstallationsApi api) {
        String response = api.removeInstallation(propertyId);
        // Any non-null reply counts as success whatever its content, unlike the calls here that
        // require "OK".
        setSuccess(response != null);
        return response;
    }


}
