/*
 * Holds the result of a login: username, password, token, a locally computed expiry time, and a
 * status code and message. Gson maps the four annotated fields by their keys, and statusCode and
 * message by their field names.
 */
package com.garvovex.intellicenter2.application.model;

import com.google.gson.annotations.SerializedName;

import java.util.Calendar;

@SuppressWarnings("ALL")
public class AccountDetails {

	@SerializedName("username")
	private final String username;
	@SerializedName("password")
	private final String password;
    @SerializedName("token")
	private final String token;



    @SerializedName("expires_in")
    private final String expiresIn;

    private final int statusCode;
    private final String message;



	public AccountDetails(final String username, final String password, final String token, final String expiresIn, int status, String message) {
        super();
        this.username = username;
        this.password = password;
		this.token = token;
        // The passed expiry is ignored; tokens are treated as valid for 23 hours from now
        this.expiresIn = String.valueOf(Calendar.getInstance().getTimeInMillis() + (60 * 60 * 1000 * 23));
        this.statusCode = status;
        this.message = message;

    }

	/**
     * @return the username
     */
	public String getUsername() {
		return this.username;
	}

	/**
     * @return the password
     */
	public String getPassword() {
		return this.password;
	}

    public String getToken() {
        // A null token comes back as "", so callers can test for emptiness without a null check.
        return this.token != null ? this.token : "";
    }

    /**
     * @return the expires in
     */
    public String getExpiresIn() {
        return this.expiresIn;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    @Override
	public String toString() {
        return "AccountDetails{" +
                "username='" + username + '\'' +
                ", password='" + password + '\'' +
                ", token='" + token + '\'' +
                ", expiresIn='" + expiresIn + '\'' +
                ", statusCode='" + statusCode + '\'' +
                ", message='" + message + '\'' +
                '}';
    }

}
