/*
 * Calls the GeoLocation, rooted-device and tracking FFI libraries, and parts of the host activity,
 * under Robolectric. Functions are invoked by the index that FunctionTable gives their name.
 * Callbacks append their first argument to received. idle() runs the work posted to the main
 * looper, so asynchronous answers arrive before the assertions. Each test builds a fresh KonyMain
 * in startHost and changes system services through their shadows.
 */
package com.solvavo.ffi;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.solvavo.android.KonyMain;
import com.solvavo.api.LibraryProvider;
import com.solvavo.api.TableLib;
import com.solvavo.api.ui.LuaForm;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.nativecodegen.api.Calendar;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import bridge.FunctionTable;
import runtime.NetworkStateListener;

/** Calls each FFI function through execute(index, args) as the host does, on the stand-in host. */
@RunWith(RobolectricTestRunner.class)
public class FfiLibrariesTest {
	/**
	 * Filled in arrival order, so each assertion compares the exact sequence of callback values.
	 */
	private final List<Object> received = new ArrayList<Object>();
	/**
	 * Keeps only args[0], which is why the expected lists hold single values.
	 */
	private final Function callback = args -> {
		received.add(args[0]);
		return null;
	};
	private KonyMain main;

	@Before
	public void startHost() {
		main = Robolectric.buildActivity(KonyMain.class).setup().get();
	}

	/**
	 * Looks up the function's index by name; a name missing from the table gives null, and
	 * unboxing it throws NullPointerException.
	 */
	private static Object[] call(Library lib, String function, Object... args) {
		return lib.execute((Integer) FunctionTable.build(lib).get(function), args);
	}

	/**
	 * Marks both mobile and Wi-Fi as disconnected so that the library sees no data connection.
	 */
	private void goOffline() {
		for (int type : new int[] { ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI }) {
			shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setNetworkInfo(type, network(type, false));
		}
	}

	/**
	 * up picks CONNECTED for both the detailed state and the state, and down picks DISCONNECTED
	 * for both.
	 */
	private static NetworkInfo network(int type, boolean up) {
		return ShadowNetworkInfo.newInstance(up ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				type, 0, true, up ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void getLocationSendsTheSimulatedFix() throws InterruptedException {
		// The permission and the enabled network provider are both needed before getLocation can
		// request a fix.
		shadowOf(main.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		LocationManager lm = (LocationManager) main.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		// a repeated request: the first one's timeout must not end the second
		call(new N_GeoLocation(), "getLocation", callback, callback, false);
		// The second call still returns nil and 0.0 right away; the fix arrives later through the
		// callback.
		assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, call(new N_GeoLocation(), "getLocation", callback, callback, false));
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(48.5);
		fix.setLongitude(11.25);
		shadowOf(lm).simulateLocation(fix);
		idle();
		// Waits 10.5 s of real time before checking, so the assertion also covers whatever the two
		// requests do after the fix: received must hold exactly one JSON string.
		Thread.sleep(10500);
		assertEquals("[{\"latitude\":48.5,\"longitude\":11.25}]", received.toString());
	}

	@Test
	public void getLocationWithoutNetworkThenTheDialogButtonsReportAndOpenSettings() {
		N_GeoLocation geo = new N_GeoLocation();
		// Offline, getLocation reports DEVICE_HAS_NO_DATA_WIFI_CONNECTIVITY, the first expected
		// entry.
		goOffline();
		call(geo, "getLocation", callback, callback, false);
		// The dialog's texts arrive as one JSON string argument; keys that are not given keep the
		// library's own texts.
		call(geo, "showNetworkSelectionDialog", "{\"title\":\"No network\",\"wifiSettingsText\":\"Wi-Fi\"}");
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No network", shadowOf(dialog).getTitle().toString());
		assertEquals("Wi-Fi", dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		// Clicking positive, neutral and negative in turn yields the Wi-Fi, mobile-data and cancel
		// events; idle after each click lets the click handler run.
		for (int button : new int[] { AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL, AlertDialog.BUTTON_NEGATIVE }) {
			dialog.getButton(button).performClick();
			idle();
		}
		call(geo, "showLocatorSelectionDialog", "{\"title\":\"Location off\",\"cancelButtonText\":\"Not now\"}");
		dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Location off", shadowOf(dialog).getTitle().toString());
		assertEquals("Not now", dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		// Six entries: the offline report, three from the network dialog, then locator settings
		// and cancel from the second dialog.
		assertEquals(Arrays.asList((Object) "DEVICE_HAS_NO_DATA_WIFI_CONNECTIVITY", "ALERT_USER_SELECTED_WIFI_SETTINGS",
				"ALERT_USER_SELECTED_MOBILE_DATA_SETTINGS", "ALERT_CANCEL_PRESSED", "ALERT_USER_SELECTED_LOCATOR_SETTINGS",
				"ALERT_CANCEL_PRESSED"), received);
		List<String> opened = new ArrayList<String>();
		// getNextStartedActivity removes one intent per call until none is left; the cancel clicks
		// open nothing, so three intents remain.
		for (Intent i; (i = shadowOf(main).getNextStartedActivity()) != null;) {
			opened.add(i.getAction());
		}
		// the latest first
		assertEquals(Arrays.asList(Settings.ACTION_LOCATION_SOURCE_SETTINGS, Settings.ACTION_DATA_ROAMING_SETTINGS,
				Settings.ACTION_WIFI_SETTINGS), opened);
	}

	@Test
	public void isDeviceRootedFollowsTheBuildKeys() {
		// The build tags decide the result: release-keys is reported as false and test-keys as
		// true.
		ShadowBuild.setTags("release-keys");
		call(new N_AndroidCheckRootedDevice(), "isDeviceRooted", callback);
		ShadowBuild.setTags("test-keys");
		call(new N_AndroidCheckRootedDevice(), "isDeviceRooted", callback);
		assertEquals(Arrays.asList((Object) false, true), received);
	}

	@Test
	public void trackingCallsPutTheirKeysAndTrackAState() throws Exception {
		N_TrackingHelper tracking = new N_TrackingHelper();
		call(tracking, "initialize", true);
		LuaTable data = (LuaTable) call(tracking, "getDictionary")[0];
		// Each call returns the updated table as its first result, and that table is passed into
		// the next call, so data always holds every key set so far.
		data = (LuaTable) call(tracking, "setPageName", "Home", "Banking", "Mobile", data)[0];
		data = (LuaTable) call(tracking, "setContextData", "omn.products", "card", data)[0];
		// Pairs of setter name and key, read two at a time: setters[i] is called with setters[i+1]
		// + "Value", which must then sit under "omn." + setters[i+1]; for example setError stores
		// errorValue under omn.error.
		String[] setters = { "setButtonClick", "buttonClickType", "setPaybillStart", "payBillStart", "setPaybillComplete",
				"payBillComplete", "setError", "error", "setPaybillAmount", "payBillAmount", "setCustomerID", "customerID",
				"setLoginSuccess", "loginType", "setRegistrationStart", "registrationStart", "setRegistrationComplete",
				"registrationComplete", "setRMAction", "RMAction", "setSelfServiceStart", "selfServiceStart",
				"setSelfServiceAmount", "selfServiceAmount", "setSelfServiceComplete", "selfServiceComplete",
				"setSelfServiceDeclineReason", "selfServiceDeclineReason", "setRootedOrJailbrokenDevice",
				"rootedOrJailbrokenDevice" };
		for (int i = 0; i < setters.length; i += 2) {
			data = (LuaTable) call(tracking, setters[i], setters[i + 1] + "Value", data)[0];
		}
		for (int i = 0; i < setters.length; i += 2) {
			assertEquals(setters[i + 1] + "Value", data.map.get("omn." + setters[i + 1]));
		}
		// setPageName's second argument is stored as omn.siteSection.
		assertEquals("Banking", data.map.get("omn.siteSection"));
		assertArrayEquals(new Object[] { LuaNil.nil, 0.0 }, call(tracking, "appTrackState", data));
		// The SDK queues the "Page View" hit with the keys on its own thread (sending it to 127.0.0.1 fails).
		for (long end = System.currentTimeMillis() + 10000; !hitQueued() && System.currentTimeMillis() < end;) {
			Thread.sleep(50);
		}
		assertTrue(hitQueued());
	}

	/**
	 * Scans the SDK's log tag for a queued request whose text holds both the Page View and the
	 * Home page names.
	 */
	private static boolean hitQueued() {
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("ADBMobile")) {
			if (item.msg.contains("Request Queued") && item.msg.contains("pageName=Page%20View") && item.msg.contains("pageName=Home")) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void calendarClearCallsTheHostsCalendarLibrary() {
		final List<Object> calls = new ArrayList<Object>();
		// Replaces the Calendar namespace with a recording library; index 1 in getMethods is
		// "clear".
		LibraryProvider.libraries.put("Calendar", new JSLibrary() {
			public String[] getMethods() {
				return new String[] { "setDate", "clear" };
			}

			public Library[] getClasses() {
				return new Library[0];
			}

			public String getNameSpace() {
				return "Calendar";
			}

			public Object[] execute(int index, Object[] args) {
				calls.add(index);
				calls.add(args[0]);
				return null;
			}
		});
		// The recorded index 1 and the first argument show that Calendar.clear dispatched to
		// "clear" by its position in getMethods.
		Calendar.clear(new Object[] { "calendar1" });
		assertEquals(Arrays.asList((Object) 1, "calendar1"), calls);
	}

	@Test
	public void connectivityBroadcastReachesTheListeners() {
		final List<String> heard = new ArrayList<String>();
		NetworkStateListener listener = new NetworkStateListener() {
			public void onConnected() {
				heard.add("connected");
			}

			public void onDisconnected() {
				heard.add("disconnected");
			}
		};
		// The same listener is added twice, so each broadcast is heard twice.
		main.networkListeners.add(listener);
		main.networkListeners.add(listener);
		NetworkInfo wifi = network(ConnectivityManager.TYPE_WIFI, true);
		// The active network is set to Wi-Fi before the first broadcast, which is reported as
		// connected.
		shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo", wifi));
		idle();
		main.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra("networkInfo",
				network(ConnectivityManager.TYPE_WIFI, false)));
		idle();
		assertEquals(Arrays.asList("connected", "connected", "disconnected", "disconnected"), heard);
	}

	@Test
	public void backKeyGoesToThePreviousFormThenFinishes() {
		// Showing frmA and then frmB leaves frmB current, with frmA before it.
		new LuaForm("frmA", new View(main));
		LuaForm.showForm("frmA");
		new LuaForm("frmB", new View(main));
		LuaForm.showForm("frmB");
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first back key returns to frmA.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle();
		assertEquals("frmA", KonyMain.currentFormId);
		// With no earlier form left, the second back key finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void debuggerPortDialogStartsTheWaitOnANumberAndCancelsOnText() {
		// debugEnabled is static, so the finally block resets it and later tests do not get the
		// port dialog.
		KonyMain.debugEnabled = true;
		try {
			for (String entry : new String[] { "9222", "port" }) {
				// Each new activity built with debugging on shows the port dialog: "9222" starts
				// the wait, and "port", not being a number, cancels it.
				Robolectric.buildActivity(KonyMain.class).setup();
				AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
				((EditText) shadowOf(dialog).getView()).setText(entry);
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				idle();
			}
		} finally {
			KonyMain.debugEnabled = false;
		}
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(KonyMain.logTag)) {
			logged.add(item.msg);
		}
		assertEquals(Arrays.asList("debugger waits on port 9222", "debugger wait cancelled"), logged);
	}

	@Test
	public void wrongArgumentCountAndNilArgument() {
		// Calling with no arguments returns 100.0 and "Invalid Params" instead of invoking the
		// callback.
		assertArrayEquals(new Object[] { 100.0, "Invalid Params" }, call(new N_AndroidCheckRootedDevice(), "isDeviceRooted"));
		// A nil table returns 101.0 in the second slot.
		assertEquals(101.0, call(new N_TrackingHelper(), "appTrackState", LuaNil.nil)[1]);
	}
}
