/*
 * Declares the result a sequence returns: named attributes, a response string, status code,
 * location, cookies and charset. DataControllerImpl copies chunkedresults_json into its
 * attributes, and processHttpRequest returns that attribute's text as the HTTP body.
 */
package com.solvavo.middleware.controller;

import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;

public interface DataControllerResponse {
	public Object getAttribute(final String name);

	public Iterator<String> getAttributeNames();

	public void setAttribute(final String name, Object value);

	public void setResponse(final String responseStr);

	public String getResponse();

	public void setStatusCode(final int code);

	public int getStatusCode();

	public void setLocation(final String location);

	public String getLocation();

	public List<Cookie> getCookies();

	public void setCookies(final List<Cookie> cookies);

	public void setCharsetEncoding(final String encoding);

	public String getCharsetEncoding();
}
