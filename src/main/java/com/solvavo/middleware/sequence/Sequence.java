package com.solvavo.middleware.sequence;

import com.solvavo.middleware.config.DataControllerConfigDocument;
import com.solvavo.middleware.controller.DataController;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.controller.DataControllerResponse;
import com.solvavo.middleware.exceptions.SequenceException;
import com.solvavo.middleware.exceptions.SequenceInitializationException;

/**
 * A Sequence can be defined as a ordered invocation of list of processors.
 * 
 */

public interface Sequence {
	
	/**
	 * Execute the set of processors in Sequence. 
	 * 
	 * @param dcRequest
	 * @return the response filled by the executed processors
	 * @throws SequenceException
	 * @throws SequenceInitializationException
	 */
	public abstract DataControllerResponse execute(DataControllerRequest dcRequest) 
	throws SequenceException, SequenceInitializationException;
	
	/**
	 * Binds this sequence to its configuration and the controller that supplies its processors. In
	 * SequenceImpl only the first call takes effect, and it must come before execute, which reads
	 * the configuration unchecked.
	 */
	public abstract void initConfig(DataControllerConfigDocument.DataControllerConfig.SequenceConfiguration sconfig,DataController dataController) throws SequenceInitializationException;
	
}
