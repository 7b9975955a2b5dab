package com.solvavo.middleware.exceptions;

/**
 * <p>This class provides the controller exception handling
 *
 */

public class ControllerException extends Exception 
{
	
	/**
	 * Public and mutable, so callers may change these after construction. The getters always
	 * return the current values.
	 */
	public 	String errorCode_ = "";
	public String message_ = "";

	/**
	 * Parameterized constructor with parameters for error code and user defined error message 
	 * @param errorCode
	 * @param message
	 */
	public ControllerException(String errorCode,String message)  {
		
		this.errorCode_ = errorCode;
		this.message_ = message;
			
	}
	
	/**
	 * Returns the error code
	 * @return
	 */
	public String getErrorCode()
	{
		return errorCode_;
	}

	/**
	 * Returns the user defined error message
	 * @return
	 */
	public String getMessage()
	{
		return message_;
	}
	
	
}
