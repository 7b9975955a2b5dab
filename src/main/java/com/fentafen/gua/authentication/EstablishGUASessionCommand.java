/*
 * Runs the first-time login flow, starting with a check of whether the account is locked. Only a
 * definite Locked answer stops the flow, with a TemporaryAccountLock error. Otherwise, including
 * when the lock check itself fails, it fetches a SAML auth request from the protected resource. If
 * a session already exists, the flow ends at once. A fresh SAML request instead goes to the
 * inherited determineAuthResultBasedOnIDPResponse, which finishes through the shared delegate.
 */
package com.fentafen.gua.authentication;

import com.fentafen.gua.authentication.saml.GUASessionCommand;
import com.fentafen.gua.authentication.saml.IsAccountLockedCommand;
import com.fentafen.gua.authentication.saml.IsAccountLockedDelegate;
import com.fentafen.gua.authentication.saml.ObtainAuthRequestCommand;
import com.fentafen.gua.authentication.saml.ObtainAuthRequestDelegate;
import com.fentafen.gua.authentication.saml.ShibbolethSession;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;

/**
 * Command designed to authenticate a user against the GUA service provider
 */
public class EstablishGUASessionCommand extends GUASessionCommand {

	public EstablishGUASessionCommand(ServiceProvider provider, PUSLService puslService, String username, String password, String securityAnswer, ObtainShibbolethSessionDelegate delegate) {
		super(provider, puslService, username, password, securityAnswer, delegate);
	}

	@Override
	public void doWork() {
        // The lock check is best-effort: a failed check is not reported to the caller and falls
        // through to tryAndGetAuthRequest.
        IsAccountLockedCommand aCommand = new IsAccountLockedCommand(getProvider(), getUsername(), new IsAccountLockedDelegate() {
            public void accountStatus(AccountStatus accountStatus) {
                if(accountStatus == AccountStatus.Locked) {
                    GUAError error = new GUAError(String.format("The server reports that %s's GUA account is temporarily locked (~20 minutes)", getUsername()), GUAError.ErrorCode.TemporaryAccountLock);
                    getDelegate().callFailed(error);
                } else {
                    tryAndGetAuthRequest();
                }
            }

            public void callFailed(GUAError error) {
                tryAndGetAuthRequest();
            }

            public void callSucceeded() {
                // unused since we always call accountStatus when the call succeeds
            }
        });
        aCommand.execute();
	}

    /**
     * Outcomes that reach the caller call callSucceeded before the specific callback, matching the
     * order used by the other session commands.
     */
    private void tryAndGetAuthRequest() {
        ObtainAuthRequestCommand authRequestCommand = new ObtainAuthRequestCommand(getProvider(), new ObtainAuthRequestDelegate() {
            // An already authorized user skips the identity provider entirely, and the session
            // found by the auth request command goes straight to the delegate.
            public void userIsAlreadyAuthorized(ShibbolethSession authorizedShibbolethSession) {
                getDelegate().callSucceeded();
                getDelegate().userAuthenticated(authorizedShibbolethSession);
            }

            public void callFailed(GUAError error) {
                getDelegate().callFailed(error);
            }

            public void obtainedSAMLAuthRequest(String samlAuthRequest) {
                determineAuthResultBasedOnIDPResponse(samlAuthRequest);
            }

            public void callSucceeded() {
                // unused since we always call another method when the call succeeds
            }
        });
        authRequestCommand.execute();
    }
}
