package com.solvavo.middleware.exceptions;

/**
 * <p>This class provides the runtime exception handling for connector.
 *
 */

public class ConnectorException  extends Exception 
{
	/** Holds the value for connector type */
	private String connectorType_ = "";
	/** Holds the value for error code */
	private String errorCode_ = "";
	/** Holds the value for user defined error message */
	private String message_ = "";

	/** 
	 * Parameterized Constructor with parameters for connector type, error code and user defined error message
	 * @param connectorType
	 * @param errorCode
	 * @param message
	 */
	public ConnectorException(String connectorType,String errorCode,String message)  {
			
			// Arguments are stored as given, so a null argument replaces the empty-string default.
			this.connectorType_ = connectorType;
			this.errorCode_ = errorCode;
			this.message_ = message;
				
	}
	
	/**
	 * Returns the connector type
	 * @return
	 */
	public String getConnectorType()
	{
		return connectorType_;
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
		// Overrides Throwable.getMessage. The super constructor gets no message, so toString and
		// getLocalizedMessage show this field instead.
		return message_;
	}

	
	
}
