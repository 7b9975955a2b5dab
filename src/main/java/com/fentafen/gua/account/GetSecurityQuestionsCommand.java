/*
 * Fetches the list of security questions from the PUSL service using the authorization and expiry
 * headers inherited from PUSLCommand. A successful envelope first triggers callSucceeded and then
 * securityQuestionsFound with the questions. An envelope reporting failure, or a transport error,
 * reaches the delegate through callFailed.
 */
package com.fentafen.gua.account;

import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLCommand;
import com.fentafen.gua.networking.pusl.PUSLConfiguration;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.networking.pusl.json.questions.SecurityQuestionsResponseEnvelope;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GetSecurityQuestionsCommand extends PUSLCommand<GetSecurityQuestionsDelegate> {

  public GetSecurityQuestionsCommand(
          PUSLConfiguration puslConfiguration,
          PUSLService puslService,
          GetSecurityQuestionsDelegate delegate) {

		// The path "/questions" and method "GET" go to PUSLCommand, along with an extra empty
		// string argument.
		super(puslConfiguration, "/questions", "GET", puslService, "", delegate);
	}
	
	@Override
	public void doWork() {
		puslService.getSecurityQuestions(puslHeaders.getAuthorizationHeader(), puslHeaders.getExpiresHeader(), new Callback<SecurityQuestionsResponseEnvelope>() {
			@Override
			public void success(SecurityQuestionsResponseEnvelope envelope, Response response) {
				// callSucceeded fires before the list is delivered, so code that needs the
				// questions must wait for securityQuestionsFound.
				if(envelope.puslCallSucceeded()) {
					getDelegate().callSucceeded();
					getDelegate().securityQuestionsFound(envelope.getSecurityQuestionsResponse().getSecurityQuestion());
          return;
				}
				
				getDelegate().callFailed(GUAError.internalError("Failure getting security questions, possible unexpected response from server"));
			}
			
			@Override
			public void failure(RetrofitError retrofitError) {
        // Status stays 0 without a response; 401 is checked before the network flag when choosing
        // the error type.
        int statusCode = 0;
        if(retrofitError.getResponse() != null){
          statusCode = retrofitError.getResponse().getStatus();
        }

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
