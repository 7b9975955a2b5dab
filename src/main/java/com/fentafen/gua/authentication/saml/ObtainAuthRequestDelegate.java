/*
 * Receives the outcome of asking for a SAML auth request: either an existing session or the
 * request text.
 */
package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.commands.CommandDelegate;

public interface ObtainAuthRequestDelegate extends CommandDelegate {

	public void userIsAlreadyAuthorized(ShibbolethSession shibbolethSession);

	public void obtainedSAMLAuthRequest(String samlAuthRequest);
}
