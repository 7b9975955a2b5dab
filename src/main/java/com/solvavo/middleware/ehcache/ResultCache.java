package com.solvavo.middleware.ehcache;

/**
 * 
 * This interface provides a structure for creating implementation for 
 * any 3rd party specific cache functionality.  
 * 
 * No further implementation is done
 * inside this class.
 *
 */

public interface ResultCache {
	
	  /**
   * This function retrieves a object from the cache 
   * for a given key
   */
	public Object retrieveFromCache(String key);
	
	/**
   * This function inserts a value into the cache with 
   * a key,value,expirytime
   */
	public void insertIntoCache(String objectKey, Object content, int expTime);


}
