package com.garvovex.intellicenter2.application.api;

import com.garvovex.intellicenter2.application.model.Installation;
import com.garvovex.intellicenter2.application.model.Weather;
import com.garvovex.intellicenter2.application.model.WeatherCurrent;
import com.garvovex.intellicenter2.application.model.sockets.response.GetTokenResponse;
import com.garvovex.intellicenter2.data.model.FeedbackRequestModel;
import com.garvovex.intellicenter2.data.model.migrationModel.DetectIcUserModel;
import com.garvovex.intellicenter2.data.model.migrationModel.DetectRpUserModel;
import com.garvovex.intellicenter2.data.model.migrationModel.SendDetectUserModel;
import com.garvovex.intellicenter2.util.TypedJsonString;

import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

/**
 * The cloud HTTPS API (Retrofit 1), relative to PreferenceSettings.getBaseUrl. Bodies and replies
 * are JSON; "OK" replies may come quoted or bare.
 *
 * POST   /token                          form username, password, grant_type -> {access_token, expires_in}
 * GET    /installations                  query filter, term, page, pageSize  -> [Installation]
 * DELETE /installations/{propertyId}                                         -> text
 * GET    /weather/forecast?zip=          -> {success, response:[{periods:[...]}]}
 * GET    /weather/current?zip=           -> {success, response:{ob:{...}}}
 * POST   /account/password               form OldPassword, NewPassword, ConfirmPassword -> "OK"
 * POST   /account/email                  JSON {NewEmail, OldEmail, ConfirmEmail, Password} -> "OK"
 * POST   /feedback                       JSON FeedbackRequestModel -> "OK"
 * POST   /migration/ic-user              JSON {Email} + X-Api-Key -> DetectIcUserModel
 * POST   /migration/rp-user              JSON {email} + X-Api-Key -> DetectRpUserModel
 * POST   /migration/password             form NewPassword, ConfirmPassword -> "OK"
 * POST   /migration/status               JSON {MigrationAccepted} -> text
 *
 * All but /token carry "Authorization: Bearer <token>".
 */
public interface InstallationsApi {

    @FormUrlEncoded
    @POST("/token")
    GetTokenResponse getToken(@Field("username") String username, @Field("password") String password,
                              @Field("grant_type") String grantType);

    @GET("/installations")
    Installation[] getConnections();

    @DELETE("/installations/{propertyId}")
    String removeInstallation(@Path("propertyId") String propertyId);

    @GET("/weather/forecast")
    Weather getForecast(@Query("zip") String zip);

    @GET("/weather/current")
    WeatherCurrent getCurrentConditions(@Query("zip") String zip);

    @FormUrlEncoded
    @POST("/account/password")
    String changePassword(@Field("OldPassword") String oldPassword, @Field("NewPassword") String newPassword,
                          @Field("ConfirmPassword") String confirmPassword);

    @POST("/account/email")
    String changeEmail(@Body TypedJsonString body);

    @POST("/feedback")
    String sendFeedbackDetails(@Body FeedbackRequestModel model);

    @POST("/migration/ic-user")
    DetectIcUserModel detectIcUser(@Body SendDetectUserModel model);

    @POST("/migration/rp-user")
    DetectRpUserModel detectRpUser(@Body SendDetectUserModel model);

    @FormUrlEncoded
    @POST("/migration/password")
    String updateMigrationPassword(@Field("NewPassword") String newPassword, @Field("ConfirmPassword") String confirmPassword);

    @POST("/migration/status")
    String updateMigrationStatus(@Body SendDetectUserModel model);
}
