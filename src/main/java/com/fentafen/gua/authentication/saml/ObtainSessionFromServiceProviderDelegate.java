/*
 * Receives the Shibboleth session from the service provider, besides CommandDelegate's callbacks.
 */
package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.commands.CommandDelegate;

public interface ObtainSessionFromServiceProviderDelegate extends CommandDelegate {

	public void obtainedSession(ShibbolethSession shibbolethSession);
}
