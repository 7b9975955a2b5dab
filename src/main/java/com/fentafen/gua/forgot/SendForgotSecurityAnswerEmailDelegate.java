package com.fentafen.gua.forgot;

import com.fentafen.gua.commands.CommandDelegate;

public interface SendForgotSecurityAnswerEmailDelegate extends CommandDelegate {

	/**
	 * The email with the security token was sent; sessionId goes with that token to the next step.
	 */
	public void emailSent(String sessionId);
}
