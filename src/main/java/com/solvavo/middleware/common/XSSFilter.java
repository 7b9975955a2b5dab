package com.solvavo.middleware.common;

import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;
import org.owasp.validator.html.AntiSamy;
import org.owasp.validator.html.CleanResults;
import org.owasp.validator.html.Policy;
import org.owasp.validator.html.PolicyException;
import org.owasp.validator.html.ScanException;

/**
 * Rejects any request whose parameters fail the AntiSamy policy scan and otherwise passes the
 * wrapped request down the chain.
 */
public class XSSFilter implements Filter {
	private static final Logger logger = Logger.getLogger(XSSFilter.class);
	private static boolean isDebug = logger.isDebugEnabled();

	private FilterConfig filterConfig = null;
	private AntiSamy antiSamy = null;

	/**
	 * Returns an appended String consisting of all the request parameters in
	 * the given incoming request. In particular all the parameter names and
	 * their corresponding values are captured and appended.
	 * 
	 * @param request
	 *            The incoming client request
	 * @return The appended String consisting of the parameter names and values.
	 */
	private String getParameterStringFromRequest(ServletRequest request) {
		// Names and values are joined with no separator and scanned as one string. Every value of a
		// multi-valued parameter is taken.
		StringBuilder input = new StringBuilder();
		Enumeration<String> eNames = request.getParameterNames();
		String key, value;
		if (isDebug) {
			logger.debug("Request Enumeration contains elements - "
					+ eNames.hasMoreElements());
		}

		while (eNames.hasMoreElements()) {
			key = eNames.nextElement();
			input.append(key);
			String[] values = request.getParameterValues(key);
			for (int i = 0; values != null && i < values.length; i++) {
				value = values[i];
				if (value != null) {
					input.append(value);
				}
			}
		}
		return input.toString();
	}

	/**
	 * Sets the FilterConfig instance and AntiSamy instance to null. This method
	 * is invoked if the filter needs to be taken off the service.
	 */
	@Override
	public void destroy() {
		this.filterConfig = null;
		this.antiSamy = null;
	}

	/**
	 * Scans the request parameters for possible XSS attacks or malicious code
	 * and rejects the request if any are found.
	 * 
	 * @param request
	 *            The incoming client request.
	 * @param response
	 *            The response to the client request.
	 * @param chain
	 *            The chain filter.
	 * @throws IOException
	 *             Throws an error when input or output cannot be read.
	 * @throws ServletException
	 *             Thrown when the scan fails or finds invalid input.
	 */
	@Override
	public void doFilter(ServletRequest request, ServletResponse response,
			FilterChain chain) throws IOException, ServletException {

		// Before init or after destroy, filterConfig is null, and the request is neither scanned
		// nor passed to the chain.
		if (filterConfig != null) {
			// The encoding must be set before any parameter is read, because parameters cannot be
			// re-decoded after parsing.
			if (request.getCharacterEncoding() == null) {
				request.setCharacterEncoding("UTF-8");
			}
			KHttpServletRequestWrapper requestWrapper = null;
			// An existing wrapper is reused so the request is not wrapped twice.
			if (request instanceof KHttpServletRequestWrapper) {
				requestWrapper = (KHttpServletRequestWrapper) request;
			} else {
				requestWrapper = new KHttpServletRequestWrapper(
						(HttpServletRequest) request);
			}

			String input;
			CleanResults cr;
			try {
				input = getParameterStringFromRequest(requestWrapper);
				cr = antiSamy.scan(input);
			} catch (PolicyException e) {
				if (isDebug) {
					logger.debug(e.getMessage(), e);
				}
				// The client gets a generic message; the cause is logged only at debug level.
				throw new ServletException("XSS error occurred.");
			} catch (ScanException e) {
				if (isDebug) {
					logger.debug(e.getMessage(), e);
				}
				throw new ServletException("XSS error occurred.");
			}

			// Any AntiSamy error rejects the whole request; the cleaned HTML is not passed on.
			if (cr.getNumberOfErrors() != 0) {
				if (isDebug) {
					logger.debug("Invalid input params - filtered out for security reasons");
					ArrayList<String> errorMesg = cr.getErrorMessages();
					if (errorMesg != null) {
						for (int k = 0; k < errorMesg.size(); k++) {
							logger.debug("Error : " + k + ":"
									+ errorMesg.get(k));
						}
					} else {
						logger.debug("There are no erros from anti samy: ");
					}
				}
				throw new ServletException(
						"XSS Error occured while serving request. Invalid input !!");
			}
			// continue processing the request
			chain.doFilter(requestWrapper, response);
		}
	}

	/**
	 * Initializes the filter configuration and AntiSamy instance.
	 */
	@Override
	public void init(FilterConfig config) throws ServletException {
		this.filterConfig = config;
		String loc = config.getInitParameter("xssRuleConfigFileName");
		// middleware.xssconfigfile takes precedence over the xssRuleConfigFileName init parameter.
		String resFile = ConfigUtility.getProperty("middleware.xssconfigfile");
		if (resFile == null) {
			resFile = loc;
		}
		if (resFile != null && resFile.length() != 0) {
			// The file name is resolved under MIDDLEWARE_HOME/middleware/middleware-bootconfig/.
			resFile = MiddlewareValidationListener.getMIDDLEWARE_HOME()
					+ "/middleware/middleware-bootconfig/" + resFile;
			Policy policy = null;
			try {
				// A policy that fails to load stops the filter from initializing.
				policy = Policy.getInstance(resFile);
			} catch (PolicyException e) {
				if (isDebug) {
					logger.debug(e.getMessage(), e);
				}
				throw new ServletException("XSS error occurred.");
			}
			this.antiSamy = new AntiSamy(policy);
		} else {
			if (isDebug) {
				logger.debug("XSS Rules File Configuration is missing in XSS Filter");
			}
			throw new ServletException(
					"XSS Rules File Configuration is missing in XSS Filter");
		}
	}

}
