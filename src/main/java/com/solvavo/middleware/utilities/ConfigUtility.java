package com.solvavo.middleware.utilities;

import com.solvavo.middleware.common.MiddlewareValidationListener;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 * This class is a utility class, which reads properties defined for different
 * services in Middleware layer.
 * 
 */
public class ConfigUtility {

	static final Logger logger = Logger.getLogger(ConfigUtility.class);
	static Properties resbundle = new Properties();

	static {
		FileInputStream in = null;
		try {
			in = new FileInputStream(MiddlewareValidationListener.getMIDDLEWARE_PROPERTIES());			
			resbundle.load(in);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (in != null)
				try {
					in.close();
				} catch (IOException e) {
					logger.error(e.getMessage());
				}
		}
	}
	
	/**
	 * Gets all loaded properties
	 * 
	 * @return HashMap that contains all properties with key value pairs
	 */
	public static HashMap<String, String> getAllProperties() {
		// Returns a fresh copy, so changing it leaves the loaded properties untouched.
		HashMap<String, String> hm = new HashMap<String, String>();
		for (Map.Entry<Object, Object> propEntry : resbundle.entrySet()) {
			hm.put(propEntry.getKey().toString(), propEntry.getValue()
					.toString());
		}
		return hm;
	}

	/**
	 * Gets the value associated with a key in the properties file
	 * 
	 * @param key
	 *            the key
	 * @return The value associated with the key
	 */
	public static String getProperty(String key) {
		// Returns null when the key is absent.
		return resbundle.getProperty(key);
	}

}
