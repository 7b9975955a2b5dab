package com.fentafen.gua.networking.pusl.json.account;

import com.google.gson.Gson;

/**
 * The createRequest form field: its JSON is what toString() returns.
 */
public class CreateUserRequestEnvelope {

    private CreateUserRequest userCreateRequest;

    public void setUserCreateRequest(CreateUserRequest userCreateRequest) {
        this.userCreateRequest = userCreateRequest;
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
