package com.solvavo.devicecentral.client;

import com.solvavo.commons.constants.DeviceIdentifierEnum;
import com.solvavo.commons.exception.KonyDeviceCentralException;
import com.solvavo.commons.vo.Device;
import com.solvavo.devicecentral.api.apiimpl.DCAConsumerAPIImpl;
import com.solvavo.devicecentral.cache.DBCacheManager;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Interface to the Device Centralized Repository
 * 
 * 
 */
public class ClientAPI {
	private static final DBCacheManager dbCacheManager = DBCacheManager.getInstance();
	private static final Logger logger = Logger.getLogger(ClientAPI.class);
	/**
	 * Fixed at class load, as in DBCacheManager.
	 */
	private static final boolean isDebug = logger.isDebugEnabled();

	/**
	 * 
	 * Invocation of this method populates the client side device cache, by
	 * fetching device details from the device database & inserts into the
	 * cache. Returns the fetched device. Performs
	 * centralized logging and exception handling for any data errors.
	 * 
	 */
	private Device getDeviceFromDB(String identifier, DeviceIdentifierEnum identifierType){
		
		// Returns null when there is no connection or when the lookup throws; the exception is
		// logged, not rethrown. A device with id 0 is returned to the caller but is not cached.
		Device device = null;
		DCAConsumerAPIImpl dcAPIImpl = new DCAConsumerAPIImpl(); 
		Connection dbConnection = DCAConsumerAPIImpl.getConnection();
		
		if(dbConnection == null) {
			logger.error("Unable to establish connection to the device database");
		} else {
			try {
				device = dcAPIImpl.getDevice(dbConnection, identifier,identifierType);
				int deviceId = device.deviceid;
				// Only USERAGENT and RCDEVICEIDENTIFIER lookups record a key mapping. Any other
				// identifier type only adds the device itself.
				if(deviceId != 0){
					if(identifierType==DeviceIdentifierEnum.USERAGENT){
						dbCacheManager.updateDeviceUAMap(identifier, deviceId);
						if(isDebug) logger.debug("Device found in the Device DB " +" Updating the UA Map in Cache ");
					} else if(identifierType==DeviceIdentifierEnum.RCDEVICEIDENTIFIER){
						dbCacheManager.updateDeviceIdentifierMap(identifier, deviceId);
						if(isDebug) logger.debug("Device found in the Device DB " +" Updating the UA Map in Cache ");
					}
				}
				if(deviceId != 0){
					// putDevice keeps an entry that is already cached, so a freshly read copy does
					// not replace it.
					dbCacheManager.putDevice(deviceId,device);
				}
			} catch (KonyDeviceCentralException e) {
				logger.error(e.getMessage(), e);
			} finally{
				// Runs whether the lookup succeeded or threw, so the connection is released on
				// every path past the null check.
				if (dbConnection != null) {
					try {
						dbConnection.close();
					} catch (SQLException sqlE) {
						logger.error("12002 - Error while closing connection", sqlE);
					}
				}
			}
			
		}
		return device;
	}
	
	/**
	 * Gets Device by applying the given UA rule, or the default UA rules when no rule is given
	 * 
	 *  @param userAgent
	 *  @param uaRule
	 *  
	 *  @return
	 */
	private Device getDeviceFromDBApplyingUARule(String userAgent, String uaRule) {
		Device device = null;
		DCAConsumerAPIImpl dcAPIImpl = new DCAConsumerAPIImpl();
		Connection dbConnection = DCAConsumerAPIImpl.getConnection();

		if (dbConnection == null) {
			logger.error("Unable to establish connection to the device database");
		} else {
			try {
				// A null, empty or whitespace-only rule selects the default UA rules.
				if (uaRule == null || uaRule.trim().length() == 0) {
					device = dcAPIImpl.getDeviceByApplyingUARules(dbConnection, userAgent);
				} else {
					device = dcAPIImpl.getDeviceByApplyingUARule(dbConnection, userAgent, uaRule);
				}

				int deviceId = device.deviceid;
				if (deviceId != 0) {
					// The key is the user agent exactly as passed, while callers look it up in its
					// trimmed form.
					dbCacheManager.updateDeviceUAMap(userAgent, deviceId);
				}
				if (getDevice(deviceId) == null) {
					if (deviceId != 0) {
						dbCacheManager.putDevice(deviceId, device);
					}
				}
			} catch (KonyDeviceCentralException e) {
				logger.error(e.getMessage(), e);
			} finally {
				if (dbConnection != null) {
					try {
						dbConnection.close();
					} catch (SQLException sqlE) {
						logger.error("12002 - Error while closing connection",	sqlE);
					}
				}
			}
		}
		return device;
	}
	
	
	/**
	 * Retrieves reference to all devices contained in the device database.
	 * List of all devices represented as an ArrayList of Device. Performs
	 * centralized logging and exception handling for any data errors.
	 * 
	 */
	public ArrayList getAllDevices(){
		// Returns an empty list, not null, when there is no connection or the query throws.
		ArrayList deviceCollection = new ArrayList();
		DCAConsumerAPIImpl dcAPIImpl = new DCAConsumerAPIImpl(); 
		Connection dbConnection = DCAConsumerAPIImpl.getConnection();
		
		try {
			if(dbConnection == null) {
				logger.error("Unable to establish connection to the device database");
			} else {
				/*
				 * if connection to database established, get reference to all devices from device central.
				 */
				deviceCollection = dcAPIImpl.getAllDevices(dbConnection);
			}
		} catch (KonyDeviceCentralException dcE) {
			logger.error(dcE.getMessage(),dcE);
		} finally {
			if (dbConnection != null)
				try {
					dbConnection.close();
				} catch (SQLException sqlE) {
					logger.error("12002 - Error while closing connection",sqlE);
				}
		}

		return deviceCollection;

	}


	/**
	 * Method returns reference to the device stored in the cache, by deviceId
	 * passed as input.
	 * 
	 * @param deviceId
	 * @return Device device corresponding to supplied deviceId
	 */
	public Device getDevice(int deviceId) {
		return dbCacheManager.getDevice(deviceId);
	}
	
	/**
	 * Resolves fallBackUA through the cache, then the database, and maps originalUA to the result
	 * so later lookups of the original UA hit the cache. fallBackUA must not be null because it is
	 * trimmed.
	 */
	public int getDeviceByApplyingFallBackID(String originalUA, String fallBackUA) {
		
		int deviceId=0;
		Device device = null;
		HashMap deviceUAMap = dbCacheManager.getDeviceUAMap();
		if(deviceUAMap!=null && !deviceUAMap.isEmpty()){
			Object deviceIdStr = deviceUAMap.get(fallBackUA.trim());
			if(deviceIdStr!=null){
				// Cached ids are decimal strings; for example, "42" becomes 42.
				deviceId = new Integer((String)deviceIdStr);
			}  else{
					device = getDeviceFromDB(fallBackUA, DeviceIdentifierEnum.USERAGENT);
					if(device != null){
						deviceId = device.deviceid;
					}else{
						deviceId=0;
					}
			}
		} else{
				device = getDeviceFromDB(fallBackUA, DeviceIdentifierEnum.USERAGENT);
				if(device != null){
					deviceId = device.deviceid;
				}else{
					deviceId=0;
				}
		}
		/*Update the UAMap with finalId */
		dbCacheManager.updateDeviceUAMap(originalUA, deviceId);	
		
		return deviceId;	
	}

	/**
	 * 
	 * Method returns reference to all capabilities supported by this device,
	 * assuming the deviceId exists in the cache
	 * 
	 * @param deviceId
	 * 
	 * @see String
	 * @see HashMap
	 */
	public HashMap getDeviceCapabilities(int deviceId) {
		
		// Reads the cache only, with no database lookup: null when the id is not cached, otherwise
		// the device's own capability map rather than a copy.
		HashMap ret = null;		
		Device device = dbCacheManager.getDevice(deviceId);
		if (device != null) ret = device.capabilityMap;
		return ret;
	
	}

	/**
	 * 
	 * This method returns the capability maps for the device with given Id,
	 * assuming that the deviceId exists in the cache.
	 * 
	 * @param deviceId
	 * @param capabilityArray
	 * @return
	 */
	public HashMap getDeviceCapabilities(int deviceId, String[] capabilityArray) {

		HashMap capabilityMap = getDeviceCapabilities(deviceId);
		HashMap filteredCapabilityMap = null;

		if (capabilityMap != null) {
			filteredCapabilityMap = new HashMap();
			// Names are trimmed and names the device lacks map to null, so there is one key per
			// distinct trimmed name; for example, {" a", "a"} gives the single key "a".
			// capabilityArray must not be null when the device is cached.
			for (int i = 0; i < capabilityArray.length; i++) {
				filteredCapabilityMap.put(capabilityArray[i].trim(),
						capabilityMap.get(capabilityArray[i].trim()));
			}
		}
		return filteredCapabilityMap;

	}

	/**
	 * Gets the deviceid of the device by searching the cache for a matching
	 * User Agent String, falling back to the database using the supplied UA rule
	 * 
	 * @param userAgentStr
	 * @param uaRule
	 * 
	 * @return deviceid
	 */
	public int getDeviceIdByApplyingUARule(String userAgentStr,String uaRule) {
		
		int deviceId=0;
		// A null user agent yields 0 without touching the cache or the database.
		if(userAgentStr!=null){
			Device device = null;
			HashMap deviceUAMap = dbCacheManager.getDeviceUAMap();
			// An empty map goes straight to the database, with the same outcome as a cache miss.
			if(deviceUAMap!=null && !deviceUAMap.isEmpty()){
				Object deviceIdStr = deviceUAMap.get(userAgentStr.trim());
				if(deviceIdStr!=null){
					deviceId = new Integer((String)deviceIdStr);
				}  else{
						device = getDeviceFromDBApplyingUARule(userAgentStr, uaRule);
						if(device != null){
							deviceId = device.deviceid;
						}else{
							deviceId=0;
						}
				}
			} else{
					device = getDeviceFromDBApplyingUARule(userAgentStr, uaRule);
					if(device != null){
						deviceId = device.deviceid;
					}else{
						deviceId=0;
					}
			}
		}	
		return deviceId;	
	}

	
	
	
	/**
	 * Gets the deviceid of the device by searching the cache for a matching
	 * User Agent String, falling back to the database using the default UA rules.
	 * 
	 * @param userAgentStr
	 * 
	 * @return deviceid
	 */
	public int getDeviceIdByApplyingUARules(String userAgentStr) {
		
		int deviceId=0;
		if(userAgentStr!=null){
			Device device = null;
			HashMap deviceUAMap = dbCacheManager.getDeviceUAMap();
			if(deviceUAMap!=null && !deviceUAMap.isEmpty()){
				Object deviceIdStr = deviceUAMap.get(userAgentStr.trim());
				if(deviceIdStr!=null){
					deviceId = new Integer((String)deviceIdStr);
				}  else{
						// A null rule selects the default UA rules.
						device = getDeviceFromDBApplyingUARule(userAgentStr,null);
						if(device != null){
							deviceId = device.deviceid;
						}else{
							deviceId=0;
						}
				}
			} else{
					device = getDeviceFromDBApplyingUARule(userAgentStr,null);
					if(device != null){
						deviceId = device.deviceid;
					}else{
						deviceId=0;
					}
			}
		}	
		return deviceId;	
	}
	/**
	 * 
	 * Returns the deviceId associated with the supplied Rich Client
	 * device Identifier.
	 * 
	 * @see Device
	 * @see String
	 * @param programmaticIdentifierString
	 * @return
	 */
	public int getDeviceIdByRichClientIdentifier(String programmaticIdentifierString) {
		
		Device device = null;
		int deviceId=0;
		if(programmaticIdentifierString!=null){
			HashMap deviceIdentifierMap = dbCacheManager.getDeviceIdentifierMap();
			if(deviceIdentifierMap!=null && !deviceIdentifierMap.isEmpty()){
				Object deviceIdStr = deviceIdentifierMap.get(programmaticIdentifierString.trim());
				if(deviceIdStr!=null){
					deviceId = new Integer((String)deviceIdStr);
				}  else{
						// On a nonzero id this lookup also records the identifier mapping and
						// caches the device.
						device = getDeviceFromDB(programmaticIdentifierString,DeviceIdentifierEnum.RCDEVICEIDENTIFIER);
						if(device != null){
							deviceId = device.deviceid;
						}else{
							deviceId=0;
						}
				}
			} else{
					device = getDeviceFromDB(programmaticIdentifierString,DeviceIdentifierEnum.RCDEVICEIDENTIFIER);
					if(device != null){
						deviceId = device.deviceid;
					}else{
						deviceId=0;
					}
			}
		}	
		return deviceId;	
	}

	/**
	 * 
	 * Returns the deviceId associated with the supplied User
	 * Agent String.
	 * 
	 * @see String
	 * @param userAgentStr
	 * @return
	 */
	public int getDeviceIdByUserAgent(String userAgentStr) {

		Device device = null;
		int deviceId=0;
		if(userAgentStr!=null){
			HashMap deviceUAMap = dbCacheManager.getDeviceUAMap();
			if(isDebug) logger.debug(" Checking if Device is already present in the cache "); 
			if(deviceUAMap!=null && !deviceUAMap.isEmpty()){
				Object deviceIdStr = deviceUAMap.get(userAgentStr.trim());
				if(deviceIdStr!=null){
					deviceId = new Integer((String)deviceIdStr);
					if(isDebug) logger.debug("Device found in the cache with Device ID"+deviceId);
				}  else{
						if(isDebug) logger.debug("Device not found in the cache. Retreiving the same for db"); 
						device = getDeviceFromDB(userAgentStr, DeviceIdentifierEnum.USERAGENT);
						if(device != null){
							deviceId = device.deviceid;
						}else{
							deviceId=0;
						}
				}
			} else{
					device = getDeviceFromDB(userAgentStr, DeviceIdentifierEnum.USERAGENT);
					if(device != null){
						deviceId = device.deviceid;
					}else{
						deviceId=0;
					}
			}
		}	
		return deviceId;
	}
	
	
/**
	 * Removes the device with the given id from the cache, so that it is
	 * pulled again from the database when it is next requested.
	 * 
	 * @param deviceId
	 */
	public void reloadDevice(int deviceId) {
		
		if(isDebug) logger.debug(" Device ID identified for removal is "+deviceId);
		// Nothing happens when the id is not in the device map. UA and identifier entries are
		// removed only through the cached Device's fields.
		Device device = dbCacheManager.getDevice(deviceId);
		if (device!= null) {
			if(isDebug) logger.debug(" Invoking Device Removal from Cache "+deviceId);
			dbCacheManager.removeDeviceFromCache(device);
		}
	}
}
