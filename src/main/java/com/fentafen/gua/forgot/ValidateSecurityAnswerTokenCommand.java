package com.fentafen.gua.forgot;

import com.google.gson.Gson;
import com.fentafen.gua.account.json.ForgotSecurityAnswerResponse;
import com.fentafen.gua.commands.BaseCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.errors.GUAError.ErrorCode;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.ServiceProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.fentafen.gua.networking.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Provides the ability to validate a security answer token.
 *
 * @see SendForgotSecurityAnswerEmailCommand
 */
public class ValidateSecurityAnswerTokenCommand extends BaseCommand<ValidateSecurityAnswerTokenDelegate> {

    /**
     * username of the author generating the request for password reset
     */
    private String username;

    /**
     * The users password
     */
    private String password;

    /**
     * A validation token sent by the backend.
     */
    private String securityToken;

    /**
     * A session id of which this token is generated against.
     */
    private String sessionId;

    /**
     * Creates a new ValidateSecurityAnswerTokenCommand.
     *
     * @param username the user's username
     * @param password the user's password
     * @param securityToken a token generated from the backend
     * @param sessionId the session id to which this token is tied
     * @param serviceProvider a provider for accessing information about services
     * @param delegate ValidateSecurityAnswerTokenDelegate that will receive callbacks when the command is finished
     */
    public ValidateSecurityAnswerTokenCommand(String username, String password, String securityToken, String sessionId, ServiceProvider serviceProvider, ValidateSecurityAnswerTokenDelegate delegate) {

        // This command extends BaseCommand, not SaltingRequiredCommand, so it keeps its own
        // username for the auth header and messages.
        super(serviceProvider, delegate);

        this.username = username;
        this.password = password;
        this.securityToken = securityToken;
        this.sessionId = sessionId;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doWork() {

        Header basicAuthorizationHeader;

        try {

            // The same basic auth scheme as the email step. If the encoding cannot be built, the
            // request is never sent.
            basicAuthorizationHeader = createAuthorizationHeader(username, password);

        } catch (UnsupportedEncodingException e) {

            // encoding for basic auth could not be obtained
            getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));

            // abort processing of parent method by returning
            return;
        }

        // The token and session id are sent as request headers, not form fields. The header names
        // "securityToken" and "sessionId" must match what the server reads.
        Header[] headers = {basicAuthorizationHeader,
                new BasicHeader("securityToken", this.securityToken),
                new BasicHeader("sessionId", this.sessionId)};


        // create a client for handling network operations
        AsyncHttpClient networkClient = NetworkClientFactory.getAsyncHttpClient();

        // Posts an empty form to the provider's validate URL. Everything the server needs is in
        // the headers.
        networkClient.post(null, this.getProvider().getForgotSecurityAnswerValidateUrl(), headers, new RequestParams(), "application/x-www-form-urlencoded; charset=UTF-8", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {

                // local variable for determining error cause outcome
                String errorCode = null;

                // error status, null denotes success
                GUAError error = null;

                try {

                    Gson gson = new Gson();

                    // Empty content or an absent status field throws below and is reported from
                    // the catch as an internal error. Here 7001 maps to an authorization failure,
                    // while the email command maps the same code to invalid data.
                    ForgotSecurityAnswerResponse result = gson.fromJson(content, ForgotSecurityAnswerResponse.class);

                    // status code from backend
                    errorCode = result.getStatusCode();

                    // 200 = token validated, 7004 = token rejected
                    if (errorCode.equals("200")) {

                        // callSucceeded always comes before validationResult, in both the
                        // validated and rejected branches.
                        getDelegate().callSucceeded();
                        getDelegate().validationResult(ValidateSecurityAnswerTokenDelegate.ValidateResult.TokenValidated);
                    }
                    else if ("7004".equals(errorCode)) {

                        // server rejected the token
                        getDelegate().callSucceeded();
                        // A 7004 rejection is not a failure. The call is reported as succeeded, so
                        // callers must read the ValidateResult rather than rely on callSucceeded
                        // alone.
                        getDelegate().validationResult(ValidateSecurityAnswerTokenDelegate.ValidateResult.TokenRejected);
                    }
                    else if ("7001".equals(result.getStatusCode())) {

                        // authorization failure
                        error = GUAError.authFailure("Authorization failure in validate security answer token call");
                    }
                    else if ("7002".equals(errorCode)) {

                        // account was not found in the validate security answer process
                        error = new GUAError(String.format("Account for username '%s' not found in validate security answer token call", username), ErrorCode.AccountNotFound);
                    }
                    else if ("7003".equals(errorCode)) {

                        // invalid data sent to call
                        error = GUAError.invalidData("Invalid data sent to validate security answer token call");
                    }
                    else if ("7005".equals(errorCode)) {

                        // security code locked
                        error = new GUAError("Server reports that the security code is locked in the validate security answer token call", ErrorCode.SecurityCodeLocked);
                    }
                    else if ("7006".equals(errorCode)) {

                        // the session id sent is invalid
                        error = new GUAError("Invalid session id in the validate security answer token call", ErrorCode.InvalidSessionId);
                    }
                    else if ("7007".equals(errorCode)) {
                        // invalid data sent to the validate security answer token call
                        error = GUAError.invalidData("Invalid data sent to the validate security answer token call");
                    }
                    else if ("7020".equals(errorCode)) {

                        // a server error has occurred
                        error = GUAError.serverException();
                    }
                    else {

                        // an unknown response was sent from the server
                        error = GUAError.internalError("An unknown or unrecognized response was returned from the server");
                    }
                }
                catch (Exception e) {

                    // Exceptions from the delegate's success callbacks are also caught here and
                    // turned into callFailed. That can follow a callSucceeded already delivered.
                    error = GUAError.internalError("An unknown or unrecognized response was returned from the server", e);
                }

                // if an error occurred, notify the delegate
                if (error != null) {

                    // errorCode is the backend status string, or null if the body could not be
                    // parsed. No status code is set.
                    error.setErrorCodeStr(errorCode);
                    getDelegate().callFailed(error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // Only HTTP 401 is reported as an authentication failure. Unlike the email
                // command, neither branch attaches the HTTP status to the error.
                if (getHttpResponse() != null && getHttpResponse().getStatusLine().getStatusCode() == 401) {

                    getDelegate().callFailed(GUAError.authFailure("Authentication failure during reset validate security answer call", error));
                }
                else {

                    getDelegate().callFailed(GUAError.networkError("Network failure during validate security answer call", error));
                }
            }
        });
    }
}
