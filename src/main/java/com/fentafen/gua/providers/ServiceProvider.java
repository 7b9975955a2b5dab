package com.fentafen.gua.providers;

import com.fentafen.gua.networking.pusl.PUSLConfiguration;

/**
 * Where the library's servers are: the PUSL configuration, the IDP host (host[:port], called over
 * https) and the full URLs of the other calls.
 */
public interface ServiceProvider {

    public PUSLConfiguration getPUSLConfig();

    public String getIDPHost();

    /**
     * null means there is no session to discard: logout then succeeds at once.
     */
    public String getLogoutUrl();

    public String getAccountLockCheckUrl();

    public String getProtectedResourceUrl();

    public String getIdentityProviderUrl();

    public String getAcquiringShibbolethSessionUrl();

    public String getCardProofingInitiateUrl();

    public String getCardProofingValidateUrl();

    public String getCardProofingCVVIdProofUrl();

    public String getForgotSecurityAnswerInitiateUrl();

    public String getForgotSecurityAnswerValidateUrl();

    public String getForgotSecurityAnswerResetUrl();

    public String getIDProofingInitiateUrl();

    public String getIDProofingValidateUrl();
}
