/*
 * Checks a card number and PIN against the server for a user, adding name, SSN and date of birth
 * when the user is not yet ID-proofed. doWork builds a Basic auth header (through the salting
 * override), looks up the user's stored fingerprint, and picks one of two header sets. It then
 * posts to the provider's card-proofing URL. The async handler turns the reply's status code into
 * either callSucceeded or a GUAError passed to callFailed. An HTTP failure becomes an auth or
 * network error. A missing encoding or fingerprint fails at once, with no request sent.
 */
package com.fentafen.gua.cardproofing;

import android.text.format.DateFormat;

import com.google.gson.Gson;
import com.fentafen.gua.authentication.saml.Fingerprint;
import com.fentafen.gua.cardproofing.json.CardProofingResponse;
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
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.HttpStatus;
import org.apache.http.message.BasicHeader;

public class ValidateCardCommand extends SaltingRequiredCommand<CommandDelegate>
{
	private String password;
	private String cardNumber;
	private String pin;
	/**
	 * True selects the card-and-PIN-only header set; false adds the four identity headers.
	 */
	private boolean isIDProofed;
	private String firstName;
	private String lastName;
	private String socialSecurityNumber;
	private Date dateOfBirth;

	/**
	 * Constructor for users already ID-proofed; the identity fields stay null because that header
	 * set never reads them.
	 */
	public ValidateCardCommand(ServiceProvider provider, PUSLService puslService, String username, String password, String cardNumber, String pin, CommandDelegate delegate)
	{
		super(username, puslService, provider, delegate);
		this.password = password;
		this.cardNumber = cardNumber;
		this.pin = pin;
		this.isIDProofed = true;
	}

	public ValidateCardCommand(ServiceProvider provider, 
			PUSLService puslService, 
			String username, 
			String password, 
			String firstName, 
			String lastName, 
			String socialSecurityNumber, 
			Date dateOfBirth, 
			String cardNumber,
			String pin,
			CommandDelegate delegate)
	{
		// The delegated constructor sets isIDProofed to true, so the identity fields and the false
		// flag must be assigned after this call.
		this(provider,
			  puslService,
			  username,
			  password,
			  cardNumber,
			  pin,
			  delegate);
		
		this.firstName = firstName;
		this.lastName = lastName;
		this.socialSecurityNumber = socialSecurityNumber;
		this.dateOfBirth = dateOfBirth;
		this.isIDProofed = false;
	}

	@Override
	public void doWork()
	{
		Header authHeader;

		try
		{
			 // Goes through SaltingRequiredCommand's override, so the password in the header is
			 // salted when the salting preference is on.
			 authHeader = createAuthorizationHeader(getUsername(), password);
		}
		catch (UnsupportedEncodingException e)
		{
			getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
			return;
		}

		Fingerprint fingerprint = Fingerprint.findFingerprint(getUsername());

		// Without a fingerprint no request is made; the delegate only gets this failure.
		if (fingerprint == null)
		{
			getDelegate().callFailed(GUAError.internalError(String.format("Fingerprint could not be found for the user '%s'", getUsername())));
		}
		else
		{
			AsyncHttpClient client = NetworkClientFactory.getAsyncHttpClient();
			RequestParams params = new RequestParams();
			Header[] headers;

			Header fingerprintHeader = new BasicHeader("_idp_fp", fingerprint.getFingerprintData());

			if (this.isIDProofed)
			{
				headers = new Header[]
					{
						authHeader,
						fingerprintHeader,
						new BasicHeader("card", cardNumber),
						new BasicHeader("pin", pin)
					};
			}
			else
			{
				// Serialised as eight digits, year first; for example 5 March 1980 becomes
				// "19800305".
				CharSequence formattedDateOfBirth = DateFormat.format("yyyyMMdd", dateOfBirth);

				headers = new Header[]
						{
							authHeader,
							fingerprintHeader,
							new BasicHeader("FirstName", firstName),
							new BasicHeader("LastName", lastName),
							new BasicHeader("SSN", socialSecurityNumber),
							new BasicHeader("DOB", formattedDateOfBirth.toString()),
							new BasicHeader("card", cardNumber),
							new BasicHeader("pin", pin)
						};
			}

			// No context, empty params and a text/plain content type: every value travels in the
			// headers built above.
			client.post(null, getProvider().getCardProofingValidateUrl(), headers, params, "text/plain; charset=UTF-8", new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(String content)
				{
					Gson gson;
					CardProofingResponse response;
					GUAError error = null;
					String errorCode = null;
					
					try
					{
						gson = new Gson();
						response = gson.fromJson(content, CardProofingResponse.class);
						
						// Kept outside the branches so it can be attached to any error below; it
						// stays null if parsing fails before this line.
						errorCode = response.getStatusCode();

						if ("0".equals(errorCode))
						{
							// The error stays null on this path, so the block after the try does
							// not also report a failure.
							getDelegate().callSucceeded();
						}
						else if ("5001".equals(response.getStatusCode()))
						{
							// Several codes share an outcome: 5001 and 5007 both mean a temporary
							// lock, 5002 and 5008 a missing card, and 5003 and 5009 a server
							// exception.
							error = new GUAError("Account locked", GUAError.ErrorCode.TemporaryAccountLock);
						}
						else if ("5002".equals(response.getStatusCode()))
						{
							error = new GUAError("Card does not exist according to server", GUAError.ErrorCode.CardDoesNotExist);
						}
						else if ("5003".equals(response.getStatusCode()))
						{
							error = GUAError.serverException();
						}
						else if ("5004".equals(response.getStatusCode()))
						{
							error = GUAError.invalidData("Invalid input sent to server");
						}
						else if ("5006".equals(response.getStatusCode()))
						{
							error = new GUAError("Invalid card pin", GUAError.ErrorCode.InvalidCardPin);
						}
						else if ("5007".equals(response.getStatusCode()))
						{
							error = new GUAError("Account locked", GUAError.ErrorCode.TemporaryAccountLock);
						}
						else if ("5008".equals(response.getStatusCode()))
						{
							error = new GUAError("Card does not exist according to server", GUAError.ErrorCode.CardDoesNotExist);
						}
						else if ("5009".equals(response.getStatusCode()))
						{
							error = GUAError.serverException();
						}
						else
						{
							// Any other code lands here, including a null status code or an
							// unlisted one such as "5005".
							error = GUAError.internalError("An unknown or unrecognized response was returned from the server");
						}
					}
					catch(Exception e)
					{
						// Also catches a null response object (getStatusCode then throws),
						// malformed JSON, and anything thrown by the delegate's callSucceeded.
						error = GUAError.internalError("An unknown or unrecognized response was returned from the server", e);
					}

					// if an error occurred the delegate was not notified so let's fire it off
					if (error != null)
					{
						// Attaches the server's raw code, e.g. "5006" alongside InvalidCardPin; it
						// is null when parsing failed.
						error.setErrorCodeStr(errorCode);
						getDelegate().callFailed(error);
					}
				}

				@Override
				public void onFailure(Throwable throwable, String content)
				{
					// -1 stands in when no HTTP response is available, so a status code is always
					// recorded.
					int statusCode = getHttpResponse() == null ? -1 : getHttpResponse().getStatusLine().getStatusCode();
					GUAError error;

					// Only 401 counts as an authentication failure; every other code, including
					// -1, is reported as a network error.
					if (statusCode == HttpStatus.SC_UNAUTHORIZED)
					{
						error = GUAError.authFailure("Authentication failure validate/id proofing", throwable);
					}
					else
					{
						error = GUAError.networkError("Network failure validate/id proofing", throwable);
					}

					error.setStatusCode(statusCode);

					getDelegate().callFailed(error);
				}
			});
		}
	}
}
