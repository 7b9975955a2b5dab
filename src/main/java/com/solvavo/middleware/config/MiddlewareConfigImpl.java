package com.solvavo.middleware.config;

/**
 * Holds Middleware configuration values.
 * The p_exclude property contains a comma-separated list of parameter names whose values must not be written to logs.
 */
public class MiddlewareConfigImpl {
	private String  p_exclude           = "pwd,password,jsessionid,cookie,passwrd,pword";

	/**
	 * Returns the names as one unsplit comma-separated string, as configured.
	 */
	public String getP_exclude() {
		return p_exclude;
	}
	
}
