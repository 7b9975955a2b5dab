/*
 * Builds the log4j nested diagnostic context text for a request as key=value fields, each followed
 * by MiddlewareValidationListener's delimiter except the final remote address. A field is skipped
 * when its key is in the do-not-log list, and free-text values pass through forLog so they stay on
 * one line. Building has side effects: a session is created if needed, a new UUID is stored as a
 * request attribute, and a country parameter is saved in the session. Configured session attribute
 * names and request header or parameter names add further fields after the fixed ones.
 */
package com.solvavo.middleware.common;

import static com.solvavo.middleware.common.MWConstants.*;

import java.util.UUID;

import javax.servlet.ServletRequest;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class MWNDCBuilder implements NDCBuilder {

	/***
	 * This is the Kony Middleware implementation for NDC builder
	 * It must take care of excluding the attributes in the do not log list
	 * 
	 * @see org.apache.log4j.NDC
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String buildNDC(ServletRequest req) {
		StringBuffer ndc = new StringBuffer();
		// The cast requires an HttpServletRequest; any other request type throws
		// ClassCastException.
		HttpServletRequest request=(HttpServletRequest)req;

		// For a null request no fields are added and the result is an empty string.
		if(request!=null){
			// getSession(true) creates a session when none exists, so each call can start a new
			// session.
			HttpSession session = request.getSession(true);
			String id = UUID.randomUUID().toString();

			// Stored even when requestID is excluded from the text, so other code can still read
			// the id.
			request.setAttribute(REQUEST_ID, id);
			// If the delimiter were "|" and nothing were excluded, the text would start
			// "requestID=<uuid>|UA=<agent>|rcid=NA|".
			if (!MiddlewareValidationListener.getDoNotLogList().contains(REQUEST_ID))
				ndc.append(REQUEST_ID).append("=").append(id)
						.append(MiddlewareValidationListener.getNDCdelimiter());
			String useragent = null;

			if (!MiddlewareValidationListener.getDoNotLogList().contains(USER_AGENT_NDC_CODE)) {
				useragent = request.getHeader(USER_AGENT_HEADER);
				if (useragent == null)
					useragent = "NA";
				ndc.append(USER_AGENT_NDC_CODE).append("=").append(forLog(useragent))
						.append(MiddlewareValidationListener.getNDCdelimiter());
			}

			if (!MiddlewareValidationListener.getDoNotLogList().contains(RICH_CLIENT_IDENTIFIER)) {
				String richClientId = request.getParameter(RICH_CLIENT_IDENTIFIER);
				if (richClientId == null) {
					richClientId = "NA";
				}
				ndc.append(RICH_CLIENT_IDENTIFIER).append("=").append(forLog(richClientId))
						.append(MiddlewareValidationListener.getNDCdelimiter());
			}

			if (!MiddlewareValidationListener.getDoNotLogList().contains(REFERER)) {
				String referer = request.getHeader(REFERER_HEADER);
				if (referer == null)
					referer = "NA";
				ndc.append(REFERER).append("=").append(forLog(referer)).append(MiddlewareValidationListener.getNDCdelimiter());
			}

			// The country is remembered in the session once the client has sent it
			String country = request.getParameter(COUNTRY);
			// A country parameter overwrites the session value; without one, the value saved by an
			// earlier request is reused, so later requests keep logging it.
			if (session != null) {
				if (country == null) {

					country = (String) session.getAttribute(COUNTRY);
				} else {
					session.setAttribute(COUNTRY, country);
				}
			}
			if (!MiddlewareValidationListener.getDoNotLogList().contains(COUNTRY)) {
				if (country != null) {
					// The label is the literal COUNTRY while the do-not-log check uses the key
					// mwcn.
					ndc.append("COUNTRY").append("=").append(forLog(country)).append(MiddlewareValidationListener.getNDCdelimiter());
				}
			}
			if (!MiddlewareValidationListener.getDoNotLogList().contains(LOCALE)) {
				String locale = request.getParameter(LOCALE);
				if (locale != null) {
					ndc.append("LOCALE").append("=").append(forLog(locale)).append(MiddlewareValidationListener.getNDCdelimiter());
				}
			}
			if (!MiddlewareValidationListener.getDoNotLogList().contains(NODE_NUMBER)) {
				String nodeNum = BaseSessionManager.getNodeNumber();
				if (nodeNum != null) {
					// The node number is appended without forLog, unlike the request-supplied
					// values.
					ndc.append(NODE_NUMBER).append("=").append(nodeNum).append(MiddlewareValidationListener.getNDCdelimiter());
				}
			}
			if (session != null) {
				if (!MiddlewareValidationListener.getDoNotLogList().contains(SESSION_ID)) {
					ndc.append(SESSION_ID).append("=").append(session.getId())
							.append(MiddlewareValidationListener.getNDCdelimiter());
				}
				if (MiddlewareValidationListener.getLogSpecificParamSession() != null
						&& MiddlewareValidationListener.getLogSpecificParamSession().length > 0) {
					for (String paramName : MiddlewareValidationListener.getLogSpecificParamSession()) {
						// Blank names and attributes that are null are skipped; other attribute
						// values are turned into text with String.valueOf.
						if (paramName != null && paramName.trim().length() != 0
								&& session.getAttribute(paramName) != null) {
							ndc.append(paramName).append("=").append(forLog(String.valueOf(session.getAttribute(paramName))))
									.append(MiddlewareValidationListener.getNDCdelimiter());
						}

					}
				}

			}
			// Headers take precedence over request parameters of the same name
			if (MiddlewareValidationListener.getLogSpecificParamRequest() != null
					&& MiddlewareValidationListener.getLogSpecificParamRequest().length > 0) {
				for (String paramName : MiddlewareValidationListener.getLogSpecificParamRequest()) {
					if (paramName == null || paramName.trim().length() == 0) {
						continue;
					}
					// For example, with header token=a and parameter token=b, only token=a is
					// logged, and nothing is logged when both are absent.
					String paramValue = request.getHeader(paramName);
					if (paramValue != null) {
						ndc.append(paramName).append("=").append(forLog(paramValue))
								.append(MiddlewareValidationListener.getNDCdelimiter());
					} else {
						paramValue = request.getParameter(paramName);
						if (paramValue != null) {
							ndc.append(paramName).append("=").append(forLog(paramValue))
									.append(MiddlewareValidationListener.getNDCdelimiter());
						}
					}

				}
			}
			if (!MiddlewareValidationListener.getDoNotLogList().contains(REMOTE_ADDRESS)) {
				// No delimiter follows this field; when it is excluded, the text ends with the
				// previous field's delimiter instead.
				ndc.append(REMOTE_ADDRESS).append("=").append(req.getRemoteAddr());
			}
		}
		String out = ndc.toString();
		ndc.delete(0, ndc.length());
		return out;
	}

	private static String forLog(String value) {
		if (value == null) {
			return null;
		}
		// Replaces carriage returns and line feeds so a value cannot start a new log line, e.g.
		// "a\r\nb" becomes "a__b".
		return value.replace('\r', '_').replace('\n', '_');
	}
}
