/*
 * Creates DataControllerRequest objects, either around a plain map of source values or around a
 * servlet request plus its header map; DataControllerImpl.processHttpRequest uses the servlet
 * form.
 */
package com.solvavo.middleware.controller;

import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.controller.impl.DataControllerRequestHttpImpl;
import com.solvavo.middleware.controller.impl.DataControllerRequestImpl;

import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import org.apache.log4j.Logger;

public class DataControllerRequestFactory {

	private static final Logger log = Logger
			.getLogger(DataControllerRequestFactory.class);
	
	public static DataControllerRequest newInstance(HashMap<String, Object> source) {
		return new DataControllerRequestImpl(source);
	}
	
	public static DataControllerRequest newInstance(final HttpServletRequest request, HashMap<String, String> headerMap) {
		DataControllerRequest dcRequest = null;
		// Both branches build the same HTTP-backed request, and a request of any other type only
		// adds an error log entry.
		if (request instanceof KHttpServletRequestWrapper) {
			dcRequest = new DataControllerRequestHttpImpl(request, headerMap);
		} else {
			log.error("Request is not an instance of KHttpServletRequestWrapper");
			dcRequest = new DataControllerRequestHttpImpl(request, headerMap);
		}
		return dcRequest;
	}
}
