package com.solvavo.middleware.common;

import com.solvavo.middleware.utilities.ConfigUtility;

/**
 * The middleware's settings (middleware.properties) as one shared instance.
 */
public class Config {

	private static final Config instance = new Config();

	public static Config getInstance() {
		return instance;
	}

	public String getParam(String name) {
		return ConfigUtility.getProperty(name);
	}
}
