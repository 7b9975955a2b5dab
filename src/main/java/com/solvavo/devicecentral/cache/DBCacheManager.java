package com.solvavo.devicecentral.cache;

import com.solvavo.commons.vo.Device;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.log4j.Logger;

/**
 * Manages the Device Information cache
 * 
 */
public class DBCacheManager {

	private final static Logger logger = Logger.getLogger(DBCacheManager.class);
	/**
	 * Read once at class load, so a later change of the log level does not turn debug output from
	 * this class on or off.
	 */
	private final static boolean isDebug = logger.isDebugEnabled();
	private final static DBCacheManager instance = new DBCacheManager();
	/**
	 * All three maps are static and shared through the single instance. Values here are device ids
	 * stored as decimal strings, keyed by user-agent string; for example, id 42 is stored as "42".
	 */
	private final static HashMap<String, String> deviceUAMap = new HashMap<String, String>();
	/**
	 * Keyed by rich-client identifier, with the device id as a decimal string as the value.
	 */
	private final static HashMap<String, String> deviceRCIndentifierMap = new HashMap<String, String>();
	/**
	 * Keyed by String.valueOf(deviceid), for example "42" for id 42.
	 */
	private final static HashMap<String, Device> deviceMap = new HashMap<String, Device>();

	private DBCacheManager() {
	}

	/**
	 * Gets the DBCacheManager instance
	 * 
	 */
	public static DBCacheManager getInstance() {
		return instance;
	}

	/**
	 * Removes the device identifierMap from the cache
	 * 
	 * 
	 * @return status of device removal, boolean.
	 * @exception None.
	 */
	private boolean removeDeviceFromDeviceIdentifierMap(String rcDeviceIdentifier, int deviceId) {
		boolean removedFlag = false;
		// deviceId is not consulted: the entry is removed by key whatever id it maps to.
		if((deviceRCIndentifierMap.containsKey(rcDeviceIdentifier))){
			deviceRCIndentifierMap.remove(rcDeviceIdentifier);
			removedFlag = true; 
		}
		return removedFlag;
	}
	/**
	 * Removes the device UserAgentMap from the cache
	 * 
	 * 
	 * @return status of device removal, boolean.
	 * @exception None.
	 */
	private boolean removeDeviceFromUAMap(String userAgentString, int deviceId) {
		boolean removedFlag = false;
		if((deviceUAMap.containsKey(userAgentString))){
			deviceUAMap.remove(userAgentString);
			removedFlag = true; 
		}
		return removedFlag;
	}
	/**
	 * Returns the device information corresponding to the supplied deviceId from the cache
	 * 
	 * @param deviceId 
	 *                      
	 * @return Device. 
	 * @exception None.
	 */
	public Device getDevice(int deviceId){
		return deviceMap.get(String.valueOf(deviceId));
	}
	
	/**
	 * Gets the map a Progammatic identifier to deviceIds, if one exists
	 * 
	 * 
	 */
	public HashMap getDeviceIdentifierMap() {
		// Returns the live map itself, so any change made by a caller changes the cache.
		return deviceRCIndentifierMap;
	}
	
	/**
	 * Gets the map of User Agent String(s) to deviceids, if one exists
	 * 
	 * 
	 */
	public HashMap getDeviceUAMap() {
		return deviceUAMap;
	}
	
	/**
	 * Adds the particular device(deviceid, device) to the cache
	 * 
	 * @param deviceId
	 * @param device
	 *           
	 * @return boolean Status of device addition.
	 * @exception None.
	 */
	public boolean putDevice(int deviceId,Device device){
		boolean addedFlag = false;
		String deviceIdAsStr = String.valueOf(deviceId);
		// The first write wins. An existing entry for the id is kept and false is returned, so a
		// device must be removed before it can be replaced.
		if (!(deviceMap.containsKey(deviceIdAsStr))) {
				deviceMap.put(deviceIdAsStr,device);
				addedFlag = true;
		}
		return addedFlag;
	}
	
	/**
	 * Puts a device collection into the cache
	 * 
	 * @param deviceCollection 
	 *                      
	 * @exception None.
	 */
	public void putDevices(ArrayList deviceCollection){
		
		for(int deviceCount = 0; deviceCount < deviceCollection.size(); deviceCount++) {	
			Device device = (Device) deviceCollection.get(deviceCount);
			// The result of putDevice is ignored, so ids already cached are skipped without
			// notice. Every element must be a Device, or the cast throws ClassCastException.
			putDevice(device.deviceid,device);
		}
		
	}
	
	/**
	 * Removes a device from the cache
	 * 
	 * @param device 
	 *                      
	 * @exception None.
	 */
	public void removeDeviceFromCache(Device device){
			if(isDebug) logger.debug(" Device Removed from cache "+device.deviceid);
			// Only the UA and identifier entries named by this device's own fields are removed.
			// Other UA strings mapped to the same id stay in the UA map.
			removeDeviceFromDeviceIdentifierMap(device.rcidentifier, device.deviceid);
			removeDeviceFromUAMap(device.useragent, device.deviceid);
			String deviceIdAsStr = String.valueOf(device.deviceid);
			if((deviceMap.containsKey(deviceIdAsStr))){
				deviceMap.remove(deviceIdAsStr);
			}
	}
	
	/**
	 * Adds an entry of Rich Client DeviceIdentifier and deviceId in the map.
	 * 
	 * @param programmaticIdentifier
	 * @param deviceId
	 * 
	 * @return boolean Status of device addition.
	 * @exception None.
	 */
	public boolean updateDeviceIdentifierMap(String programmaticIdentifier, int deviceId){
		
		boolean addedFlag = false;
		// An existing mapping is never overwritten.
		if(!deviceRCIndentifierMap.containsKey(programmaticIdentifier)){
			deviceRCIndentifierMap.put(programmaticIdentifier, String.valueOf(deviceId));
			addedFlag = true; 
		}
		return addedFlag;
	}
	/**
	 * Adds an entry of UserAgent and DeviceId in the cache
	 * 
	 * @param userAgentString
	 * @param deviceId
	 * 
	 * @return boolean Status of entry addition.
	 * @exception None.
	 */
	public boolean updateDeviceUAMap(String userAgentString, int deviceId){
		boolean addedFlag = false;
		if(!deviceUAMap.containsKey(userAgentString)){
			deviceUAMap.put(userAgentString, String.valueOf(deviceId));
			addedFlag = true;
		}
		return addedFlag; 
	}
	
	
}
