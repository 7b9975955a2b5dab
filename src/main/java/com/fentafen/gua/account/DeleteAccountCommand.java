/*
 * Deletes the user's account on the identity provider. The user's password authenticates the
 * request through a header from createAuthorizationHeader, and the stored Fingerprint for the
 * username is attached before idpService.deleteAccount runs asynchronously. Either lookup failing
 * ends the command with an internal error and no request. The Callback reports once to the
 * delegate: callSucceeded on status 200, otherwise callFailed with a GUAError carrying the status
 * and, for server answers, the error code string.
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

public class DeleteAccountCommand extends SaltingRequiredCommand<CommandDelegate> {

  private String password;
  private IDPService idpService;

  public DeleteAccountCommand(String username, String password, PUSLService puslService, IDPService idpService,
                              ServiceProvider deviceServiceProvider, CommandDelegate delegate) {
		super(username, puslService, deviceServiceProvider, delegate);
    this.idpService = idpService;
		this.password = password;
	}

	@Override
	public void doWork() {
    Header authHeader;
    try {
      // Only the header's value reaches deleteAccount; the password itself is not passed on.
      authHeader = createAuthorizationHeader(getUsername(), password);
    } catch (UnsupportedEncodingException e) {
      getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
      return;
    }

    Fingerprint fingerprint = Fingerprint.findFingerprint(getUsername());
    // A missing fingerprint stops here, so no delete request is sent for a user without one.
    if(fingerprint == null) {
      getDelegate().callFailed(GUAError.internalError(String.format("Fingerprint could not be found for the user '%s'", getUsername())));
    }
    else {
      idpService.deleteAccount(authHeader.getValue(), fingerprint.getFingerprintData(), new Callback<IDPResponse>() {
        @Override
        public void success(IDPResponse idpResponse, Response response) {
          int statusCode = idpResponse.getStatus();
          String errorCode = null;
          GUAError error = null;

          if(statusCode == 200) {
            getDelegate().callSucceeded();
          }
          else if(idpResponse.hasError("8008")){
            error = new GUAError(String.format("The server could not locate the user's account to delete: '%s'", getUsername()),
                GUAError.ErrorCode.AccountNotFound);
            errorCode = "8008";
          }
          else if(idpResponse.hasError("8020")) {
            error = GUAError.serverException();
            errorCode = "8020";
          }
          else {
            // Unrecognised answers keep the first error code the response offers, so status 500
            // with an unlisted code still reaches the caller.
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
          // With no response, status stays 0, so only isNetworkError can separate a network error
          // from an internal one.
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
