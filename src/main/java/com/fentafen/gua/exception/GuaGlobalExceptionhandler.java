package com.fentafen.gua.exception;

import com.fentafen.gua.util.GuaUtil;

/**
 * GuaGlobalExceptionHandler will handle all the exception stuff
 *
 */
public class GuaGlobalExceptionhandler extends Exception{

	private static final long serialVersionUID = 1L;

	
	/* enable the boolean to print the logs */
	static boolean errorFlag = false;

	/**
	 * Constructor to print the error message
	 * 
	 * @param className(Name of the class where the exception occur)
	 * @param e(Exception message)
	 */
	public GuaGlobalExceptionhandler(String className, Exception e) { 
		
		// errorFlag defaults to false, so by default these constructors log nothing and only build
		// the exception.
		if(errorFlag) {
			GuaUtil.debug(className, "Inside the GuaGlobalExceptionhandler ");
			// e must not be null, because getLocalizedMessage is called on it whenever logging is
			// on.
			GuaUtil.error(className, e.getLocalizedMessage());
	    }
	}

	
	/**
	 * Constructor to print the error message
	 * 
	 * @param className(Name of the class where the exception occur)
	 * @param exception(Error message)
	 */
	public GuaGlobalExceptionhandler(String className, String exception) { 
		
		if(errorFlag) {
			GuaUtil.debug(className, "Inside the GuaGlobalExceptionhandler ");
			GuaUtil.error(className,exception);
	    }
	}
	
	
}
