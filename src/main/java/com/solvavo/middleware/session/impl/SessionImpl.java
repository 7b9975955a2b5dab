package com.solvavo.middleware.session.impl;

import com.solvavo.middleware.session.Session;

import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

/**
 * Session backed by a plain in-memory HashMap.
 */
public class SessionImpl implements Session {

	private static final long serialVersionUID = 3977722213267289288L;
	HashMap session_ = new HashMap();

	/**
	 * @param key
	 * @return true is key exists else false
	 */
	@Override
	public boolean containsKey(String key) {
		// The null check is needed because HashMap accepts a null key. Without it, a value stored
		// under null would be reported as present.
		return ((key == null) ? false : session_.containsKey(key));
	}

	@Override
	public Object getAttribute(String key) {
		return session_.get(key);
	}

	@Override
	public Enumeration getAttributeNames() {
		// Names are copied into a new Vector, so the enumeration is a snapshot. Later set or
		// remove calls neither show up in it nor break it.
		Vector<String> attributeNames = new Vector<String>(10);
		if (session_ == null) {
			return attributeNames.elements();
		}
		Iterator<String> sessionKeys = session_.keySet().iterator();
		while (sessionKeys.hasNext())
			attributeNames.add(sessionKeys.next());
		return attributeNames.elements();
	}

	/**
	 * API to get session creation time
	 * 
	 * @return Long - Session creation time.
	 */
	@Override
	public long getCreationTime() {
		return 0;
	}

	/**
	 * API to get session Identifier
	 * 
	 * @return String - Unique Session Identifier.
	 */
	@Override
	public String getId() {
		return "sessionID";
	}

	/**
	 * API to get the time when this session last served the request for some
	 * resource
	 */
	@Override
	public long getLastAccessedTime() {
		return 0;
	}

	/**
	 * API to get maximum time this session can be active
	 */
	@Override
	public long getMaxInactiveInterval() {
		return 0;
	}

	/**
	 * API to invalidate the session.
	 */
	@Override
	public void invalidate() {

	}

	/**
	 * API to remove attribute from the session.
	 * 
	 * @param key
	 *            - Key for the used in session.
	 */
	@Override
	public void removeAttribute(String key) {
		session_.remove(key);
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
		// HashMap is unsynchronized, so one instance must not be shared across threads without
		// outside locking.
		session_.put(key, value);
	}

	/**
	 * API to set max inactive interval for the session
	 */
	@Override
	public void setMaxInactiveInterval(int interval) {

	}

}
