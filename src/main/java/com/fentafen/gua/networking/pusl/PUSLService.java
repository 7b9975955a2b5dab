/*
 * Retrofit interface to the hrbaccount endpoints for security questions, forgot username and
 * password, link validation, new passwords and account creation. Every method takes the
 * Authorization and Expires strings that AuthorizationHeaders produces and returns its result
 * asynchronously through a Callback. Six of the seven calls are form-encoded POSTs that send one
 * field whose value is the whole request. Only getSecurityQuestions is a GET, and it sends headers
 * alone.
 */
package com.fentafen.gua.networking.pusl;

import com.fentafen.gua.forgot.GetSecurityQuestionResponse;
import com.fentafen.gua.networking.pusl.json.PUSLResponse;
import com.fentafen.gua.networking.pusl.json.account.CreateUserRequestEnvelope;
import com.fentafen.gua.networking.pusl.json.account.CreateUserResponseEnvelope;
import com.fentafen.gua.networking.pusl.json.questions.SecurityQuestionsResponseEnvelope;

import retrofit.Callback;
import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.GET;
import retrofit.http.Header;
import retrofit.http.POST;

public interface PUSLService {

    /**
     * Sends one plain string as the securityQuestionRequest form field.
     */
    @POST("/hrbaccount/securityQuestion")
    @FormUrlEncoded()
    public void getSecurityQuestion(@Field("securityQuestionRequest") String username,
                                    @Header("Authorization") String authorization,
                                    @Header("Expires") String expires,
                                    Callback<GetSecurityQuestionResponse> callback);

    /**
     * Retrofit turns the PUSLDataMap into the field value through its string form, so that form is
     * what the server receives.
     */
    @POST("/hrbaccount/forgotUsername")
    @FormUrlEncoded()
    public void sendForgotUsernameEmail(@Field("forgotUsernameRequest") PUSLDataMap dataMap,
                                        @Header("Authorization") String authorization,
                                        @Header("Expires") String expires,
                                        Callback<PUSLResponse> callback);

    /**
     * Posts to the securityAnswer endpoint under the securityAnswerRequest field, whatever the
     * method name suggests.
     */
    @POST("/hrbaccount/securityAnswer")
    @FormUrlEncoded()
    public void sendForgotPasswordEmail(@Field("securityAnswerRequest") PUSLDataMap dataMap,
                                        @Header("Authorization") String authorization,
                                        @Header("Expires") String expires,
                                        Callback<PUSLResponse> callback);

    /**
     * Posts to validateSecurityLink under the validateSecurityLinkRequest field.
     */
    @POST("/hrbaccount/validateSecurityLink")
    @FormUrlEncoded()
    public void validateToken(@Field("validateSecurityLinkRequest") PUSLDataMap dataMap,
                              @Header("Authorization") String authorization,
                              @Header("Expires") String expires,
                              Callback<PUSLResponse> callback);

    /**
     * Posts to newPassword under the newPasswordRequest field.
     */
    @POST("/hrbaccount/newPassword")
    @FormUrlEncoded()
    public void changePassword(@Field("newPasswordRequest") PUSLDataMap dataMap,
                               @Header("Authorization") String authorization,
                               @Header("Expires") String expires,
                               Callback<PUSLResponse> callback);

    /**
     * Has no body, so it carries no FormUrlEncoded annotation and sends only the two auth headers.
     */
    @GET("/hrbaccount/questions")
    public void getSecurityQuestions(@Header("Authorization") String authorization,
                                     @Header("Expires") String expires,
                                     Callback<SecurityQuestionsResponseEnvelope> callback);

    /**
     * The envelope becomes the createRequest field through its string form, just as the data maps
     * do in the other calls.
     */
    @POST("/hrbaccount/create")
    @FormUrlEncoded()
    public void createUser(@Field("createRequest") CreateUserRequestEnvelope createUserRequestEnvelope,
                                @Header("Authorization") String authorization,
                                @Header("Expires") String expires,
                                Callback<CreateUserResponseEnvelope> callback);
}
