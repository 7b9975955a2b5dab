/*
 * Resets a user's security answer with a form-encoded POST to the provider's reset URL. Before
 * sending, it builds a basic-auth header from the username and password and checks that a stored
 * Fingerprint exists for that user. The token, session id, question id and answer all travel as
 * request headers with an empty form body. The JSON reply's status code string selects success or
 * a GUAError, and HTTP-level failures become authentication or network errors depending on the
 * status.
 */
package com.fentafen.gua.forgot;

import com.google.gson.Gson;
import com.fentafen.gua.account.json.ForgotSecurityAnswerResponse;
import com.fentafen.gua.authentication.saml.Fingerprint;
import com.fentafen.gua.commands.CommandDelegate;
import com.fentafen.gua.commands.SaltingRequiredCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.fentafen.gua.networking.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class ResetAnswerCommand extends SaltingRequiredCommand<CommandDelegate> { 

	private String password;
	private String securityToken;
	private String sessionId;
	private String securityQuestionId;
	private String securityAnswer;

	public ResetAnswerCommand (final String username,
								final String password,								
								final String securityToken,
								final String sessionId,
								final String securityQuestionId,
								final String securityAnswer,
								final ServiceProvider provider,
								final PUSLService puslService,
								final CommandDelegate listener) {
		 // The superclass keeps the username, read back through getUsername, along with the PUSL
		 // service and the provider.
		 super(username, puslService, provider, listener);		 

		 this.password = password;
		 this.securityToken = securityToken;		
		 this.sessionId = sessionId;
		 this.securityQuestionId = securityQuestionId;
		 this.securityAnswer = securityAnswer;

	}

	@Override
	public void doWork() {

		// Set the authorization
		Header authHeader;
		// createAuthorizationHeader comes from SaltingRequiredCommand; if the encoding is
		// unavailable, the command reports an internal error and returns without sending any
		// request.
		try {
			authHeader = createAuthorizationHeader(getUsername(), password);
		} 
		catch (UnsupportedEncodingException e) {
			getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
			return;
		}

		Fingerprint fp = Fingerprint.findFingerprint(getUsername());

		// A missing fingerprint is reported as an internal error
		if (fp == null) {			
			getDelegate().callFailed(GUAError.internalError(String.format("Fingerprint could not be found for the user '%s'", getUsername())));
		}
		else {
			// Pass the request parameters as headers
			Header[] headers = { authHeader,
									new BasicHeader("securityToken", securityToken),
									new BasicHeader("sessionId", sessionId),
									new BasicHeader("qnId", securityQuestionId),
									new BasicHeader("answer", securityAnswer)
				};

			AsyncHttpClient client = NetworkClientFactory.getAsyncHttpClient();
			// All input is carried in the headers, so the form body is an empty RequestParams.
			client.post(null, 
								getProvider().getForgotSecurityAnswerResetUrl(), 
								headers, 
								new RequestParams(),
								"application/x-www-form-urlencoded; charset=UTF-8",								
								new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(String responseJson) {

						String errorCode = null;
						GUAError error   = null;

						// The try covers both parsing and lookup: malformed JSON, a null parse
						// result or a missing status code all throw and fall to the catch. For
						// example, a reply without a status code leaves errorCode null,
						// errorCode.equals throws, and the caller gets an internal error whose
						// code string is null.
						try {

							Gson gson			     				   = new Gson();
							ForgotSecurityAnswerResponse saResponse  = gson.fromJson(responseJson, ForgotSecurityAnswerResponse.class);						
							errorCode                                = saResponse.getStatusCode();

							if (errorCode.equals("200")) {
								getDelegate().callSucceeded();		
							}
							else if ("7001".equals(errorCode)) {
								error = GUAError.authFailure("Authentication failure during reset securiy answer call");
							}
							else if ("7002".equals(errorCode)) {
								error = new GUAError("account not found - 7002 returned from server", GUAError.ErrorCode.AccountNotFound);
							}
							else if ("7003".equals(errorCode) ||
                                    "7009".equals(errorCode) ||
                                    "7010".equals(errorCode) ||
                                    "7011".equals(errorCode)) {
								// Four codes share InvalidDataError, and the code string set below
								// keeps the server's value, for example 7010.
								error = GUAError.invalidData("Invalid data sent to security answer call");
							}
							else if ("7004".equals(errorCode)) {
								error = new GUAError("token reject by reset answer call", GUAError.ErrorCode.TokenRejected);
							}
							else if ("7005".equals(errorCode)) {
								error = new GUAError("Security Code Locked", GUAError.ErrorCode.SecurityCodeLocked);
							}
							else if ("7006".equals(errorCode)) {
								error = new GUAError("Session id sent to server was invalid", GUAError.ErrorCode.InvalidSessionId);
							}
							// Server returned a general server exception
							else if ("7020".equals(errorCode)) {
								error = GUAError.serverException(); 
							}
							else {
								error = GUAError.internalError("An unknown or unrecognized response was returned from the server");
							}
						}
						catch (Exception e) {
							error = GUAError.internalError("An unknown or unrecognized response was returned from the server", e);					
						}

						// Errors from this path get no status code, so getStatusCode returns the
						// default 200.
						if (error != null) {
							error.setErrorCodeStr(errorCode);
							getDelegate().callFailed(error);
						}
					}
					
					@Override
					public void onFailure(Throwable exception, String response) {					
					
						GUAError error;
						// When getHttpResponse is null, the status becomes -1, which falls into
						// the network branch below.
						int statusCode  = getHttpResponse() == null ? -1 : getHttpResponse().getStatusLine().getStatusCode();
					
						// Only 401 counts as an authentication failure; any other status, for
						// example 500 or -1, is reported as a network failure with that status
						// attached.
						if (statusCode == 401){
							error = GUAError.authFailure("Authentication failure during reset security answer call", exception);
						}else{							
							error = GUAError.networkError("Network failure during reset security answer call", exception);
						}
												
						error.setStatusCode(statusCode);
						getDelegate().callFailed(error);		
					}
			});
		}

	}
}
