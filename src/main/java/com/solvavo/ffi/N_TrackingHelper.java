/*
 * Makes a set of tracking calls available to a Lua-style script runtime as a library under the
 * namespace TrackingHelper, and forwards each call to a static method of
 * com.wellato.ffi.TrackingHelper. getMethods lists the exposed names, and each name's position in
 * that array is the index that execute switches on. execute checks the argument count, turns Java
 * null or LuaNil.nil arguments into Java null, casts the rest, and calls the matching wrapper
 * method. Most wrappers convert a LuaTable to a Hashtable with TableLib.convertToHash, pass it on,
 * and convert the returned Hashtable back with TableLib.convertToLuaTable. Every result goes back
 * to the runtime as a small Object array that holds a value and a numeric status.
 */
package com.solvavo.ffi;

import com.wellato.ffi.TrackingHelper;
import com.solvavo.api.TableLib;
import com.solvavo.libintf.JSLibrary;
import com.solvavo.libintf.Library;
import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

/**
 * A wrapper that succeeds returns a two-element array of the result (a LuaTable, or LuaNil.nil for
 * calls that yield nothing) followed by the status 0.0. execute replaces that array with a
 * status-100 or status-101 array when the arguments or the call fail.
 */
public class N_TrackingHelper extends JSLibrary {
	/**
	 * The value of each constant matches the name of the wrapper method it stands for, and the
	 * runtime sees these strings through getMethods.
	 */
	public static final String getDictionary = "getDictionary";
	public static final String setButtonClick = "setButtonClick";
	public static final String setContextData = "setContextData";
	public static final String setPaybillStart = "setPaybillStart";
	public static final String setPaybillComplete = "setPaybillComplete";
	public static final String setError = "setError";
	public static final String initialize = "initialize";
	public static final String setPageName = "setPageName";
	public static final String appTrackState = "appTrackState";
	public static final String appTrackAction = "appTrackAction";
	public static final String setPaybillAmount = "setPaybillAmount";
	public static final String setCustomerID = "setCustomerID";
	public static final String setLoginSuccess = "setLoginSuccess";
	public static final String setRegistrationStart = "setRegistrationStart";
	public static final String setRegistrationComplete = "setRegistrationComplete";
	public static final String setRMAction = "setRMAction";
	public static final String setSelfServiceStart = "setSelfServiceStart";
	public static final String setSelfServiceAmount = "setSelfServiceAmount";
	public static final String setSelfServiceComplete = "setSelfServiceComplete";
	public static final String setSelfServiceDeclineReason = "setSelfServiceDeclineReason";
	public static final String setRootedOrJailbrokenDevice = "setRootedOrJailbrokenDevice";

	/**
	 * The order here must stay in step with the case numbers in execute: getDictionary is index 0,
	 * setPageName is index 7 and setRootedOrJailbrokenDevice is index 20. If an entry is moved or
	 * inserted without renumbering the cases, a call by name lands on the wrong wrapper with the
	 * wrong argument count.
	 */
	String[] methods = { getDictionary, setButtonClick, setContextData, setPaybillStart, setPaybillComplete, setError,
			initialize, setPageName, appTrackState, appTrackAction, setPaybillAmount, setCustomerID, setLoginSuccess,
			setRegistrationStart, setRegistrationComplete, setRMAction,
			setSelfServiceStart, setSelfServiceAmount, setSelfServiceComplete, setSelfServiceDeclineReason, setRootedOrJailbrokenDevice
	};
	/**
	 * Only getClasses writes this field, and it stores the same empty array that it returns.
	 */
	Library[] libs = null;

	public N_TrackingHelper() {
	}

	/**
	 * Builds a new zero-length array on every call, so this library reports no nested libraries to
	 * the runtime.
	 */
	public Library[] getClasses() {
		libs = new Library[0];
		return libs;
	}

	/**
	 * Dispatches by position in the methods array. A mismatched argument count returns {100.0,
	 * "Invalid Params"}, with the status first. Any exception thrown while casting or calling
	 * returns {message, 101.0, message}. Success returns whatever the wrapper built, with status
	 * 0.0 second.
	 */
	public Object[] execute(int index, Object[] params) {
		Object[] ret = null;
		try {
			// If params is null, this throws a NullPointerException, which the catch below turns
			// into a status-101 result.
			int paramLen = params.length;
			// An index outside 0 to 20 matches no case, so ret stays null and execute returns null
			// rather than an error array.
			switch (index) {

			case 0:
				ret = null;
				// getDictionary takes no arguments. Passing even one argument (paramLen 1) gives
				// the "Invalid Params" array, and TrackingHelper is never called.
				if (paramLen != 0) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				ret = getDictionary();
				break;

			case 1:
				ret = null;
				// Every two-argument case works the same way: the first argument is a String and
				// the second is the context LuaTable.
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				String buttonClickType1 = null;
				// Both Java null and the runtime's LuaNil.nil become Java null here. The runtime's
				// nil is a distinct object, so a plain null check alone would let it reach the
				// cast and fail.
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					// The cast throws ClassCastException if the script passes something else, for
					// example a number where a string belongs. That exception ends in the catch
					// block as status 101, and TrackingHelper is never reached.
					buttonClickType1 = (String)params[0];
				}
				LuaTable contextData1 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					// A non-nil second argument must be a LuaTable, and a plain string or number
					// here fails the cast the same way.
					contextData1 = (LuaTable)params[1];
				}
				ret = setButtonClick(buttonClickType1, contextData1);
				break;

			case 2:
				ret = null;
				// setContextData needs exactly three arguments in this order: key, value and
				// context table. With two or four arguments it returns the "Invalid Params" array.
				if (paramLen != 3) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				String key2 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					key2 = (String)params[0];
				}
				String value2 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					value2 = (String)params[1];
				}
				LuaTable contextData2 = null;
				if (params[2] == null || params[2] == LuaNil.nil) {
				} else {
					contextData2 = (LuaTable)params[2];
				}
				ret = setContextData(key2, value2, contextData2);
				break;

			case 3:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				String payBillStart3 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					payBillStart3 = (String)params[0];
				}
				LuaTable contextData3 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData3 = (LuaTable)params[1];
				}
				ret = setPaybillStart(payBillStart3, contextData3);
				break;

			case 4:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				String payBillComplete4 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					payBillComplete4 = (String)params[0];
				}
				LuaTable contextData4 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData4 = (LuaTable)params[1];
				}
				ret = setPaybillComplete(payBillComplete4, contextData4);
				break;

			case 5:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String errorType5 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					errorType5 = (String)params[0];
				}

				LuaTable contextData5 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData5 = (LuaTable)params[1];
				}
				ret = setError(errorType5, contextData5);
				break;

			case 6:
				ret = null;
				// initialize takes one argument, which must be a Boolean if it is not nil. A nil
				// argument reaches TrackingHelper.initialize as a null Boolean.
				if (paramLen != 1) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				Boolean debugEnabled6 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					debugEnabled6 = (Boolean)params[0];
				}
				ret = initialize(debugEnabled6);
				break;

			case 7:
				ret = null;
				// setPageName is the only four-argument call: page name, site section,
				// sub-channel, then the context table.
				if (paramLen != 4) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}
				String pageName7 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					pageName7 = (String)params[0];
				}
				String siteSection7 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					siteSection7 = (String)params[1];
				}
				String subChannel7 = null;
				if (params[2] == null || params[2] == LuaNil.nil) {
				} else {
					subChannel7 = (String)params[2];
				}
				LuaTable contextData7 = null;
				if (params[3] == null || params[3] == LuaNil.nil) {
				} else {
					contextData7 = (LuaTable)params[3];
				}
				ret = setPageName(pageName7, siteSection7, subChannel7, contextData7);
				break;

			case 8:
				ret = null;
				if (paramLen != 1) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				// appTrackState and the next case take only the context table, so a non-nil first
				// argument must be a LuaTable.
				LuaTable contextData8 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					contextData8 = (LuaTable)params[0];
				}
				ret = appTrackState(contextData8);
				break;

			case 9:
				ret = null;
				if (paramLen != 1) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				LuaTable contextData9 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					contextData9 = (LuaTable)params[0];
				}
				ret = appTrackAction(contextData9);
				break;

			case 10:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				// The amount arrives as a String and is passed through unparsed. Converting it to
				// a number is left to TrackingHelper.
				String payBillAmount10 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					payBillAmount10 = (String)params[0];
				}
				LuaTable contextData10 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData10 = (LuaTable)params[1];
				}
				ret = setPaybillAmount(payBillAmount10, contextData10);
				break;

			case 11:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String customerID11 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					customerID11 = (String)params[0];
				}
				LuaTable contextData11 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData11 = (LuaTable)params[1];
				}
				ret = setCustomerID(customerID11, contextData11);
				break;

			case 12:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String loginSuccess12 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					loginSuccess12 = (String)params[0];
				}
				LuaTable contextData12 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData12 = (LuaTable)params[1];
				}
				ret = setLoginSuccess(loginSuccess12, contextData12);
				break;

			case 13:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String registrationStart13 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					registrationStart13 = (String)params[0];
				}
				LuaTable contextData13 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData13 = (LuaTable)params[1];
				}
				ret = setRegistrationStart(registrationStart13, contextData13);
				break;

			case 14:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String registrationComplete14 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					registrationComplete14 = (String)params[0];
				}
				LuaTable contextData14 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData14 = (LuaTable)params[1];
				}
				ret = setRegistrationComplete(registrationComplete14, contextData14);
				break;

			case 15:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String RMAction15 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					RMAction15 = (String)params[0];
				}
				LuaTable contextData15 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData15 = (LuaTable)params[1];
				}
				ret = setRMAction(RMAction15, contextData15);
				break;

			case 16:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String selfServiceStart16 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					selfServiceStart16 = (String)params[0];
				}
				LuaTable contextData16 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData16 = (LuaTable)params[1];
				}
				ret = setSelfServiceStart(selfServiceStart16, contextData16);
				break;

			case 17:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String selfServiceAmount17 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					selfServiceAmount17 = (String)params[0];
				}
				LuaTable contextData17 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData17 = (LuaTable)params[1];
				}
				ret = setSelfServiceAmount(selfServiceAmount17, contextData17);
				break;

			case 18:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String selfServiceComplete18 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					selfServiceComplete18 = (String)params[0];
				}
				LuaTable contextData18 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData18 = (LuaTable)params[1];
				}
				ret = setSelfServiceComplete(selfServiceComplete18, contextData18);
				break;

			case 19:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String selfServiceDeclineReason19 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					selfServiceDeclineReason19 = (String)params[0];
				}
				LuaTable contextData19 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData19 = (LuaTable)params[1];
				}
				ret = setSelfServiceDeclineReason(selfServiceDeclineReason19, contextData19);
				break;

			case 20:
				ret = null;
				if (paramLen != 2) {
					ret = new Object[2];
					ret[0] = new java.lang.Double(100);
					ret[1] = "Invalid Params";
					break;
				}

				String trackRootedDevice20 = null;
				if (params[0] == null || params[0] == LuaNil.nil) {
				} else {
					trackRootedDevice20 = (String)params[0];
				}
				LuaTable contextData20 = null;
				if (params[1] == null || params[1] == LuaNil.nil) {
				} else {
					contextData20 = (LuaTable)params[1];
				}
				ret = setRootedOrJailbrokenDevice(trackRootedDevice20, contextData20);
				break;
			}
		} catch (Exception e) {
			// The exception message fills both the first and third slots, with the status 101.0
			// between them. If the exception carries no message, both slots are null.
			ret = new Object[3];
			ret[0] = e.getMessage();
			ret[1] = new java.lang.Double(101);
			ret[2] = e.getMessage();

		}
		return ret;

	}

	/**
	 * Returns the shared array itself, so any change a caller makes to it also changes how names
	 * map to indexes in execute.
	 */
	public String[] getMethods() {
		return methods;
	}

	/**
	 * The runtime reaches these calls under this namespace, for example TrackingHelper.setPageName
	 * in a script.
	 */
	public String getNameSpace() {
		return "TrackingHelper";
	}

	/**
	 * Needs no input table. It converts the Hashtable from TrackingHelper.getDictionary into a
	 * LuaTable and pairs it with status 0.0.
	 */
	public final Object[] getDictionary() {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.getDictionary();
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * Converts the context table to a Hashtable before the call and converts the returned
	 * Hashtable back afterwards. The script therefore gets a new LuaTable built from
	 * TrackingHelper's result, not the table it passed in. Most wrappers below follow this same
	 * pattern.
	 */
	public final Object[] setButtonClick(String buttonClickType, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setButtonClick(buttonClickType,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * The key and value go as separate Strings next to the converted table, and the table
	 * TrackingHelper returns is what the script receives.
	 */
	public final Object[] setContextData(String key, String value, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setContextData(key, value,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	public final Object[] setPaybillStart(String payBillStart, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setPaybillStart(payBillStart,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	public final Object[] setPaybillComplete(String payBillComplete, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setPaybillComplete(payBillComplete,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	public final Object[] setError(String errorType, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setError(errorType,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * Calls TrackingHelper.initialize only for its effect and hands LuaNil.nil back to the script,
	 * so a script gets nil rather than a table from this call.
	 */
	public final Object[] initialize(Boolean debugEnabled) {
		TrackingHelper.initialize(debugEnabled);
		Object[] ret = { LuaNil.nil, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * The three strings go through in the same order execute read them from params 0 to 2, ahead
	 * of the converted table from params 3.
	 */
	public final Object[] setPageName(String pageName, String siteSection, String subChannel, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setPageName(pageName, siteSection, subChannel,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * Like initialize, this returns LuaNil.nil with status 0.0 and discards nothing, because
	 * TrackingHelper.appTrackState gives no value here.
	 */
	public final Object[] appTrackState(LuaTable contextData) {
		TrackingHelper.appTrackState(TableLib.convertToHash(contextData));
		Object[] ret = { LuaNil.nil, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * Same shape as appTrackState: the table is converted, passed on, and nil comes back to the
	 * script.
	 */
	public final Object[] appTrackAction(LuaTable contextData) {
		TrackingHelper.appTrackAction(TableLib.convertToHash(contextData));
		Object[] ret = { LuaNil.nil, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * The amount String is passed unchanged next to the converted context table, and the result
	 * goes back as a LuaTable with status 0.0.
	 */
	public final Object[] setPaybillAmount(String payBillAmount, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setPaybillAmount(payBillAmount,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * The customer ID is forwarded as received. A nil from the script arrives here as null, and
	 * what happens then depends on TrackingHelper.
	 */
	public final Object[] setCustomerID(String customerID, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setCustomerID(customerID,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	public final Object[] setLoginSuccess(String loginSuccess, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setLoginSuccess(loginSuccess,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	public final Object[] setRegistrationStart(String registrationStart, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setRegistrationStart(registrationStart,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	public final Object[] setRegistrationComplete(String registrationComplete, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setRegistrationComplete(registrationComplete,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * The parameter is named rmAction here, but execute fills it from the RMAction15 local, which
	 * is its first argument.
	 */
	public final Object[] setRMAction(String rmAction, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setRMAction(rmAction,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	public final Object[] setSelfServiceStart(String selfServiceStart, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setSelfServiceStart(selfServiceStart,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * Works like setPaybillAmount: the amount stays a String, and any parsing is left to
	 * TrackingHelper.
	 */
	public final Object[] setSelfServiceAmount(String selfServiceAmount, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setSelfServiceAmount(selfServiceAmount,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	public final Object[] setSelfServiceComplete(String selfServiceComplete, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setSelfServiceComplete(selfServiceComplete,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * The decline reason is forwarded as a String, together with the converted context table.
	 */
	public final Object[] setSelfServiceDeclineReason(String selfServiceDeclineReason, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setSelfServiceDeclineReason(selfServiceDeclineReason,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}

	/**
	 * execute fills the first argument from params 0, a String and not a Boolean, so a script must
	 * pass text such as a flag value in string form. A Lua boolean fails the cast and returns
	 * status 101.
	 */
	public final Object[] setRootedOrJailbrokenDevice(String trackRootedDevice, LuaTable contextData) {
		LuaTable val;
		java.util.Hashtable<String,  Object> retval = TrackingHelper.setRootedOrJailbrokenDevice(trackRootedDevice,
				TableLib.convertToHash(contextData));
		val = TableLib.convertToLuaTable(retval);
		Object[] ret = { val, new java.lang.Double(0) };
		return ret;
	}
}
