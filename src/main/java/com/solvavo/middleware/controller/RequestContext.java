package com.solvavo.middleware.controller;

/**
 * Request specific local context that is shared across the
 * application.
 * <p>
 * This interfaces allows the sharable data across the different
 * components of the Application. This can be seen as a 
 * per Request ApplicationContext.
 * 
 */

public interface RequestContext {
	/**
	 * Interface methods are already public and abstract, so these modifiers add nothing.
	 */
	public abstract Object getAttribute(String key);

	public abstract void setAttribute(String key, Object value);
}
