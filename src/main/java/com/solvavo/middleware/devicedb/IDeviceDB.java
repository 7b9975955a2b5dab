package com.solvavo.middleware.devicedb;

/**
 * Defines the contract for the Device DB. 
 * Device DB is a read only database with information related to 
 * different devices. 
 *
 */
public interface IDeviceDB 
{
	/**
	 * Returns the device profile information of a device that is 
	 * identified by the UserAgent provided in the query parameter.
	 * 
	 * @param query
	 * @return DeviceProfile - profile of the device.
	 */
	public DeviceProfile getDeviceProfileForUserAgent(String query);
	
	/**
	 * Returns the device profile information of a device that is 
	 * identified by the deviceID provided in the query parameter.
	 * 
	 * @param query
	 * @return DeviceProfile - profile of the device.
	 */
	public DeviceProfile getDeviceProfileForDeviceID(String query);
}
