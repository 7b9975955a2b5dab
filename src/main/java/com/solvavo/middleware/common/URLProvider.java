/*
 * Interface that computes a string from a path and a data controller request.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.controller.DataControllerRequest;

public interface URLProvider {
	public String execute(String kPath, DataControllerRequest dcReq);
}
