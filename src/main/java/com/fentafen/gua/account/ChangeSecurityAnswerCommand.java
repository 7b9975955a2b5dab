/*
 * Replaces a user's security question and answer on the identity provider. The user's password
 * authenticates the request through the header built by createAuthorizationHeader, and the stored
 * Fingerprint for the username is attached. The question id and answer then go to
 * idpService.changeSecurityAnswer. A missing fingerprint or a header that cannot be encoded ends
 * the command before any request. The Callback maps the result to one delegate call: success on
 * status 200, or a GUAError whose code tells which input the server rejected, with the status and
 * error code string attached.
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

public class ChangeSecurityAnswerCommand extends SaltingRequiredCommand<CommandDelegate> {

  private String password;
  private String newQuestionId;
  private String newAnswer;
  private IDPService idpService;

  public ChangeSecurityAnswerCommand(
      String username,
      String password,
      int newQuestionId,
      String newAnswer,
      PUSLService puslService,
      IDPService idpService,
      ServiceProvider deviceServiceProvider,
      CommandDelegate delegate) {
		super(username, puslService, deviceServiceProvider, delegate);
    this.idpService = idpService;
		this.password = password;
		// The int id is kept as its decimal string, so 7 becomes "7"; that string is both sent to
		// changeSecurityAnswer and shown in the 8003 message.
		this.newQuestionId = Integer.toString(newQuestionId);
		this.newAnswer = newAnswer;
	}

	@Override
	public void doWork() {
		Header authHeader;
    try {
      // The password serves only to authenticate; it is not part of the data being changed.
      authHeader = createAuthorizationHeader(getUsername(), password);
    } catch (UnsupportedEncodingException e) {
      getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
      return;
    }

    Fingerprint fingerprint = Fingerprint.findFingerprint(getUsername());
    // Without a stored fingerprint the server is never contacted and the delegate gets an internal
    // error naming the user.
    if(null == fingerprint) {
      getDelegate().callFailed(GUAError.internalError(String.format("Fingerprint could not be found for the user '%s'", getUsername())));
    }
    else {
      idpService.changeSecurityAnswer(newQuestionId, newAnswer, authHeader.getValue(), fingerprint.getFingerprintData(), new Callback<IDPResponse>() {

        @Override
        public void success(IDPResponse idpResponse, Response response) {
            int statusCode = idpResponse.getStatus();
            String errorCode = null;
            GUAError error = null;

            if(statusCode == 200) {
              getDelegate().callSucceeded();
            }
            else if(idpResponse.hasError("8003")){
              error = new GUAError(String.format("Server rejected the security question id as invalid: '%s'", newQuestionId),
                  GUAError.ErrorCode.InvalidOrEmptySecurityQuestion);
              errorCode = "8003";
            }
            else if(idpResponse.hasError("8004")){
              error = new GUAError("Server rejected the security answer as invalid",
                  GUAError.ErrorCode.InvalidOrEmptySecurityAnswer);
              errorCode = "8004";
            }
            else if(idpResponse.hasError("8006")){
              error =  new GUAError("The new password is identical to the old password - the passwords must differ for the server to make the change",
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

            // Only the 200 branch leaves error null, and it has already reported success.
            if(error != null) {
              error.setStatusCode(statusCode);
              error.setErrorCodeStr(errorCode);
              getDelegate().callFailed(error);
            }
        }

        @Override
        public void failure(RetrofitError retrofitError) {
          // 0 marks that Retrofit had no response; a 401 is classified as an authentication
          // failure before the network flag is consulted.
          int statusCode = 0;
          if(retrofitError.getResponse() != null)
            statusCode = retrofitError.getResponse().getStatus();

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
