/*
 * Holds a response in two stores. Attributes are entries of this HashMap itself, while the body
 * text, charset, status code, cookies and redirect location sit in separate fields with plain
 * getters and setters.
 */
package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.DataControllerResponse;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.cookie.Cookie;

public class DataControllerResponseImpl extends HashMap <String, Object> implements DataControllerResponse {
	
	public DataControllerResponseImpl() {
	}

	private String 		responseData	 		= null;
	private String 		charsetEncoding 		= null;
	/**
	 * Stays 0 until setStatusCode is called.
	 */
	private int   		statusCode       		= 0;
	private List<Cookie> cookies 		= null;
	private String 		location 				= null;

	public Object getAttribute(String name){
		return get(name);
	}

	public Iterator<String> getAttributeNames() {
		return keySet().iterator();
	}

	public String getCharsetEncoding() {
		return charsetEncoding;
	}

	public List<Cookie> getCookies() {
		return cookies;
	}

	public String getLocation() {
		return location;
	}

	public String getResponse() {
		return responseData;
	}

	public int getStatusCode() {
		return statusCode;
	}

	/**
	 * Stored as map entries, so getAttribute, get and keySet all see the same data.
	 */
	public void setAttribute(String name, Object o){
		put(name, o);
	}

	@Override
	public void setCharsetEncoding(String charsetEncoding) {
		this.charsetEncoding = charsetEncoding;

	}

	@Override
	public void setCookies(List<Cookie> cookies) {
		this.cookies = cookies;

	}

	@Override
	public void setLocation(String httpLocation) {
		this.location = httpLocation;

	}
	
	/**
	 * A null response is ignored and the previous value kept. Otherwise the text is trimmed first,
	 * so "  ok \n" is stored as "ok".
	 */
	@Override
	public void setResponse(String response) {
		if(response != null)
			this.responseData = response.trim();
	}

	@Override
	public void setStatusCode(int statusCode) {
		this.statusCode = statusCode;

	}
}
