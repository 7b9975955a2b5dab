package com.fentafen.gua.commands;

import com.fentafen.gua.errors.GUAError;

/**
 * Receives the outcome of a command: callSucceeded, or callFailed with the error.
 */
public interface CommandDelegate {

	public void callSucceeded();

	public void callFailed(GUAError error);
}
