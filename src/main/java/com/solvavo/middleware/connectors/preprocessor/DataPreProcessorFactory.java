package com.solvavo.middleware.connectors.preprocessor;

import com.solvavo.middleware.common.DataPreProcessor;

import org.apache.log4j.Logger;

/**
 * Creates the pre-processor classes that services name, through their no-argument constructor.
 */
public class DataPreProcessorFactory {

	private static final Logger logger = Logger.getLogger(DataPreProcessorFactory.class);
	private static final DataPreProcessorFactory instance = new DataPreProcessorFactory();

	public static DataPreProcessorFactory getInstance() {
		return instance;
	}

	/** Any load, instantiation or cast failure is logged and gives null. */
	public DataPreProcessor getService(String className) {
		try {
			return (DataPreProcessor) Class.forName(className).newInstance();
		} catch (Exception e) {
			logger.error("Cannot create the pre-processor " + className + ": " + e);
			return null;
		}
	}
}
