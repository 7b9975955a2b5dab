package com.fentafen.gua.forgot;

import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.errors.GUAError.ErrorCode;
import com.fentafen.gua.networking.pusl.PUSLCommand;
import com.fentafen.gua.networking.pusl.PUSLConfiguration;
import com.fentafen.gua.networking.pusl.PUSLDataMap;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.networking.pusl.json.PUSLResponse;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This command sends a request to the backend to email the typed username/reset
 * password link to the user.
 *
 * This command utilizes the PUSL network layer.
 */
public class SendForgotPasswordEmailCommand extends PUSLCommand<CommandDelegate> {

    /**
     * The username of the issuer.
     */
    private String username;

    /**
     * The security answer used to gain access for this reset password action.
     */
    private String securityAnswer;

    /**
     * The application url that the recipient will be sent back to in order to
     * reset their password.
     */
    private String appUrl;

    /**
     * Creates a new SendForgotPasswordEmailCommand.
     *
     * @param username the username of the issuer of this action
     * @param securityAnswer the security answer used to verify the user choosing to reset their password is allowed to
     * @param applicationCallbackUrl a URL provided by the mobile app for password reset callback
     * @param puslConfiguration an instance of PUSLConfiguration
     * @param puslService an instance of PUSLService
     * @param delegate delegate to callback when command execution completes
     */
    public SendForgotPasswordEmailCommand(String username, String securityAnswer, String applicationCallbackUrl, PUSLConfiguration puslConfiguration, PUSLService puslService, CommandDelegate delegate) {

        // Requests go to the "/securityAnswer" path with POST. The path, method and configuration
        // are handed to PUSLCommand, which supplies puslService and puslHeaders used in doWork.
        super(puslConfiguration, "/securityAnswer", "POST", puslService, delegate);

        this.username = username;
        this.securityAnswer = securityAnswer;
        this.appUrl = applicationCallbackUrl;
    }

    /**
     * execute the command
     */
    @Override
    public void doWork() {

        // The keys below are the field names the backend reads. Renaming any of them changes the
        // request body the server sees.
        PUSLDataMap data = new PUSLDataMap();

        data.put("username", username);
        data.put("appUrl", appUrl);
        data.put("securityAnswer", securityAnswer);

        puslService.sendForgotPasswordEmail(data, puslHeaders.getAuthorizationHeader(), puslHeaders.getExpiresHeader(), new Callback<PUSLResponse>() {
            @Override
            public void success(PUSLResponse puslResponse, Response response) {

                // This is the status carried inside the parsed PUSL body, not the HTTP status of
                // response. Only 200 counts as success; anything else goes through the error code
                // checks.
                int statusCode = puslResponse.getStatus();

                String errorCode = null;

                GUAError error = null;

                if (statusCode == 200) {

                    getDelegate().callSucceeded();

                } else {
                    // Codes are tested in this order, so when a response carries several, the
                    // first match here decides the error and errorCode. Codes 5001, 5003, 5004,
                    // 5005 and 5016 all produce the same invalid-data error and differ only in
                    // errorCode.
                    if (puslResponse.hasError("5002")) {

                        error = new GUAError("Account not found", ErrorCode.AccountNotFound);
                        errorCode = "5002";
                    } else if (puslResponse.hasError("5001")) {

                        error = GUAError.invalidData("Invalid data sent to forgot password email call");
                        errorCode = "5001";
                    } else if (puslResponse.hasError("5003")) {

                        error = GUAError.invalidData("Invalid data sent to forgot password email call");
                        errorCode = "5003";
                    } else if (puslResponse.hasError("5004")) {

                        error = GUAError.invalidData("Invalid data sent to forgot password email call");
                        errorCode = "5004";
                    } else if(puslResponse.hasError("5005")) {

                        error = GUAError.invalidData("Invalid data sent to forgot password email call");
                        errorCode = "5005";
                    } else if (puslResponse.hasError("5016")) {

                        error = GUAError.invalidData("Invalid data sent to forgot password email call");
                        errorCode = "5016";
                    } else if (puslResponse.hasError("5006")) {

                        error = new GUAError("Server reports the account has been locked", ErrorCode.TemporaryAccountLock);
                        errorCode = "5006";
                    } else if (puslResponse.hasError("5007")) {

                        error = new GUAError("Security answer was incorrect", ErrorCode.SecurityAnswerIncorrect);
                        errorCode = "5007";
                    } else if (puslResponse.hasError("5020")) {

                        error = GUAError.serverException();
                        errorCode = "5020";
                    } else {
                        // An unlisted code still reaches the delegate as an internal error, with
                        // errorCode taken from puslResponse.getFirstAvailableError().
                        error = GUAError.internalError("Unexpected response (non documented json status) from server while requesting forgot password email");
                        errorCode = puslResponse.getFirstAvailableError();
                    }

                    if (error != null) {

                        // The delegate gets both the body status and the matched code string.
                        error.setStatusCode(statusCode);
                        error.setErrorCodeStr(errorCode);
                        getDelegate().callFailed(error);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                GUAError error;

                // A network error becomes networkError. Any other retrofit failure, such as an
                // HTTP error status or a body that could not be converted, becomes internalError.
                // Both keep the cause.
                if (retrofitError.isNetworkError()) {

                    error = GUAError.networkError(retrofitError.getMessage(), retrofitError.getCause());

                } else {

                    error = GUAError.internalError(retrofitError.getMessage(), retrofitError.getCause());
                }

                getDelegate().callFailed(error);
            }
        });
    }
}
