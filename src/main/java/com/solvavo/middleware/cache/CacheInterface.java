/*
 * Cache contract: store an object under a key with a time-to-live, retrieve it and delete it by
 * key.
 */
package com.solvavo.middleware.cache;

public interface CacheInterface {
	public boolean delete(String cacheID);

	public Object retrieve(String cacheID);

	public boolean store(String cacheID, Object cacheObject, int ttl);

}
