/*
 * Exposes three geolocation operations to the scripting VM under the namespace GeoLocation. The VM
 * calls execute with an index that matches a position in the methods array. execute checks the
 * argument count, turns nil into null, casts the arguments and calls the matching wrapper. Each
 * wrapper forwards to GeoLocationFFIAdapter and returns a nil value plus status 0.
 */
package com.solvavo.ffi;

import com.torlavel.geolocation.ffi.GeoLocationFFIAdapter;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.Function;
import com.solvavo.vm.LuaNil;

public class N_GeoLocation extends JSLibrary {

	public static final String showNetworkSelectionDialog = "showNetworkSelectionDialog";
	public static final String showLocatorSelectionDialog = "showLocatorSelectionDialog";
	public static final String getLocation = "getLocation";

	/**
	 * Order matters: indexes 0, 1 and 2 passed to execute select these entries in this order, so
	 * reordering them requires changing the switch too.
	 */
	String methods[] = { getLocation, showNetworkSelectionDialog, showLocatorSelectionDialog };
	Library libs[] = null;

	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}

	/**
	 * An unknown index falls to default and returns null; a wrong argument count returns status
	 * 100 with a message instead of throwing.
	 */
	public Object[] execute(int index, Object[] parameters) {
		Object[] ret = null;

		try {
			int paramLen = parameters.length;
			switch (index) {
			case 0:

				if (paramLen != 3) {
					ret = new Object[] { new Double(100), "Invalid Params" };
				} else {
					Function successCallback = null;
					// Both Java null and the VM's nil sentinel become null here; a value that is
					// not a Function throws ClassCastException, which the catch below handles.
					if (parameters[0] != null && parameters[0] != LuaNil.nil) {
						successCallback = (Function) parameters[0];
					}
					Function errorCallback = null;
					if (parameters[1] != null && parameters[1] != LuaNil.nil) {
						errorCallback = (Function) parameters[1];
					}

					Boolean isDebugEnabled = null;
					if (parameters[2] != null && parameters[2] != LuaNil.nil) {
						isDebugEnabled = (Boolean) parameters[2];
					}
					ret = getLocation(successCallback, errorCallback, isDebugEnabled);
				}
				break;
			case 1:

				if (paramLen != 1) {
					ret = new Object[] { new Double(100), "Invalid Params" };
				} else {
					String alertJsonData = null;
					if (parameters[0] != null && parameters[0] != LuaNil.nil) {
						alertJsonData = (String) parameters[0];
					}
					ret = showNetworkSelectionDialog(alertJsonData);
				}
				break;
			case 2:

				if (paramLen != 1) {
					ret = new Object[] { new Double(100), "Invalid Params" };
				} else {
					String alertJsonData = null;
					if (parameters[0] != null && parameters[0] != LuaNil.nil) {
						alertJsonData = (String) parameters[0];
					}
					ret = showLocatorSelectionDialog(alertJsonData);
				}
				break;
			default:
				break;
			}
		} catch (Exception e) {
			// Covers failed casts and adapter exceptions; the message appears on both sides of
			// status 101, for example {msg, 101.0, msg}.
			ret = new Object[] { e.getMessage(), new Double(101), e.getMessage() };
		}
		return ret;
	}

	public String[] getMethods() {
		return methods;
	}

	public String getNameSpace() {
		return "GeoLocation";
	}

	public final Object[] getLocation(Function successCallback, Function errorCallback, Boolean isDebugEnabled) {

		GeoLocationFFIAdapter.getLocation(successCallback, errorCallback, isDebugEnabled);

		// Status 0 only means the adapter call returned without throwing; no location data is
		// placed in this array.
		Object[] ret = { LuaNil.nil, new Double(0) };
		return ret;

	}

	public final Object[] showNetworkSelectionDialog(String alertJsonData) {

		GeoLocationFFIAdapter.showNetworkSelectionDialog(alertJsonData);

		Object[] ret = { LuaNil.nil, new Double(0) };
		return ret;

	}

	public final Object[] showLocatorSelectionDialog(String alertJsonData) {

		GeoLocationFFIAdapter.showLocatorSelectionDialog(alertJsonData);

		Object[] ret = { LuaNil.nil, new Double(0) };
		return ret;

	}
}
