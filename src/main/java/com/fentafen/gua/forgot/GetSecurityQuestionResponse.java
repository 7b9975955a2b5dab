package com.fentafen.gua.forgot;

import com.fentafen.gua.networking.pusl.json.PUSLResponse;

/**
 * The reply of the security question call: the status, errors and the user's question.
 */
public class GetSecurityQuestionResponse extends PUSLResponse {

    private String securityQuestion;

    public String getSecurityQuestion() {
        return securityQuestion;
    }
}
