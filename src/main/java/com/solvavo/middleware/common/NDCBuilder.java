package com.solvavo.middleware.common;

import javax.servlet.ServletRequest;

/**
 * This interface describes a class to be implemented by web
 * application that want to inject the NDC context into their
 * log4j
 * 
 * @see org.apache.log4j.NDC 
 */
public interface NDCBuilder {
	/**
	 * Called once per request by MemCacheDCFilter; the result is pushed onto the log4j NDC.
	 */
	public String buildNDC(ServletRequest req);

}
