package com.solvavo.middleware.controller;

import com.solvavo.middleware.config.DataControllerConfigDocument.DataControllerConfig.ProcessorConfiguration;
import com.solvavo.middleware.controller.impl.DataControllerImpl;
import com.solvavo.middleware.exceptions.ControllerException;
import com.solvavo.middleware.exceptions.ControllerInitializationException;
import com.solvavo.middleware.processor.Processor;
import com.solvavo.middleware.sequence.Sequence;

/**
 * 
 * Implementation of this interface has to perform following activities. 1.
 * initiate sequence by reading config info. by calling Sequence's init method
 * and call init of all Processors 2. manage processor, sequence instances 3.
 * provide methods to process data request 4. provide single interface to 'get'
 * the sequence or processors
 * 
 */


public interface DataController {
	/**
	 * Property key whose value names the controller config file; processHttpRequest looks for that
	 * file in the middleware home's middleware/middleware-bootconfig folder.
	 */
	public final static String CONTROLLER_DEFFILE_PROPERTY = "controller.deffile";
	/**
	 * Holds one DataControllerImpl, built when this class loads. Every getInstance call returns
	 * that same object, so its init state and caches are shared by all callers.
	 */
	public static class InstanceManager {
		public static final DataController controller_ = new DataControllerImpl();

		public static DataController getInstance() {
			return controller_;
		}

	}
	/**
	 * @param configFile
	 *            should be a valid xml configuration file.
	 * @throws ControllerInitializationException
	 */
	public void init(final String configFile)
			throws ControllerInitializationException;

	public Processor getProcessor(final String processorName)
			throws ControllerInitializationException;

	public Sequence getSequence(final String sequenceName)
			throws ControllerException;
	
	/**
	 * get the processor configuartion
	 * 
	 * @param processorName
	 * @return
	 * @throws ControllerException
	 */
	public ProcessorConfiguration getProcessorConfiguration(String processorName) throws ControllerException;

	/**
	 * processHttpRequest calls init only while this returns false.
	 */
	public boolean isInitialized();

	/**
	 * 
	 * Method that will use Sequence objects to execute them with the
	 * DataControllerRequest object passed to them.
	 * 
	 * @param dcRequest
	 * @return DataControllerResponse
	 */
	public DataControllerResponse processDataRequest(
			DataControllerRequest dcRequest)
			throws ControllerInitializationException, ControllerException;
	
	
	/**
	 * Reloads the configuration from the configuration file
	 * provided to the controller earlier.
	 * 
	 * @throws ControllerInitializationException
	 */
	public void reloadConfig() throws ControllerInitializationException;
	
}
