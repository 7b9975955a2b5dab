/*
 * Checks device lookups against the seeded device database by three routes: ClientAPI, which
 * answers from the DBCacheManager singleton cache; DeviceDBClientManager, which fills that cache
 * again; and DCAConsumerAPIImpl, which queries over a Connection that each test opens and closes
 * itself. The expected ids and capability values come from the seed. IPHONE, ANDROID and
 * BLACKBERRY must match seeded rows exactly, and NOKIA must match none. There is only one cache,
 * so an eviction made by reloadDevice stays in effect for the later tests of the same run.
 */
package com.solvavo.devicecentral;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.solvavo.commons.constants.DeviceIdentifierEnum;
import com.solvavo.commons.vo.Device;
import com.solvavo.devicecentral.api.apiimpl.DCAConsumerAPIImpl;
import com.solvavo.devicecentral.cache.DBCacheManager;
import com.solvavo.devicecentral.client.ClientAPI;
import com.solvavo.devicecentral.client.DeviceDBClientManager;
import com.solvavo.middleware.MiddlewareServer;

import java.sql.Connection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Hashtable;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

/** Device central on the shipped schema and seed (devicedb/konycentral.sql), bound by jetty-env.xml. */
public class DeviceCentralTest {

	static final String IPHONE = "Mozilla/5.0 (iPhone; CPU iPhone OS 16_0 like Mac OS X) AppleWebKit/605.1.15 (KHTML, like Gecko) Version/16.0 Mobile/15E148 Safari/604.1";
	static final String ANDROID = "Mozilla/5.0 (Linux; Android 13; Pixel 7) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/116.0.0.0 Mobile Safari/537.36";
	static final String BLACKBERRY = "BlackBerry9700/5.0.0.351 Profile/MIDP-2.1 Configuration/CLDC-1.1 VendorID/123";
	static final String NOKIA = "Nokia6300/2.0 (05.00) Profile/MIDP-2.0 Configuration/CLDC-1.1";

	/**
	 * JUnit creates a new instance for each test method, so each test gets its own ClientAPI, yet
	 * they all read the one shared cache.
	 */
	private final ClientAPI api = new ClientAPI();

	@BeforeClass
	public static void startServer() throws Exception {
		// Runs once before any test and is called only for its effect on MiddlewareServer; the
		// returned value is discarded.
		MiddlewareServer.url();
	}

	@Test
	public void startupFindsTheDefaultDevices() throws Exception {
		assertTrue(MiddlewareServer.startupLog().contains(
				"SUCCESSFULLY validated deviceid and devicercid for the konyua and konyrc default devices"));
	}

	@Test
	public void clientApiFindsDeviceIds() {
		assertEquals(3, api.getDeviceIdByUserAgent(IPHONE));
		assertEquals(7, api.getDeviceIdByRichClientIdentifier("android"));
		// Both version strings are changed so that this agent is no longer a seeded row; the UA
		// rules still map it to device 3.
		assertEquals(3, api.getDeviceIdByApplyingUARules(IPHONE.replace("16_0", "17_1").replace("16.0", "17.1")));
		assertEquals(7, api.getDeviceIdByApplyingUARule(ANDROID.replace("13; Pixel 7", "14; SM-S918B"), "uaprefix"));
		// An agent without a row resolves to device 2 through the konyua fallback, and
		// getDeviceIdByUserAgent on the next line gives the same 2.
		assertEquals(2, api.getDeviceByApplyingFallBackID("Unknown/1.0 (fallback)", "konyua"));
		assertEquals(2, api.getDeviceIdByUserAgent("Unknown/1.0 (fallback)"));
	}

	@Test
	public void clientApiReadsCachedDevicesAndReloads() {
		assertEquals(5, api.getAllDevices().size());
		assertEquals(12, api.getDeviceIdByUserAgent(BLACKBERRY));
		assertEquals(BLACKBERRY, api.getDevice(12).useragent);
		assertEquals("480", api.getDeviceCapabilities(12).get("info.screenwidth"));
		// Evicts device 12: afterwards getDevice returns null and the agent no longer has an entry
		// in the UA map.
		api.reloadDevice(12);
		assertNull(api.getDevice(12));
		assertFalse(DBCacheManager.getInstance().getDeviceUAMap().containsKey(BLACKBERRY));
	}

	@Test
	public void clientManagerLoadsDevicesIntoTheCache() {
		api.reloadDevice(7);
		new DeviceDBClientManager().loadInitalSetIntoCache();
		assertEquals("android", api.getDeviceCapabilities(7).get("info.os"));
		// The UA map stores ids as strings, so the value is "7" and not 7.
		assertEquals("7", DBCacheManager.getInstance().getDeviceUAMap().get(ANDROID));

		api.reloadDevice(12);
		// Puts the agent's UA entry back before loadDevicesIntoCache runs; device 12's
		// capabilities are then available again.
		DBCacheManager.getInstance().updateDeviceUAMap(BLACKBERRY, 12);
		new DeviceDBClientManager().loadDevicesIntoCache();
		assertEquals("blackberry", api.getDeviceCapabilities(12).get("info.os"));
	}

	@Test
	public void consumerApiReadsOverTheCallersConnection() throws Exception {
		Connection conn = DCAConsumerAPIImpl.getConnection();
		try {
			DCAConsumerAPIImpl consumer = new DCAConsumerAPIImpl();
			Device device = consumer.getDevice(conn, 3);
			assertEquals(IPHONE, device.useragent);
			assertEquals("390", device.capabilityMap.get("info.screenwidth"));
			assertEquals(12, consumer.getDevice(conn, "blackberry", DeviceIdentifierEnum.RCDEVICEIDENTIFIER).deviceid);
			assertEquals(2, consumer.getPopularDevices(conn).size());
			assertEquals(7, consumer.getDevicesByCapability(conn, "os", "android").get(0).deviceid);
		} finally {
			conn.close();
		}
	}

	@Test
	public void getDevicesTakesSeveralIds() throws Exception {
		Connection conn = DCAConsumerAPIImpl.getConnection();
		try {
			// Id 99 has no row, so three of the four ids come back; the test also relies on the
			// order following the ids, which puts 12 at index 2.
			ArrayList<Device> devices = new DCAConsumerAPIImpl().getDevices(conn, new int[] { 3, 7, 12, 99 });
			assertEquals(3, devices.size());
			assertEquals("blackberry", devices.get(2).capabilityMap.get("info.os"));
		} finally {
			conn.close();
		}
	}

	@Test
	public void devicesByCapabilitiesWithAndOr() throws Exception {
		Connection conn = DCAConsumerAPIImpl.getConnection();
		try {
			// The capability keys are given without the info. prefix that capabilityMap keys
			// carry.
			Hashtable<String, String> caps = new Hashtable<String, String>();
			caps.put("os", "android");
			caps.put("screenwidth", "480");
			DCAConsumerAPIImpl consumer = new DCAConsumerAPIImpl();
			// With true every pair must match, and no seeded device has both os android and
			// screenwidth 480; with false one pair is enough, which gives 7 (os android) and 12
			// (width 480). The ids are sorted because the order of the result is not asserted.
			assertEquals(0, consumer.getDevicesByCapabilities(conn, caps, true).size());
			List<Integer> ids = new ArrayList<Integer>();
			for (Device device : consumer.getDevicesByCapabilities(conn, caps, false)) {
				ids.add(device.deviceid);
			}
			Collections.sort(ids);
			assertEquals(Arrays.asList(7, 12), ids);
		} finally {
			conn.close();
		}
	}

	@Test
	public void unknownUserAgentsFindNoDevice() {
		// NOKIA has no seeded row, so the direct lookup gives 0.
		assertEquals(0, api.getDeviceIdByUserAgent(NOKIA));
		// The uaprefix rule tries "Nokia6300/2.0 (05.00) Profile/MIDP-2.0%" and "Nokia6300/2.0 (05.00)%".
		assertEquals(0, api.getDeviceIdByApplyingUARules(NOKIA));
	}
}
