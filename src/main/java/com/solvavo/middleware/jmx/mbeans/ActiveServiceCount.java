/*
 * Keeps a live count per service id in one static map shared by every instance. Counts change only
 * while MiddlewareValidationListener reports beans instantiated, null ids are ignored, and every
 * update locks the map itself.
 */
package com.solvavo.middleware.jmx.mbeans;

import com.solvavo.middleware.common.MiddlewareValidationListener;

import java.util.HashMap;

public class ActiveServiceCount implements ActiveServiceCountMBean {

	/**
	 * Static, so all instances share these counts, and the map doubles as the lock for each
	 * read-modify-write.
	 */
	private static HashMap<String, Long> serviceCount = new HashMap<String, Long>();

	public ActiveServiceCount(){

	}

	/**
	 * Constructing with an id counts one use of that service, e.g. two constructions for "svc"
	 * give svc=1 then svc=2.
	 */
	public ActiveServiceCount(String serviceId){
		if (MiddlewareValidationListener.isBeansInstantiated()) {
			IncrementServiceCount(serviceId);
		}
	}

	public void DecrementServiceCount(String serviceId){
		if (MiddlewareValidationListener.isBeansInstantiated()) {
			if(serviceId != null){
				synchronized (serviceCount) {
					Long current = serviceCount.get(serviceId);
					// Ids that were never incremented are ignored here rather than added.
					if (current != null) {
						Long count = current - 1;
						serviceCount.put(serviceId, count);
					}
				}
			}
		}
	}

	/**
	 * Returns a copy of the map, taken under the lock the updates use.
	 */
	public HashMap<String,Long> GetServiceIdMap(){
		synchronized (serviceCount) {
			return new HashMap<String, Long>(serviceCount);
		}
	}

	public void IncrementServiceCount(String serviceId){
		if (MiddlewareValidationListener.isBeansInstantiated()) {
			if (serviceId != null) {
				synchronized (serviceCount) {
					Long current = serviceCount.get(serviceId);
					if (current != null) {
						Long count = current + 1;
						serviceCount.put(serviceId, count);
					} else {
						serviceCount.put(serviceId, 1L);
					}
				}
			}
		}
	}
}
