/*
 * Validates an encrypted security-link token by posting it to the PUSL "/validateSecurityLink"
 * endpoint and reporting the outcome to a ValidateTokenDelegate. doWork builds the request body,
 * sends it with the authorization and expires headers from the inherited puslHeaders, and passes a
 * callback to the service. The callback's success branch turns the JSON status and error codes
 * into either a validation result or a GUAError, while failure handles errors that Retrofit itself
 * reports. A rejected token still counts as a completed call.
 */
package com.fentafen.gua.forgot;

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
 * Class to handle the validation of the token for the security link
 * sent from the mobile device to the PUSL services
 */
class ValidateTokenCommand extends PUSLCommand<ValidateTokenDelegate> {

    /**
     * The encrypted token generated from the server used to associate this identification mechanism
     */
    private String token;

    /**
     * Creates a new ValidateTokenCommand.
     *
     * @param token the encrypted token to validate
     * @param puslConfiguration an instance of PUSLConfiguration
     * @param puslService an instance of PUSLService
     * @param delegate an interface to receive callbacks when this command completes
     */
    public ValidateTokenCommand(String token, PUSLConfiguration puslConfiguration, PUSLService puslService, ValidateTokenDelegate delegate) {

        super(puslConfiguration, "/validateSecurityLink", "POST", puslService, delegate);

        this.token = token;
    }

    @Override
    public void doWork() {

        PUSLDataMap data = new PUSLDataMap();
        // The token is the only field in the request body, sent under the key "encryptedToken".
        data.put("encryptedToken", this.token);

        puslService.validateToken(data, puslHeaders.getAuthorizationHeader(), puslHeaders.getExpiresHeader(), new Callback<PUSLResponse>() {
            @Override
            public void success(PUSLResponse puslResponse, Response response) {
                String errorCode = null;
                GUAError error = null;
                int statusCode = puslResponse.getStatus();

                // The status checked here comes from the parsed JSON body, and 200 there means the
                // token was accepted.
                if (statusCode == 200) {

                    getDelegate().callSucceeded();
                    getDelegate().validationResult(ValidateTokenDelegate.ValidateResult.TokenValidated);

                } else if (puslResponse.hasError("5009")) {

                    // server rejected the token
                    getDelegate().callSucceeded();
                    // Code 5009 is not a failure: the delegate gets callSucceeded and then
                    // TokenRejected, so callers must read validationResult rather than rely on
                    // callSucceeded alone.
                    getDelegate().validationResult(ValidateTokenDelegate.ValidateResult.TokenRejected);

                } else if (puslResponse.hasError("5008")) {

                    // Codes are tested in order, so a response listing both 5009 and 5008 is
                    // reported as TokenRejected, not as this invalid-data error.
                    error = GUAError.invalidData("Invalid data sent to server in validate token call");
                    errorCode = "5008";

                } else if (puslResponse.hasError("5014")) {

                    error = new GUAError("Invalid Security Code", ErrorCode.InvalidCVV);
                    errorCode = "5014";

                } else if (puslResponse.hasError("5015")) {

                    error = new GUAError("Security answer was incorrect", ErrorCode.SecurityAnswerIncorrect);
                    errorCode = "5015";

                } else if(puslResponse.hasError("5020")) {
                    error = GUAError.serverException();
                    errorCode = "5020";

                } else {

                    error = GUAError.internalError("Unexpected response (non documented json status) from server while validating token");
                    // Any undocumented code lands here, and the recorded error code is whichever
                    // error the response lists first.
                    errorCode = puslResponse.getFirstAvailableError();

                }

                // Every failure branch above sets error, while the validated and rejected branches
                // leave it null, so callFailed never follows a callSucceeded.
                if (error != null) {

                    // Both the JSON status and the matched code string are kept so callers can
                    // tell which server code caused the failure.
                    error.setStatusCode(statusCode);
                    error.setErrorCodeStr(errorCode);
                    getDelegate().callFailed(error);
                }
            }

            @Override
            public void failure(RetrofitError retrofitError) {

                GUAError error;

                // Network errors become networkError and all other Retrofit errors become
                // internalError, both keeping Retrofit's message and cause.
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
