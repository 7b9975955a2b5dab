package com.solvavo.middleware.connectors;

import com.solvavo.middleware.common.JavaService;

/**
 * Creates the Java service classes that services name, through their no-argument constructor.
 */
public class JavaServiceFactory {

	private static final JavaServiceFactory instance = new JavaServiceFactory();

	public static JavaServiceFactory getInstance() {
		return instance;
	}

	/** A class that can't be loaded, created or cast is thrown to the caller. */
	public JavaService getService(String className) throws Exception {
		return (JavaService) Class.forName(className).newInstance();
	}
}
