/*
 * Fills a Hashtable of analytics context data and sends it through the Analytics and Config
 * classes of the com.adobe.mobile library. initialize hands Config the activity context and the
 * debug setting. Callers get an empty table from getDictionary and pass it through the setters,
 * each of which writes keys and returns the same table so calls can be nested. They then send it
 * with appTrackState or appTrackAction.
 */
package com.wellato.ffi;

import com.adobe.mobile.Analytics;
import com.adobe.mobile.Config;
import com.fentafen.omniture.util.OmnitureUtil;
import com.solvavo.android.KonyMain;

import java.util.Hashtable;

public class TrackingHelper {
	/** The TAG. */
	private static String TAG = "-------------------------------------------------> : " + TrackingHelper.class.getName();
	
	
	/**
	 * Enables OmnitureUtil debug output before anything else so the following steps can log. Any
	 * Exception is logged and swallowed, so a failed setup does not reach the caller.
	 */
	public static void initialize(boolean debugEnabled) {
        try
        {
        	OmnitureUtil.setDebugEnabled(debugEnabled);
        	OmnitureUtil.debug(TAG, "Going to initialize...");
        	Config.setContext(KonyMain.getActivityContext());
			Config.setDebugLogging(OmnitureUtil.isDebugEnabled());
			OmnitureUtil.debug(TAG, "Omniture Context set sucessfully");
			
			
			// Read only to be logged.
			String libraryVersion = Config.getVersion();
			OmnitureUtil.debug(TAG, "Omniture libraryVersion : " + libraryVersion);
        }
        catch(Exception e)
        {
        	OmnitureUtil.logException(TAG, e);
        }
	}
	
	
	/**
	 * Logs the table via toString; a null table throws NullPointerException.
	 */
	public static void printContextData(Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "Context Data");
		OmnitureUtil.debug(TAG, contextData.toString());
	}
	
	/**
	 * Returns a new empty table on each call, so separate events share no data unless a caller
	 * reuses one.
	 */
	public static Hashtable<String, Object> getDictionary()
	{
		OmnitureUtil.debug(TAG, "getDictionary called");
		return new Hashtable<String, Object>();
	}
	
	/**
	 * Like the other setters except setContextData, this puts the value under a fixed key,
	 * replacing any earlier value, and returns the table it was given. Hashtable throws
	 * NullPointerException for a null value or table.
	 */
	public static Hashtable<String, Object> setButtonClick(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setButtonClick called");
		contextData.put("omn.buttonClickType", value);
		return contextData;
	}
	
	/**
	 * This is the only setter with a caller-chosen key. A key such as omn.pageName overwrites the
	 * entry a fixed setter wrote, and a null key also throws.
	 */
	public static Hashtable<String, Object> setContextData(String key, String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setContextData called");
		contextData.put(key, value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setCustomerID(String id, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setCustomerID called");
		contextData.put("omn.customerID", id);
		return contextData;
	}
	
	public static Hashtable<String, Object> setError(String errordesc, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setError called");
		contextData.put("omn.error", errordesc);
		return contextData;
	}
	
	public static Hashtable<String, Object> setLoginSuccess(String loginsuccess, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setLoginSuccess called");
		contextData.put("omn.loginType", loginsuccess);
		return contextData;
	}
	
	/**
	 * Puts siteSection, pageName and subChannel in that order, so a null subchannel throws only
	 * after the first two are stored.
	 */
	public static Hashtable<String, Object> setPageName(String value, String siteSection, String subchannel, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setPageName called");
		contextData.put("omn.siteSection", siteSection);
		contextData.put("omn.pageName", value);
		contextData.put("omn.subChannel", subchannel);
		return contextData;
	}
	
	/**
	 * The three pay-bill setters use separate keys, so one table can carry start, complete and
	 * amount together.
	 */
	public static Hashtable<String, Object> setPaybillStart(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setPaybillStart called");
		contextData.put("omn.payBillStart", value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setPaybillComplete(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setPaybillComplete called");
		contextData.put("omn.payBillComplete", value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setPaybillAmount(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setPaybillAmount called");
		contextData.put("omn.payBillAmount", value);
		return contextData;
	}
	
	/**
	 * Registration start and complete likewise use two distinct keys.
	 */
	public static Hashtable<String, Object> setRegistrationStart(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setRegistrationStart called");
		contextData.put("omn.registrationStart", value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setRegistrationComplete(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setRegistrationComplete called");
		contextData.put("omn.registrationComplete", value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setRMAction(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setRMAction called");
		contextData.put("omn.RMAction", value);
		return contextData;
	}
	
	/**
	 * Amounts are stored as the given String, not parsed.
	 */
	public static Hashtable<String, Object> setSelfServiceAmount(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setSelfServiceAmount called");
		contextData.put("omn.selfServiceAmount", value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setSelfServiceComplete(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setSelfServiceComplete called");
		contextData.put("omn.selfServiceComplete", value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setSelfServiceStart(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setSelfServiceStart called");
		contextData.put("omn.selfServiceStart", value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setSelfServiceDeclineReason(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setSelfServiceDeclineReason called");
		contextData.put("omn.selfServiceDeclineReason", value);
		return contextData;
	}
	
	public static Hashtable<String, Object> setRootedOrJailbrokenDevice(String value, Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "setRootedOrJailbrokenDevice called");
		contextData.put("omn.rootedOrJailbrokenDevice", value);
		return contextData;
	}
	
	/**
	 * Sends the table as state "Page View" whether or not omn.products is set. When it is set, its
	 * value is first copied under "&&products", which changes the caller's table.
	 */
	public static void appTrackState(Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "appTrackState called");
		if (contextData.get("omn.products") != null){
        	 // The omn.products entry stays as well, so both keys are sent.
        	 contextData.put("&&products", contextData.get("omn.products"));
        	 Analytics.trackState("Page View", contextData);
        }
		 else
			 Analytics.trackState("Page View", contextData);
	}
	
	/**
	 * Same products copy as appTrackState, but sent as action "Click Action".
	 */
	public static void appTrackAction(Hashtable<String, Object> contextData)
	{
		OmnitureUtil.debug(TAG, "appTrackAction called");
		if (contextData.get("omn.products") != null){
        	 contextData.put("&&products", contextData.get("omn.products"));
        	 Analytics.trackAction("Click Action", contextData);
        }
		 else
			 Analytics.trackAction("Click Action", contextData);
	} 
}
