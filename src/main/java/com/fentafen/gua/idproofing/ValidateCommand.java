/*
 * Sends the user's answers to the proofing questions to be checked. doWork builds the same auth,
 * fingerprint and personal-data headers as the initiate step, adds an IDPAnswers header that holds
 * the answers as JSON, and posts to the provider's validate URL. The body is parsed with the same
 * response class as initiate. Status 200 reports success, and 4315 passes a new question set to
 * idProofingFailed. Other codes become typed errors for callFailed, and transport failures are
 * handled as in initiate.
 */
package com.fentafen.gua.idproofing;

import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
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

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

public class ValidateCommand extends SaltingRequiredCommand<ValidateIDProofDelegate> {

	/**
	 * The whole user is kept, and its fields are read when doWork runs, so changes made after
	 * construction are sent.
	 */
	private IDProofableUser user;

	public ValidateCommand(ServiceProvider provider, PUSLService puslService, IDProofableUser user, ValidateIDProofDelegate delegate) {
		super(user.getUsername(), puslService, provider, delegate);
		this.user = user;
	}

	@Override
	public void doWork() {
		
		Header basicAuthHeader, fingerprintHeader;
		
		try {
			basicAuthHeader = createAuthorizationHeader(getUsername(), user.getPassword());
		} catch (UnsupportedEncodingException e) {
			getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
			return;
		}
		
		Fingerprint fingerprint = Fingerprint.findFingerprint(getUsername());
		
		if(fingerprint == null){
			getDelegate().callFailed(GUAError.internalError(String.format("Fingerprint could not be found for the user '%s'", getUsername())));
			return;
		}

		fingerprintHeader = new BasicHeader("_idp_fp", fingerprint.getFingerprintData());
		
		Gson gson = new Gson();
		
		JsonObject container = new JsonObject();
		// The answers are nested under an "answers" key, and the header value is that object
		// written as one JSON string.
		container.add("answers", gson.toJsonTree(user.getAnswers()));
		
		String idpAnswers = gson.toJson(container);

		// These are the same headers as in the initiate step, with IDPAnswers added last.
		final Header[] headers = new Header[]{ basicAuthHeader, fingerprintHeader, new BasicHeader("FirstName", user.getFirstName()), new BasicHeader("LastName", user.getLastName()), new BasicHeader("SSN", user.getSsn()), new BasicHeader("DOB", DateFormat.format("yyyyMMdd", user.getDob()).toString()), new BasicHeader("IDPAnswers", idpAnswers)};
		
		NetworkClientFactory.getAsyncHttpClient().post(null, getProvider().getIDProofingValidateUrl(), headers, new RequestParams(), "application/x-www-form-urlencoded; charset=UTF-8", new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(String content) {
				
				GUAError error = null;
				String errorCode = null;
				
				try{

					
					Gson gson = new Gson();
					
					InitiateResponse resp = gson.fromJson(content, InitiateResponse.class);
					
					// The body's status field, not the HTTP code, decides which branch runs.
					int statusCode = resp.getStatus();
					
					if(statusCode == 200){
						getDelegate().callSucceeded();
					}
					else if(resp.hasError("4311")){
						error = new GUAError("Questions exhausted", GUAError.ErrorCode.QuestionsExhausted);
						errorCode = "4311";
					}
					else if(resp.hasError("4315")){
						// This branch leaves error null, so callFailed is skipped and the delegate
						// hears only idProofingFailed, with the questions from this response.
						getDelegate().idProofingFailed(resp.getQrq());
					}
					else if(resp.hasError("4313")){
						error = new GUAError("Account locked", GUAError.ErrorCode.TemporaryAccountLock);
						errorCode = "4313";
					}
					else if(resp.hasError("4314")){
						error = new GUAError("Lifetime account lock", GUAError.ErrorCode.LifetimeAccountLock);
						errorCode = "4314";
					}
					else if(resp.hasError("4316")){
						// In this call 4316 means invalid data, while the initiate step maps 4316
						// to exhausted questions, so codes must be read per call.
						error = GUAError.invalidData("Invalid data sent");
						errorCode = "4316";
					}
					else if(resp.hasError("4320")){
						error = new GUAError("User is already id proofed", GUAError.ErrorCode.UserIsAlreadyIDProofed);
						errorCode = "4320";
					}
					else{
						error =  GUAError.internalError("An unknown or unrecognized response was returned from the server");
						// This fallback keeps the first error code the server listed, so unknown
						// codes are still visible to callers.
						errorCode = resp.getFirstAvailableError();
					}
					
					if(error != null){
						error.setStatusCode(statusCode);
						error.setErrorCodeStr(errorCode);
						getDelegate().callFailed(error);
					}
					
				}
				catch(Exception ex){
					// Malformed or empty bodies end here as an internal error that carries the
					// exception.
					getDelegate().callFailed(GUAError.internalError("An unknown or unrecognized response was returned from the server", ex));
				}
			}

			@Override
			public void onFailure(Throwable throwable, String content) {
				GUAError err;
				// The code is -1 when no HTTP response exists, and that case also falls to the
				// network-error branch.
				int statusCode = getHttpResponse() == null ? -1 : getHttpResponse().getStatusLine().getStatusCode();
				
				if(statusCode == 401){
					err = GUAError.authFailure("Authentication failure during validate id proofing call", throwable);
				}
				else{
					err = GUAError.networkError("Network failure during validate id proofing call", throwable);
				}
				err.setStatusCode(statusCode);
				getDelegate().callFailed(err);
			}
			
			
		});
		
		

	}

}
