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
 * This command sends a request to the backend to email the usernames to the user.
 *
 * This command utilizes the PUSL network layer.
 */
public class SendForgotUsernameEmailCommand extends PUSLCommand<CommandDelegate> {

    /**
     * The email for which the account attached and their respective username will be emailed to
     */
    private String email;

    /**
     * The application url provided by the mobile app for the username callback.
     */
    private String appUrl;

    /**
     * Creates a new SendForgotUsernameEmailCommand.
     *
     * @param email the email to send the usernames to
     * @param applicationCallbackUrl a URL provided by the mobile app for username callback
     * @param puslConfiguration an instance of PUSLConfiguration
     * @param puslService an instance of PUSLService
     * @param delegate delegate to callback when command execution completes
     */
    public SendForgotUsernameEmailCommand(String email, String applicationCallbackUrl, PUSLConfiguration puslConfiguration, PUSLService puslService, CommandDelegate delegate) {

        // Requests go to the "/forgotUsername" path with POST through the PUSL layer.
        super(puslConfiguration, "/forgotUsername", "POST", puslService, delegate);

        this.email = email;
        this.appUrl = applicationCallbackUrl;
    }

    /**
     * execute the command
     */
    @Override
    public void doWork() {

        PUSLDataMap data = new PUSLDataMap();

        // The backend field is "emailId", not "email". Both keys must match what the server reads.
        data.put("emailId", this.email);
        data.put("appUrl", this.appUrl);

        puslService.sendForgotUsernameEmail(data, puslHeaders.getAuthorizationHeader(), puslHeaders.getExpiresHeader(), new Callback<PUSLResponse>() {
            @Override
            public void success(PUSLResponse puslResponse, Response response) {

                // This status comes from the parsed PUSL body. Only 200 means the email was
                // accepted.
                int statusCode = puslResponse.getStatus();

                String errorCode = null;

                GUAError error = null;

                if (statusCode == 200) {

                    getDelegate().callSucceeded();

                } else {
                    // Checks run in order, so the first listed code found in the response wins.
                    // 4412, 4413 and 4414 give the same invalid-data error and differ only in
                    // errorCode.
                    if (puslResponse.hasError("4411")) {

                        // The message includes the email that was searched, so the delegate can
                        // show which address had no account.
                        error = new GUAError(String.format("Server could not find an account with the email '%s' - 4411 returned from forgot username email call", email), ErrorCode.EmailNotFound);
                        errorCode = "4411";
                    } else if (puslResponse.hasError("4412")) {

                        error = GUAError.invalidData("Invalid data sent to the forgot username email call");
                        errorCode = "4412";
                    } else if (puslResponse.hasError("4413")) {

                        error = GUAError.invalidData("Invalid data sent to the forgot username email call");
                        errorCode = "4413";
                    } else if (puslResponse.hasError("4414")) {

                        error = GUAError.invalidData("Invalid data sent to the forgot username email call");
                        errorCode = "4414";
                    } else if (puslResponse.hasError("4415")) {

                        // 4415 is the only code that points at the callback URL rather than the
                        // email.
                        error = GUAError.invalidData("Invalid App URL sent");
                        errorCode = "4415";
                    } else {
                        error = GUAError.internalError("Unexpected response (non documented json status) from server while requesting forgot username email");
                        // For unrecognized codes, errorCode is taken from
                        // puslResponse.getFirstAvailableError(), so the raw code still reaches the
                        // delegate.
                        errorCode = puslResponse.getFirstAvailableError();
                    }

                    if (error != null) {

                        error.setStatusCode(statusCode);
                        error.setErrorCodeStr(errorCode);
                        getDelegate().callFailed(error);
                    }
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                GUAError error;

                // Network errors map to networkError. All other retrofit failures map to
                // internalError.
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
