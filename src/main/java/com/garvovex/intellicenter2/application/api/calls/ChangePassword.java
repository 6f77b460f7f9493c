/*
 * Wraps one password-change request as an ApiCall. The constructor gives the parent the base URL,
 * the InstallationsApi interface and a TokenInterceptor that carries only the token. onExecute
 * sends the request and reports the result through setSuccess.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;

public class ChangePassword extends ApiCall<String,InstallationsApi>
{
    private final String oldPassword;
    private final String newPassword;

    public ChangePassword(String url, String oldPassword,String newPassword,String token)
    {
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,null));
        this.oldPassword=oldPassword;
        this.newPassword=newPassword;

    }

    @Override
    protected String onExecute(InstallationsApi api)
    {

        // The new password is passed in both the second and the third position.
        String response = api.changePassword(oldPassword, newPassword, newPassword);
        setSuccess(response != null && response.equals("OK"));

        return response;
    }
}
