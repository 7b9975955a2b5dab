package com.solvavo.middleware.common;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.dataobject.Result;

import java.util.HashMap;

/**
 * A registry user's class run before a service: false skips the service call.
 */
public interface DataPreProcessor {

	public boolean execute(HashMap inputMap, DataControllerRequest request, Result result) throws Exception;
}
