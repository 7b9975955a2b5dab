package com.solvavo.middleware.connectors.postprocessor;

import com.solvavo.middleware.common.DataPostProcessor;

import org.apache.log4j.Logger;

/**
 * Creates the post-processor classes that services name, through their no-argument constructor.
 */
public class DataPostProcessorFactory {

	private static final Logger logger = Logger.getLogger(DataPostProcessorFactory.class);
	private static final DataPostProcessorFactory instance = new DataPostProcessorFactory();

	public static DataPostProcessorFactory getInstance() {
		return instance;
	}

	/** Any load, instantiation or cast failure is logged and gives null. */
	public DataPostProcessor getService(String className) {
		try {
			return (DataPostProcessor) Class.forName(className).newInstance();
		} catch (Exception e) {
			logger.error("Cannot create the post-processor " + className + ": " + e);
			return null;
		}
	}
}
