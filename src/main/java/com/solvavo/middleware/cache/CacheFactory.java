package com.solvavo.middleware.cache;

import java.io.IOException;

import org.apache.log4j.Logger;

public class CacheFactory implements CacheInterface {
	private static final Logger logger = Logger.getLogger(CacheFactory.class);
	private static CacheInterface _cacheInterface = null;

	static {
		// Built at class load. On IOException a fatal log is written and _cacheInterface stays
		// null; the next getInstance() then tries again.
		getInstance();
	}

	private CacheFactory() {
	}

	/**
	 * Returns the shared memcache wrapper itself, not a CacheFactory, or null while it cannot be
	 * built.
	 */
	public static synchronized CacheInterface getInstance() {
		if (_cacheInterface == null) {
			try {
				_cacheInterface = MemCacheWrapper.getInstance();
			} catch (IOException e) {
				logger.fatal("Error initializing the cache instance", e);
			}
		}
		return _cacheInterface;
	}

	@Override
	public boolean delete(String key) {
		return _cacheInterface.delete(key);
	}

	@Override
	public Object retrieve(String key) {
		return _cacheInterface.retrieve(key);
	}

	@Override
	public boolean store(String cacheID, Object cacheObject, int ttl) {
		return _cacheInterface.store(cacheID, cacheObject, ttl);
	}

}
