package com.solvavo.middleware.common;

import com.solvavo.middleware.utilities.ConfigUtility;

import org.apache.log4j.Logger;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

/**
 * Holds one shared Policy and AntiSamy instance, loaded from middleware.xssconfigfile when the
 * class loads.
 */
public class XSSUtility {
	private static final Logger logger = Logger.getLogger(XSSUtility.class);
	static Policy policy = null;
	static AntiSamy antiSamy = null;
	static {
		String resource = ConfigUtility.getProperty("middleware.xssconfigfile");

		resource = MiddlewareValidationListener.getMIDDLEWARE_HOME()
				+ "/middleware/middleware-bootconfig/" + resource;
		// A load failure is logged; policy stays null, and cleanupText then throws PolicyException.
		try {
			policy = Policy.getInstance(resource);
			antiSamy = new AntiSamy(policy);
		} catch (PolicyException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns the AntiSamy-cleaned HTML for the input. Scan and policy errors are logged and
	 * rethrown; when no policy loaded, PolicyException is thrown.
	 */
	public static String cleanupText(String text) throws ScanException,
			PolicyException {
		String result = text;
		if (policy != null) {

			CleanResults cr;
			try {
				cr = antiSamy.scan(text);
			} catch (PolicyException e) {
				logger.error("XSS Policy Exception ", e);
				throw e;
			} catch (ScanException e) {
				logger.error("XSS Policy Exception ", e);
				throw e;
			}

			String cleanedText = cr.getCleanHTML();
			if (logger.isDebugEnabled()) {
				logger.debug("InputStream: " + text);
				logger.debug("cleanedInputStream: " + cleanedText);
			}
			result = cleanedText;
		} else {
			throw new PolicyException("XSS policy is not loaded");
		}
		return result;
	}
}
