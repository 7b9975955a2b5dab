package com.fentafen.gua.networking.pusl.json;

import java.util.List;

/**
 * The reply of a PUSL call: a status (200 is success) and the error codes the server reports.
 */
public class PUSLResponse {

    private int status;
    private List<String> errors;

    public int getStatus() {
        return status;
    }

    public boolean hasError(String code) {
        return errors != null && errors.contains(code);
    }

    public String getFirstAvailableError() {
        return errors == null || errors.isEmpty() ? null : errors.get(0);
    }
}
