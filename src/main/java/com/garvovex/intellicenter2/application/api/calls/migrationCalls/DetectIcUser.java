/*
 * Looks up an account by email for migration. The email is placed in a SendDetectUserModel and
 * posted, and the DetectIcUserModel that the server returns is passed back.
 */
package com.garvovex.intellicenter2.application.api.calls.migrationCalls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;
import com.garvovex.intellicenter2.data.model.migrationModel.DetectIcUserModel;
import com.garvovex.intellicenter2.data.model.migrationModel.SendDetectUserModel;

public class DetectIcUser extends ApiCall<DetectIcUserModel, InstallationsApi> {
    String email;

    public DetectIcUser(String url,String email,String token) {
        // Unlike most calls here, a fixed string is passed as the interceptor's third argument
        // instead of null.
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,"IC_API_KEY_PLACEHOLDER"));
        this.email = email;
    }

    @Override
    protected DetectIcUserModel onExecute(InstallationsApi api) {
        SendDetectUserModel sendDetectUserModel=new SendDetectUserModel();
        try
        {
            sendDetectUserModel.setEmail(email);
            // setSuccess is never called. A thrown exception is printed and becomes a null return.
            return api.detectIcUser(sendDetectUserModel);
        }
        catch (Exception e) 
        {
            e.printStackTrace();

        }
        return null;
    }
}
