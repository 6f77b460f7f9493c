/*
 * Logs in with the username and password and builds AccountDetails from the returned access token
 * and its expiry. Before it returns, it decodes the access token, reads a "username" field from
 * the decoded JSON and records a "Login" custom event with New Relic.
 */
package com.garvovex.intellicenter2.application.api.calls;

import com.newrelic.agent.android.NewRelic;
import com.garvovex.intellicenter2.application.api.ApiCall;
import com.garvovex.intellicenter2.application.api.InstallationsApi;
import com.garvovex.intellicenter2.application.api.interceptor.BasicInterceptor;
import com.garvovex.intellicenter2.application.model.AccountDetails;
import com.garvovex.intellicenter2.application.model.sockets.response.GetTokenResponse;
import com.garvovex.intellicenter2.presentation.login.AwsEncryptedPassword;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetToken extends ApiCall<AccountDetails, InstallationsApi> {

    private final String username,password;

    public GetToken(String url,String username,String password) {
        super(url, InstallationsApi.class,new BasicInterceptor());
        this.username = username;
        this.password = password;
    }

    @Override
    protected AccountDetails onExecute(InstallationsApi api) {
        GetTokenResponse response = api.getToken(username,password,"password");

        if (response == null) {
            setSuccess(false);
            return null;

        }

        // Success is recorded before the token is decoded, so a decoding or JSON failure further
        // down does not change it.
        setSuccess(true);

        HashMap<String, Object> userMap = new HashMap<String, Object>();
        String userId = AwsEncryptedPassword.decodeAccessToken(response.getAccessToken());
        // An empty decode result skips the JSON parse, and a JSONException is only printed. In
        // both cases the event is still recorded, with an empty attribute map.
        if(!userId.isEmpty()){
            try {
                JSONObject cogObj = new JSONObject(userId);
                userMap.put("UserId", cogObj.getString("username"));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        NewRelic.recordCustomEvent("Login", "Login", userMap);

        return new AccountDetails(username,password,response.getAccessToken(),response.getExpiresIn(),9999,"");
    }


}
