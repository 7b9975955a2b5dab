/*
 * Contract for a processor that receives an id and Configuration through initConfig and handles a
 * request/response pair in execute, each method reporting failure with its own exception type.
 */
package com.solvavo.middleware.processor;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.ProcessorException;
import com.solvavo.middleware.exceptions.ProcessorInitializationException;

public interface Processor {

    public void initConfig (String id, Configuration cfg) throws ProcessorInitializationException;
	
	public void execute (DataControllerRequest request, DataControllerResponse response) throws ProcessorException ;
}
