package com.fentafen.gua.providers;

import com.fentafen.gua.networking.pusl.PUSLConfiguration;

/**
 * The My Account servers. Their addresses and the PUSL partner id and key are settings, Java
 * system properties read when asked for:
 * gua.pusl.uri, gua.pusl.id, gua.pusl.key (PUSL), gua.idp.host (host[:port] of the identity
 * provider, over https: SAML ECP, account lock check, account changes), gua.sp.url (the SAML
 * service provider: protected resource, session, logout), gua.cardproofing.url,
 * gua.forgotanswer.url and gua.idproofing.url.
 */
public class MyAccountProdProvider implements ServiceProvider {

    public PUSLConfiguration getPUSLConfig() {
        return new PUSLConfiguration(System.getProperty("gua.pusl.uri")) {
            public String getPUSLId() {
                return System.getProperty("gua.pusl.id");
            }

            public String getPUSLKey() {
                return System.getProperty("gua.pusl.key");
            }
        };
    }

    public String getIDPHost() {
        return System.getProperty("gua.idp.host");
    }

    public String getLogoutUrl() {
        return System.getProperty("gua.sp.url") + "/Shibboleth.sso/Logout";
    }

    public String getAccountLockCheckUrl() {
        return "https://" + getIDPHost() + "/idp/services/userLock";
    }

    public String getProtectedResourceUrl() {
        return System.getProperty("gua.sp.url") + "/secure/";
    }

    public String getIdentityProviderUrl() {
        return "https://" + getIDPHost() + "/idp/profile/SAML2/SOAP/ECP";
    }

    public String getAcquiringShibbolethSessionUrl() {
        return System.getProperty("gua.sp.url") + "/Shibboleth.sso/SAML2/ECP";
    }

    public String getCardProofingInitiateUrl() {
        return System.getProperty("gua.cardproofing.url") + "/initiate";
    }

    public String getCardProofingValidateUrl() {
        return System.getProperty("gua.cardproofing.url") + "/validate";
    }

    public String getCardProofingCVVIdProofUrl() {
        return System.getProperty("gua.cardproofing.url") + "/cvvIdProof";
    }

    public String getForgotSecurityAnswerInitiateUrl() {
        return System.getProperty("gua.forgotanswer.url") + "/initiate";
    }

    public String getForgotSecurityAnswerValidateUrl() {
        return System.getProperty("gua.forgotanswer.url") + "/validate";
    }

    public String getForgotSecurityAnswerResetUrl() {
        return System.getProperty("gua.forgotanswer.url") + "/reset";
    }

    public String getIDProofingInitiateUrl() {
        return System.getProperty("gua.idproofing.url") + "/initiate";
    }

    public String getIDProofingValidateUrl() {
        return System.getProperty("gua.idproofing.url") + "/validate";
    }
}
