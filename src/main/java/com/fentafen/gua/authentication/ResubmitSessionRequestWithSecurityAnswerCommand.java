/*
 * Retries a login after the user has answered a security question, reusing the SAML auth request
 * saved from the earlier attempt instead of fetching a new one. As in the first login, a definite
 * Locked answer from the lock check stops the flow. NotLocked or a failed check goes on to the
 * identity provider. Its override of determineAuthResultBasedOnIDPResponse sends the stored
 * security answer with the credentials and leads to the same session step as the base class.
 */
package com.fentafen.gua.authentication;

import com.fentafen.gua.authentication.saml.GUASessionCommand;
import com.fentafen.gua.authentication.saml.IsAccountLockedCommand;
import com.fentafen.gua.authentication.saml.IsAccountLockedDelegate;
import com.fentafen.gua.authentication.saml.ObtainSAMLAssertionsCommand;
import com.fentafen.gua.authentication.saml.ObtainSAMLAssertionsDelegate;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;

public class ResubmitSessionRequestWithSecurityAnswerCommand extends GUASessionCommand {

    /**
     * The SAML auth request carried over from the attempt that asked for the security answer; it
     * is sent again unchanged.
     */
    private String authRequest;

    public ResubmitSessionRequestWithSecurityAnswerCommand(ServiceProvider provider, PUSLService puslService, String username, String password, String securityAnswer, String authRequest, ObtainShibbolethSessionDelegate delegate) {
        super(provider, puslService, username, password, securityAnswer, delegate);
        this.authRequest = authRequest;
    }

    @Override
    public void doWork() {
        IsAccountLockedCommand aCommand = new IsAccountLockedCommand(getProvider(), getUsername(), new IsAccountLockedDelegate() {
            public void accountStatus(AccountStatus accountStatus) {
                if(accountStatus == AccountStatus.Locked) {
                    GUAError error = new GUAError(String.format("The server reports that %s's account is temporarily locked (~20 minutes)", getUsername()), GUAError.ErrorCode.TemporaryAccountLock);
                    getDelegate().callFailed(error);
                } else {
                    determineAuthResultBasedOnIDPResponse(authRequest);
                }
            }

            public void callFailed(GUAError error) {
                determineAuthResultBasedOnIDPResponse(authRequest);
            }

            public void callSucceeded() {
                // unused since we always call accountStatus when the call succeeds
            }
        });
        aCommand.execute();
    }

    @Override
    protected void determineAuthResultBasedOnIDPResponse(final String authRequestSaml) {
        ObtainSAMLAssertionsCommand aCommand = new ObtainSAMLAssertionsCommand(getProvider(), getPuslService(), getUsername(), getPassword(), authRequestSaml, securityAnswer, new ObtainSAMLAssertionsDelegate() {
            public void fingerprintMissingOrUnmatched(String securityQuestion, String fingerprint) {
                getDelegate().callSucceeded();
                getDelegate().securityAnswerRequired(securityQuestion, authRequestSaml);
            }

            public void callFailed(GUAError error) {
                getDelegate().callFailed(error);
            }

            public void obtainedSAMLAssertions(String samlAssertionsResponse) {
                getSession(samlAssertionsResponse);
            }

            public void callSucceeded() {
                //unused since we always call another method when the call succeeds
            }
        });
        aCommand.execute();
    }
}
