package com.fentafen.gua.authentication;

import com.fentafen.gua.commands.CommandDelegate;

public interface GetSecurityQuestionDelegate extends CommandDelegate {

	/**
	 * Called with the text of the user's security question.
	 */
	public void securityQuestionObtained(String securityQuestion);
}
