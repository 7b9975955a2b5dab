/*
 * Read operations for device records, each using a Connection the caller supplies and reporting
 * failure as KonyDeviceCentralException. Devices are fetched by id, by user agent with an
 * identifier kind, in batches of ids or user agents, or as popular and full lists.
 */
package com.solvavo.devicecentral.api;

import com.solvavo.commons.constants.DeviceIdentifierEnum;
import com.solvavo.commons.exception.KonyDeviceCentralException;
import com.solvavo.commons.vo.Device;

import java.sql.Connection;
import java.util.ArrayList;

public interface DeviceCentralAccessConsumerAPI {

   public Device getDevice(Connection dconn, int deviceid) throws KonyDeviceCentralException;
   public Device getDevice(Connection dconn, String useragent, DeviceIdentifierEnum deviceidentifier) throws KonyDeviceCentralException;
   public ArrayList<Device> getDevices(Connection dconn, int[] deviceids) throws KonyDeviceCentralException;
   public ArrayList<Device> getDevices(Connection dconn, String[] userAgent) throws KonyDeviceCentralException;
   public ArrayList<Device> getPopularDevices(Connection dconn) throws KonyDeviceCentralException;
   public ArrayList<Device> getAllDevices(Connection dconn) throws KonyDeviceCentralException;
}
