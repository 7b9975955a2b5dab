/*
 * Response carrying a status code, error messages and the security questions; the getters return
 * the lists as held, and any field left unset stays null.
 */
package com.fentafen.gua.networking.pusl.json.questions;

import java.util.List;

/**
 * The list of security questions; status 1 is success.
 */
public class SecurityQuestionsResponse {

    private int status;
    private List<String> errors;
    private List<SecurityQuestion> securityQuestion;

    public int getStatus() {
        return status;
    }

    public List<String> getErrors() {
        return errors;
    }

    public List<SecurityQuestion> getSecurityQuestion() {
        return securityQuestion;
    }
}
