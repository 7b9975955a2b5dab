package com.solvavo.middleware.common;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;

/**
 * A registry user's class run on a service's result: returns the Result to answer with.
 */
public interface DataPostProcessor {

	public Object execute(Result result, DataControllerRequest request) throws Exception;
}
