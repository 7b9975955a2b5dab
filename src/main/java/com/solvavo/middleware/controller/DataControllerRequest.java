/*
 * Declares the request view that the controller and its sequences work with: request parameters,
 * attributes set during processing, uploaded files, headers, session, remote address and the
 * underlying source. DataControllerImpl reads appID, serviceID and channel through getParameter,
 * and it passes values between steps as attributes such as cacheid and chunkedresults_json.
 */
package com.solvavo.middleware.controller;

import com.solvavo.middleware.session.Session;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public interface DataControllerRequest extends Cloneable {
	public String getParameter(final String name);

	public Iterator<String> getParameterNames();

	public String[] getParameterValues(final String name);

	public void addRequestParam_(String name, String value);

	public Object getAttribute(final String name);

	public Iterator<String> getAttributeNames();

	public void setAttribute(String key, Object value);

	public String[] getUploadedFileNames();

	public File[] getUploadedFiles();

	public File getUploadedFile(String fileName);

	public String getHeader(final String name);

	public Session getSession(final boolean create);

	public Session getSession();

	public void setSession(final Session sess);

	public String getRemoteAddr();

	/**
	 * Narrows Object.clone to a public method that returns this interface, so callers need no
	 * cast.
	 */
	public DataControllerRequest clone();

	public Map getSource();

	public Object getOriginalRequest();

	public boolean containsKeyInRequestContext(final String key);
	
	public boolean containsKeyInRequest(final String key);
	
	public void updateOriginalRequest(HashMap<String, Object> updatedSource);
}
