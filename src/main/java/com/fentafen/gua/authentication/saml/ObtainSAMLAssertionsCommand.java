/*
 * Sends a SAML authentication request to the provider's identity provider URL with basic auth and
 * optional fingerprint and security-answer headers, then reports the result to the delegate.
 * doWork builds the headers and body synchronously, and an encoding failure ends the call with
 * callFailed before any request is made. The asynchronous handler maps the outcome. A successful
 * body goes to obtainedSAMLAssertions, and a 412 carrying both question and fingerprint headers
 * goes to fingerprintMissingOrUnmatched. Every other outcome becomes a GUAError passed to
 * callFailed.
 */
package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.commands.SaltingRequiredCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;
import com.fentafen.gua.networking.AsyncHttpResponseHandler;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

public class ObtainSAMLAssertionsCommand extends SaltingRequiredCommand<ObtainSAMLAssertionsDelegate> {
    private String password;
    private String samlAuthRequest;
    /**
     * Optional; it is sent, as the _idp_sa header, only when non-null.
     */
    private String securityAnswer;

    public ObtainSAMLAssertionsCommand(ServiceProvider provider, PUSLService puslService, String aUsername, String aPassword, String aSamlAuthRequest, String aSecurityAnswer, ObtainSAMLAssertionsDelegate aDelegate) {
        super(aUsername, puslService, provider, aDelegate);
        password = aPassword;
        samlAuthRequest = aSamlAuthRequest;
        securityAnswer = aSecurityAnswer;
    }

    @Override
    public void doWork() {
        String endpoint = getProvider().getIdentityProviderUrl();

        //Form the headers for the IDP POST
        Header[] headers = new Header[3];
        StringEntity samlEntity;
        try {
            List<Header> headerList = new ArrayList<Header>(5);
            headerList.add( new BasicHeader("Accept", "application/vnd.paos+xml") );
            headerList.add( new BasicHeader("Content-Type", "application/vnd.paos+xml") );
            headerList.add( this.createAuthorizationHeader(getUsername(), password) );

            // A stored fingerprint is optional here; without one the request simply carries no
            // _idp_fp header.
            Fingerprint fingerprint = Fingerprint.findFingerprint(getUsername());
            if(fingerprint != null) {
                headerList.add( new BasicHeader("_idp_fp", fingerprint.getFingerprintData()) );
            }

            if(securityAnswer != null) {
                headerList.add( new BasicHeader("_idp_sa", securityAnswer) );
            }

            // toArray fills the three-slot array only when exactly three headers were collected;
            // with a fingerprint or an answer (four or five headers) it returns a new, larger
            // array, so every collected header is sent.
            headers = headerList.toArray(headers);

            // Building the entity can also throw UnsupportedEncodingException, which shares the
            // catch below.
            samlEntity = new StringEntity(samlAuthRequest);
        }
        catch(UnsupportedEncodingException ex) {
            // The return is required because samlEntity is unassigned on this path.
            getDelegate().callFailed(GUAError.internalError("Could not create authorization header due to unsupported encoding", ex));
            return;
        }

        NetworkClientFactory.getAsyncHttpClient().post(null, endpoint, headers, samlEntity, "application/vnd.paos+xml", new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                getDelegate().callSucceeded();
                getDelegate().obtainedSAMLAssertions(content);
            }

            @Override
            public void onFailure(Throwable throwable, String responseBody) {
                GUAError error = null;
                // Stays -1 when there is no HTTP response, and that value is then recorded on the
                // error.
                int statusCode = -1;

                //Bail out if there was no HTTP response
                if(httpResponse == null) {
                    error = GUAError.networkError("Network error while obtaining SAML assertions", throwable);
                }
                //Otherwise use the HTTP status code
                else {
                    //Grab the status code and attempt to handle the business/functional errors
                    statusCode = this.httpResponse.getStatusLine().getStatusCode();
                    // A 412 is not treated as a failure when both _idp_sq and _idp_fp headers are
                    // present; the delegate receives the question and the returned fingerprint
                    // instead.
                    if(statusCode == 412) {
                        Header securityQuestionHeader = this.httpResponse.getFirstHeader("_idp_sq");
                        Header fingerprintHeader = this.httpResponse.getFirstHeader("_idp_fp");

                        if((securityQuestionHeader == null) || (fingerprintHeader == null)) {
                            error = GUAError.internalError("Security question and/or fingerprint not returned from IDP 412 response.", throwable);
                        }
                        else {
                            try {
                                // Decoding runs before callSucceeded, so a decoding error ends in
                                // callFailed and never after a success was already reported.
                                String securityQuestion = URLDecoder.decode(securityQuestionHeader.getValue(), "UTF-8");
                                String fingerprint = fingerprintHeader.getValue();

                                // error stays null on this path, so the final block does not also
                                // call callFailed.
                                getDelegate().callSucceeded();
                                getDelegate().fingerprintMissingOrUnmatched(securityQuestion, fingerprint);
                            }
                            catch(UnsupportedEncodingException ex) {
                                error = GUAError.internalError("Could not obtain security question from header - problem decoding data", ex);
                            }
                        }
                    }
                    else if(statusCode == 401) {
                        error = GUAError.authFailure("Authorization rejected while attempting to obtain SAML assertions", throwable);
                    }
                    //Otherwise create an unexpected error and call the failure delegate method
                    else {
                        error = GUAError.internalError("IDP returned unexpected status code.");
                    }
                }

                //Call the failed delegate method if the error is not null indicating we were unable to handle a more specific event
                if(error != null) {
                    // For example, a 500 response gives an internal error with status 500, while
                    // no response gives a network error with status -1.
                    error.setStatusCode(statusCode);
                    getDelegate().callFailed(error);
                }
            }
        });
    }
}
