/*
 * Reads device records and their capabilities from a JDBC database through a connection the caller
 * supplies. Lookups select id, user agent and rc identifier from devicemaster. Single-device and
 * id-list lookups then call getDeviceDetails, which queries each configured capability table and
 * merges the rows into one map. User-agent rule matching gets LIKE patterns from a rule handler
 * and tries them in order until a device with a positive id is found. Methods that run a query
 * close their statement and result set in finally blocks, and SQL failures are logged and rethrown
 * as KonyDeviceCentralException.
 */
package com.solvavo.devicecentral.api.apiimpl;

import com.solvavo.commons.constants.DeviceIdentifierEnum;
import com.solvavo.commons.dbrules.DeviceIdentifierRuleFactory;
import com.solvavo.commons.exception.KonyDeviceCentralException;
import com.solvavo.commons.vo.Device;
import com.solvavo.devicecentral.api.DeviceCentralAccess;
import com.solvavo.devicecentral.api.DeviceCentralAccessConsumerAPI;
import com.solvavo.middleware.utilities.ConfigUtility;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import org.apache.log4j.Logger;

public class DCAConsumerAPIImpl extends DeviceCentralAccess implements
		DeviceCentralAccessConsumerAPI {

	private static final Logger logger = Logger.getLogger(DCAConsumerAPIImpl.class.getName());
	/**
	 * Comma-separated list of capability table names, read once when the class loads; it is null
	 * when the property is absent, and getDeviceDetails rejects that.
	 */
	private static final String capabilityStr = ConfigUtility.getProperty("konycentral.capabilitylist");
	/**
	 * Comma-separated rule names that getDeviceByApplyingUARules tries in order; when it is null,
	 * no rule runs and a fresh Device is returned.
	 */
	private static final String identifierRuleSet = ConfigUtility.getProperty("deviceidentifier.ruleset");

	/**
	 * Close failures are only logged, so cleanup in a finally block never replaces the exception
	 * raised by the query itself.
	 */
	private void closeResultSet(ResultSet resultset) {
		if (resultset != null) {
			try {
				resultset.close();
			} catch (SQLException e) {
				logger.error(" 12099 - Error while closing the  ResultSet ", e);
			}
		}
	}

	private void closeSQLStatement(Statement smt) {
		if (smt != null) {
			try {
				smt.close();
			} catch (SQLException e) {
				logger.error(" 12099 - Error while closing the  statement", e);
			}
		}
	}

	/**
	 * Used by the rule matching as a SQL LIKE lookup; when nothing matches, the returned Device is
	 * a new one with no row fields assigned, and callers test deviceid > 0 to tell a hit.
	 */
	private Device getDeviceByApplyingUAPattern(Connection conn,
			String uaPattern) throws KonyDeviceCentralException {
		ResultSet resultSet = null;
		boolean isDeviceFound = true;
		PreparedStatement pstmt = null;
		Device device = new Device();
		String query = "select deviceid, useragent, rcidentifier from devicemaster where useragent like ?";
		try {
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, uaPattern);
			resultSet = pstmt.executeQuery();
			// Only the first matching row is used; the query has no order by, so when several
			// agents match the pattern, the database decides which one comes first.
			if (resultSet.next()) {
				device.deviceid = resultSet.getInt(1);
				device.useragent = resultSet.getString(2);
				device.rcidentifier = resultSet.getString(3);
			} else {
				isDeviceFound = false;
			}

			if (isDeviceFound) {
				// An SQLException from the capability queries falls into the catch below and is
				// wrapped like any other query failure.
				HashMap devCapabilityMap = getDeviceDetails(conn, device.deviceid);
				// An empty map leaves capabilityMap as the Device constructor set it, rather than
				// assigning an empty map.
				if (devCapabilityMap != null && !devCapabilityMap.isEmpty()) {
					device.capabilityMap = devCapabilityMap;
				}
			}

		} catch(SQLException se){
			logger.error(" 12003 - Error while executing query " + query, se);
			throw new KonyDeviceCentralException(
					"12003 - Error while executing query.");
		} finally {
			closeResultSet(resultSet);
			closeSQLStatement(pstmt);
		}

		return device;
	}

	/**
	 * Reads the capabilities of a device from every table listed in
	 * konycentral.capabilitylist, keyed as "table.capabilityname".
	 */
	private HashMap getDeviceDetails(Connection conn, int deviceId) throws SQLException,
			KonyDeviceCentralException {
		ResultSet resultset = null;
		HashMap devCapabilityMap = new HashMap();
		// Checked before any query, so a missing property makes every lookup of a found device
		// fail, and this exception is not logged here.
		if (capabilityStr == null) {
			throw new KonyDeviceCentralException(
					"12003 : konycentral.capabilitylist property missing in the middleware.properties file");
		}
		// For example, "info,display" gives two tables queried in that order; entries are not
		// trimmed, so a space after a comma becomes part of the table name.
		String[] capabilityArr = capabilityStr.split(",");
		String query = null;
		PreparedStatement pstmt = null;
		for (int arrIndex = 0; arrIndex < capabilityArr.length; arrIndex ++) {
			try {
				// The table name has to be concatenated because a placeholder cannot stand for an
				// identifier; only the device id is bound.
				query = "select capabilityname, capabilityvalue, version, src from "
					+ capabilityArr[arrIndex] + " where deviceid = ?";
				pstmt = conn.prepareStatement(query);
				pstmt.setInt(1, deviceId);
				resultset = pstmt.executeQuery();

				while (resultset.next()) {
					// The table prefix keeps same-named capabilities from different tables apart;
					// within one table, a repeated capabilityname keeps the value of the last row
					// read.
					devCapabilityMap.put(capabilityArr[arrIndex] +"."+ resultset.getString(1),
							resultset.getString(2));
				}
			} catch (SQLException se) {
				logger.error(" 12003 - Error while executing query " + query,
						se);
				// Rethrown as a raw SQLException; the public callers convert it into
				// KonyDeviceCentralException.
				throw se;
			} finally {
				// Closed on every pass, because pstmt and resultset are reused for the next
				// table's query.
				closeResultSet(resultset);
				closeSQLStatement(pstmt);
			}
		}
		return devCapabilityMap;
	}

	/**
	 * Returns every devicemaster row without loading capabilities; an empty table gives an empty
	 * list, not null.
	 */
	@Override
	public ArrayList<Device> getAllDevices(Connection conn)
			throws KonyDeviceCentralException {
		ResultSet resultSet = null;
		ArrayList<Device> deviceList = new ArrayList<Device>();
		PreparedStatement pstmt = null;		
		String query = "select deviceid, useragent, rcidentifier from devicemaster";
		try{
			pstmt = conn.prepareStatement(query);
			resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				Device device = new Device();
				device.deviceid = resultSet.getInt(1);
				device.useragent = resultSet.getString(2);
				device.rcidentifier = resultSet.getString(3);
				deviceList.add(device);
			}

		} catch (SQLException se) {
			logger.error(" 12003 - Error while executing query " + query, se);
			throw new KonyDeviceCentralException(
					" 12003 - Error while executing query.");		
		} finally {
			closeResultSet(resultSet);
			closeSQLStatement(pstmt);
		}
		return deviceList;
	}

	/**
	 * Same flow as the pattern lookup, but matches deviceid exactly, so at most the one row with
	 * that id is used.
	 */
	@Override
	public Device getDevice(Connection conn, int deviceId)
			throws KonyDeviceCentralException {
		ResultSet resultSet = null;
		boolean isDeviceFound = true;	
		Device device = new Device();
		
		String query = "select deviceid, useragent, rcidentifier from devicemaster where deviceid = ?";
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(query);
			pstmt.setInt(1, deviceId);
			resultSet = pstmt.executeQuery();
			if (resultSet.next()) {
				device.deviceid = resultSet.getInt(1);
				device.useragent = resultSet.getString(2);
				device.rcidentifier = resultSet.getString(3);
			} else {
				isDeviceFound = false;
			}

			if (isDeviceFound) {
				HashMap devCapabilityMap = getDeviceDetails(conn, device.deviceid);
				if (devCapabilityMap != null && !devCapabilityMap.isEmpty()) {
					device.capabilityMap = devCapabilityMap;
				}
			}
		} catch (SQLException se) {
			logger.error(" 12003 - Error while executing query " + query, se);
			throw new KonyDeviceCentralException(
					" 12003 - Error while executing query.");
		} finally {
			closeResultSet(resultSet);
			closeSQLStatement(pstmt);
		}

		return device;
	}

	/**
	 * identifierType picks the column to compare: USERAGENT compares useragent exactly, and
	 * RCDEVICEIDENTIFIER compares rcidentifier.
	 */
	@Override
	public Device getDevice(Connection conn, String identifier,
			DeviceIdentifierEnum identifierType)
			throws KonyDeviceCentralException {
		ResultSet resultSet = null;
		boolean isDeviceFound = true;
		Device device = new Device();

		String query = "";
		if(identifierType == DeviceIdentifierEnum.USERAGENT) {
			query = "select deviceid, useragent, rcidentifier from devicemaster where useragent = ?";
		} else if(identifierType == DeviceIdentifierEnum.RCDEVICEIDENTIFIER) {
			query = "select deviceid, useragent, rcidentifier from devicemaster where rcidentifier = ?";
		}
		
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(query);
			pstmt.setString(1, identifier);
			resultSet = pstmt.executeQuery();
			if (resultSet.next()) {
				device.deviceid = resultSet.getInt(1);
				device.useragent = resultSet.getString(2);
				device.rcidentifier = resultSet.getString(3);
			} else {
				isDeviceFound = false;
			}

			if (isDeviceFound) {
				HashMap devCapabilityMap = getDeviceDetails(conn, device.deviceid);
				if (devCapabilityMap != null && !devCapabilityMap.isEmpty()) {
					device.capabilityMap = devCapabilityMap;
				}
			}
		} catch (SQLException se) {
			logger.error(" 12003 - Error while executing query " + query, se);
			throw new KonyDeviceCentralException(
					"12003 - Error while executing query.");
		} finally {
			closeResultSet(resultSet);
			closeSQLStatement(pstmt);
		}

		return device;
	}

	/**
	 * The named rule handler turns the user agent into a list of patterns, tried in list order
	 * until one yields deviceid > 0. If none match, the Device from the last attempt is returned;
	 * a null or empty list returns a fresh Device.
	 */
	public Device getDeviceByApplyingUARule(Connection conn, String userAgent, String ruleName)
			throws KonyDeviceCentralException {
		Device device = new Device();
		List modifiedUAList = DeviceIdentifierRuleFactory.getDeviceIdentifierRuleHandler(ruleName)
				.getDeviceIdentifierPatterns(userAgent);
		if (modifiedUAList != null && !modifiedUAList.isEmpty()) {
			for(int index = 0; index < modifiedUAList.size(); index++) {
				device = getDeviceByApplyingUAPattern(conn, (String) modifiedUAList.get(index));
				if(device.deviceid > 0) {
					break;
				}
			}
		}		
		return device;
	}
	
	/**
	 * Rules run in ruleset order; with "ruleA,ruleB", all of ruleA's patterns are tried before any
	 * of ruleB's. Names are passed untrimmed to the rule factory.
	 */
	public Device getDeviceByApplyingUARules(Connection conn, String userAgent)
			throws KonyDeviceCentralException {
		Device device = new Device();
		if(identifierRuleSet != null) {
			String[] rulesArray = identifierRuleSet.split(",");
			if(rulesArray != null) {
				for (int ruleIndex = 0; ruleIndex < rulesArray.length; ruleIndex++) {
					device = getDeviceByApplyingUARule(conn, userAgent, rulesArray[ruleIndex]);
					if(device.deviceid > 0) {
						break;
					}
				}
			}
		}
		return device;
	}

	@Override
	public ArrayList<Device> getDevices(Connection conn, int[] deviceIds)
			throws KonyDeviceCentralException {
		ResultSet resultset = null;
		PreparedStatement pstmt = null;
		String query = "select deviceid, useragent, rcidentifier from devicemaster where deviceid in (";
		ArrayList<Device> deviceList = new ArrayList<Device>();
		StringBuilder queryBuilder = new StringBuilder();
		// The comma is skipped after the last index, so the list closes on a "?" rather than on a
		// trailing comma.
		for (int index = 0; index < deviceIds.length; index++) {
			queryBuilder.append("?");
			if (index != (deviceIds.length - 1)) {
				queryBuilder.append(",");
			}
		}
		query = query + queryBuilder + ")";
		try {
			pstmt = conn.prepareStatement(query);
			// One placeholder per id, e.g. {3, 7, 12} gives "in (?,?,?)"; an empty array gives
			// "in ()", which fails as invalid SQL.
			for (int index = 0; index < deviceIds.length; index++) {
				pstmt.setInt(index + 1, deviceIds[index]);
			}
			// Rows come back in database order, not in deviceIds order; ids with no row are simply
			// absent, and a repeated id still gives one row.
			resultset = pstmt.executeQuery();
			while (resultset.next()) {
				Device device = new Device();
				device.deviceid = resultset.getInt(1);
				device.useragent = resultset.getString(2);
				device.rcidentifier = resultset.getString(3);
				deviceList.add(device);
			}
			// One getDeviceDetails call per device, so n devices cost n times the number of
			// capability tables in extra queries.
			if(!deviceList.isEmpty()) {
				for (int index = 0; index < deviceList.size(); index++) {
					HashMap devCapabilityMap = getDeviceDetails(conn, deviceList.get(index).deviceid);
					if (devCapabilityMap != null && !devCapabilityMap.isEmpty()) {
						deviceList.get(index).capabilityMap = devCapabilityMap;
					}
				}
			}
		} catch (SQLException se) {
			logger.error(" 12003 - Error while executing query " + query, se);
			throw new KonyDeviceCentralException(
					" 12003 - Error while executing query.");
		} finally {
			closeResultSet(resultset);
			closeSQLStatement(pstmt);
		}
		return deviceList;
	}

	/**
	 * Runs one exact user-agent lookup per entry, in input order; getDevice returns a new Device
	 * even without a match, so unmatched agents still add an entry with no row data.
	 */
	@Override
	public ArrayList<Device> getDevices(Connection conn, String[] userAgents)
			throws KonyDeviceCentralException {
		ArrayList<Device> deviceList = new ArrayList<Device>();
		for (int index = 0; index < userAgents.length; index++) {
			Device device = getDevice(conn, userAgents[index],
					DeviceIdentifierEnum.USERAGENT);
			if (device != null)
				deviceList.add(device);
		}
		return deviceList;
	}

	/**
	 * Only the first two keys from the Hashtable enumeration are used and any others are ignored.
	 * Fewer than two keys makes nextElement throw NoSuchElementException, which is not caught
	 * here. Names are trimmed but values are not.
	 */
	public ArrayList<Device> getDevicesByCapabilities(Connection conn,
			Hashtable expectedCapabilityList, boolean notMissingCapability)
			throws KonyDeviceCentralException {
		ResultSet resultSet = null;
		ArrayList<Device> deviceList = new ArrayList<Device>();
		// The capability conditions are grouped, so that with "or" the join conditions still hold
		// for both; distinct keeps a device once however many info rows it has.
		String query = "select distinct c.deviceid, c.useragent, c.rcidentifier  from info a, info b, devicemaster c where (a.capabilityname = ? and a.capabilityvalue= ?";
		// With true, one device must have both pairs. With false, a device that has only the first
		// pair still matches, because b can be any of that device's own info rows.
		if(notMissingCapability) {
			query += "and ";
		} else {
			query += "or ";
		}
		query += "b.capabilityname = ? and b.capabilityvalue = ?)  and a.deviceid = b.deviceid and c.deviceid = a.deviceid ";
		
		PreparedStatement pstmt = null;
		try {
			pstmt = conn.prepareStatement(query);
			Enumeration capabilityNames = expectedCapabilityList.keys();

			String capabilityName = null;
			// Hashtable enumeration order is not insertion order, so either pair may bind to alias
			// a; the condition reads the same both ways.
			capabilityName = (String) capabilityNames.nextElement();
			pstmt.setString(1, capabilityName.trim());
			pstmt.setString(2, (String) expectedCapabilityList.get(capabilityName));
			capabilityName = (String) capabilityNames.nextElement();
			pstmt.setString(3, capabilityName.trim());
			pstmt.setString(4, (String) expectedCapabilityList.get(capabilityName));
			resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				Device device = new Device();
				device.deviceid = resultSet.getInt(1);
				device.useragent = resultSet.getString(2);
				device.rcidentifier = resultSet.getString(3);
				deviceList.add(device);
			}
		} catch (SQLException se) {
			logger.error(" 12003 - Error while executing query " + query, se);
			throw new KonyDeviceCentralException(
					" 12003 - Error while executing query.");
		} finally {
			closeResultSet(resultSet);
			closeSQLStatement(pstmt);
		}
		return deviceList;
	}

	public ArrayList<Device> getDevicesByCapability(Connection conn,
			String capabilityCategory, String capabilityProperty)
			throws KonyDeviceCentralException {
		ResultSet resultSet = null;
		ArrayList<Device> deviceList = new ArrayList<Device>();
		
		// There is no distinct here, so a device with several info rows matching the pair appears
		// once per such row.
		String query = "select a.deviceid, c.useragent, c.rcidentifier from info a, devicemaster c "
				+" where "
				+ "a.capabilityname = ? and a.capabilityvalue=? and c.deviceid = a.deviceid";
	
		PreparedStatement pstmt = null;

		try {
			pstmt = conn.prepareStatement(query);
			// Both arguments are trimmed before binding, so a null argument throws before any
			// query runs.
			pstmt.setString(1, capabilityCategory.trim());
			pstmt.setString(2, capabilityProperty.trim());

			resultSet = pstmt.executeQuery();

			while (resultSet.next()) {
				Device device = new Device();
				device.deviceid = resultSet.getInt(1);
				device.useragent = resultSet.getString(2);
				device.rcidentifier = resultSet.getString(3);
				deviceList.add(device);
			}

		} catch (SQLException se) {
			logger.error(" 12003 - Error while executing query " + query, se);
			throw new KonyDeviceCentralException(
					" 12003 - Error while executing query.");
		} finally {
			closeResultSet(resultSet);
			closeSQLStatement(pstmt);

		}
		return deviceList;
	}

	/**
	 * Reads user agents from populardevices, then resolves each one through getDevices with a
	 * String array, which fetches each device's capabilities.
	 */
	@Override
	public ArrayList<Device> getPopularDevices(Connection conn)
			throws KonyDeviceCentralException {
		ResultSet resultSet = null;
		ArrayList<Device> deviceList = null;
		ArrayList<String> uaList = new ArrayList<String>();
		PreparedStatement pstmt = null;
		String query = "select useragent from populardevices ";
		try {
			pstmt = conn.prepareStatement(query);
			resultSet = pstmt.executeQuery();
			while (resultSet.next()) {
				uaList.add(resultSet.getString(1));
			}
		} catch (SQLException se) {
			logger.error(" 12003 - Error while executing query " + query, se);
			throw new KonyDeviceCentralException(
					" 12003 - Error while executing query.");
		} finally {
			closeResultSet(resultSet);
			closeSQLStatement(pstmt);
		}
		// An empty populardevices table returns null instead of an empty list.
		if(uaList != null && !uaList.isEmpty()) {
			// Runs after the first statement is closed, so only one of this method's statements is
			// open at a time.
			deviceList = getDevices(conn, uaList.toArray(new String[0]));
		}
		return deviceList;
	}

}
