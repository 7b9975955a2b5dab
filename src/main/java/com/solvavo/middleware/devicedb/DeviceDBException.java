package com.solvavo.middleware.devicedb;

/**
 * Class representing a Device DB Exception. 
 *
 */
public class DeviceDBException extends Exception 
{
	/**
	 * These defaults are always overwritten by the constructor, so null arguments come back as
	 * null.
	 */
	private String errorCode_ = "";
	private String message_ = ""; 
	
	/**
	 * Construct a new DeviceDBException with the provided errorCode and 
	 * representative message as required. 
	 * 
	 * @param errorCode_
	 * @param message_
	 */
	public DeviceDBException(String errorCode_,String message_)
	{
		this.errorCode_ = errorCode_;
		this.message_ = message_;
	}
	
	/**
	 * Provides the error code associated with the exception
	 * @return String - errorCode
	 */
	public String getErrorCode()
	{
		return this.errorCode_;
	}
	
	/**
	 * Get the message associated with this exception
	 * @return String - message
	 */
	@Override
	public String getMessage()
	{
		// This returns the stored text rather than the superclass message, which stays null.
		return this.message_;
	}
}
