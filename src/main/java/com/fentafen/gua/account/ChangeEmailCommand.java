/*
 * Changes a user's email address on the identity provider, using the user's password to
 * authenticate. doWork builds an authorization header from the username and password, then looks
 * up the stored Fingerprint for that username, and calls idpService.changeEmail asynchronously
 * only when both steps succeed. The Callback turns the outcome into one report to the delegate:
 * callSucceeded for status 200, or callFailed with a GUAError that carries the status and, when
 * the server answered, its error code string.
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

public class ChangeEmailCommand extends SaltingRequiredCommand<CommandDelegate> {

  private String newEmail;
  private String password;
  private IDPService idpService;

	/**
	 * Username, PUSL service, device provider and delegate go to SaltingRequiredCommand; this
	 * class keeps only what the IDP request needs.
	 */
	public ChangeEmailCommand(
      String username,
			String password,
			String newEmail,
      PUSLService puslService,
      IDPService idpService,
			ServiceProvider deviceServiceProvider,
			CommandDelegate delegate) {

		super(username, puslService, deviceServiceProvider, delegate);
    this.idpService = idpService;
		this.newEmail = newEmail;
		this.password = password;
	}

	@Override
	public void doWork() {
		Header authHeader;
    try {
      // The password only feeds the header; changeEmail receives the header's value alongside the
      // fingerprint data.
      authHeader = createAuthorizationHeader(getUsername(), password);
    } catch (UnsupportedEncodingException e) {
      getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
      return;
    }

    Fingerprint fingerprint = Fingerprint.findFingerprint(getUsername());
    // With no fingerprint, no request is sent and the delegate gets an internal error that names
    // the user.
    if(null == fingerprint) {
      getDelegate().callFailed(GUAError.internalError(String.format("Fingerprint could not be found for the user '%s'", getUsername())));
    }
    else {
      idpService.changeEmail(newEmail, authHeader.getValue(), fingerprint.getFingerprintData(), new Callback<IDPResponse>() {
        @Override
        public void success(IDPResponse idpResponse, Response response) {

          int statusCode = idpResponse.getStatus();
          String errorCode = null;
          GUAError error = null;

          if(statusCode == 200) {
            getDelegate().callSucceeded();
          }
          else if(idpResponse.hasError("8001")){
            error = GUAError.invalidData(String.format("Email sent to server was invalid or empty: '%s'", newEmail));
            errorCode = "8001";
          }
          else if(idpResponse.hasError("8020")) {
            error = GUAError.serverException();
            errorCode = "8020";
          }
          else {
            error = GUAError.internalError("An unknown or unrecognized response was returned from the server");
            errorCode = idpResponse.getFirstAvailableError();
          }

          // error stays null only on the 200 branch, which has already reported success, so the
          // delegate is not told twice.
          if(error != null) {
            error.setStatusCode(statusCode);
            error.setErrorCodeStr(errorCode);
            getDelegate().callFailed(error);
          }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
          // Status stays 0 when Retrofit has no response; a timeout then fails the 401 test, sets
          // isNetworkError, and becomes a networkError with status 0.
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
