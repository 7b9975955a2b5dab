package com.fentafen.gua.forgot;

import com.fentafen.gua.commands.CommandDelegate;

/**
 * Provides the ability to provide callbacks when password reset validation decision is made.
 *
 * @see ValidateSecurityAnswerTokenCommand
 * @see ValidateTokenDelegate
 */
public interface ValidateSecurityAnswerTokenDelegate extends CommandDelegate {

    /**
     * List of possible validation results.
     */
    public enum ValidateResult {

        /**
         * Token match server validation.
         */
        TokenValidated,

        /**
         * Token did not match server validation result.
         */
        TokenRejected
    }

    /**
     * Provides the result of the token validation.
     *
     * @param result ValidateResult enum describing the result of the call.
     */
    public void validationResult(ValidateResult result);
}
