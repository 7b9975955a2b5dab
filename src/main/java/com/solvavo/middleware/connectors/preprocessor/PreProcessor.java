package com.solvavo.middleware.connectors.preprocessor;

import com.solvavo.middleware.common.DataPreProcessor;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;
import com.solvavo.middleware.utilities.MiddlewareUtils;

import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * This Class is responsible for maintaining the objects of the preprocessors by name;
 * only one instance of a preprocessor per name is kept.
 */
public class PreProcessor {
	private final static Logger						logger		= Logger.getLogger(PreProcessor.class);
	private static HashMap<String, DataPreProcessor>	serviceMap = new HashMap<String, DataPreProcessor>();
	/**
	 * Eager singleton. serviceMap is static, so all callers share one cache of preprocessor
	 * instances keyed by name.
	 */
	private static final PreProcessor				_preProcessor = new PreProcessor();
	private static final boolean					isDebug		= logger.isDebugEnabled();

	private PreProcessor() {
	}

	public static PreProcessor getInstance() {
		return _preProcessor;
	}

	/**
	 * Synchronized so the lookup and the factory call run as one step. getServicefromFactory is
	 * only called from here, so two threads asking for a new name end up with one cached instance.
	 */
	private synchronized DataPreProcessor getService(String serviceName) {
		// If present, instance is returned from the serviceMap otherwise created and put in the serviceMap.
		if(serviceMap.containsKey(serviceName)){
			return serviceMap.get(serviceName);	
		}else{
			return getServicefromFactory(serviceName);
		}		
	}

	private DataPreProcessor getServicefromFactory(String serviceName) {
		DataPreProcessor dataPreProcessor = DataPreProcessorFactory.getInstance().getService(serviceName);
		// A null from the factory is not cached, so every later call for the same name asks the
		// factory again.
		if (dataPreProcessor != null) {
			// Successfully instianted the proceesor so add to map
			serviceMap.put(serviceName, dataPreProcessor);
		} else {
			// The service factory returned Null (invalid preprocessor)
			logger.error(serviceName+ ": Class Not Found in library PATH");
		}
		return dataPreProcessor;
	}

	/**
	 * This method will execute the preprocessor with the given name
	 * 
	 * @param serviceName
	 * @param inputParams
	 * @param request
	 * @param result
	 * @return
	 * @throws ConnectorInitializationException 
	 * @throws ConnectorException 
	 */
	
	public boolean execute(String serviceName, HashMap inputParams, DataControllerRequest request, Result result) throws ConnectorInitializationException, ConnectorException {
		if (isDebug){
			logger.debug("PreProcessor Service Called");
		}
		DataPreProcessor service =   getService(serviceName);
		if(service == null){
			logger.error("MW8108: Unable to instantiate object for classname:"+ serviceName);
			throw new ConnectorException("PreProcessor","8018","Unable to instantiate Object.");
		}else{
			// Any exception from the preprocessor, checked or unchecked, becomes
			// ConnectorException code 8004. The original exception is not attached as its cause;
			// it only goes to MiddlewareUtils.maskTrace.
			try{
				return service.execute(inputParams,request,result);
			}catch(Exception e){
				MiddlewareUtils.maskTrace("MW8004: Error occurred while invoking the pre processor.", e);
				throw new ConnectorException("PreProcessor","8004","Error occurred while invoking the pre processor.");
			}	
		}
		
	}
}
