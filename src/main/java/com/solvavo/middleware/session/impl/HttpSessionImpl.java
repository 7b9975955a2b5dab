package com.solvavo.middleware.session.impl;

import com.solvavo.middleware.session.Session;

import java.util.Enumeration;

import javax.servlet.http.HttpSession;

import org.apache.log4j.Logger;

/**
 * Adapter that forwards every Session call to the wrapped servlet HttpSession and keeps no state
 * of its own.
 */
public class HttpSessionImpl implements Session {

	private static Logger logger = Logger.getLogger(HttpSessionImpl.class);
	HttpSession session_ = null;

	public HttpSessionImpl(HttpSession session) {
		this.session_ = session;
	}

	/**
	 * 
	 * @param key
	 * @return true is key exists else false
	 */
	@Override
	public boolean containsKey(String key) {
		// A null key returns false without touching the session. Otherwise the names are scanned
		// one by one, stopping at the first match.
		boolean found = false;
		if (key != null) {
			Enumeration attNames = this.session_.getAttributeNames();
			while (attNames.hasMoreElements()) {
				Object name = attNames.nextElement();
				if (key.equals(name)) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	@Override
	public Object getAttribute(String key) {
		return this.session_.getAttribute(key);
	}

	@Override
	public Enumeration getAttributeNames() {
		return this.session_.getAttributeNames();
	}

	/**
	 * API to get session creation time
	 * 
	 * @return Long - Session creation time.
	 */
	@Override
	public long getCreationTime() {
		return this.session_.getCreationTime();
	}

	/**
	 * API to get session Identifier
	 * 
	 * @return String - Unique Session Identifier.
	 */
	@Override
	public String getId() {
		return this.session_.getId();
	}

	/**
	 * API to get the time when this session last served the request for some
	 * resource
	 */
	@Override
	public long getLastAccessedTime() {
		return this.session_.getLastAccessedTime();
	}

	/**
	 * API to get maximum time this session can be active
	 */
	@Override
	public long getMaxInactiveInterval() {
		// The servlet API gives this in seconds as an int, widened here to long. A negative value
		// means the session never times out.
		return this.session_.getMaxInactiveInterval();
	}

	/**
	 * API to invalidate the session.
	 */
	@Override
	public void invalidate() {
		// Once invalidated, later calls on the wrapped session throw IllegalStateException.
		this.session_.invalidate();
	}

	/**
	 * API to remove attribute from the session.
	 * 
	 * @param key
	 *            - Key for the used in session.
	 */
	@Override
	public void removeAttribute(String key) {
		this.session_.removeAttribute(key);
	}

	/**
	 * API to persist the attribute in session.
	 * 
	 * @param key
	 *            - Name of the attribute.
	 * @param value
	 *            - Value of the attribute.
	 */
	@Override
	public void setAttribute(String key, Object value) {
		this.session_.setAttribute(key, value);
	}

	/**
	 * API to set max inactive interval for the session
	 */
	@Override
	public void setMaxInactiveInterval(int interval) {
		this.session_.setMaxInactiveInterval(interval);
	}

}
