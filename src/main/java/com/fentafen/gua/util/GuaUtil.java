/*
 * Shared helpers for the account library: an emptiness test over arrays, collections, maps and
 * strings, a day-month-year date parser that falls back to the current time, and Android logging
 * gated by a flag that starts off.
 */
package com.fentafen.gua.util;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Map;

public class GuaUtil {
	
	/**
	 * This is package-private and off by default, so debug and error print nothing unless code in
	 * this package sets it.
	 */
	static boolean debugEnabled = false;

	/**
	 * Dispatches on runtime type: arrays, collections and maps are judged by size, and anything
	 * else by its trimmed toString. null fails every instanceof and reaches the last branch, which
	 * returns true.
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
	 * Uses the pattern dd-MM-yyyy, so "05-03-2020" gives 5 March 2020. Any failure, including null
	 * input, returns the current time instead of throwing.
	 */
	public static Date parseStringToDate(String s) {
		Date parseddate = null;
		try {
			GuaUtil.debug(GuaUtil.class.toString(), "The input date is" + s);
			
			DateFormat formatter = new SimpleDateFormat("dd-MM-yyyy");
			parseddate = formatter.parse(s);

			
		} catch (Exception e) {
			GuaUtil.debug(GuaUtil.class.toString(),
					"Exception While parsing Date");
			GuaUtil.debug(GuaUtil.class.getName(),
					"The current date is" + new Date());
			parseddate = new Date();
		}
		return parseddate;

	}
	
	
	 public static void debug(String classname,String message){

		if (debugEnabled)
			Log.d(classname, message);
	}

	 public static void error(String classname,String message){

		if (debugEnabled)
			Log.e(classname, message);
	}


}
