package com.solvavo.middleware.devicedb;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import org.apache.log4j.Logger;

/**
 * Implements the device DB interface for kony. <br>
 * Designed as a SINGLETON
 *
 */
public class KonyDeviceDB implements IDeviceDB
{
	
	//SINGLETON DeviceDB
	static KonyDeviceDB deviceDB = null;
	
	/** Column Names corresponding to each field */
	public static final String COLUMN_OS = "OS";
	public static final String COLUMN_DEVICEID = "UAGENTID";
	public static final String COLUMN_USES_STYLUS = "USES_STYLUS";
	public static final String ATTRIBUTE_NAME = "NAME";
	public static final String ATTRIBUTE_VALUE = "VALUE";
	
	/** Names of the operating systems. */
	public static final String OS_WINDOWS = "windows";
	public static final String OS_BLACKBERRY = "blackberry";
	public static final String OS_ANDROID = "android";
	public static final String OS_BREW = "brew";
	public static final String OS_J2ME = "j2me";
	
	
	
	/** Attribute Name as in the attributes table of the Device DB. */
	public static final String ATTRIBUTE_MEMORY = "mem";
	public static final String ATTRIBUTE_SPECIAL_JAD_ATTRIBUTES = "special_jad_attributes";
	public static final String ATTRIBUTE_IMAGE_FORMAT_SUPPORT = "img";
	public static final String ATTRIBUTE_OTA_JAD_SIGNING = "ota_jad_signing";
	public static final String ATTRIBUTE_OTA_JAR_ONLY = "ota_jar_only";
	public static final String ATTRIBUTE_OS_DETAILS = "osd";
	public static final String ATTRIBUTE_JAR_ARCHIVE_FORMAT = "jar_archive_format";
	/** Tells if the Nokia UI is supported. */
	public static final String ATTRIBUTE_SUPPORTS_NOKIA_UI = "supports_nokia_ui";
        
        /** Tells if the device supports a "track wheel". */
        public static final String ATTRIBUTE_BLACKBERRY_ISTRACKWHEEL = "blackberry_istrackwheel";
	
	
	/** Query to fetch the device profile from a device_id */
	static final String DEVICE_PROFILE_FOR_DEVICE_ID_QUERY = "SELECT a.UAGENTID , a.OS,a.USES_STYLUS, a.USERAGENT,b.NAME,b.VALUE FROM DBCLIENT.USERAGENTS a , DBCLIENT.ATTRIBUTES b WHERE a.UAGENTID = b.UAGENTID AND a.UAGENTID = ?";
	/** Query to fetch the device profile from a UA */
	static final String DEVICE_PROFILE_FOR_USER_AGENT_QUERY = "SELECT a.UAGENTID , a.OS,a.USES_STYLUS, a.USERAGENT,b.NAME,b.VALUE FROM DBCLIENT.USERAGENTS a , DBCLIENT.ATTRIBUTES b WHERE a.UAGENTID = b.UAGENTID and a.USERAGENT = ?";
	
	
	/** Logger used to log the statements. */
	private static final Logger logger = Logger.getLogger(KonyDeviceDB.class);
	
	
	/**
	 * Returns a DeviceProfile Object that consolidates the 
	 * information of the device from all the columns in the Table.
	 * 
	 * @param rs
	 * @return DeviceProfile
	 */
	private DeviceProfile getDeviceProfile(ResultSet rs)
	{
		// This stays null when rs is null or no rows match, so callers get null rather than an
		// empty profile.
		DeviceProfile profile = null;
		if(rs != null)
		{
			try
			{
				//Read the fields
			    while(rs.next())
				{
				   // The join yields one row per attribute, and the device columns repeat on every
				   // row, so they are copied from the first row only.
				   if(profile == null)
				   {
					  // construct the device profile.
					  profile = new DeviceProfile();
					  //add the common fields
					  profile.put(COLUMN_DEVICEID,rs.getString(COLUMN_DEVICEID));
					  if(logger.isDebugEnabled())
					     logger.debug("Device ID : " + profile.get(COLUMN_DEVICEID));
					  profile.put(COLUMN_OS,rs.getString(COLUMN_OS));
					  if(logger.isDebugEnabled())
					     logger.debug("Device OS : " + profile.get(COLUMN_OS));
					  profile.put(COLUMN_USES_STYLUS,rs.getString(COLUMN_USES_STYLUS));
					  if(logger.isDebugEnabled())
					     logger.debug("Device Uses Stylus : " + profile.get(COLUMN_USES_STYLUS));
				   }
				   String attribute = rs.getString(ATTRIBUTE_NAME);
				   String value = rs.getString(ATTRIBUTE_VALUE);
				   if(logger.isDebugEnabled())
				      logger.debug("Device Attribute : " + attribute +" Value :" + value);
				   // Attributes share the map with the column keys. An attribute named like a
				   // column, such as "OS", replaces that value, and a repeated name keeps the last
				   // row's value.
				   profile.put(attribute, value);
			   }
			}
			catch(SQLException e)
			{
				// A failure part-way through the rows returns the profile built so far.
				logger.error("Error executing the query : ",e);
			}
			 
		}
		return profile;
		
	}
	
	/**
	 * Private constructor to enable singleton
	 */
	private KonyDeviceDB()
	{
	}
	
	
	/**
	 * Singleton to get an instance of the device db factory.
	 * 
	 * @return KonyDeviceDB
	 */
	public static KonyDeviceDB getInstance()
	{
		// Created on first call. This does not run init; the first lookup starts the database
		// (DBUtil.getConnection).
		if(deviceDB == null)
			deviceDB = new KonyDeviceDB();
		return deviceDB;
	}
	
	
	/**
	 * Intialize the DB instance before using the same
	 */
	public static boolean init()
	{	
		// Failure is reported through the return value, not an exception, so callers must check
		// it.
		boolean initialized = true;
		try {
			if(logger.isDebugEnabled())
			   logger.debug("Start Initializing the device database");
			DBUtil.init();
			if(logger.isDebugEnabled())        
			   logger.debug("Completed Initializing the device database");
			
		} catch (DeviceDBException e) {
			logger.error("Error initializing the db pool",e);
			initialized = false;
		}
		return initialized;
	}

	/**
	 * Returns the device profile information of a device that is 
	 * identified by the deviceID provided in the query parameter.
	 * 
	 * 
	 * @param deviceID
	 * @return DeviceProfile
	 */
	public DeviceProfile getDeviceProfileForDeviceID(String deviceID)
	{
		DeviceProfile profile = null;
		ResultSet rs = null;
		PreparedStatement stmt = null;
		Connection conn = null;
		String query = DEVICE_PROFILE_FOR_DEVICE_ID_QUERY;
		if(logger.isDebugEnabled())
		   logger.debug("Firing the query " + query);
		
		// Errors are logged and swallowed, and the method then returns null.
		try
		{
			conn = DBUtil.getConnection();
			stmt = conn.prepareStatement(query);
			stmt.setString(1, deviceID);
			rs = DBUtil.execQuery(conn, stmt);
			profile = getDeviceProfile(rs);
			
		}
		catch(DeviceDBException e)
		{
			logger.error("Error executing the query : ",e);
		} catch (SQLException e) {
			logger.error("Error executing the query : ",e);
		}
		finally
		{
			//clean up the objects
			if(stmt != null) {
				try {
					stmt.close();
				} catch (SQLException e) {
					logger.error(e.getMessage(), e);
				}
			}
			// The statement is closed before the connection it came from.
			if(conn != null) {
				try {
					conn.close();
				} catch(SQLException e){
					logger.error(e.getMessage(), e);
				}
			}
		}
		
		return profile;
	}

	
	/**
	 * Returns the device profile of the device whose UA exactly
	 * matches the given UA in the DB.
	 * 
	 * 
	 * @param userAgent
	 * @return DeviceProfile
	 */
	public DeviceProfile getDeviceProfileForUserAgent(String userAgent)
	{
		DeviceProfile profile = null;
		ResultSet rs = null;
		Connection conn = null;
		PreparedStatement ps = null;
		try {
			conn = DBUtil.getConnection();
			// With no connection or statement, nothing is queried and profile stays null.
			if(conn ==  null) {
				rs = null;
				ps = null;
			} else {
				ps = conn.prepareStatement(DEVICE_PROFILE_FOR_USER_AGENT_QUERY);
				if (ps == null) {
					rs = null;
				} else {
					// Binding the user agent as a parameter keeps quotes in it from changing the
					// SQL. Matching is exact.
					ps.setString(1, userAgent);
					rs = DBUtil.execQuery(conn, ps);
					profile = getDeviceProfile(rs);
				}
			}
		} catch(SQLException e){
			logger.error("Error executing the query : ",e);
		} catch (DeviceDBException e) {
			logger.error("Error executing the query : ",e);
		} finally {
			// Resources are closed in reverse order of creation. Each close has its own try, so
			// one failure does not skip the rest.
			if (rs != null) {
				try {
					rs.close();
				} catch (SQLException e) {
					logger.error(e.getMessage(), e);
				}
			}
			//clean up the objects
			if(ps != null) {
				try {
					ps.close();
				} catch (SQLException e) {
					logger.error(e.getMessage(), e);
				}
			}
			if(conn != null) {
				try {
					conn.close();
				} catch(SQLException e){
					logger.error(e.getMessage(), e);
				}
			}
		}
		return profile;
	}


}
