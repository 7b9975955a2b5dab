/*
 * Lazily builds one process-wide OSCache administrator from oscache.properties under the
 * middleware home, and offers get and put around it. getInstance creates the singleton, and the
 * constructor fills the static cache field only when the file exists, so cache can stay null; both
 * methods then just log and do nothing. Reads share the read lock and writes take the exclusive
 * write lock of one static ReentrantReadWriteLock, each waiting at most 30 seconds. On a timeout
 * or an interrupt, a read returns null and a write is dropped.
 */
package com.solvavo.middleware.ehcache;

import com.solvavo.middleware.common.MiddlewareValidationListener;
import com.opensymphony.oscache.base.NeedsRefreshException;
import com.opensymphony.oscache.general.GeneralCacheAdministrator;
import com.opensymphony.oscache.web.filter.ExpiresRefreshPolicy;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.apache.log4j.Logger;

/**
 * <p>
 * OSCache backed implementation of {@link ResultCache}, configured from the
 * oscache.properties file in the middleware boot configuration.
 * 
 */

public class ResultCacheImpl implements ResultCache {

	public static GeneralCacheAdministrator cache = null;
	private static final Logger logger = Logger.getLogger(ResultCache.class);
	/**
	 * Read once when the class loads, so changing the log level later does not turn debug output
	 * on or off here.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();
	private static ResultCacheImpl instance = null;
	private final static ReadWriteLock readWriteLock = new ReentrantReadWriteLock();

	private ResultCacheImpl() {

		// cache is public and static, so a value assigned anywhere else makes the constructor skip
		// loading the file.
		if (cache == null) {
			File file = new File(
					MiddlewareValidationListener.getMIDDLEWARE_HOME()
							+ "/middleware/middleware-bootconfig/oscache.properties");
			if (file.exists()) {
				Properties props = new Properties();
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(file);
					props.load(fis);
				} catch (FileNotFoundException fe) {
					logger.error("Unable to locate the oscache.properties file.");
				} catch (IOException e) {
					logger.error("Unable to read file oscache.properties");
				} finally {
					if (fis != null) {
						try {
							fis.close();
						} catch (IOException e) {
							logger
									.error("Unable to close the oscache.properties file");
						}
					}
				}
				// If reading the file failed, the administrator is still built from whatever was
				// loaded, possibly an empty Properties.
				cache = new GeneralCacheAdministrator(props);

				if (cache != null) {
					if (isDebug) {
						logger.debug("Instantiated the cache. Returning the cache.");
					}
				}
			}
		}
	}

	/**
	 * Synchronized so that first calls racing each other create only one instance; the file is
	 * read while this class lock is held.
	 */
	public static synchronized ResultCacheImpl getInstance() {
		if (instance == null) {
			instance = new ResultCacheImpl();
		}
		return instance;
	}

	/**
	 * This function retrieves a object from the cache for a given key
	 */
	public Object retrieveFromCache(String key) {
		Object value = null;
		Lock lock = null;
		// only a lock that was actually acquired may be released
		boolean locked = false;
		try {
			lock = readWriteLock.readLock();
			// The timed wait keeps a caller from blocking forever behind a long write.
			if (lock.tryLock(30, TimeUnit.SECONDS)) {
				locked = true;
				if (cache != null) {
					try {
						value = cache.getFromCache(key);
						if (isDebug) {
							logger
									.debug("Retrieved the object into cache successfully");
						}
					} catch (NeedsRefreshException nfe) {
						// OSCache expects putInCache or cancelUpdate after this exception so that
						// other threads are not blocked on the entry. Storing null releases it,
						// and value stays null for the caller.
						logger.error("The value has expired in cache");
						cache.putInCache(key, null);
					}
				} else {
					logger.error("Error : Unable to locate cache.");
				}
			} else {
				logger
						.error("Error: Unable to acquire lock on cache after waiting for 30 secs.");
			}
		} catch (InterruptedException ie) {
			logger.error("Error occurred while trying to read the cache.");
		} finally {
			if (lock != null && locked) {
				lock.unlock();
			}
		}
		return value;
	}

	/**
	 * This function inserts a value into the cache with a key,value,expirytime
	 */
	public void insertIntoCache(String objectKey, Object content, int expTime) {
		Lock lock = null;
		// only a lock that was actually acquired may be released
		boolean locked = false;
		try {
			lock = readWriteLock.writeLock();
			if (lock.tryLock(30, TimeUnit.SECONDS)) {
				locked = true;
				// The entry goes stale after expTime seconds: with 60, a read 61 seconds later
				// goes through the branch above and returns null.
				ExpiresRefreshPolicy policy = new ExpiresRefreshPolicy(expTime);
				if (cache != null) {
					cache.putInCache(objectKey, content, policy);
					if (isDebug) {
						logger.debug("Inserted the object into cache successfully");
					}
				} else {
					logger.error("Error: Unable to locate cache.");
				}
			} else {
				logger
						.error("Error: Unable to acquire lock on cache after waiting for 30 secs.");
			}
		} catch (InterruptedException ie) {
			logger.error("Error occurred while trying to update the cache.");
		} finally {
			if (lock != null && locked) {
				lock.unlock();
			}

		}
	}

}
