/*
 * Looks up device profiles in the device database singleton by user agent and by device ID,
 * against the seeded data, and checks that keys not in the seed give null.
 */
package com.solvavo.middleware.devicedb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.solvavo.middleware.MiddlewareServer;

import org.junit.BeforeClass;
import org.junit.Test;

/** KonyDeviceDB on the shipped schema and seed (devicedb/konydevice.sql), bound as konydeviceDS by jetty-env.xml. */
public class DeviceDBTest {

	@BeforeClass
	public static void startServer() throws Exception {
		// The database gets its data source from the binding made while the webapp starts, so the
		// server must be running before any lookup.
		MiddlewareServer.url();
	}

	@Test
	public void profileByUserAgent() {
		DeviceProfile profile = KonyDeviceDB.getInstance().getDeviceProfileForUserAgent(
				"BlackBerry9700/5.0.0.351 Profile/MIDP-2.1 Configuration/CLDC-1.1 VendorID/123");
		// The seeded user agent is expected to resolve to device ID 2, with its OS and trackwheel
		// attribute.
		assertEquals("2", profile.get(KonyDeviceDB.COLUMN_DEVICEID));
		assertEquals(KonyDeviceDB.OS_BLACKBERRY, profile.get(KonyDeviceDB.COLUMN_OS));
		assertEquals("false", profile.get(KonyDeviceDB.ATTRIBUTE_BLACKBERRY_ISTRACKWHEEL));
	}

	@Test
	public void profileByDeviceId() {
		DeviceProfile profile = KonyDeviceDB.getInstance().getDeviceProfileForDeviceID("3");
		assertEquals(KonyDeviceDB.OS_J2ME, profile.get(KonyDeviceDB.COLUMN_OS));
		assertEquals("true", profile.get(KonyDeviceDB.ATTRIBUTE_SUPPORTS_NOKIA_UI));
	}

	@Test
	public void unknownDevicesHaveNoProfile() {
		assertNull(KonyDeviceDB.getInstance().getDeviceProfileForUserAgent("Unknown/0.1"));
		// Both lookups return null rather than an empty profile for keys that are not in the seed.
		assertNull(KonyDeviceDB.getInstance().getDeviceProfileForDeviceID("99"));
	}
}
