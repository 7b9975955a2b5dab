/*
 * Wraps a pool of spymemcached clients behind CacheInterface as one lazily built, process-wide
 * instance. The constructor reads the client count, store timeout and attempt counts from
 * middleware properties into static fields, and keeps the defaults when a value is blank or not a
 * number. It connects every client to the same address list. Each store, retrieve and delete picks
 * a client at random for each attempt and waits at most the store timeout on asynchronous results.
 * A store that fails or times out on its first try is retried through storebyNoofattempts, while
 * delete and retrieve loop over their own attempts.
 */
package com.solvavo.middleware.cache;

import com.solvavo.middleware.common.SessionManager;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.io.IOException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import net.spy.memcached.AddrUtil;
import net.spy.memcached.MemcachedClient;
import net.spy.memcached.OperationTimeoutException;

import org.apache.log4j.Logger;

public class MemCacheWrapper implements CacheInterface {
	/**
	 * Set once by getInstance and kept afterwards; it stays null if the constructor throws.
	 */
	private static MemCacheWrapper _wrapper;
	private static final Logger logger = Logger.getLogger(MemCacheWrapper.class);
	private static final boolean isDebug = logger.isDebugEnabled();
	/**
	 * Read once at class load from memcache.cluster and given to AddrUtil for every client, so all
	 * clients share the same servers.
	 */
	private static final String MEMCACHE_ADDRESSES = ConfigUtility.getProperty("memcache.cluster");
	/**
	 * Filled in the constructor with NO_OF_MEMCACHE_CLIENTS entries; getMemClient indexes into it.
	 */
	private MemcachedClient[] _memClients;
	/**
	 * Milliseconds that each set or delete future is waited on before the attempt counts as timed
	 * out. These settings are static, but the constructor overwrites them from configuration.
	 */
	private static int STORE_TIMEOUT = 100;
	private static int NO_OF_RETRIEVE_ATTEMPTS = 3;
	private static int NO_OF_STORE_ATTEMPTS = 3;
	private static int NO_OF_MEMCACHE_CLIENTS = 3;

	/**
	 * Each setting is read in its own try block, so a non-numeric value only logs an error and
	 * leaves that field at its default; for example, memcache.store.time=abc keeps 100 ms.
	 */
	private MemCacheWrapper() throws IOException {
		String property;
		try {
			// The client count is read before the client array below is sized from it.
			property = ConfigUtility.getProperty("memcache.no.of.clients");
			if (property != null && property.trim().length() != 0) {
				NO_OF_MEMCACHE_CLIENTS = Integer.parseInt(property);
				if (isDebug) {
					logger.debug("No .of memcache clients: " + NO_OF_MEMCACHE_CLIENTS);
				}
			} else {
				logger.error("memcache.no.of.clients not found in middleware properties. Using default 3 clients");
			}
		} catch (NumberFormatException numberFormatException) {
			logger.error("memcache.no.of.clients not found in middleware properties. Using default 3 clients",
					numberFormatException);
		}

		try {
			property = ConfigUtility.getProperty("memcache.store.time");
			if (property != null && property.trim().length() != 0) {
				STORE_TIMEOUT = Integer.parseInt(property);
				if (isDebug) {
					logger.debug("store time out: " + STORE_TIMEOUT);
				}
			} else {
				logger.error("memcache.store.time not found in middleware properties. Using default 100 milliseconds");
			}
		} catch (NumberFormatException numberFormatException) {
			logger.error("memcache.store.time not found in middleware properties. Using default 100 milliseconds",
					numberFormatException);
		}

		try {
			// Each client connects to the full address list. An IOException shuts down the clients
			// already built and is rethrown, so getInstance fails and no instance is kept.
			_memClients = new MemcachedClient[NO_OF_MEMCACHE_CLIENTS];
			for (int i = 0; i <= NO_OF_MEMCACHE_CLIENTS - 1; i++) {
				_memClients[i] = new MemcachedClient(AddrUtil.getAddresses(MEMCACHE_ADDRESSES));
			}
		} catch (IOException e) {
			logger.error("Unable to initalize Memcache Client", e);
			for (MemcachedClient client : _memClients) {
				if (client != null) client.shutdown();
			}
			throw e;
		}

		try {
			property = ConfigUtility.getProperty("memcache.storeattempts");
			if (property != null && property.trim().length() != 0) {
				NO_OF_STORE_ATTEMPTS = Integer.parseInt(property);
				if (isDebug) {
					logger.debug("No .of store attempts: " + NO_OF_STORE_ATTEMPTS);
				}
			} else {
				logger.error("memcache.storeattempts not found in middleware properties. Using default 3 attempts");
			}
		} catch (NumberFormatException numberFormatException) {
			logger.error("memcache.storeattempts not found in middleware properties. Using default 3 attempts",
					numberFormatException);
		}

		try {
			property = ConfigUtility.getProperty("memcache.retriveattempts");
			if (property != null && property.trim().length() != 0) {
				NO_OF_RETRIEVE_ATTEMPTS = Integer.parseInt(property);
				if (isDebug) {
					logger.debug("No .of retrieve attempts: " + NO_OF_RETRIEVE_ATTEMPTS);
				}
			} else {
				logger.error("memcache.retriveattempts not found in middleware properties. Using default 3 attempts");
			}
		} catch (NumberFormatException numberFormatException) {
			logger.error("memcache.retriveattempts not found in middleware properties. Using default 3 attempts",
					numberFormatException);
		}

	}

	/**
	 * Synchronized so that concurrent first callers build only one instance; an IOException from
	 * the constructor propagates, and the next call tries again.
	 */
	public static synchronized MemCacheWrapper getInstance() throws IOException {
		if (_wrapper == null) {
			_wrapper = new MemCacheWrapper();
		}
		return _wrapper;
	}

	private MemcachedClient getMemClient() {
		// Math.random() is in [0,1), so the truncated product falls in 0..N-1; with 3 clients, 0.7
		// gives 2.1 and so client 2.
		int clientno = (int) (Math.random() * NO_OF_MEMCACHE_CLIENTS);
		if (isDebug) {
			logger.debug("Selected the client no: " + clientno);
		}
		return _memClients[clientno];
	}

	/**
	 * Retry path used by store after its own first attempt has failed. It makes
	 * NO_OF_STORE_ATTEMPTS - 1 more set calls and stops at the first one that completes within the
	 * timeout, returning its Boolean. With the default of 3 it adds attempts 2 and 3, so one store
	 * call tries three times in all. It returns false, with one summary error, if none of them
	 * completes.
	 */
	private boolean storebyNoofattempts(String cacheID, Object cacheObject, int ttl) {

		boolean status = false;
		Future<Boolean> f = null;
		// - starting from 1, 1st attempt made to store and then no.of attempts to store
		for (int i = 1; i <= (NO_OF_STORE_ATTEMPTS - 1); i++) {
			// A new client is chosen for each attempt, so a retry may reach a different connection
			// than the one that failed.
			f = getMemClient().set(cacheID, ttl, cacheObject);
			if (f != null) {
				try {
					status = f.get(STORE_TIMEOUT, TimeUnit.MILLISECONDS);
					break;
				} catch (OperationTimeoutException e) {
					// The future of a failed attempt is cancelled unless it was the last attempt.
					if (i != (NO_OF_STORE_ATTEMPTS - 1)) {
						f.cancel(true);
					}
				} catch (TimeoutException e) {
					if (i != (NO_OF_STORE_ATTEMPTS - 1)) {
						f.cancel(true);
					}
				} catch (ExecutionException e) {
					if (i != (NO_OF_STORE_ATTEMPTS - 1)) {
						f.cancel(true);
					}
					logger.error("Unable to store object in memcached for key: " + cacheID + " in " + (i + 1)
							+ " attempt on Node. ", e);
				} catch (InterruptedException e) {
					if (i != (NO_OF_STORE_ATTEMPTS - 1)) {
						f.cancel(true);
					}
					logger.error("Unable to store object in memcached for key: " + cacheID + " in " + (i + 1)
							+ " attempt on Node. ", e);
				}
			}
		}
		// status is also false when a set completes but reports false; that case breaks the loop
		// and is logged here as well.
		if (status == false) {
			logger.error("Unable to store object in memcached for key: " + cacheID + " in " + NO_OF_STORE_ATTEMPTS
					+ " attempts from Node. ");
		}
		return status;
	}

	/**
	 * Tries up to NO_OF_RETRIEVE_ATTEMPTS random clients and returns the Boolean of the first
	 * delete future that completes within STORE_TIMEOUT; if every attempt throws or times out, the
	 * result is false.
	 */
	@Override
	public boolean delete(String cacheID) {
		boolean result = false;
		Future<Boolean> f = null;

		for (int i = 0; i < NO_OF_RETRIEVE_ATTEMPTS; i++) {
			MemcachedClient memClient = getMemClient();
			if (memClient != null) {
				boolean status = false;
				f = memClient.delete(cacheID);
				try {
					status = f.get(STORE_TIMEOUT, TimeUnit.MILLISECONDS);
					result = status;
					// A completed future ends the loop even when it yields false, so a false
					// result is not retried.
					break;
				} catch (InterruptedException ie) {
					if (i != (NO_OF_STORE_ATTEMPTS - 1)) {
						f.cancel(true);
					}
				} catch (ExecutionException ee) {
					if (i != (NO_OF_STORE_ATTEMPTS - 1)) {
						f.cancel(true);
					}
				} catch (TimeoutException to) {
					if (i != (NO_OF_STORE_ATTEMPTS - 1)) {
						f.cancel(true);
					}
				}
			}

		}
		return result;
	}

	/**
	 * Returns the first value read through a non-null client, or null when the key is absent or
	 * every attempt threw.
	 */
	@Override
	public Object retrieve(String cacheID) {
		Object cacheObject = null;
		for (int i = 0; i < NO_OF_RETRIEVE_ATTEMPTS; i++) {
			MemcachedClient memClient = getMemClient();
			try {
				if (memClient != null) {
					cacheObject = memClient.get(cacheID);
					// A null result is logged as an error but not retried, because the break below
					// runs in both cases.
					if (null == cacheObject) {
						logger.error("Cache object from memcache is null for cacheID: " + cacheID + " on Node.");
					} else {
						if (isDebug) {
							logger.debug("retrieved Object from memcache with Key: " + cacheID + " on Node Num: "
									+ SessionManager.getNodeNumber());
						}
					}
					break;
				} else {
					continue;
				}
			} catch (Exception e) {
				logger.error("Unable to retrieve cache object from memcache for cacheID: " + cacheID + " in "
						+ (i + 1) + " attempt on Node Num: " + SessionManager.getNodeNumber(), e);
				// Only an exception moves on to the next attempt, with another randomly chosen
				// client.
				continue;
			}

		}
		return cacheObject;
	}

	/**
	 * Makes one set call itself and passes to storebyNoofattempts only on a timeout, execution or
	 * interrupt failure, so the attempts total NO_OF_STORE_ATTEMPTS; a completed set that returns
	 * false is returned as is.
	 */
	@Override
	public boolean store(String cacheID, Object cacheObject, int ttl) {
		boolean cacheResult = false;

		// A null, empty or whitespace-only key returns false without contacting memcached.
		if (cacheID != null && cacheID.trim().length() > 0) {
			if (isDebug) {
				logger.debug("Storing the object to MemCache with id: " + cacheID);
			}

			MemcachedClient memClient = getMemClient();
			if (memClient != null) {
				Future<Boolean> fb = memClient.set(cacheID, ttl, cacheObject);
				if (fb != null) {

					try {
						cacheResult = fb.get(STORE_TIMEOUT, TimeUnit.MILLISECONDS);
					} catch (OperationTimeoutException e) {
						// Timeouts are retried without logging; only execution and interrupt
						// failures log the first attempt's error.
						cacheResult = storebyNoofattempts(cacheID, cacheObject, ttl);
					} catch (TimeoutException e) {
						cacheResult = storebyNoofattempts(cacheID, cacheObject, ttl);
					} catch (ExecutionException e) {
						logger.error("Unable to store object in memcached for key: " + cacheID
								+ " in 1st attempt. \nAttempting " + (NO_OF_STORE_ATTEMPTS - 1) + " more times on Node.", e);
						cacheResult = storebyNoofattempts(cacheID, cacheObject, ttl);
					} catch (InterruptedException e) {
						logger.error("Unable to store object in memcached for key: " + cacheID
								+ " in 1st attempt. \nAttempting " + (NO_OF_STORE_ATTEMPTS - 1) + " more times on Node.", e);
						cacheResult = storebyNoofattempts(cacheID, cacheObject, ttl);
					}

				}
			}
		}

		return cacheResult;
	}

}
