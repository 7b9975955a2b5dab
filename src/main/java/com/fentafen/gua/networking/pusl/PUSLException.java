/*
 * Checked exception for PUSL failures, built from either a message or a wrapped cause.
 */
package com.fentafen.gua.networking.pusl;

public class PUSLException extends Exception {

    public PUSLException(String message) {
        super(message);
    }

    public PUSLException(Throwable throwable) {
        super(throwable);
    }
}
