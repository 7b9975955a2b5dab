/*
 * Fetches a user's security question through the PUSL service, using the authorization and expires
 * headers that the PUSLCommand superclass prepares. The callback turns a 200 status into two
 * delegate calls and any other status into a GUAError chosen from the response's error codes,
 * carrying both the numeric status and the matched code string. Transport failures become network
 * or internal errors.
 */
package com.fentafen.gua.forgot;

import com.fentafen.gua.authentication.GetSecurityQuestionDelegate;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLCommand;
import com.fentafen.gua.networking.pusl.PUSLConfiguration;
import com.fentafen.gua.networking.pusl.PUSLService;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This command represents getting a specific security question for a user.
 *
 */
public class GetSecurityQuestionCommand extends PUSLCommand<GetSecurityQuestionDelegate> { 
	
	private String username;
	
	public GetSecurityQuestionCommand( final PUSLConfiguration puslConfiguration,
										final PUSLService puslService,
										final GetSecurityQuestionDelegate delegate,
										final String username) {
		
		super(puslConfiguration, "/securityQuestion", 
			  "POST", 
			   puslService,  
			   delegate);	
		
		this.username = username;
	}
	
	
	@Override
	public void doWork() { 
		// Make authorization/expires calls. The superclass will construct the appropriate headers for us
		// with the proper values
		
		puslService.getSecurityQuestion(username,	
										puslHeaders.getAuthorizationHeader(),
									    puslHeaders.getExpiresHeader(), 
										new Callback<GetSecurityQuestionResponse>() {
							
				@Override
				public void success(GetSecurityQuestionResponse puslResponse, Response reply) {
					
					int statusCode = puslResponse.getStatus(); // May throw an unhandled exception
					String errorCode = null;
					GUAError error = null;
					
					// On 200 the delegate first gets callSucceeded and then the question text;
					// error stays null, so the failure block below is skipped.
					if (statusCode == 200) { 
						getDelegate().callSucceeded();
						// Inform the caller of the success....
						getDelegate().securityQuestionObtained(puslResponse.getSecurityQuestion());
					}
					else if (puslResponse.hasError("5002")) {
						// The codes are tested in this order, so a response carrying more than one
						// known code is reported by the first match; for example, a reply with
						// both 5001 and 5003 takes the 5003 branch.
						error = new GUAError(String.format("Account not found for user '%s'", username), GUAError.ErrorCode.AccountNotFound);
						errorCode = "5002";
					}
					else if (puslResponse.hasError("5003")) {
						error = GUAError.invalidData("Invalid data/username sent to server");
						errorCode = "5003";
					}
					else if (puslResponse.hasError("5001")) {
						error = GUAError.invalidData("Invalid data/username sent to server");
						errorCode = "5001";
					}
					else if (puslResponse.hasError("5020")) {
						error = GUAError.serverException();
						errorCode = "5020";
					}
					else {
						error = GUAError.internalError("Unexpected response (non documented json status) from server while getting security questions");
						// For unlisted codes the code string is taken from getFirstAvailableError
						// rather than a fixed value.
						errorCode = puslResponse.getFirstAvailableError();
					}
					
					if (error != null) {
						error.setStatusCode(statusCode);
						error.setErrorCodeStr(errorCode);
						getDelegate().callFailed(error);
					}
				}

				@Override
				public void failure(RetrofitError retrofitError) {

					GUAError error;
					
					// Retrofit flags connection problems as network errors; every other failure,
					// such as a conversion error, is reported as internal.
					if (retrofitError.isNetworkError()) {
						error = GUAError.networkError(retrofitError.getMessage(), retrofitError.getCause());						
					}else{
						error = GUAError.internalError(retrofitError.getMessage(), retrofitError.getCause());
					}

					getDelegate().callFailed(error);					
				}  	
		});
	}

}
