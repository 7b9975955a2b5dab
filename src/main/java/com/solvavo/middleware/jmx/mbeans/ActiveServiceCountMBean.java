/*
 * JMX-facing contract for adjusting and reading per-service active counts.
 */
package com.solvavo.middleware.jmx.mbeans;

import java.util.HashMap;

public interface ActiveServiceCountMBean {

	public void DecrementServiceCount(String serviceId);
	public HashMap<String,Long> GetServiceIdMap();
	public void IncrementServiceCount(String serviceId);

}
