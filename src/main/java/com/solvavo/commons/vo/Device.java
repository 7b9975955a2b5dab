/*
 * Serializable record of one device made only of public fields: ids, version, source codes, user
 * agent, timestamps and a map of capabilities.
 */
package com.solvavo.commons.vo;

import java.io.Serializable;
import java.sql.Timestamp;
import java.util.HashMap;

public class Device  implements Serializable {
	
	public int deviceid;
	public int version;
	public String rcidentifier;
	public HashMap capabilityMap;
	public Timestamp createts;
	public int primarysrc;
	public int secondarysrc;
	public String useragent;
	public Timestamp updatets; 

}
