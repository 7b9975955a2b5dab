package com.solvavo.middleware.exceptions;

/**
 * <p>This class provides the initialization exception handling for processor
 *
 */

public class ProcessorInitializationException  extends Exception 
{
	/** Holds the value for processor name */
	private String processorName_ = "";
	/** Holds the value for error code */
	private String errorCode_ = "";
	/** Holds the value for user defined error message */
	private String message_ = "";
	
	/**  
	 * Parameterized constructor with parameters for processor name, error code and user defined error message
	 * @param processorName
	 * @param errorCode
	 * @param message
	 */
	public ProcessorInitializationException(String processorName,String errorCode,String message)  {
		
		// Arguments are stored as given, so a null argument replaces the empty-string default.
		this.processorName_ = processorName;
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
		// Overrides Throwable.getMessage. The super constructor gets no message, so toString and
		// getLocalizedMessage show this field.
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
	
}
