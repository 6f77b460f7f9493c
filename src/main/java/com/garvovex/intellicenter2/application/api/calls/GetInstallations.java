/*
 * Fetches the installations as an array with a token-authenticated request. Headers supplied by
 * the caller go to the TokenInterceptor along with the token.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;
import com.garvovex.intellicenter2.application.model.Installation;

import java.util.Map;

public class GetInstallations extends ApiCall<Installation[], InstallationsApi> {
    public GetInstallations(String url, Map<String, String> header,String token) {
        super(url, InstallationsApi.class,new TokenInterceptor(token,header,null));
    }

    @Override
    protected Installation[] onExecute(InstallationsApi api) {
        Installation[] response = api.getConnections();

        // A null body marks failure, but an empty array is still treated as success.
        if (response == null) {
            setSuccess(false);
            return null;
        }

        setSuccess(true);
        return response;
    }
}
