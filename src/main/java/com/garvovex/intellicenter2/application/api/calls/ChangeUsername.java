/*
 * Sends an email-change request authenticated with the token and builds the JSON body by hand from
 * the old email, the new email and the password. Only an exact "OK" reply counts as success.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.TokenInterceptor;
import com.garvovex.intellicenter2.util.TypedJsonString;

import org.json.JSONObject;

public class ChangeUsername extends ApiCall<String,InstallationsApi>
{
    private final String oldEmail;
    private final String newEmail;
    private final String password;

    public ChangeUsername(String url, String oldEmail,String newEmail,String password,String token)
    {
        super(url, InstallationsApi.class,new TokenInterceptor(token,null,null));
        this.oldEmail=oldEmail;
        this.newEmail=newEmail;
        this.password=password;
    }

    @Override
    protected String onExecute(InstallationsApi api)
    {
        // Values are quoted and escaped so they cannot break the JSON body
        String response = api.changeEmail(new TypedJsonString("{\"NewEmail\":" + JSONObject.quote(newEmail) + ",\"OldEmail\":" + JSONObject.quote(oldEmail) +
                ",\"ConfirmEmail\":" + JSONObject.quote(newEmail) + ", \"Password\":" + JSONObject.quote(password) + " }"));
        // A null reply or any text other than exactly "OK" marks the call as failed, including a
        // different case or extra whitespace. The raw reply is still returned so the caller can
        // inspect it.
        setSuccess(response != null && response.equals("OK"));

        return response;
    }
}
