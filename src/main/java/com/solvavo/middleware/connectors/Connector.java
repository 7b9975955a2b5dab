/*
 * Contract for connectors: a calling processor is passed in through setCallingProcessor, then
 * execute runs a Service against a request and response and returns a Result, signalling setup or
 * run failures through its two exception types.
 */
package com.solvavo.middleware.connectors;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.registry.vo.Service;

public interface Connector {
	
	public Result execute(Service s, DataControllerRequest dcr, 
			DataControllerResponse resp) throws ConnectorInitializationException, ConnectorException;

	public void setCallingProcessor(Processor processor);
}
