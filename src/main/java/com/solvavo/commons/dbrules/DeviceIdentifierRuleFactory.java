package com.solvavo.commons.dbrules;

import com.solvavo.middleware.utilities.ConfigUtility;

import org.apache.log4j.Logger;

public class DeviceIdentifierRuleFactory {

public static final Logger logger= Logger.getLogger(DeviceIdentifierRuleFactory.class);

	/**
	 * Builds a new handler on every call from the class named by property
	 * "deviceidentifier.<ruleName>". Returns null when the property is blank or the class
	 * cannot be found or instantiated, after logging.
	 */
	public static IDeviceIdentifierRule getDeviceIdentifierRuleHandler(String ruleName){
		IDeviceIdentifierRule ruleHandler=null;
		
		String rulekey="deviceidentifier." + ruleName;
		String handlerClassName=ConfigUtility.getProperty(rulekey);
		
		if((handlerClassName==null || handlerClassName.trim().length()==0))
			return null;

		try{
			if(handlerClassName==null || handlerClassName.trim().length()==0)
				ruleHandler=null;
			else{
				Class handlerClass=Class.forName(handlerClassName);
				ruleHandler=(IDeviceIdentifierRule)handlerClass.newInstance();
			}
		}
		catch(ClassNotFoundException e){
			logger.error("Unable to locate the DeviceIdentifierRule handler.");
		}
		catch(IllegalAccessException e){
			logger.error("Unable to instantiate the DeviceIdentifierRule handler.");
		}
		catch(InstantiationException e){
			logger.error("Unable to instantiate the DeviceIdentifierRule handler.");
		}
		
		return ruleHandler;
	}
	
	
}
