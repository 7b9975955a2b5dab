/*
 * Stores request-context attributes as entries of the map itself, so getAttribute and get read the
 * same data.
 */
package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.RequestContext;

import java.util.HashMap;

public class RequestContextImpl extends HashMap implements RequestContext{
	
	public RequestContextImpl(){}
	
	public Object getAttribute(String name){
		return get(name);
	}

	public void setAttribute(String name, Object o){
		put(name, o);
	}
}
