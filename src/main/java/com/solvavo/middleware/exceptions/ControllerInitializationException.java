package com.solvavo.middleware.exceptions;

/**
 * <p>This class provides the controller initialization exception handling  
 *
 */

public class ControllerInitializationException extends Exception 
{
	/** Holds the value for error code */
	public 	String errorCode_ = "";
	/** Holds the value for user defined error message */
	public String message_ = "";

	/**
	 * Parameterized constructor for error code and user defined error message 
	 * @param errorCode
	 * @param message
	 */
	public ControllerInitializationException(String errorCode,String message)  {
		
		// Arguments are stored as given, so a null argument replaces the empty default.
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
		// Overrides Throwable.getMessage, so toString and getLocalizedMessage show this field.
		return message_;
	}
	
	
}
