/*
 * Requests the service provider's protected resource with SAML ECP (PAOS) headers and decides from
 * the reply whether the user still has to authenticate. A reply containing samlp:AuthnRequest is
 * reduced to a bare SOAP envelope and passed on as the auth request. Any other reply is taken to
 * mean an existing session, which is read from cookies.
 */
package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.NetworkClientFactory;
import com.fentafen.gua.providers.ServiceProvider;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Obtains the SAML auth request from the service provider, or the existing session if the user is already authorized.
 */
public class ObtainAuthRequestCommand extends ServiceProviderCommand<ObtainAuthRequestDelegate> {

	public ObtainAuthRequestCommand(ServiceProvider anAuthRequestProvider, ObtainAuthRequestDelegate delegate) {
		super(anAuthRequestProvider, delegate);
	}

    @Override
    public void doWork() {
        String endpoint = getProvider().getProtectedResourceUrl();
        // These two headers mark the client as ECP-capable, so the provider answers with a
        // SOAP-wrapped auth request instead of a browser redirect.
        BasicHeader acceptHeader = new BasicHeader("Accept", "application/vnd.paos+xml");
        BasicHeader paosHeader = new BasicHeader("PAOS", "ver='urn:liberty:paos:2003-08';'urn:oasis:names:tc:SAML:2.0:profiles:SSO:ecp'");
        Header[] headers = { acceptHeader, paosHeader };
        AsyncHttpClient client = NetworkClientFactory.getAsyncHttpClient();
        client.get(null, endpoint, headers, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String content) {
                if(content.contains("samlp:AuthnRequest")) {
                    String cleanedupContent = removeHeaderFromAuthRequest(content);
                    getDelegate().callSucceeded();
                    getDelegate().obtainedSAMLAuthRequest(cleanedupContent);
                } else {
                    ShibbolethSession shibbolethSession = getSessionFromCookies();
                    // A reply that is neither an auth request nor backed by a session cookie
                    // cannot be handled, so it is reported as an internal error.
                    if(shibbolethSession == null) {
                        getDelegate().callFailed(GUAError.internalError("Unanticipated scenario: service provider did not return a shibbolethSession as a header, but user is already authorized."));
                    } else {
                        getDelegate().callSucceeded();
                        getDelegate().userIsAlreadyAuthorized(shibbolethSession);
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable, String content) {
                getDelegate().callFailed(GUAError.networkError("Network error while obtaining auth request.", throwable));
            }
        });
    }

    /**
     * Keeps only the S:Body element, matched case-insensitively, and wraps it in a new SOAP
     * envelope with the header dropped. The added 9 is the length of "</s:body>", so the closing
     * tag is kept. For example, <S:Envelope><S:Header>h</S:Header><S:Body>b</S:Body></S:Envelope>
     * becomes a namespaced S:Envelope around <S:Body>b</S:Body>. Both tags must be present, or
     * substring throws.
     */
    private String removeHeaderFromAuthRequest(String content) {
        int startIdx = content.toLowerCase().indexOf("<s:body>");
        int endIdx = content.toLowerCase().lastIndexOf("</s:body>") + 9;
        return "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">" + content.substring(startIdx, endIdx) + "</S:Envelope>";
    }
}
