/*
 * Changes a user's password on the identity provider. The old password authenticates the request
 * through the header from createAuthorizationHeader, the stored Fingerprint for the username is
 * attached, and the new password goes to idpService.changePassword. No request is made if the
 * header cannot be built or no fingerprint exists. The asynchronous Callback reports to the
 * delegate once: callSucceeded on status 200, otherwise callFailed with a GUAError holding the
 * status and, when a response arrived, its error code string.
 */
package com.fentafen.gua.account;

import com.fentafen.gua.authentication.saml.Fingerprint;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.commands.SaltingRequiredCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.idp.IDPResponse;
import com.fentafen.gua.networking.idp.IDPService;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChangePasswordCommand extends SaltingRequiredCommand<CommandDelegate> {

  /**
   * oldPassword only authenticates the call; newPassword is the value the server is asked to
   * store.
   */
  private String oldPassword;
  private String newPassword;
  private IDPService idpService;

  public ChangePasswordCommand(String username, String oldPassword, String newPassword, PUSLService puslService, IDPService idpService,
                               ServiceProvider deviceServiceProvider, CommandDelegate delegate) {
		super(username, puslService, deviceServiceProvider, delegate);
    this.idpService = idpService;
		this.oldPassword = oldPassword;
		this.newPassword = newPassword;
	}

	@Override
	public void doWork() {
    Header authHeader;
    try {
      authHeader = createAuthorizationHeader(getUsername(), oldPassword);
    } catch (UnsupportedEncodingException e) {
      getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
      return;
    }

    Fingerprint fingerprint = Fingerprint.findFingerprint(getUsername());
    // Returning an internal error here ends the command before any network traffic.
    if(null == fingerprint) {
      getDelegate().callFailed(GUAError.internalError(String.format("Fingerprint could not be found for the user '%s'", getUsername())));
    }
    else {
      idpService.changePassword(newPassword, authHeader.getValue(), fingerprint.getFingerprintData(), new Callback<IDPResponse>() {

        @Override
        public void success(IDPResponse idpResponse, Response response) {

          int statusCode = idpResponse.getStatus();
          String errorCode = null;
          GUAError error = null;

          if(statusCode == 200) {
            getDelegate().callSucceeded();
          }
          else if(idpResponse.hasError("8005")){
            error = GUAError.invalidData("Password sent to server was invalid or empty");
            errorCode = "8005";
          }
          else if(idpResponse.hasError("8006")){
            error = new GUAError("The new password is identical to the old password - the passwords must differ for the server to make the change",
                GUAError.ErrorCode.NewPasswordIsSameAsOldPassword);
            errorCode = "8006";
          }
          else if(idpResponse.hasError("8020")) {
            error = GUAError.serverException();
            errorCode = "8020";
          }
          else {
            error = GUAError.internalError("An unknown or unrecognized response was returned from the server");
            errorCode = idpResponse.getFirstAvailableError();
          }

          if(error != null) {
            error.setStatusCode(statusCode);
            error.setErrorCodeStr(errorCode);
            getDelegate().callFailed(error);
          }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
          // Precedence is 401 first, then the network flag, then internal error; status 0 is
          // recorded when Retrofit received no response at all.
          int statusCode = 0;
          if(retrofitError.getResponse() != null) { statusCode = retrofitError.getResponse().getStatus(); }

          GUAError error;
          if(statusCode == 401) {
            error = GUAError.authFailure(retrofitError.getMessage(), retrofitError.getCause());
          }
          else if(retrofitError.isNetworkError()) {
            error = GUAError.networkError(retrofitError.getMessage(), retrofitError.getCause());
          }
          else {
            error = GUAError.internalError(retrofitError.getMessage(), retrofitError.getCause());
          }
          error.setStatusCode(statusCode);
          getDelegate().callFailed(error);

        }
      });
    }
  }

}
