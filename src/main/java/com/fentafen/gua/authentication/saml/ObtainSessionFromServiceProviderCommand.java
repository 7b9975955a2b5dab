/*
 * Posts SAML assertions to the service provider's session URL and turns the answer into a
 * shibboleth session for the delegate. Success is a 302 answer, which arrives in onFailure. The
 * session is then read from the shared cookie store through getSessionFromCookies, and the
 * delegate gets callSucceeded followed by obtainedSession. A successful response, any other
 * status, a missing session cookie or no response at all each end in callFailed.
 */
package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.ServiceProvider;
import com.fentafen.gua.networking.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * Obtains a session from the service provider by POSTing the SAML assertions.  A 302 response carrying a
 * shibboleth session cookie is treated as success.
 */
public class ObtainSessionFromServiceProviderCommand extends ServiceProviderCommand<ObtainSessionFromServiceProviderDelegate> {
    /**
     * Sent unchanged as the request body.
     */
    private String samlAssertions;

    public ObtainSessionFromServiceProviderCommand(ServiceProvider aProvider, String theSAMLAssertions, ObtainSessionFromServiceProviderDelegate aDelegate) {
        super(aProvider, aDelegate);

        samlAssertions = theSAMLAssertions;
    }

    @Override
    public void doWork() {
        String endpoint = getProvider().getAcquiringShibbolethSessionUrl();

        Header[] headers = {
            new BasicHeader("Content-Type", "application/vnd.paos+xml")
        };

        StringEntity requestEntity;
        try {
            // Any exception building the entity is caught, and the return is needed because
            // requestEntity is unassigned on that path.
            requestEntity = new StringEntity(samlAssertions);
        }
        catch(Exception ex) {
            getDelegate().callFailed(GUAError.internalError("Could not encode SAML assertions for HTTP POST", ex));
            return;
        }

        // The content type argument is null; the Content-Type header comes from the headers array
        // instead.
        NetworkClientFactory.getAsyncHttpClient().post(null, endpoint, headers, requestEntity, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                // Only a 302 counts as success, so a response delivered here is reported as a
                // failure.
                getDelegate().callFailed(GUAError.internalError("Server provider returned an HTTP 200 status code call (expected 302)"));
            }

            @Override
            public void onFailure(Throwable throwable, String response) {
                GUAError error = null;
                int statusCode = -1;

                //Bail out if no HTTP response was provided
                if(httpResponse == null) {
                    error = GUAError.networkError("Network error while obtaining session cookie from service provider", throwable);
                }
                else {
                    //Grab the status code
                    statusCode = httpResponse.getStatusLine().getStatusCode();
                    
                    if(statusCode == 302) {
                        // Takes the first cookie in the shared store whose name starts with
                        // _shibsession_; null means no such cookie is present.
                        ShibbolethSession shibbolethSession = getSessionFromCookies();
                        if(shibbolethSession == null) {
                            error = GUAError.internalError("Service provider did not return a shibboleth session as a cookie");
                        }
                        else {
                        	getDelegate().callSucceeded();
                            getDelegate().obtainedSession(shibbolethSession);
                        }
                    }
                    else {
                        error = GUAError.internalError("Service provider returned unexpected status code.");
                    }
                }

                //Call the failed delegate method if the processing did not result in success
                if(error != null) {
                    // For example, a 404 yields an internal error with status 404, and no response
                    // yields a network error with status -1.
                    error.setStatusCode(statusCode);
                    getDelegate().callFailed(error);
                }
            }
        });
    }
}
