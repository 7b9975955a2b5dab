package com.solvavo.middleware.session;

import java.io.Serializable;
import java.util.Enumeration;

/**
 * The middleware's view of a user session, kept in memcached between requests or backed by the
 * container's HttpSession.
 */
public interface Session extends Serializable {

	boolean containsKey(String key);

	Object getAttribute(String key);

	Enumeration getAttributeNames();

	long getCreationTime();

	String getId();

	long getLastAccessedTime();

	long getMaxInactiveInterval();

	void invalidate();

	void removeAttribute(String key);

	void setAttribute(String key, Object value);

	void setMaxInactiveInterval(int interval);
}
