package com.solvavo.middleware.exceptions;

/**
 * <p>This class provides the runtime exception handling for Service.
 *
 */

public class ServiceException  extends Exception 
{
	/** Holds the value for sequence name */
	private String sequenceName_ = "";
	/** Holds the value for processor name */
	private String processorName_ = "";
	/** Holds the value for error code */
	private String errorCode_ = "";
	/** Holds the value for user defined error message */
	private String message_ = "";
	
	/** 
	 * Parameterized constructor
	 * @param errorCode
	 * @param message
	 */
	public ServiceException(String errorCode,String message)  {
		
		// The sequence and processor names keep their empty-string defaults until their setters
		// are called.
		this.errorCode_ = errorCode;
		this.message_ = message;
			
	}
	
	/** 
	 * Parameterized constructor with parameters for sequence name, processor name, error code and user defined error message
	 * @param sequenceName
	 * @param processorName
	 * @param errorCode
	 * @param message
	 */
	public ServiceException(String sequenceName, String processorName,String errorCode,String message)  {
		
		// Arguments are stored as given, so a null argument replaces the empty default.
		this.sequenceName_ = sequenceName;
		this.processorName_ =  processorName;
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
	 * Sets the error code
	 * @param errorCode
	 */
	public void getErrorCode(String errorCode)
	{
		// This overload of getErrorCode writes the code; the no-argument form reads it.
		this.errorCode_ = errorCode;
	}
	/**
	 * Returns the user defined error message
	 * @return
	 */
	public String getMessage()
	{
		// Overrides Throwable.getMessage, so toString and getLocalizedMessage show this field,
		// including any change made through setMessage.
		return message_;
	}

	/**
	 * Returns the processor name
	 * @return
	 */
	public String getProcessorName()
	{
		return processorName_;
	}
	/**
	 * Returns the sequence name
	 * @return
	 */
	public String getSequenceName()
	{
		return sequenceName_;
	}

	/**
	 * Sets the user defined error message
	 * @param message
	 */
	public void setMessage(String message)
	{
		// The setters let the context fields be filled in after construction.
		this.message_ = message;
	}

	/**
	 * Sets processor name
	 * @param processorName
	 */
	public void setProcessorName(String processorName)
	{
		this.processorName_ = processorName;
	}

	/**
	 *Sets sequence name
	 * @param sequenceName
	 */
	public void setSequenceName(String sequenceName)
	{
		this.sequenceName_ = sequenceName;
	}
	
}
