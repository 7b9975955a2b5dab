package com.solvavo.middleware.devicedb;

/**
 * Specifies the different DB Constants. 
 * 
 *
 */
public interface DBConstants
{
	/** The query to fetch the deviceID of a device from the master table. 
	 *  
	 */
	public static final String GET_DEVICE_ID = "select device_id from dd_master where user_agent=%s";
}
