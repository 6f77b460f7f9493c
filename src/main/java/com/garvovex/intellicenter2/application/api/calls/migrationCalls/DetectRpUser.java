/*
 * Follows the same flow as the IC user lookup, except that the email is set through setEmailRp and
 * the reply is read as a DetectRpUserModel.
 */
package com.garvovex.intellicenter2.application.api.calls.migrationCalls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;
import com.garvovex.intellicenter2.data.model.migrationModel.DetectRpUserModel;
import com.garvovex.intellicenter2.data.model.migrationModel.SendDetectUserModel;

public class DetectRpUser extends ApiCall<DetectRpUserModel, InstallationsApi>
{
    String email;

    public DetectRpUser(String url,String email,String token) 
    {
        // The interceptor gets its own fixed third argument, different from the one the IC lookup
        // uses.
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,"RP_API_KEY_PLACEHOLDER"));
        this.email = email;
    }

    @Override
    protected DetectRpUserModel onExecute(InstallationsApi api) 
    {
        SendDetectUserModel sendDetectUserModel = new SendDetectUserModel();
        try 
        {
            sendDetectUserModel.setEmailRp(email);
            return api.detectRpUser(sendDetectUserModel);
        } 
        catch (Exception e) 
        {
            // Failures are printed and swallowed, so the caller has to treat a null return as an
            // error. Success is never recorded.
            e.printStackTrace();
        }
        return null;
    }
}
