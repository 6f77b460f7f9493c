/*
 * Sets a new password during migration with a token-authenticated request. Only an exact "OK"
 * reply counts as success.
 */
package com.garvovex.intellicenter2.application.api.calls.migrationCalls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;

public class UpdateMigrationPassword extends ApiCall<String,InstallationsApi>
{
    private final String confirmNewPassword;
    private final String newPassword;

    public UpdateMigrationPassword(String url, String confirmNewPassword,String newPassword,String token)
    {
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,null));
        this.confirmNewPassword=confirmNewPassword;
        this.newPassword=newPassword;

    }

    @Override
    protected String onExecute(InstallationsApi api)
    {

        // The API receives newPassword first and confirmNewPassword second, which is the reverse
        // of the constructor's parameter order. Callers construct the call with the confirmation
        // first.
        String response = api.updateMigrationPassword(newPassword, confirmNewPassword);
        setSuccess(response != null && response.equals("OK"));

        return response;
    }
}
