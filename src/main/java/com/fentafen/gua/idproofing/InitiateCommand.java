/*
 * Starts the identity-proofing exchange for one user. doWork builds a Basic auth header and a
 * stored fingerprint header, adds the user's first name, last name, SSN and date of birth as
 * headers, and posts an empty form body to the provider's initiate URL through the shared async
 * client. In the response handler, the JSON status field decides the outcome: 200 hands the
 * returned questions to the delegate, and known error codes become typed GUAError values for
 * callFailed. Transport failures are split into auth and network errors by their HTTP code.
 */
package com.fentafen.gua.idproofing;

import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.fentafen.gua.authentication.saml.Fingerprint;
import com.fentafen.gua.commands.SaltingRequiredCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.idproofing.json.InitiateResponse;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;
import com.fentafen.gua.networking.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class InitiateCommand extends SaltingRequiredCommand<InitiateIDProofDelegate> {

	/**
	 * These are read from the user once, in the constructor; doWork sends these values, not
	 * whatever the user object holds later.
	 */
	private String password,
		firstName, lastName, ssn;
	private Date dob;

	public InitiateCommand(ServiceProvider provider, PUSLService puslService, IDProofableUser user, InitiateIDProofDelegate delegate) {
		super(user.getUsername(), puslService, provider, delegate);
		password = user.getPassword();
		firstName = user.getFirstName();
		lastName = user.getLastName();
		ssn = user.getSsn();
		dob = user.getDob();
	}

	@Override
	public void doWork() {
		
		Header basicAuthHeader, fingerprintHeader;
		try {
			// If the encoding is unavailable, the delegate gets an internal error and no request
			// is sent.
			basicAuthHeader = createAuthorizationHeader(getUsername(), password);
		} catch (UnsupportedEncodingException e) {
			getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
			return;
		}
		
		// A fingerprint must already be stored under this username; without one the command stops
		// before any network traffic.
		Fingerprint fingerprint = Fingerprint.findFingerprint(getUsername());
		
		if(fingerprint == null){
			getDelegate().callFailed(GUAError.internalError(String.format("Fingerprint could not be found for the user '%s'", getUsername())));
			return;
		}
		
		fingerprintHeader = new BasicHeader("_idp_fp", fingerprint.getFingerprintData());
		
		// The DOB header uses an 8-digit form, so 5 March 1980 is sent as 19800305.
		final Header[] headers = new Header[]{ basicAuthHeader, fingerprintHeader, new BasicHeader("FirstName", firstName), new BasicHeader("LastName", lastName), new BasicHeader("SSN", ssn), new BasicHeader("DOB", DateFormat.format("yyyyMMdd", dob).toString())};
		
		// The RequestParams is empty, so all user data travels in the headers rather than the form
		// body.
		NetworkClientFactory.getAsyncHttpClient().post(null, getProvider().getIDProofingInitiateUrl(), headers, new RequestParams(), "application/x-www-form-urlencoded; charset=UTF-8", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				
				GUAError error = null;
				String errorCode = null;
				
				
				try{
					
					Gson gson = new Gson();
					
					InitiateResponse resp = gson.fromJson(content, InitiateResponse.class);
					
					// This status comes from the parsed body, so a response that reached onSuccess
					// can still be reported as a failure.
					int statusCode = resp.getStatus();
					
					if(statusCode == 200){
						// callSucceeded runs before questionsReturned, so the delegate learns of
						// success before it receives the questions.
						getDelegate().callSucceeded();
						getDelegate().questionsReturned(resp.getQrq());
					}
					else if (resp.hasError("4303"))
					{
						// 4303 and 4304 produce the same lock error, and only the stored errorCode
						// string tells them apart.
						error =  new GUAError("Account locked", GUAError.ErrorCode.TemporaryAccountLock);
						errorCode = "4303";
					}
                    else if (resp.hasError("4304"))
                    {
                        error =  new GUAError("Account locked", GUAError.ErrorCode.TemporaryAccountLock);
                        errorCode = "4304";
                    }
                    else if (resp.hasError("4305"))
                    {
                        error =  new GUAError("Lifetime account lock", GUAError.ErrorCode.LifetimeAccountLock);
                        errorCode = "4305";
                    }
                    else if (resp.hasError("4306"))
                    {
                        // 4306 is reported as a server exception, not as a lock or data error.
                        error =  GUAError.serverException();
                        errorCode = "4306";
                    }
                    else if (resp.hasError("4316"))
                    {
                        error =  new GUAError("Questions exhausted", GUAError.ErrorCode.QuestionsExhausted);
                        errorCode = "4316";
                    }
					else if(resp.hasError("4320")){
						error = new GUAError("User is already id proofed", GUAError.ErrorCode.UserIsAlreadyIDProofed);
						errorCode = "4320";
					}
					else if(resp.hasError("4312")){
						error = GUAError.invalidData("Invalid data sent");
						errorCode = "4312";
					}
					else{
						// Any other status still passes on the first error code the server listed,
						// so callers can see the raw code.
						error =  GUAError.internalError("An unknown or unrecognized response was returned from the server");
						errorCode = resp.getFirstAvailableError();
					}
					
					// Each non-200 branch sets error, so the delegate gets exactly one of success
					// or failure.
					if(error != null){
						error.setStatusCode(statusCode);
						error.setErrorCodeStr(errorCode);
						getDelegate().callFailed(error);
					}
					
					
				}
				catch(Exception ex){		
					// Parse problems land here, including the null that Gson returns for an empty
					// body, which then fails at getStatus.
					getDelegate().callFailed(GUAError.internalError("An unknown or unrecognized response was returned from the server", ex));
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				
				GUAError err;
				// -1 means no HTTP response was available, for example when the connection never
				// completed.
				int statusCode = getHttpResponse() == null ? -1 : getHttpResponse().getStatusLine().getStatusCode();
				
				// Only 401 counts as an auth failure; any other code, including -1, is reported as
				// a network error.
				if(statusCode == 401){
					err = GUAError.authFailure("Authentication failure during initiate id proofing call", error);
				}
				else{
					err = GUAError.networkError("Network failure during initiate id proofing call", error);
				}
				
				err.setStatusCode(statusCode);
				getDelegate().callFailed(err);
			
			}
			
			
		});
		

	}

}
