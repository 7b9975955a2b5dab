/*
 * Provides a single lazily created session manager backed by the cache that CacheFactory returns.
 * The expiry in seconds is read from the memcache.expiry property when the class loads.
 */
package com.solvavo.middleware.common;

import com.solvavo.middleware.cache.CacheFactory;
import com.solvavo.middleware.utilities.ConfigUtility;

import org.apache.log4j.Logger;

public class SessionManager extends BaseSessionManager{

    private static final Logger logger = Logger.getLogger(SessionManager.class);

    static {
        try{
            // A missing or non-numeric property makes parseInt throw NumberFormatException, so the
            // field keeps its inherited value.
            SESSION_EXIRY_SEC = Integer.parseInt(ConfigUtility.getProperty("memcache.expiry"));
        }catch(NumberFormatException e) {
            logger.error("Cache expiry not found in middleware properties. Using default 600 sec", e);
        }
    }

    private SessionManager() {
        try {
            // If this fails, the error is logged and cacheWrapper is left unassigned.
            cacheWrapper = CacheFactory.getInstance();
        } catch (Exception e) {
            logger.error("Unable to create MemCacheWrapper", e);
        }
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    public static synchronized BaseSessionManager getInstance() {
        if (sessionManager == null) {
            sessionManager = new SessionManager();
        }
        return sessionManager;
    }
}
