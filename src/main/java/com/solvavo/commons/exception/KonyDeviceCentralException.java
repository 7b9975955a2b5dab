/*
 * Checked exception for device-central failures; each constructor passes its message, its cause,
 * or both straight to Exception.
 */
package com.solvavo.commons.exception;

public class KonyDeviceCentralException extends Exception {

	public KonyDeviceCentralException(String message) {
        super(message);
    }
	public KonyDeviceCentralException(String message, Throwable cause) {
        super(message, cause);
    }
	public KonyDeviceCentralException(Throwable cause) {
        super(cause);
    }

}
