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
 * The command required to perform a CVV/ID proofing action against the PUSL service.  This form of
 * ID proofing sends a card number together with its pin and CVV code.
 */
public class CVVIDProofCommand extends SaltingRequiredCommand<CommandDelegate> {
    private String password;
    private String cardNumber;
    private String pin;
    private String cvv;

    //Personal fields
    private String firstName;
    private String lastName;
    private String socialSecurityNumber;
    private Date dateOfBirth;

    /**
     * Indicates whether the user is considered ID proofed for the purposes of this call.
     */
    private boolean isIDProofed;

    /**
     * Constructs a CVV id proofing command for an already id proofed user.
     *
     * @param provider the provider for which this call is to be made
     * @param puslService the service implementation
     * @param username the user's name
     * @param password the user's password
     * @param cardNumber the card number to perform a lookup on
     * @param pin the pin of the card to perform the lookup with
     * @param cvv the card's cvv value
     * @param delegate the delegate to receive events
     */
    public CVVIDProofCommand(ServiceProvider provider, PUSLService puslService, String username, String password, String cardNumber, String pin, String cvv, CommandDelegate delegate) {
        // Leaves the personal fields null; they are only sent when isIDProofed is false.
        super(username, puslService, provider, delegate);

        this.password = password;
        this.cardNumber = cardNumber;
        this.pin = pin;
        this.cvv = cvv;
        isIDProofed = true;
    }

    /**
     * Constructs a CVV id proofing command for a non id proofed user.
     *
     * @param provider the provider for which this call is to be made
     * @param puslService the service implementation
     * @param username the user's name
     * @param password the user's password
     * @param firstName the user's first name
     * @param lastName the user's last name
     * @param socialSecurityNumber the user's social security number
     * @param dateOfBirth the user's date of birth
     * @param cardNumber the card number to perform a lookup on
     * @param pin the pin of the card to perform the lookup with
     * @param cvv the card's cvv value
     * @param delegate the delegate to receive events
     */
    public CVVIDProofCommand(ServiceProvider provider, PUSLService puslService, String username, String password, String firstName, String lastName, String socialSecurityNumber, Date dateOfBirth, String cardNumber, String pin, String cvv, CommandDelegate delegate) {
    	// Chains to the ID-proofed constructor, which sets isIDProofed to true. The assignments
    	// below must follow it so the flag ends up false.
    	this(provider, puslService, username, password, cardNumber, pin, cvv, delegate);

        this.firstName = firstName;
        this.lastName = lastName;
        this.socialSecurityNumber = socialSecurityNumber;
        this.dateOfBirth = dateOfBirth;
        isIDProofed = false;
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
        // A stored fingerprint is mandatory here; without one the delegate fails immediately and
        // no request is made.
        if(fingerprint != null) {
            // Everything is sent as headers; the request body is an empty RequestParams.
            Header[] headers;

            //Construct the various HTTP headers
            if(isIDProofed) {
                // ID-proofed users send only card, pin and CVV alongside auth and fingerprint.
                headers = new Header[] {
                    authHeader,
                    new BasicHeader("_idp_fp", fingerprint.getFingerprintData() ),
                    new BasicHeader("card", cardNumber),
                    new BasicHeader("pin", pin),
                    new BasicHeader("CVV", cvv),
                };
            }
            else {
                // Non ID-proofed users add name, SSN and date of birth. DOB is formatted as
                // yyyyMMdd: four-digit year, two-digit month and two-digit day, eight characters
                // with no separators.
                headers = new Header[] {
                    authHeader,
                    new BasicHeader("_idp_fp", fingerprint.getFingerprintData() ),
                    new BasicHeader("FirstName", firstName),
                    new BasicHeader("LastName", lastName),
                    new BasicHeader("SSN", socialSecurityNumber),
                    new BasicHeader("DOB", DateFormat.format("yyyyMMdd", dateOfBirth).toString()),
                    new BasicHeader("card", cardNumber),
                    new BasicHeader("pin", pin),
                    new BasicHeader("CVV", cvv),
                };
            }

            //Make the request to PUSL
            NetworkClientFactory.getAsyncHttpClient().post(null,
                                                           getProvider().getCardProofingCVVIdProofUrl(),
                                                           headers,
                                                           new RequestParams(),
                                                           "text/plain; charset=UTF-8",
                                                           new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String content) {
                    // Stays null if parsing fails before the status code is read, so the error
                    // then carries a null code string.
                    String errorCode = null;
                    GUAError error = null;

                    try {
                        Gson gson = new Gson();
                        // A null result throws at getStatusCode and lands in the catch. A missing
                        // status code falls through to the unexpected-code branch instead.
                        CardProofingResponse response = gson.fromJson( content, CardProofingResponse.class );

                        errorCode = response.getStatusCode();

                        // Codes are compared as strings, and "0" is the only success. 5005 to 5010
                        // are this call's failure codes; the card existence check uses 5001 to
                        // 5004.
                        if( "0".equals(errorCode) ) {
                            getDelegate().callSucceeded();
                        }
                        else if( "5005".equals(errorCode) ) {
                            error = new GUAError("Server reports user has not been id proofed", GUAError.ErrorCode.NotAnIdProofedUser);
                        }
                        else if( "5006".equals(errorCode) ) {
                            error = new GUAError("Invalid card pin", GUAError.ErrorCode.InvalidCardPin);
                        }
                        else if( "5007".equals(errorCode) ) {
                            error = new GUAError("Account locked", GUAError.ErrorCode.TemporaryAccountLock);
                        }
                        else if( "5008".equals(errorCode) ) {
                            error = new GUAError("Card does not exist according to server", GUAError.ErrorCode.CardDoesNotExist);
                        }
                        else if( "5009".equals(errorCode) ) {
                            error = GUAError.serverException();
                        }
                        else if( "5010".equals(errorCode) ) {
                            error = new GUAError("Invalid CVV", GUAError.ErrorCode.InvalidCVV);
                        }
                        else {
                            // Any other code, including a null one, becomes an internal error.
                            error = GUAError.internalError("Unexpected cvv status response was returned from the server");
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
                    // Without an HTTP response statusCode stays -1. Only 401 maps to an auth
                    // failure; everything else, including -1, becomes a network error.
                    if(this.getHttpResponse() != null) {
                        statusCode = this.getHttpResponse().getStatusLine().getStatusCode();
                    }
                    GUAError error;

                	if(statusCode == 401) {
                		error = GUAError.authFailure("Authentication failure cvv id proofing", throwable);
                	}
                	//Otherwise this should be some arbitrary network error
                	else {
                        error = GUAError.networkError("Network failure cvv id proofing", throwable);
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
