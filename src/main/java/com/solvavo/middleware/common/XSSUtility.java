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
	static Policy po = null;
	static AntiSamy antiSamy = null;
	static {
		String resource = ConfigUtility.getProperty("middleware.xssconfigfile");

		resource = MiddlewareValidationListener.getMIDDLEWARE_HOME()
				+ "/middleware/middleware-bootconfig/" + resource;
		// A load failure is logged; po stays null, and cleanupText then throws PolicyException.
		try {
			po = Policy.getInstance(resource);
			antiSamy = new AntiSamy(po);
		} catch (PolicyException e) {
			logger.error(e.getMessage(), e);
		}
	}

	/**
	 * Returns the AntiSamy-cleaned HTML for the input. Scan and policy errors are logged and
	 * rethrown; when no policy loaded, PolicyException is thrown.
	 */
	public static String cleanupText(String inputStream) throws ScanException,
			PolicyException {
		String outputStream = inputStream;
		if (po != null) {

			CleanResults cr;
			try {
				cr = antiSamy.scan(inputStream);
			} catch (PolicyException e) {
				logger.error("XSS Policy Exception ", e);
				throw e;
			} catch (ScanException e) {
				logger.error("XSS Policy Exception ", e);
				throw e;
			}

			String cleanedInputStream = cr.getCleanHTML();
			if (logger.isDebugEnabled()) {
				logger.debug("InputStream: " + inputStream);
				logger.debug("cleanedInputStream: " + cleanedInputStream);
			}
			outputStream = cleanedInputStream;
		} else {
			throw new PolicyException("XSS policy is not loaded");
		}
		return outputStream;
	}
}
