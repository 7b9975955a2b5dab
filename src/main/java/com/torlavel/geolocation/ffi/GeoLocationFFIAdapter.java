package com.torlavel.geolocation.ffi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.torlavel.geolocation.data.LocatorSelectorAlertData;
import com.torlavel.geolocation.data.NetworkSelectorAlertData;
import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Bridge called from Kony. All state is static, so each getLocation call replaces the callbacks,
 * context and timer of the one before. A fix goes to the success callback as a latitude/longitude
 * object, and every other outcome goes to the failure callback as a code string.
 */
public class GeoLocationFFIAdapter extends Activity {

	/**
	 * Location timeout in ms
	 */
	private static final int LOCATION_TIMEOUT_VALUE_IN_MILLISEC = 10 * 1000;
	private static Function geoLocationSuccessCallback = null;
	private static Function geoLocationFailureCallback = null;
	private static boolean isDebugEnabled = false;

	private static String CLASS_NAME = GeoLocationFFIAdapter.class
			.getSimpleName();
	private static String INFO_TAG = CLASS_NAME + "-INFO  ----------------------> : ";
	private static String ERROR_TAG = CLASS_NAME + "-ERROR ----------------------> : ";

	private static LocationManager locationManager = null;

	private static Timer timer = null;
	private static Context context = null;

	/**
	 * Reports no connectivity or a disabled network provider at once. Otherwise it asks for
	 * updates with zero minimum time and distance, so the first fix is taken, and starts a 10 s
	 * timeout.
	 */
	public static void getLocation(Function geoLocationSuccessCallback,
			Function geoLocationFailureCallback, boolean isDebugEnabled) {
		context = KonyMain.getActivityContext();
		GeoLocationFFIAdapter.geoLocationSuccessCallback = geoLocationSuccessCallback;
		GeoLocationFFIAdapter.geoLocationFailureCallback = geoLocationFailureCallback;
		GeoLocationFFIAdapter.isDebugEnabled = isDebugEnabled;

		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

		logInfo("Location namager instance ::lm:: " + locationManager);

		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

		// getNetworkInfo returns null for network types the device does not support
		Boolean is3g = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null
				&& connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).isConnectedOrConnecting();

		Boolean isWifi = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null
				&& connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).isConnectedOrConnecting();

		/**
		 * Error handling of Network check
		 */
		if (!is3g && !isWifi) {
			logError("You should be connected to network either via Wifi/Mobile-Date");

			handleError("DEVICE_HAS_NO_DATA_WIFI_CONNECTIVITY");
		} else {
			logInfo("Wifi or Mobile Data present");
			logInfo("Network found... Going to check Locator Settings");

			if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
				logInfo("Enabling the Location Manager for NETWORK PROVIDER");

				// Register the listener with the Location Manager to receive
				// location updates
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0,
						0, locationListener);

				logInfo("Timer Started for 10 seconds");

				/**
				 * After 10 seconds we will check for location and if location
				 * is not obtained then returning error. An earlier request's timer is cancelled
				 * first, so its timeout cannot end this request.
				 */
				if (timer != null) {
					timer.cancel();
				}
				timer = new Timer();
				// LocationTimeoutTask is an inner class, so it needs an enclosing instance, and a
				// throwaway adapter is built only for that. The task runs on the Timer's own
				// thread, so its failure callback does not run on the UI thread.
				timer.schedule((new GeoLocationFFIAdapter()).new LocationTimeoutTask(),
						LOCATION_TIMEOUT_VALUE_IN_MILLISEC);
			} else {
				logError("You need to enable NETWORK PROVIDER from location settings");

				handleError("LOCATOR_SETTINGS_NOT_ENABLED");
			}
		}
	}

	/**
	 * Errors thrown by the callback are caught and logged here, so they never reach the caller,
	 * the timer thread or a dialog click.
	 */
	private static void handleError(String message) {
		try {
			logInfo("handleError --> Native");

			geoLocationFailureCallback.execute(new Object[] { message });

			Log.i(INFO_TAG, "handleError --> Native -----------> Error message passed to Kony");
		} catch (Exception ex) {
			ex.printStackTrace();
			logError(ex.toString());
		}
	}

	private static void sendGeoLocationData(Location currentLocation) {
		JsonObject location = new JsonObject();
		location.addProperty("latitude", currentLocation.getLatitude());
		location.addProperty("longitude", currentLocation.getLongitude());

		try {
			logInfo("sendGeoLocationData --> Native");

			geoLocationSuccessCallback.execute(new Object[] { location });

			Log.i(INFO_TAG, "sendGeoLocationData --> Native -----------> geolocation data passed to Kony");
		} catch (Exception ex) {
			ex.printStackTrace();
			logError(ex.toString());
		}

	}

	/**
	 * The first fix cancels the timer before reporting, so the timeout does not also send a
	 * failure. The listener also unregisters itself, so each request delivers one location.
	 */
	private static LocationListener locationListener = new LocationListener() {
		public void onLocationChanged(Location location) {
			logInfo("onLocationChanged fired");

			logInfo("Timer cancelled");
			timer.cancel();

			locationManager.removeUpdates(this);

			logInfo("Location : " + location);

			sendGeoLocationData(location);
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		public void onProviderEnabled(String provider) {
		}

		public void onProviderDisabled(String provider) {
		}
	};

	/**
	 * Uses the context saved by getLocation, so it must run after that call. If parsing fails or
	 * the JSON is empty, every text falls back to "". Choosing settings reports a failure code first, so the caller
	 * has to request the location again after the user returns.
	 */
	public static void showLocatorSelectionDialog(String alertJsonData) {
		LocatorSelectorAlertData locatorSelectorAlertData = null;

		try {
			Gson gson = new Gson();

			locatorSelectorAlertData = gson.fromJson(alertJsonData, LocatorSelectorAlertData.class);
			if (locatorSelectorAlertData == null) {
				locatorSelectorAlertData = new LocatorSelectorAlertData();
			}
			Log.i(INFO_TAG, locatorSelectorAlertData.toString());
		} catch (JsonSyntaxException ex) {
			/**
			 * Parsing failed. Simply print the stack trace to the console
			 * and move ahead with default popup data
			 */

			ex.printStackTrace();
			locatorSelectorAlertData = new LocatorSelectorAlertData();
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(locatorSelectorAlertData.getTitle());
		dialog.setMessage(locatorSelectorAlertData.getMessage());

		dialog.setPositiveButton(locatorSelectorAlertData.getLocatorSettingsText(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						handleError("ALERT_USER_SELECTED_LOCATOR_SETTINGS");

						Intent myIntent = new Intent(
								Settings.ACTION_LOCATION_SOURCE_SETTINGS);
						context.startActivity(myIntent);
					}
				});

		dialog.setNegativeButton(locatorSelectorAlertData.getCancelButtonText(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				handleError("ALERT_CANCEL_PRESSED");
			}
		});

		dialog.show();
	}

	/**
	 * Same rules as showLocatorSelectionDialog: it needs the context from getLocation, and a parse
	 * failure leaves every text as "". Each button reports its own failure code before any
	 * settings screen opens.
	 */
	public static void showNetworkSelectionDialog(String alertJsonData) {

		NetworkSelectorAlertData networkSelectorAlertData = null;

		try {
			Gson gson = new Gson();

			networkSelectorAlertData = gson.fromJson(alertJsonData,
					NetworkSelectorAlertData.class);
			if (networkSelectorAlertData == null) {
				networkSelectorAlertData = new NetworkSelectorAlertData();
			}
			Log.i(INFO_TAG, networkSelectorAlertData.toString());
		} catch (JsonSyntaxException ex) {
			/**
			 * Parsing failed. Simply print the stack trace to the console
			 * and move ahead with default popup data
			 */

			ex.printStackTrace();
			networkSelectorAlertData = new NetworkSelectorAlertData();
		}

		AlertDialog.Builder dialog = new AlertDialog.Builder(context);
		dialog.setTitle(networkSelectorAlertData.getTitle());
		dialog.setMessage(networkSelectorAlertData.getMessage());

		dialog.setPositiveButton(
				networkSelectorAlertData.getWifiSettingsText(),
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						handleError("ALERT_USER_SELECTED_WIFI_SETTINGS");

						Intent myIntent = new Intent(
								Settings.ACTION_WIFI_SETTINGS);
						context.startActivity(myIntent);
					}
				});

		dialog.setNeutralButton(networkSelectorAlertData.getMobileDataSettingsText(), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int which) {
				handleError("ALERT_USER_SELECTED_MOBILE_DATA_SETTINGS");

				Intent myIntent = new Intent(
						Settings.ACTION_DATA_ROAMING_SETTINGS);
				context.startActivity(myIntent);
			}
		});

		dialog.setNegativeButton(networkSelectorAlertData.getCancelButtonText(),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog,
							int which) {
						handleError("ALERT_CANCEL_PRESSED");

					}
				});

		dialog.show();
	}

	/**
	 * Silent unless isDebugEnabled. The direct Log.i calls in handleError and sendGeoLocationData
	 * log regardless.
	 */
	private static void logInfo(String infoMessage) {
		if (isDebugEnabled) {
			Log.i(INFO_TAG, infoMessage);
		}
	}

	private static void logError(String errorMessage) {
		if (isDebugEnabled) {
			Log.e(ERROR_TAG, errorMessage);
		}
	}

	class LocationTimeoutTask extends TimerTask {
		@Override
		public void run() {
			// Updates are removed before the failure is reported, so a late fix cannot send a
			// success after it. Cancelling the Timer from inside its own task lets the timer
			// thread end.
			locationManager.removeUpdates(locationListener);

			logInfo("Timeout occured and Timer Cancelled");
			timer.cancel();

			logError("Unable to retreive location data");
			handleError("LOCATION_RETRIEVAL_FAILED");
		}
	}
}
