package com.solvavo.example;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryProvider;
import com.solvavo.ffi.N_AndroidCheckRootedDevice;
import com.solvavo.ffi.N_BiteAndroidGuaLibrary;
import com.solvavo.ffi.N_GeoLocation;
import com.solvavo.ffi.N_TrackingHelper;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;
import com.wellato.ffi.QAProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import bridge.FunctionTable;
import signin.SignInService;

/**
 * Does the host's part for one call or several, under Robolectric: starts the stand-in KonyMain, registers the
 * FFI libraries by namespace and calls -Dffi.call=Namespace.function with -Dffi.args, comma
 * separated: cb is a callback that prints what it receives, nil is nil, true/false are booleans,
 * {} is an empty table and {key=value key2=value2} a table with those string entries, a number with a
 * decimal point (2.0) is a number, anything else a string, a JSON object ({"key":"value"}) among them.
 * Several calls run one after the other when -Dffi.call and -Dffi.args list them separated by ";";
 * after each call the main looper runs until its callbacks have come (2 s without a new one, or 8 s
 * without any). A call to BiteAndroidGuaLibrary first starts the sign-in stand-in
 * (signin.SignInService, with -Dsignin.home and -Dsignin.store), points the library's settings at
 * it and creates QAProvider as the app does. With -Dffi.location=LAT,LON the device has its location
 * on (the network provider that GeoLocation asks) and delivers that fix after each call. Surefire
 * runs it only when named: mvn -q test -Dtest=FfiExample -Dffi.call=... -Dffi.args=...
 */
@RunWith(RobolectricTestRunner.class)
public class FfiExample {
	private static volatile int callbacks;

	@Test
	public void call() throws Exception {
		String calls = System.getProperty("ffi.call");
		assertNotNull("name the function: -Dffi.call=Namespace.function", calls);
		KonyMain main = Robolectric.buildActivity(KonyMain.class).setup().get();
		for (Library lib : new Library[] { new N_GeoLocation(), new N_AndroidCheckRootedDevice(), new N_TrackingHelper(),
				new N_BiteAndroidGuaLibrary() }) {
			LibraryProvider.libraries.put(lib.getNameSpace(), lib);
		}
		if (calls.contains("BiteAndroidGuaLibrary.")) {
			SignInService.startFromSettings().pointSettingsHere();
			new QAProvider();
		}
		if (System.getProperty("ffi.location") != null) {
			shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
			shadowOf((LocationManager) main.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		}
		String[] argLists = System.getProperty("ffi.args", "").split(";", -1);
		for (int c = 0; c < calls.split(";").length; c++) {
			call(calls.split(";")[c].trim(), c < argLists.length ? argLists[c].trim() : "");
		}
	}

	private static void call(String call, String given) throws InterruptedException {
		String[] name = call.split("\\.");
		Library lib = LibraryProvider.libraries.get(name[0]);
		String[] words = given.isEmpty() ? new String[0] : given.split(",(?![^{]*})");
		Object[] args = new Object[words.length];
		for (int i = 0; i < words.length; i++) {
			args[i] = argument(words[i].trim());
		}
		int seen = callbacks;
		Object[] result = lib.execute((Integer) FunctionTable.build(lib).get(name[1]), args);
		System.out.println(call + Arrays.toString(words) + " returned " + show(result));
		String location = System.getProperty("ffi.location");
		if (location != null) {
			Location fix = new Location(LocationManager.NETWORK_PROVIDER);
			fix.setLatitude(Double.parseDouble(location.split(",")[0]));
			fix.setLongitude(Double.parseDouble(location.split(",")[1]));
			LocationManager lm = (LocationManager) KonyMain.getActContext().getSystemService(Context.LOCATION_SERVICE);
			shadowOf(lm).simulateLocation(fix);
		}
		for (long last = System.currentTimeMillis(); System.currentTimeMillis() - last < (callbacks > seen ? 2000 : 8000);) {
			int before = callbacks;
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
			if (callbacks != before) {
				last = System.currentTimeMillis();
			}
		}
	}

	private static Object argument(String word) {
		if (word.equals("cb")) {
			return (Function) received -> {
				callbacks++;
				System.out.println("callback received " + show(received));
				return null;
			};
		}
		if (word.equals("nil")) {
			return LuaNil.nil;
		}
		if (word.equals("true") || word.equals("false")) {
			return Boolean.valueOf(word);
		}
		if (word.matches("-?\\d+\\.\\d+")) {
			return Double.valueOf(word);
		}
		if (word.startsWith("{") && !word.startsWith("{\"") && word.endsWith("}")) {
			LuaTable table = new LuaTable();
			for (String entry : word.substring(1, word.length() - 1).trim().split("\\s+")) {
				if (entry.contains("=")) {
					table.map.put(entry.substring(0, entry.indexOf('=')), entry.substring(entry.indexOf('=') + 1));
				}
			}
			return table;
		}
		return word;
	}

	private static String show(Object[] values) {
		if (values == null) {
			return "null";
		}
		StringBuilder out = new StringBuilder("{");
		for (Object value : values) {
			out.append(out.length() > 1 ? ", " : "").append(value == LuaNil.nil ? "nil"
					: value instanceof LuaTable ? "table " + ((LuaTable) value).map : value);
		}
		return out.append("}").toString();
	}
}
