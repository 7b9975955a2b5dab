package com.fentafen.gua.authentication;

import com.fentafen.gua.authentication.saml.ShibbolethSession;
import com.fentafen.gua.commands.CommandDelegate;

public interface ObtainShibbolethSessionDelegate extends CommandDelegate {

	public void userAuthenticated(ShibbolethSession shibbolethSession);

	/**
	 * The identity provider asks for the answer to question; authRequest goes back with it.
	 */
	public void securityAnswerRequired(String question, String authRequest);
}
