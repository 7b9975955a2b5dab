/*
 * Decides whether pre-processing for a service call has succeeded. It reads the "preprocessorname"
 * service parameter and, when a name is set, runs it through the shared PreProcessor; when no name
 * is set it returns true without running anything.
 */
package com.solvavo.middleware.connectors.preprocessor;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;
import com.solvavo.middleware.exceptions.ConnectorException;
import com.solvavo.middleware.exceptions.ConnectorInitializationException;

import java.util.HashMap;

import org.apache.log4j.Logger;

public class PreProcessUtils {

	private final static Logger	logger = Logger.getLogger(PreProcessUtils.class);
	/**
	 * The debug level is read once, when the class loads, so later changes to the logger level do
	 * not turn these debug messages on or off.
	 */
	private static final boolean isDebug		= logger.isDebugEnabled();

	public static boolean execute(HashMap serviceParams, HashMap<String, Object> inputParams, DataControllerRequest request,
			Result result) throws ConnectorInitializationException, ConnectorException {
		
		boolean isPreprocessingDone = false;
		if (isDebug){
			logger.debug("PreProcessUtils Called");
		}
		String preprocessorname =  (String)serviceParams.get("preprocessorname");
				
		// A null, empty or blank name such as "  " counts as no preprocessor. A non-blank name is
		// passed on untrimmed.
		if( preprocessorname != null && preprocessorname.trim().length() > 0){
			if (isDebug){
				logger.debug("preprocessorname :" + preprocessorname );
			}
		    isPreprocessingDone = PreProcessor.getInstance().execute(preprocessorname,inputParams,request,result);
		}else{
			if (isDebug){
				logger.debug("preprocessorname is not avaliable and pre processing not required");
			}
			// Having no preprocessor is reported as success (true), the same as a preprocessor
			// that ran and returned true.
			isPreprocessingDone = true;
		}
		return isPreprocessingDone;
	}

}
