/*
 * Turns the raw error code strings from an account request into CreateUserResponse.ServerMessage
 * values and answers yes/no questions about which failures the server reported. Each is... query
 * rebuilds the enum list through errorsAsEnums and scans it for one constant.
 */
package com.fentafen.gua.account;

import com.fentafen.gua.networking.pusl.json.account.CreateUserResponse;

import java.util.ArrayList;
import java.util.List;

/**
 * Encapsulates the error codes returned by the server for an account request.
 */
public class ValidationResults {
    /**
     * Raw codes exactly as given to the constructor, held by reference; they must not be null,
     * since errorsAsEnums iterates them directly.
     */
    private List<String> errors;

    public ValidationResults(List<String> errors) {
        this.errors = errors;
    }

    /**
     * True if any recognised code maps to USERNAME_NOT_VALID; an empty error list yields false
     * here and in every sibling check.
     */
    public boolean isUsernameInvalid() {
        for(CreateUserResponse.ServerMessage aMessage : errorsAsEnums()) {
            if(aMessage == CreateUserResponse.ServerMessage.USERNAME_NOT_VALID) {
                return true;
            }
        }
        return false;
    }

    public boolean isUsernameAlreadyTaken() {
        for(CreateUserResponse.ServerMessage aMessage : errorsAsEnums()) {
            if(aMessage == CreateUserResponse.ServerMessage.USERNAME_ALREADY_TAKEN) {
                return true;
            }
        }
        return false;
    }

    public boolean isPasswordInvalid() {
        for(CreateUserResponse.ServerMessage aMessage : errorsAsEnums()) {
            if(aMessage == CreateUserResponse.ServerMessage.PASSWORD_NOT_VALID) {
                return true;
            }
        }
        return false;
    }

    public boolean isEmailInvalid() {
        for(CreateUserResponse.ServerMessage aMessage : errorsAsEnums()) {
            if(aMessage == CreateUserResponse.ServerMessage.EMAIL_NOT_VALID) {
                return true;
            }
        }
        return false;
    }

    public boolean isSecurityAnswerInvalid() {
        for(CreateUserResponse.ServerMessage aMessage : errorsAsEnums()) {
            if(aMessage == CreateUserResponse.ServerMessage.SEC_ANSWER_NOT_VALID) {
                return true;
            }
        }
        return false;
    }

    /**
     * Codes for which ServerMessage.get returns null are dropped, so unknown codes never reach the
     * checks; order and duplicates are kept, e.g. codes [A, unknown, A] give two entries.
     */
    public List<CreateUserResponse.ServerMessage> errorsAsEnums() {
        List<CreateUserResponse.ServerMessage> messages = new ArrayList<>();
        for(String errCode : errors) {
            CreateUserResponse.ServerMessage message = CreateUserResponse.ServerMessage.get(errCode);
            if(message != null) {
                messages.add(message);
            }
        }
        return messages;
    }
}
