/*
 * Shared base for the commands that log a user in through the identity provider and turn the
 * result into a service provider session. It holds the credentials, the security answer and the
 * PUSL service. determineAuthResultBasedOnIDPResponse exchanges a SAML auth request for SAML
 * assertions, and getSession exchanges those assertions for a ShibbolethSession. Success is
 * reported as callSucceeded followed by either securityAnswerRequired or userAuthenticated; errors
 * go to callFailed.
 */
package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.authentication.ObtainShibbolethSessionDelegate;
import com.fentafen.gua.commands.BaseCommand;
import com.fentafen.gua.errors.GUAError;
import com.fentafen.gua.networking.pusl.PUSLService;
import com.fentafen.gua.providers.ServiceProvider;

abstract public class GUASessionCommand extends BaseCommand<ObtainShibbolethSessionDelegate> {

    private String username;
    private String password;
    private PUSLService puslService;
    /**
     * Protected rather than private so the subclass override can pass it to the assertions request
     * directly.
     */
    protected String securityAnswer;

    protected GUASessionCommand(ServiceProvider provider, PUSLService puslService, String username, String password, String securityAnswer, ObtainShibbolethSessionDelegate delegate) {
        super(provider, delegate);
        this.username = username;
        this.password = password;
        this.puslService = puslService;
        this.securityAnswer = securityAnswer;
    }

    protected void determineAuthResultBasedOnIDPResponse(final String authRequestSaml) {
        ObtainSAMLAssertionsCommand aCommand = new ObtainSAMLAssertionsCommand(getProvider(), getPuslService(), getUsername(), getPassword(), authRequestSaml, securityAnswer, new ObtainSAMLAssertionsDelegate() {
            // The new fingerprint is saved before the delegate is asked for a security answer. The
            // auth request is returned with the question so a later resubmission can reuse it.
            public void fingerprintMissingOrUnmatched(String securityQuestion, String fingerprint) {
                Fingerprint.updateOrCreateFingerprint(getUsername(), fingerprint);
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

    /**
     * Final step: the assertions are exchanged for a session, which is reported with callSucceeded
     * and then userAuthenticated.
     */
    protected void getSession(String samlAssertionsResponse) {
        ObtainSessionFromServiceProviderCommand aCommand = new ObtainSessionFromServiceProviderCommand(getProvider(), samlAssertionsResponse, new ObtainSessionFromServiceProviderDelegate() {
            public void obtainedSession(ShibbolethSession authorizedShibbolethSession) {
                getDelegate().callSucceeded();
                getDelegate().userAuthenticated(authorizedShibbolethSession);
            }

            public void callSucceeded() {
                //unused since we always call another method when the call succeeds
            }

            public void callFailed(GUAError error) {
                getDelegate().callFailed(error);
            }
        });
        aCommand.execute();
    }

    protected String getUsername() {
        return username;
    }

    protected String getPassword() {
        return password;
    }

    protected PUSLService getPuslService() {
        return puslService;
    }
}
