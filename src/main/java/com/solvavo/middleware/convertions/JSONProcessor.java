/*
 * Converts a Result into JSON text as one step of a processing chain. execute reads the Result
 * from the request attribute "results", passes it to ResultToJSON.convert and stores the text
 * under "chunkedresults_json". initConfig supplies the name used in the log line and in every
 * ProcessorException, so it is called before execute.
 */
package com.solvavo.middleware.convertions;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ProcessorException;
import com.solvavo.middleware.exceptions.ProcessorInitializationException;
import com.solvavo.middleware.processor.Configuration;
import com.solvavo.middleware.processor.Processor;

import org.apache.log4j.Logger;

public class JSONProcessor implements Processor {

	private static final Logger logger = Logger.getLogger(JSONProcessor.class);

	private boolean initialized_ = false;
	private String processorName_ = null;
	private Configuration config_ = null;

	public void execute(DataControllerRequest request,
			DataControllerResponse response) throws ProcessorException {

		if (logger.isDebugEnabled()) {
			logger.debug("\n Processor Name : " + processorName_ + "\n");
		}
			
		// A missing attribute leads to ProcessorException code "10002". A value of another type
		// fails at this cast with ClassCastException.
		Result result = (Result) request.getAttribute("results");
		if(result == null){
			throw new ProcessorException(processorName_, "10002",
					"Result not available in the request context.");
		}
		String jsonString = null;
		try {
			jsonString = ResultToJSON.convert(result);
		}
		catch (Exception e) {
			logger.error("JSON String syntax error"+e.getMessage(),e);
			throw new ProcessorException(processorName_, "10302",
					"JSON String syntax error.");
		}
		request.setAttribute("chunkedresults_json", jsonString);

	}

	public void initConfig(String processorName, Configuration config)
			throws ProcessorInitializationException {
		// Only the first call has effect, and later calls keep the first name and configuration.
		if (!initialized_) {
			processorName_ = processorName;
			config_ = config;
			initialized_ = true;
			
		}
	}
	
}
