package com.fentafen.gua.authentication.saml;

import com.fentafen.gua.commands.CommandDelegate;

public interface ObtainSAMLAssertionsDelegate extends CommandDelegate {

	/**
	 * The identity provider does not know this device: it asks securityQuestion and hands out
	 * fingerprint for the device.
	 */
	public void fingerprintMissingOrUnmatched(String securityQuestion, String fingerprint);

	public void obtainedSAMLAssertions(String samlAssertionsResponse);
}
