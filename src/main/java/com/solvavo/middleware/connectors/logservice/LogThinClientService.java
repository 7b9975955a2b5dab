/*
 * Logs one metrics record for a thin-client request, reading request attributes, the referer
 * header and the remote address, and writing them at INFO as serialised Properties text. Each
 * identifying field is skipped when its name appears in the do-not-log list from
 * MiddlewareValidationListener, which is read afresh for every field. The two timing values are
 * never filtered.
 */
package com.solvavo.middleware.connectors.logservice;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Properties;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class LogThinClientService {

	private static final Logger logger = Logger.getLogger(LogThinClientService.class);

	public static void logThinClientDetails(HttpServletRequest request_obj, long timeTakenInMilliSec) {
	
		Properties props = new Properties();
		// The appID, pageID and deviceID attributes must be Strings or null, since each is cast
		// before use.
		String appid = (String) request_obj.getAttribute("appID");
		if (appid != null && !MiddlewareValidationListener.getDoNotLogList().contains("appID"))
			props.put("appID", appid);
		String pageid = (String) request_obj.getAttribute("pageID");
		if (pageid != null && !MiddlewareValidationListener.getDoNotLogList().contains("pageID"))
			props.put("pageID", pageid);

		// The list is checked for the attribute name cacheid, but the value is stored under
		// SESSIONID.
		if (request_obj.getAttribute("cacheid") != null && !MiddlewareValidationListener.getDoNotLogList().contains("cacheid"))
			props.put("SESSIONID",request_obj.getAttribute("cacheid"));
		if (request_obj.getHeader("referer") != null && !MiddlewareValidationListener.getDoNotLogList().contains("referer"))
			props.put("referer",request_obj.getHeader("referer"));

		if (request_obj.getRemoteAddr() != null && !MiddlewareValidationListener.getDoNotLogList().contains("REMOTEADDRESS"))
			props.put("REMOTEADDRESS",request_obj.getRemoteAddr());

		String deviceID = (String) request_obj.getAttribute("deviceID");
		if (deviceID != null && !MiddlewareValidationListener.getDoNotLogList().contains("deviceID"))
			props.put("deviceID",deviceID);

		// For example, 400 ms in total and a stored Long of 150 give middlewareTimeInMillis "250";
		// a missing or non-Long attribute leaves the key out.
		Object serviceTime =request_obj.getAttribute("serviceTimeInMillis");
		if (serviceTime != null && serviceTime instanceof Long) {
			props.put("middlewareTimeInMillis", ((timeTakenInMilliSec - ((long) serviceTime)) + ""));
		}

		props.put("timeTakenInMillis",(timeTakenInMilliSec+""));
		if (request_obj.getAttribute("requestID") != null && !MiddlewareValidationListener.getDoNotLogList().contains("requestID"))
			props.put("requestID",request_obj.getAttribute("requestID"));

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			props.store(out, "Interceptor generated Metrics");
			String writtenStuff = new String(out.toByteArray());
			logger.info(writtenStuff);
		} catch (IOException e) {
			// Failures here go through MiddlewareUtils.maskTrace rather than the class logger.
			MiddlewareUtils.maskTrace("Error ", e);
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				MiddlewareUtils.maskTrace(e.getMessage(), e);
			}
		}

	}
}
