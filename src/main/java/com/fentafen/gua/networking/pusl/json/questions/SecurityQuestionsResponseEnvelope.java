/*
 * Wraps the parsed "Get Security Questions" response so the networking layer can ask, through the
 * envelope interface, whether the call worked and, if not, turn the response's error list into one
 * exception.
 */
package com.fentafen.gua.networking.pusl.json.questions;

import com.fentafen.gua.networking.pusl.PUSLException;
import com.fentafen.gua.networking.pusl.json.PUSLResponseEnvelope;

import org.apache.commons.lang3.StringUtils;

/**
 * Response envelope class for "Get Security Questions" call.
 */
public class SecurityQuestionsResponseEnvelope implements PUSLResponseEnvelope {

    private SecurityQuestionsResponse securityQuestionsResponse;

    public SecurityQuestionsResponse getSecurityQuestionsResponse() {
        return securityQuestionsResponse;
    }

    public void setSecurityQuestionsResponse(SecurityQuestionsResponse securityQuestionsResponse) {
        this.securityQuestionsResponse = securityQuestionsResponse;
    }

    @Override
    public boolean puslCallSucceeded() {
        // Success means a status of exactly 1, and any other value counts as failure; a response
        // that was never set gives a NullPointerException here.
        return getSecurityQuestionsResponse().getStatus() == 1;
    }

    @Override
    public PUSLException createExceptionForCallFailure() {
        // The errors are joined with ", " into one message, so errors "a" and "b" give "a, b".
        String unifiedErrorMessage = StringUtils.join(getSecurityQuestionsResponse().getErrors(), ", ");
        return new PUSLException(unifiedErrorMessage);
    }
}
