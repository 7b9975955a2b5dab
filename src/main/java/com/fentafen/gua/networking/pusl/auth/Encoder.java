package com.fentafen.gua.networking.pusl.auth;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Signs a PUSL request for a partner: the signature is the Base64 HMAC-SHA256, under the partner's
 * key, of method, content type, expiry (seconds since 1970) and resource path, one per line. The
 * request is valid for five minutes.
 */
public class Encoder {

    private static final long VALIDITY_SECONDS = 300;

    public AuthorizationHeaders getAuthorization(String partnerId, String partnerKey, String resourcePath, String method, String contentType) {
        String expiry = Long.toString(System.currentTimeMillis() / 1000 + VALIDITY_SECONDS);
        String toSign = method + "\n" + contentType + "\n" + expiry + "\n" + resourcePath;
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(partnerKey.getBytes(Charset.forName("UTF-8")), "HmacSHA256"));
            String signature = Base64.encodeToString(mac.doFinal(toSign.getBytes(Charset.forName("UTF-8"))), Base64.NO_WRAP);
            return new AuthorizationHeaders(partnerId, expiry, signature);
        } catch (Exception e) {
            throw new IllegalStateException("Could not sign the PUSL request", e);
        }
    }
}
