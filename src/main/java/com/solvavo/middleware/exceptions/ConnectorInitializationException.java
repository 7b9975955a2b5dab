package com.solvavo.middleware.exceptions;

/**
 * <p>This class provides the initialization exception handling for connector.
 *
 */

public class ConnectorInitializationException  extends Exception 
{
	/** Holds the value for error code */
	private String errorCode_ = "";
	/** Holds the value for user defined error message */
	private String message_ = "";
	
	/** 
	 * Parameterized Constructor with parameters for Error code and user defined error message
	 * @param errorCode
	 * @param message
	 */
	public ConnectorInitializationException(String errorCode,String message)  {
		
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
		// Overrides Throwable.getMessage. toString and getLocalizedMessage show this field.
		return message_;
	}
}
