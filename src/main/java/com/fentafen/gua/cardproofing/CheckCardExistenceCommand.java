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
import com.fentafen.gua.networking.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.UnsupportedEncodingException;
import java.util.Date;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * The command required to perform a check of card existence for the PUSL service.  The nature of this check
 * varies depending on whether or not the user is considered ID proofed. An ID proofed user performs the check
 * without the requirement to send personal details.  Whereas a non ID proofed user needs to send their personal details.
 */
public class CheckCardExistenceCommand extends SaltingRequiredCommand<CommandDelegate> {
    private String password;

    //Personal fields
    private String firstName;
    private String lastName;
    private String socialSecurityNumber;
    private Date dateOfBirth;

    /**
     * Indicates whether the user is considered ID proofed for the purposes of this call.
     */
    private boolean isUserConsideredIDProofed;

    /**
     * Constructs a check card existence command for an non id proofed user.
     *
     * @param provider the provider used for the call
     * @param puslService the service implementation
     * @param username the desired username
     * @param password the password
     * @param firstName the user's first name
     * @param lastName the user's last name
     * @param socialSecurityNumber the user's social security number
     * @param dateOfBirth the user's date of birth
     * @param delegate the delegate to receive command execution events
     */
    public CheckCardExistenceCommand(ServiceProvider provider, PUSLService puslService, String username, String password, String firstName, String lastName, String socialSecurityNumber, Date dateOfBirth, CommandDelegate delegate) {
        // Non ID-proofed constructor; all four personal fields are sent as headers.
        super(username, puslService, provider, delegate);

        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.socialSecurityNumber = socialSecurityNumber;
        this.dateOfBirth = dateOfBirth;
        isUserConsideredIDProofed = false;
    }

    /**
     * Constructs a check card existence command for an id proofed user
     *
     * @param provider the provider used for the call
     * @param puslService the service implementation
     * @param username the desired username
     * @param password the password
     * @param delegate the delegate to receive command execution events
     */
    public CheckCardExistenceCommand(ServiceProvider provider, PUSLService puslService, String username, String password, CommandDelegate delegate) {
        // Leaves the personal fields null; they are never read when isUserConsideredIDProofed is
        // true.
        super(username, puslService, provider, delegate);

        this.password = password;
        isUserConsideredIDProofed = true;
    }

    @Override
    public void doWork() {
    	//Obtain the authorization header of the basic auth kind
    	Header authHeader;
    	try {
    		// An encoding failure ends the command before any network call is made.
    		authHeader = createAuthorizationHeader( getUsername(), password );
    	}
    	catch(UnsupportedEncodingException ueEx) {
    	    getDelegate().callFailed(GUAError.internalError("Could not obtain encoding for basic auth to occur"));
    	    return;
    	}

    	//Look up the stored fingerprint for the user
    	Fingerprint fingerprint = Fingerprint.findFingerprint( getUsername() );
    	// A stored fingerprint is mandatory; without one the delegate fails at once and nothing is
    	// posted.
    	if(fingerprint != null) {
            Header[] headers;
            if(isUserConsideredIDProofed) {
                // ID-proofed users send only the auth and fingerprint headers. As with the other
                // branch, the body is an empty RequestParams.
                headers = new Header[] {
                    authHeader,
                    new BasicHeader("_idp_fp", fingerprint.getFingerprintData() )
                };
            }
            else {
                // Personal details travel as headers. DOB is formatted as yyyyMMdd, eight digits
                // with no separators.
                headers = new Header[] {
                    authHeader,
                    new BasicHeader("_idp_fp", fingerprint.getFingerprintData() ),
                    new BasicHeader("FirstName", firstName),
                    new BasicHeader("LastName", lastName),
                    new BasicHeader("SSN", socialSecurityNumber),
                    new BasicHeader("DOB", DateFormat.format("yyyyMMdd", dateOfBirth).toString()),
                };
            }

            //Make the request to PUSL
            NetworkClientFactory.getAsyncHttpClient().post(null,
                                                           getProvider().getCardProofingInitiateUrl(),
                                                           headers,
                                                           new RequestParams(),
                                                           "text/plain; charset=UTF-8",
                                                           new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // Stays null if parsing fails before the code is read, and that null is then
                    // set on the error.
                    String errorCode = null;
                    GUAError error = null;

                    try {
                        Gson gson = new Gson();
                        // A null result throws at getStatusCode and lands in the catch. A missing
                        // code instead reaches the unexpected-code branch.
                        CardProofingResponse response = gson.fromJson( content, CardProofingResponse.class );

                        errorCode = response.getStatusCode();

                        // "0" is the only success; 5001 to 5004 are the failure codes for this
                        // initiate call.
                        if( "0".equals(errorCode) ) {
                            getDelegate().callSucceeded();
                        }
                        else if( "5001".equals(errorCode) ) {
                            error = new GUAError("The server reports that the user's account is temporarily locked", GUAError.ErrorCode.TemporaryAccountLock);
                        }
                        else if( "5002".equals(errorCode) ) {
                            error = new GUAError("The server reports that the card submitted does not exist", GUAError.ErrorCode.CardDoesNotExist);
                        }
                        else if( "5003".equals(errorCode) ) {
                            error = GUAError.serverException();
                        }
                        else if( "5004".equals(errorCode) ) {
                            error = GUAError.invalidData("Invalid data sent to card proofing initiate call");
                        }
                        else {
                            // Any other code, including a null one, becomes an internal error.
                            error = GUAError.internalError("Unexpected card proofing status code returned from the server");
                        }
                    }
                    catch(Exception ex) {
                        error = GUAError.internalError("An unknown or unrecognized response was returned from the server", ex);
                    }

                    // error is null only on the "0" path.
                    if(error != null) {
                        error.setErrorCodeStr(errorCode);
                        getDelegate().callFailed(error);
                    }
                }

                @Override
                public void onFailure(Throwable throwable, String responseBody) {
                    //Grab status code if a response was received
                    int statusCode = -1;
                    // statusCode stays -1 without an HTTP response. Only 401 becomes an auth
                    // failure; anything else, including -1, is reported as a network error.
                    if(this.getHttpResponse() != null) {
                        statusCode = this.getHttpResponse().getStatusLine().getStatusCode();
                    }
                    GUAError error;

                	if(statusCode == 401) {
                		error = GUAError.authFailure("Authentication failure initiating card proofing (i.e., performing check of card's existence)", throwable);
                	}
                	//Otherwise this should be some arbitrary network error
                	else {
                        error = GUAError.networkError("Network failure initiating card proofing (i.e., performing check of card's existence)", throwable);
                	}

                	error.setStatusCode(statusCode);
                    getDelegate().callFailed(error);
                }
            });
    	}
    	else {
    		// The username is included in the error message.
    		getDelegate().callFailed( GUAError.internalError( String.format("Fingerprint could not be found for the user '%s'", getUsername()) ) );
    	}
    }
}
