package com.garvovex.intellicenter2.application.model.sockets.response;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of the token reply (OAuth style names).
 */
public class GetTokenResponse {

    @SerializedName("access_token")
    private String accessToken;
    @SerializedName("expires_in")
    private String expiresIn;

    public String getAccessToken() {
        return accessToken;
    }

    public String getExpiresIn() {
        return expiresIn;
    }
}
