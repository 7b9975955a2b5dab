/*
 * Fills the shared device cache from the device database in one of two ways: reloading the devices
 * behind every user agent already in the cache's UA map, or loading the set that getPopularDevices
 * returns. Each way opens a connection, fetches a device list, hands it to updateCache, and closes
 * the connection in finally. Database errors are logged rather than thrown.
 */
package com.solvavo.devicecentral.client;

import com.solvavo.commons.exception.KonyDeviceCentralException;
import com.solvavo.commons.vo.Device;
import com.solvavo.devicecentral.api.apiimpl.DCAConsumerAPIImpl;
import com.solvavo.devicecentral.cache.DBCacheManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Set;

import org.apache.log4j.Logger;

public class DeviceDBClientManager {
	final static Logger logger = Logger.getLogger(DeviceDBClientManager.class);
	
	/**
	 * putDevice returns false when the id is already cached, so an existing device is skipped
	 * entirely and its UA map entry is left unchanged.
	 */
	private void updateCache(DBCacheManager dbCacheManager, ArrayList deviceCollection) {
		Device device;
		for(int deviceCount=0; deviceCount < deviceCollection.size(); deviceCount++){
			device = (Device)deviceCollection.get(deviceCount);
			if(dbCacheManager.putDevice(device.deviceid,device)){
				// updateDeviceUAMap adds the entry only if this user agent has no mapping yet, so
				// an existing mapping is kept.
				dbCacheManager.updateDeviceUAMap(device.useragent, device.deviceid);
			}
		}
	}
	
	public void loadDevicesIntoCache() {
		
		DBCacheManager dbCacheManager = DBCacheManager.getInstance();
		HashMap userAgentMap = dbCacheManager.getDeviceUAMap();
		if(userAgentMap!=null){
			DCAConsumerAPIImpl dcAPIImpl = new DCAConsumerAPIImpl(); 
			Connection dbConnection = DCAConsumerAPIImpl.getConnection();
			Set userAgentSet = userAgentMap.keySet();
			// Takes a snapshot of the cached user agents before the loop below adds more keys to
			// the same map.
			String[] userAgents = (String[]) userAgentSet.toArray(new String[0]);

			try {
				ArrayList deviceCollection = dcAPIImpl.getDevices(dbConnection, userAgents);
				// A null or empty result leaves the cache as it was.
				if ((deviceCollection != null) && !deviceCollection.isEmpty()) {
					updateCache(dbCacheManager, deviceCollection);
				}
			} catch (KonyDeviceCentralException e) {
				logger.error(e.getMessage(),e);
			} finally{
				if (dbConnection != null) {
					try {
						dbConnection.close();
					} catch (SQLException sqlE) {
						logger.error("12002 - Error while closing connection",sqlE);
					}
				}
				
			}
		}
	}
	
	public void loadInitalSetIntoCache() {
		DBCacheManager dbCacheManager = DBCacheManager.getInstance();
		DCAConsumerAPIImpl dcAPIImpl = new DCAConsumerAPIImpl(); 
		Connection dbConnection = DCAConsumerAPIImpl.getConnection();
		try {
			ArrayList deviceCollection = dcAPIImpl.getPopularDevices(dbConnection);
			if ((deviceCollection != null) && !deviceCollection.isEmpty()) {
				updateCache(dbCacheManager, deviceCollection);
			}
		} catch (KonyDeviceCentralException e) {
			logger.error(e.getMessage(),e);
		} finally{
			if (dbConnection != null) {
				try {
					dbConnection.close();
				} catch (SQLException sqlE) {
					logger.error("12002 - Error while closing connection",sqlE);
				}
			}
		}
		
	}
}
