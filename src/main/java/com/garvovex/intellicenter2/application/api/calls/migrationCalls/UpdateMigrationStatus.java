/*
 * Sends a migration status string with a token-authenticated request and returns the server's raw
 * reply. The string is stored in a SendDetectUserModel through setMigrationAccepted.
 */
package com.garvovex.intellicenter2.application.api.calls.migrationCalls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;
import com.garvovex.intellicenter2.data.model.migrationModel.SendDetectUserModel;

public class UpdateMigrationStatus extends ApiCall<String, InstallationsApi >
{
    String status;

    public UpdateMigrationStatus(String url, String status, String token) {
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,null));
        this.status = status;
    }

    @Override
    protected String onExecute(InstallationsApi api)
    {
        SendDetectUserModel sendDetectUserModel=new SendDetectUserModel();
        try
        {
            sendDetectUserModel.setMigrationAccepted(status);

            // The reply is not checked and setSuccess is never called. An exception is printed and
            // becomes a null return.
            return api.updateMigrationStatus(sendDetectUserModel);
        }
        catch (Exception e) 
        {
            e.printStackTrace();

        }
        return null;

    }
}
