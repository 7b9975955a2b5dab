/*
 * Presents a servlet request through the DataControllerRequest interface, with a map of extra
 * String parameters layered over the servlet parameters. For parameter lookups the extra map wins,
 * and the servlet request is used only when the extra map has no value for the key. Attributes
 * live in a local map and are never written to the servlet request. Headers, the remote address
 * and sessions come from the servlet request, and each session call wraps the HttpSession in a new
 * HttpSessionImpl. Uploaded files can be read only when the servlet request is a
 * KHttpServletRequestWrapper, and otherwise come back as null.
 */
package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.common.KHttpServletRequestWrapper;
import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.session.impl.HttpSessionImpl;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

public class DataControllerRequestHttpImpl implements DataControllerRequest{
	
	private HttpServletRequest request_				= null;
	/**
	 * A value here overrides a servlet parameter of the same name in getParameter and
	 * getParameterValues.
	 */
	private HashMap<String, String> additionalParams_ 	= new HashMap<String, String>(0);
	/**
	 * Kept apart from the servlet request, so setAttribute values are not visible through the
	 * servlet request's own getAttribute.
	 */
	private HashMap <String ,Object> attrMap_			= new HashMap<String, Object>(0);
	
	/**
	 * The entries are copied into this object's own map, so later changes to the caller's map are
	 * not seen here.
	 */
	public DataControllerRequestHttpImpl(HttpServletRequest request,
			HashMap additionalParams){
		this.request_ 				= request;
		if (additionalParams != null) {
			additionalParams_.putAll(additionalParams);
		}
	}

	/**
	 * put replaces any earlier value for the key, whereas DataControllerRequestImpl appends to the
	 * values already stored.
	 */
	public void addRequestParam_(String key, String value) {
		if (additionalParams_ == null) {
			additionalParams_ = new HashMap<>();
		}
		additionalParams_.put(key, value);
	}

	/**
	 * The clone wraps the same servlet request, so its headers, session and servlet parameters are
	 * shared, while both maps are new copies holding the same value objects.
	 */
	public DataControllerRequest clone() {
		DataControllerRequestHttpImpl clonedHttpRequest = new DataControllerRequestHttpImpl(request_, null);
		clonedHttpRequest.additionalParams_.putAll(this.additionalParams_);
		clonedHttpRequest.attrMap_.putAll(this.attrMap_);
		return clonedHttpRequest;
	}

	/**
	 * True when the key has a value in either layer, because getParameter checks both.
	 */
	public boolean containsKeyInRequest(String key) {
		return getParameter(key) != null;
	}
	
	public boolean containsKeyInRequestContext(String key) {
		return attrMap_.containsKey(key);
	}

	public Object getAttribute(String name){
		return attrMap_.get(name);
	}

	public Iterator<String> getAttributeNames(){
		return attrMap_.keySet().iterator();
	}

	public String getHeader(String headerName) {
		return request_.getHeader(headerName);
	}

	public Object getOriginalRequest() {
		return request_;
	}
	
	/**
	 * Example: the servlet request has a=1 and the extra map has a=2, so the result is "2". For a
	 * key b that only the servlet request has, its servlet value is returned.
	 */
	public String getParameter(String key) {
		String value;
		if (additionalParams_ != null) {
			value = additionalParams_.get(key);
		} else {
			value = null;
		}
		if (value == null) {
			value = request_.getParameter(key);
		}
		return value;
	}

	@Override
	public Iterator<String> getParameterNames() {
		// Merging into a Set means a name present in both layers is listed once.
		Set<String> keySet = new HashSet<>();
		final Map parameterMap = request_.getParameterMap();
		if (parameterMap != null) {
			keySet.addAll(parameterMap.keySet());
		}
		if (additionalParams_ != null) {
			keySet.addAll(additionalParams_.keySet());
		}
		return keySet.iterator();
	}

	@Override
	public String[] getParameterValues(String key) {
		String value;
		if (additionalParams_ != null) {
			value = additionalParams_.get(key);
		} else {
			value = null;
		}
		// Example: the servlet request has a=[1,3] and the extra map has a=2, so the result is
		// ["2"]. An extra value hides every servlet value for that key.
		if (value == null) {
			return request_.getParameterValues(key);
		}
		return new String[] { value };
	}

	public String getRemoteAddr() {
		return request_.getRemoteAddr();
	}

	/**
	 * Each call builds a new wrapper, so two calls return distinct Session objects over the same
	 * HttpSession.
	 */
	public Session getSession() {
		HttpSession httpSession = request_.getSession();
		return (httpSession == null)?null:new HttpSessionImpl(httpSession);
	}

	/**
	 * With create false, no HttpSession yields null here.
	 */
	public Session getSession(boolean create) {
		HttpSession httpSession = request_.getSession(create);
		return (httpSession == null)?null:new HttpSessionImpl(httpSession);
	}

	/**
	 * Holds only the servlet parameters; values added through the extra map are not in this map.
	 */
	public Map getSource() {
		return request_.getParameterMap();
	}

	/**
	 * Matches on File.getName, the last path segment, and the first match wins. A null name, no
	 * match or a plain servlet request all give null.
	 */
	public File getUploadedFile(String paramName) {
		File returnFile = null;
		if(paramName == null)
			return returnFile;
		
		if(request_ instanceof KHttpServletRequestWrapper){
			List<File> uploadedFiles = ((KHttpServletRequestWrapper)request_).getUploadedFiles();
			for(File uploadedFile : uploadedFiles){
				if(paramName.equals(uploadedFile.getName())){
					returnFile = uploadedFile;
					break;
				}
			}
		}
		return returnFile;
	}

	/**
	 * Gives null rather than an empty array when the request is not a KHttpServletRequestWrapper.
	 */
	public String[] getUploadedFileNames() {
		String[] fileNames = null;
		if(request_ instanceof KHttpServletRequestWrapper){
			List<File> uploadedFiles = ((KHttpServletRequestWrapper)request_).getUploadedFiles();
			fileNames = new String[uploadedFiles.size()];

			int index = 0;
			for(File uploadedFile : uploadedFiles){
				fileNames[index++] = uploadedFile.getName();
			}
		}
		return fileNames;
	}

	public File[] getUploadedFiles() {
		File[] ufArray = null;
		if(request_ instanceof KHttpServletRequestWrapper){
			List<File> uploadedFiles = ((KHttpServletRequestWrapper)request_).getUploadedFiles();
			ufArray = uploadedFiles.toArray(new File[uploadedFiles.size()]);
		}
		return ufArray;
	}

	public void setAttribute(String name, Object o){
		attrMap_.put(name, o);
	}

	/**
	 * Always throws, because the session here always comes from the servlet request.
	 */
	public void setSession(Session session){
		throw new RuntimeException("Not Required for HTTP Request");
	}

	/**
	 * Does nothing, so the given map has no effect on this request.
	 */
	@Override
	public void updateOriginalRequest(HashMap<String, Object> requestMap) {
	}
	
}
