package com.solvavo.commons.dbrules;

import com.solvavo.middleware.utilities.ConfigUtility;

import org.apache.log4j.Logger;

public class DeviceIdentifierRuleFactory {

public static final Logger logger= Logger.getLogger(DeviceIdentifierRuleFactory.class);

	/**
	 * Builds a new handler on every call from the class named by property
	 * "deviceidentifier.<rc_identifier>". Returns null when the property is blank or the class
	 * cannot be found or instantiated, after logging.
	 */
	public static IDeviceIdentifierRule getDeviceIdentifierRuleHandler(String rc_identifier){
		IDeviceIdentifierRule ruleHandler=null;
		
		String rulekey="deviceidentifier." + rc_identifier;
		String rulehandler=ConfigUtility.getProperty(rulekey);
		
		if((rulehandler==null || rulehandler.trim().length()==0))
			return null;

		try{
			if(rulehandler==null || rulehandler.trim().length()==0)
				ruleHandler=null;
			else{
				Class handler=Class.forName(rulehandler);
				ruleHandler=(IDeviceIdentifierRule)handler.newInstance();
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
