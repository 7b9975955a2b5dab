/*
 * Retrofit interface for IDP account-management calls. Each method POSTs to a manageAccount path
 * and passes its inputs, including a new password, a security answer or an email, as HTTP headers
 * with no request body. Every call also sends the Authorization and _idp_fp headers and returns
 * void, so the result arrives asynchronously through a Callback typed to IDPResponse.
 */
package com.fentafen.gua.networking.idp;

import retrofit.Callback;
import retrofit.http.Header;
import retrofit.http.POST;

public interface IDPService {

    /**
     * The new password travels only in the newPassword header, next to the authorization and
     * fingerprint values.
     */
    @POST("/idp/services/manageAccount/changePassword")
    public void changePassword(@Header("newPassword") String newPassword,
                               @Header("Authorization") String authorization,
                               @Header("_idp_fp") String fingerprint,
                               Callback<IDPResponse> callback);

    /**
     * Takes no account data beyond the two shared headers, so the account is identified only by
     * them.
     */
    @POST("/idp/services/manageAccount/deleteAccount")
    public void deleteAccount(@Header("Authorization") String authorization,
                              @Header("_idp_fp") String fingerprint,
                              Callback<IDPResponse> callback);

    /**
     * The question id and the answer go in two separate headers, secQnid and secAns.
     */
    @POST("/idp/services/manageAccount/changeSecAns")
    public void changeSecurityAnswer(@Header("secQnid") String securityQuestionId,
                                     @Header("secAns") String securityAnswer,
                                     @Header("Authorization") String authorization,
                                     @Header("_idp_fp") String fingerprint,
                                     Callback<IDPResponse> callback);

    /**
     * The new address is sent in the email header.
     */
    @POST("/idp/services/manageAccount/changeEmail")
    public void changeEmail(@Header("email") String email,
                            @Header("Authorization") String authorization,
                            @Header("_idp_fp") String fingerprint,
                            Callback<IDPResponse> callback);

}
