/*
 * Decides whether a connector result needs post-processing by reading the "postprocessorname"
 * entry from the parsed URL map. A missing, empty or whitespace-only name returns the result
 * unchanged; otherwise the result goes to the PostProcessor singleton, and its returned Result, or
 * its ConnectorException, passes straight back to the caller.
 */
package com.solvavo.middleware.connectors.postprocessor;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class PostProcessUtils {
	
	private static final Logger logger = Logger.getLogger(PostProcessor.class);
	/**
	 * Read once when the class loads, so turning on debug later does not bring back these
	 * messages.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();
	
	public static Result execute(HashMap parsedURL, Result result, DataControllerRequest request)
			throws ConnectorInitializationException, ConnectorException {
		
		if (isDebug) {
			logger.debug("PostProcessUtils Called");
		}	
		
		String serviceName = (String) parsedURL.get("postprocessorname");		
		
		if (serviceName != null && (serviceName.trim()).length() > 0) {
			if (isDebug) {
				logger.debug("postprocessorname :" + serviceName);
			}
			result = PostProcessor.getInstance().execute(serviceName, result, request);
		} else {
			if (isDebug) {
				logger.debug("postprocessorname is not avaliable and post processing not required");
			}
		}
		return result;
	}

}
