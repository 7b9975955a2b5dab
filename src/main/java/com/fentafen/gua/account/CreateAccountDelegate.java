package com.fentafen.gua.account;

import com.fentafen.gua.commands.CommandDelegate;

public interface CreateAccountDelegate extends CommandDelegate {

	/**
	 * Called instead of callFailed when the server rejected fields of the new account.
	 */
	public void validationErrorsPresent(ValidationResults results);
}
