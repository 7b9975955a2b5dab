/*
 * Holds a request entirely in memory, built from a map of parameter values and not tied to any
 * servlet request. updateOriginalRequest sorts the map's values by type: a String[] is stored as
 * given, a String is added as a one-element list, and a File is collected as an uploaded file,
 * while other values are dropped. Because no transport request exists, getHeader, getRemoteAddr
 * and getOriginalRequest return null. The session is created on first use unless setSession
 * supplied one first.
 */
package com.solvavo.middleware.controller.impl;

import com.solvavo.middleware.controller.DataControllerRequest;
import com.solvavo.middleware.session.Session;
import com.solvavo.middleware.session.impl.SessionImpl;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class DataControllerRequestImpl implements DataControllerRequest{

	/**
	 * Arrays built by addRequestParam_ always hold at least one element, and getParameter reads
	 * element 0.
	 */
	private HashMap<String, String []>		paramMap_ 	= new HashMap<String, String []>();
	private HashMap<String, Object> 		attrMap_ 	= new HashMap<String, Object>(0);
	/**
	 * Looked up by File.getName in getUploadedFile; the map keys the files came under are not
	 * kept.
	 */
	private List<File> files						= new ArrayList<File>(0);
	private Session session_						= null;

	/**
	 * A null map leaves every parameter map and list empty.
	 */
	public DataControllerRequestImpl(HashMap<String, Object> requestParams){
		updateOriginalRequest(requestParams);
	}

	/**
	 * Appends instead of replacing. Example: stored ["a"] plus "b" becomes ["a","b"]. A new array
	 * is built each time, so arrays returned earlier stay unchanged.
	 */
	public void addRequestParam_(String key, String value) {
		if (paramMap_.get(key) != null) {
			String[] tempVals = new String[(paramMap_.get(key)).length + 1];
			System.arraycopy(paramMap_.get(key), 0, tempVals, 0
					, tempVals.length - 1);
			tempVals[tempVals.length - 1] = value;
			paramMap_.put(key, tempVals);
		} else {
			paramMap_.put(key, new String[] { value });
		}
	}

	public DataControllerRequest clone() {
		// Passing null leaves paramMap_ empty until it is copied below. The copy is shallow, so the
		// value arrays are shared with the clone.
		DataControllerRequestImpl clonedRequest = new DataControllerRequestImpl(null);
		if (this.paramMap_ != null) {
			clonedRequest.paramMap_ = new HashMap<String, String[]>(this.paramMap_);
		}
		clonedRequest.attrMap_.putAll(this.attrMap_);
		clonedRequest.files.addAll(this.files);
		return clonedRequest;
	}

	public boolean containsKeyInRequest(String key) {
		return paramMap_.containsKey(key);
	}

	public boolean containsKeyInRequestContext(String key) {
		return attrMap_.containsKey(key);
	}

	public Object getAttribute(String name) {
		return attrMap_.get(name);
	}

	public Iterator<String> getAttributeNames() {
		return attrMap_.keySet().iterator();
	}

	public String getHeader(String headerName) {
		return null;
	}

	public Object getOriginalRequest() {
		return null;
	}

	/**
	 * Only the first value is returned, so a key stored as ["1","2"] gives "1".
	 */
	public String getParameter(String key) {
		String [] paramValues = paramMap_.get(key);
		return (paramValues != null)?paramValues[0]:null;
	}

	public Iterator<String> getParameterNames() {
		return paramMap_.keySet().iterator();
	}

	public String[] getParameterValues(final String key) {
		return paramMap_.get(key);
	}

	public String getRemoteAddr() {
		return null;
	}

	public Session getSession() {
		if(session_ == null){
			session_ = new SessionImpl();
		}
		return session_;
	}

	/**
	 * The create flag is ignored, and a SessionImpl is made when none exists.
	 */
	public Session getSession(final boolean create) {
		if(session_ == null){
			session_ = new SessionImpl();
		}
		return session_;
	}

	/**
	 * Returns the live map, so changes made through it change this request's parameters.
	 */
	@Override
	public Map getSource() {
		return paramMap_;
	}

	/**
	 * Compares paramName with each file's getName and returns the first match, or null when no
	 * name matches.
	 */
	public File getUploadedFile(final String paramName){
		File retFile = null;
		for( final File file : files){
			if(paramName.equals(file.getName())){
				retFile = file;
				break;
			}
		}
	
		return retFile;
	}

	public String[] getUploadedFileNames(){
		final String[] fileNamesList = new String[files.size()];
		int index = 0;
		for( final File file : files){
			fileNamesList[index++] = file.getName();
		}
		return fileNamesList;
	}

	public File[] getUploadedFiles(){
		return files.toArray(new File[files.size()]);
	}

	public void setAttribute( String name, Object o){
		attrMap_.put(name, o);
	}

	public void setSession(final Session session){
		this.session_ = session;
	}

	/**
	 * paramMap_ is replaced before the loop, so earlier parameters are discarded and the String
	 * branch appends into the new map, while files keeps its earlier entries. Example: {a:"x",
	 * b:["1","2"], f:File} gives a→["x"], b→["1","2"] and one more file.
	 */
	public void updateOriginalRequest(HashMap<String, Object> requestMap) {
		if (requestMap != null) {
			paramMap_ = new HashMap<String, String[]>(requestMap.size());
			Iterator<String> iterator = requestMap.keySet().iterator();
			while (iterator.hasNext()) {
				String key = iterator.next();
				Object val = requestMap.get(key);
				if (val instanceof String[]) {
					paramMap_.put(key, (String[])val);
				} else if (val instanceof String) {
					addRequestParam_(key, (String)val);
				} else if (val instanceof File) {
					files.add((File)val);
				}
			}
		}
	}
	
}
