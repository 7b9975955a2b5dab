/*
 * Immutable holder for the two PUSL header values: an Authorization value that combines the
 * partner id with the encrypted password, and an Expires value passed through unchanged.
 */
package com.fentafen.gua.networking.pusl.auth;

public class AuthorizationHeaders {

    private final String partnerId;
    private final String expiry;
    private final String encryptedPassword;

    public AuthorizationHeaders(String partnerId, String expiry, String encryptedPassword) {
        this.partnerId = partnerId;
        this.expiry = expiry;
        this.encryptedPassword = encryptedPassword;
    }

    public String getAuthorizationHeader() {
        // For example, partner id p1 and password xyz give "HRB p1:xyz".
        return "HRB " + partnerId + ':' + encryptedPassword;
    }

    public String getExpiresHeader() {
        return expiry;
    }
}
