package com.fentafen.gua.forgot;

import com.google.gson.Gson;
import com.fentafen.gua.account.json.ForgotSecurityAnswerResponse;
import com.fentafen.gua.commands.SaltingRequiredCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.errors.GUAError.ErrorCode;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.fentafen.gua.networking.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

/**
 * This command sends a request to the backend to email the typed username/reset
 * security answer link to the user.
 *
 * This command utilizes a straight vanilla network layer.
 */
public class SendForgotSecurityAnswerEmailCommand extends SaltingRequiredCommand<SendForgotSecurityAnswerEmailDelegate> {

    /**
     * The password of the email issuer.
     */
    private String password;

    /**
     * Creates a new SendForgotSecurityAnswerEmailCommand.
     *
     * @param username the username of the issuer of this action
     * @param password the password of the issuer of this action
     * @param serviceProvider a provider for accessing information about services
     * @param puslService an instance of PUSLService
     * @param delegate Delegate for handling callbacks when this command completes
     */
    public SendForgotSecurityAnswerEmailCommand(String username, String password, ServiceProvider serviceProvider, PUSLService puslService, SendForgotSecurityAnswerEmailDelegate delegate) {
        // SaltingRequiredCommand keeps the username, which is read back through getUsername().
        super(username, puslService, serviceProvider, delegate);

        this.password = password;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void doWork() {

        Header basicAuthorizationHeader;

        try {

            // The username and password travel only in a basic authorization header. The form body
            // sent below is empty.
            basicAuthorizationHeader = createAuthorizationHeader(getUsername(), password);

        } catch (UnsupportedEncodingException e) {

            // encoding for basic auth could not be obtained
            this.getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));

            // abort processing of parent method by returning
            return;
        }

        Header[] headers = {basicAuthorizationHeader};

        // create a client for handling network operations
        AsyncHttpClient networkClient = NetworkClientFactory.getAsyncHttpClient();

        // The auth header is the only header. The content type declares a UTF-8 form body,
        // although no parameters are added.
        networkClient.post(null, this.getProvider().getForgotSecurityAnswerInitiateUrl(), headers, new RequestParams(), "application/x-www-form-urlencoded; charset=UTF-8", new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String content) {

                // local variable for determining error cause outcome
                String errorCode = null;

                // error status, null denotes success
                GUAError error = null;

                try
                {
                    Gson gson = new Gson();

                    // Gson returns null for empty content and leaves absent fields null. Either
                    // case throws in the status comparison below, lands in the catch and is
                    // reported as an internal error.
                    ForgotSecurityAnswerResponse result = gson.fromJson(content, ForgotSecurityAnswerResponse.class);

                    // status code from backend
                    errorCode = result.getStatusCode();

                    // check the json status code field
                    if (errorCode.equals("200")) {

                        // callSucceeded fires first, then emailSent with the session id.
                        // ValidateSecurityAnswerTokenCommand takes that session id as input.
                        getDelegate().callSucceeded();
                        getDelegate().emailSent(result.getSessionId());
                    }
                    else if ("7001".equals(errorCode)) {

                        // invalid data was sent
                        error = GUAError.invalidData("Invalid data sent to forgot security answer email call");
                    }
                    else if ("7002".equals(errorCode)) {

                        // an account for the username was not found
                        error = new GUAError(String.format("Server could not locate account based on username '%s'", getUsername()), ErrorCode.AccountNotFound);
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

                    // Exceptions thrown by the delegate's own success callbacks are caught here
                    // too and reported through callFailed. errorCode stays null if parsing failed
                    // before the status was read.
                    error = GUAError.internalError("An unknown or unrecognized response was returned from the server", e);
                }

                // if an error occurred, notify the delegate
                if (error != null) {

                    // No status code is set on this path. errorCode carries the backend's status
                    // string instead.
                    error.setErrorCodeStr(errorCode);
                    getDelegate().callFailed(error);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {

                // local variable for determining error cause outcome
                int statusCode = getHttpResponse() == null ? -1 : getHttpResponse().getStatusLine().getStatusCode();

                // error reported to the delegate
                GUAError guaError;

                // Only HTTP 401 is treated as an authentication failure. Every other failing
                // status is reported as a network error, with the status attached.
                if (statusCode == 401) {

                    guaError = GUAError.authFailure("Authentication failure during forgot security answer email call", error);

                } else {

                    guaError = GUAError.networkError("Network failure during forgot security answer email call", error);
                }

                guaError.setStatusCode(statusCode);
                getDelegate().callFailed(guaError);
            }
        });
    }
}
