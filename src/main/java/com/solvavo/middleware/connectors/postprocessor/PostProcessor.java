/*
 * Runs a named post-processor over a connector Result through one shared instance. Processors come
 * from DataPostProcessorFactory on first use and are kept in a static map keyed by name, so later
 * calls with that name reuse the same object. execute turns failures into a ConnectorException
 * with its own code: 8018 when no processor is found, 8004 when the processor throws, 8008 when it
 * returns a non-Result.
 */
package com.solvavo.middleware.connectors.postprocessor;

import com.solvavo.middleware.common.DataPostProcessor;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class PostProcessor {
	private static final Logger logger = Logger.getLogger(PostProcessor.class);
	private static final boolean isDebug = logger.isDebugEnabled();

	private PostProcessor() {
	}

	private static HashMap<String, DataPostProcessor> serviceMap = new HashMap<>();
	private static final PostProcessor _postProcessor = new PostProcessor();

	public static PostProcessor getInstance() {
		return _postProcessor;
	}
	
	/**
	 * Synchronised on the singleton, so the lookup, the factory call and the insert happen as one
	 * step, and the HashMap is read and written only under this lock.
	 */
	private synchronized DataPostProcessor getService(String serviceName) {
		if (serviceMap.containsKey(serviceName)) {
			return serviceMap.get(serviceName);
		} else {
			return getServicefromFactory(serviceName);
		}
	}

	private DataPostProcessor getServicefromFactory(String serviceName) {
		DataPostProcessor service = DataPostProcessorFactory.getInstance().getService(serviceName);

		// A null from the factory is not cached, so the lookup is tried again on every later call
		// with that name.
		if (service != null) {
			serviceMap.put(serviceName, service);
		} else {
			logger.error(serviceName + ": Class Not Found in library PATH");
		}
		return service;
	}
	
	public Result execute(String serviceName, Result result, DataControllerRequest request)
			throws ConnectorInitializationException, ConnectorException {

		if (isDebug) {
			logger.debug("PostProcessor Service Called");
		}

		DataPostProcessor service = getService(serviceName);

		if (service == null) {
			logger.error("Unable to create object for classname:" + serviceName);
			throw new ConnectorException("PostProcessor", "8018", "Unable to instantiate Object.");
		}
		
		Object executableObject = null;
		
		try {
			// Any exception from the processor is logged through maskTrace and replaced by code
			// 8004, so its message does not reach the caller.
			executableObject = service.execute(result,request);
		} catch (Exception e) {
			MiddlewareUtils.maskTrace("MW8004: Error occurred while invoking the post processor: " + e.getMessage(), e);
			throw new ConnectorException("PostProcessor", "8004", "Error occurred while invoking the post processor.");
		} 

		try {
			// A null return passes this cast and is returned as null.
			return ((Result) executableObject);
		} catch (ClassCastException e) {
			logger.error("MW8008: Invalid Result object: " + e.getMessage(), e);
			throw new ConnectorException("PostProcessor", "8008",
					"Invalid Result object returned on method invocation.");
		} 
	}
}
