/*
 * Masks sensitive text before it is logged and records service timings on the servlet request.
 * maskResponse blanks the contents of each configured response element, maskString yields one
 * placeholder per input, and maskTrace drops the stack trace when the listener's mask-trace flag
 * is on. updateServiceTimeToRequest keeps a per-request table of times keyed by operation id. All
 * settings are read from static getters on MiddlewareValidationListener.
 */
package com.solvavo.middleware.utilities;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.solvavo.middleware.controller.DataControllerRequest;

import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class MiddlewareUtils {
	private static final Logger logger = Logger.getLogger(MiddlewareUtils.class);
	/**
	 * Read once at class load, so later changes to the logger level do not affect these debug
	 * checks.
	 */
	private static final boolean isDebugEnabled = logger.isDebugEnabled();

	public static String maskResponse(String inputResponse) {
		if (!MiddlewareValidationListener.getResponseElementMaskList().isEmpty()) {
			for (String key : MiddlewareValidationListener.getResponseElementMaskList()) {
				String startString = "<" + key + ">";
				String endString = "</" + key + ">";
				// The lazy .*? masks each element on its own, e.g. key "pin" turns
				// "<pin>12</pin><pin>34</pin>" into "<pin>****</pin><pin>****</pin>".
				inputResponse = inputResponse.replaceAll(startString + ".*?" + endString,
						startString + "****" + endString);
			}
		}
		return inputResponse;
	}

	/**
	 * Values are never shown, only counted: three inputs give "****,****,****" and no inputs give
	 * "".
	 */
	public static String maskString(String... inputs) {
		StringBuilder inputDisplay = new StringBuilder();
		try {
			for (int i = 0; i < inputs.length; i++) {
				inputDisplay.append("****");
				if (i < inputs.length - 1) {
					inputDisplay.append(",");
		        }
	        }
		    return inputDisplay.toString();
		} finally {
			inputDisplay.delete(0,inputDisplay.length());
		}
	}
	
	public static void maskTrace(String message, Exception e ) {
		// Checking to see if stacktrace has to be displayed or not
		if(!MiddlewareValidationListener.isMaskTrace()){
			logger.error(message,e);	
		}
		else
			logger.error(message);
	}
	
	public static void updateServiceTimeToRequest(DataControllerRequest requestInstance, long serviceTime, String operationAndProcessId) {
		HttpServletRequest originalRequest = (HttpServletRequest) requestInstance.getOriginalRequest();
		// A request built from a map has no servlet request to carry the times.
		if (originalRequest == null) return;
		Hashtable<String, String> serviceTimeTable;
		// Locking the request means two threads cannot both create a table and have one replace
		// the other's.
		synchronized (originalRequest) {
			serviceTimeTable =  (Hashtable<String, String>) originalRequest.getAttribute("serviceTimesTable");
			if (serviceTimeTable == null) {
				if (isDebugEnabled) { logger.debug("Creating Service Time Table and setting as Request Attribute"); }
				serviceTimeTable = new Hashtable<String, String>();
				originalRequest.setAttribute("serviceTimesTable", serviceTimeTable);
			}
		}
		
		// Repeat calls for the same id append values, e.g. "120" then "120,45"; the table's lock
		// keeps concurrent appends for one id.
		synchronized (serviceTimeTable) {
			String timeTaken = serviceTimeTable.get(operationAndProcessId + "_serviceTimeInMillis");
			if (timeTaken == null) {
				serviceTimeTable.put(operationAndProcessId + "_serviceTimeInMillis", "" + serviceTime);
			} else {
				timeTaken = timeTaken+ "," + serviceTime;
				serviceTimeTable.put(operationAndProcessId + "_serviceTimeInMillis", timeTaken);

			}
		}
		// Unlike the table, this attribute holds only the latest time, boxed as a Long.
		originalRequest.setAttribute("serviceTimeInMillis", serviceTime);
		logger.info("Service Time (" + serviceTime +  ") Added as Request Attribute");
	}
}
