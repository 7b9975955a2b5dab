/*
 * Builds one metrics record per call from request parameters, attributes and headers, puts it in a
 * Properties table, serialises it with Properties.store and writes the text to the log at INFO.
 * Each of the three entry points fills its own fresh table, so they share no state beyond the
 * logger. Request-derived values are added only when non-null, because Properties, being a
 * Hashtable, rejects a null value with a NullPointerException. Key order in the output follows the
 * hash table, not the order of the put calls.
 */
package com.solvavo.middleware.connectors.logservice;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.session.Session;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class LogService {

	private static final Logger logger = Logger.getLogger(LogService.class);

	/**
	 * Records a web-filter call: the request ID, session ID, user agent and channel are added only
	 * when the channel parameter is exactly "rc", while app ID, service ID, remote address and
	 * device ID are added for any channel.
	 */
	public static void logRichClientDetails(HttpServletRequest request_obj,
			long timeTakenInMilliSec) {
		Properties props = new Properties();
		if (request_obj.getParameter("appID") != null)
			props.put("appID", request_obj.getParameter("appID"));
		if (request_obj.getParameter("serviceID") != null)
			props.put("serviceID", request_obj.getParameter("serviceID"));
		if ("rc".equals(request_obj.getParameter("channel"))) {
			if (request_obj.getAttribute("requestID") != null)
				props.put("requestID",request_obj.getAttribute("requestID"));
			if (request_obj.getAttribute("cacheid") != null)
				props.put("SESSIONID",request_obj.getAttribute("cacheid"));
			if (request_obj.getHeader("user-agent") != null)
				props.put("useragent",request_obj.getHeader("user-agent"));
			// Needs no null check, since the enclosing test only passes for the non-null value
			// "rc".
			props.put("channel",request_obj.getParameter("channel"));
		}
		if (request_obj.getRemoteAddr() != null)
			props.put("REMOTEADDRESS",request_obj.getRemoteAddr());

		if (request_obj.getAttribute("deviceID") != null)
			props.put("deviceID",request_obj.getAttribute("deviceID"));

		Object serviceTime =request_obj.getAttribute("serviceTimeInMillis");
		// The instanceof test also rejects null and any non-Long value, so the unboxing below
		// never sees a missing value; for example, timeTakenInMilliSec 250 and a stored 180 give
		// middlewareTimeInMillis "70".
		if (serviceTime != null && serviceTime instanceof Long) {
			props.put("middlewareTimeInMillis", ((timeTakenInMilliSec - ((long) serviceTime)) + ""));
		}

		props.put("methodName","doFilter");
		props.put("className", "com.solvavo.middleware.common.MemCacheDCFilter");
		props.put("typeDef", "WEBFILTER");
		props.put("timeTakenInMillis",(timeTakenInMilliSec+""));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// store writes a comment line, a timestamp line and one escaped key=value line per
			// entry, and the bytes are then decoded with the platform default charset.
			props.store(out, "Interceptor generated Metrics");
			String writtenStuff = new String(out.toByteArray());
			logger.info(writtenStuff);
		} catch (IOException e) {
			logger.error("Error ", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}

	/**
	 * Records a connector execution; className and timetaken are stored without a null check, so
	 * both must be non-null or the put throws.
	 */
	public static void logService(DataControllerRequest request_obj, String className, String timetaken) {
		Properties props = new Properties();
		if (request_obj.getParameter("appID") != null)
			props.put("appID", request_obj.getParameter("appID"));
		if (request_obj.getParameter("serviceID") != null)
			props.put("serviceID", request_obj.getParameter("serviceID"));
		// For the "sms" channel the request ID comes from the wrapper's own attributes; for any
		// other channel, including a missing one, it comes from the underlying servlet request,
		// and the user agent is added too.
		if ("sms".equals(request_obj.getParameter("channel"))) {
			if (request_obj.getAttribute("requestID") != null)
				props.put("requestID",request_obj.getAttribute("requestID"));
			if (request_obj.getAttribute("cacheid") != null)
				props.put("SESSIONID",request_obj.getAttribute("cacheid"));
		} else {
			// There is no type test before this cast, so on non-sms channels the original request
			// must be an HttpServletRequest or null.
			HttpServletRequest originalRequest = (HttpServletRequest) request_obj.getOriginalRequest();
			if (originalRequest != null && originalRequest.getAttribute("requestID") != null)
				props.put("requestID",originalRequest.getAttribute("requestID"));
			if (request_obj.getAttribute("cacheid") != null)
				props.put("SESSIONID",request_obj.getAttribute("cacheid"));
			if (request_obj.getHeader("user-agent") != null)
				props.put("useragent",request_obj.getHeader("user-agent"));
		}

		if (request_obj.getOriginalRequest() instanceof HttpServletRequest) {
			HttpServletRequest originalRequest = (HttpServletRequest) request_obj.getOriginalRequest();
			if (originalRequest != null && originalRequest.getRemoteAddr() != null)
				props.put("REMOTEADDRESS",originalRequest.getRemoteAddr());
		}

		// When no session is returned, deviceID is left out of the record.
		Session session = request_obj.getSession(false);
		if (session != null) {
			// The session attribute must hold an Integer, which is turned into text before it is
			// stored.
			Integer deviceID = (Integer)session.getAttribute("deviceID");
			if (deviceID != null) {
				props.put("deviceID",String.valueOf(deviceID));
			}
		}

		if (request_obj.getParameter("channel") != null)
			props.put("channel",request_obj.getParameter("channel"));
		props.put("methodName","execute");
		props.put("className", className);
		props.put("typeDef", "CONNECTOR");
		props.put("timeTakenInMillis", timetaken);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			props.store(out, "Interceptor generated Metrics");
			String writtenStuff = new String(out.toByteArray());
			logger.info(writtenStuff);
		} catch (IOException e) {
			logger.error("Error ", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
	
	/**
	 * Log Method for VERSIONSERVLET
	 *
	 */
	public static void logVersionService(HttpServletRequest request_obj, String version, long timeTakenInMilliSec) {
		Properties props = new Properties();
		if (request_obj.getParameter("appID") != null)
			props.put("appID", request_obj.getParameter("appID"));
		// serviceID is always set, as a fixed prefix followed by the version; a null version
		// becomes the text "null".
		props.put("serviceID", "kony_version_check_" + version);
		if (request_obj.getAttribute("requestID") != null)
			props.put("requestID",request_obj.getAttribute("requestID"));
		if (request_obj.getAttribute("cacheid") != null)
			props.put("SESSIONID",request_obj.getAttribute("cacheid"));
		if (request_obj.getHeader("user-agent") != null)
			props.put("useragent",request_obj.getHeader("user-agent"));

		if (request_obj.getRemoteAddr() != null)
			props.put("REMOTEADDRESS",request_obj.getRemoteAddr());

		if (request_obj.getAttribute("deviceID") != null)
			props.put("deviceID",request_obj.getAttribute("deviceID"));

		if (request_obj.getParameter("channel") != null)
			props.put("channel",request_obj.getParameter("channel"));
		props.put("methodName","execute");
		props.put("className", "com.solvavo.middleware.entry.VersionServlet");

		props.put("typeDef", "VERSIONCHECKSERVLET");

		props.put("timeTakenInMillis",(timeTakenInMilliSec+""));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			props.store(out, "Interceptor generated Metrics");
			String writtenStuff = new String(out.toByteArray());
			logger.info(writtenStuff);
		} catch (IOException e) {
			logger.error("Error ", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				logger.error(e.getMessage(), e);
			}
		}
	}
}
