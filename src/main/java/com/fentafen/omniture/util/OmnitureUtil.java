/*
 * Helpers for the analytics code: the same emptiness test and dd-MM-yyyy parser as the account
 * library's GuaUtil, plus Android debug and error logging. That logging is controlled by a public
 * static flag that starts enabled and can be switched at runtime. logException renders an
 * exception's full stack trace into a string and sends it through error, so it obeys the same
 * flag.
 */
package com.fentafen.omniture.util;

import android.util.Log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class OmnitureUtil {

    // Simple up-front flag that controls debug logging.
    private static boolean debugEnabled = true;

    /**
     * Turning this off silences debug, error and logException alike.
     */
    public static void setDebugEnabled(boolean debugEnabled) {
        OmnitureUtil.debugEnabled = debugEnabled;
    }

    public static boolean isDebugEnabled() {
        return debugEnabled;
    }
    /**
     * null fails all the instanceof tests and returns true in the final branch. Any other object
     * counts as empty when its toString is blank.
     */
    public static synchronized boolean isNullOrEmpty(Object o) {
    	if (o instanceof Object[]) {
    		return (o == null || ((Object[]) o).length == 0);
    	} else if (o instanceof Collection) {
    		return (o == null || ((Collection) o).isEmpty());
    	} else if (o instanceof Map)
    		return (o == null || ((Map) o).isEmpty());
    	else
    		return (o == null || o.toString().trim().length() == 0);
    }

    /**
     * Unparseable or null input returns the current time rather than throwing.
     */
    public static Date parseStringToDate(String s) {
    	Date parseddate = null;
    	try {
    		OmnitureUtil.debug(OmnitureUtil.class.toString(), "The input date is" + s);
    		
    		DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
    		parseddate = formatter.parse(s);
    
    		
    	} catch (Exception e) {
    		OmnitureUtil.debug(OmnitureUtil.class.toString(),
    				"Exception While parsing Date");
    		OmnitureUtil.debug(OmnitureUtil.class.getName(),
    				"The current date is" + new Date());
    		parseddate = new Date();
    	}
    	return parseddate;
    
    }
    
    public static void debug(String classname, String message) {
        if (isDebugEnabled()) {
            Log.d(classname, message);
        }
    }
    
    public static void error(String classname, String message) {
        if (isDebugEnabled()) {
            Log.e(classname, message);
        }
    }
    
    /**
     * Because this goes through error, nothing is logged while debugging is disabled.
     */
    public static void logException(String className,Exception exception){
    	OmnitureUtil.error(className, getStackTrace(exception));
    }
    
    /**
     * printStackTrace into a StringWriter captures the whole trace, including causes, as one
     * string instead of writing it to stderr.
     */
    private static String getStackTrace(Exception exception) {
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        exception.printStackTrace(pw);
        return sw.toString();
    }

}
