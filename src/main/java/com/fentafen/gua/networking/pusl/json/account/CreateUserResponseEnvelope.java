/*
 * Wraps a CreateUserResponse and fulfils the PUSLResponseEnvelope contract from it. Success is
 * judged by the inner status, and a failure is reported as its error codes joined into one
 * message.
 */
package com.fentafen.gua.networking.pusl.json.account;

import com.fentafen.gua.networking.pusl.PUSLException;
import com.fentafen.gua.networking.pusl.json.PUSLResponseEnvelope;

import org.apache.commons.lang3.StringUtils;

public class CreateUserResponseEnvelope implements PUSLResponseEnvelope {

    private CreateUserResponse createUserResponse;

    public CreateUserResponse getCreateUserResponse() {
        return createUserResponse;
    }

    public void setCreateUserResponse(CreateUserResponse createUserResponse) {
        this.createUserResponse = createUserResponse;
    }

    @Override
    public boolean puslCallSucceeded() {
        // True only when the status is exactly 1. A null inner response throws here.
        return getCreateUserResponse().getStatus() == 1;
    }

    @Override
    public PUSLException createExceptionForCallFailure() {
        // For example, errors ["301","303"] become the message "301, 303".
        return new PUSLException(StringUtils.join(getCreateUserResponse().getErrors(), ", "));
    }

    @Override
    public String toString() {
        return "CreateUserResponseEnvelope{" +
                "createUserResponse=" + createUserResponse +
                '}';
    }
}
