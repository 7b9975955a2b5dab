/*
 * Turns a match value into a list of device-identifier patterns.
 */
package com.solvavo.commons.dbrules;

import java.util.List;

public interface IDeviceIdentifierRule {
	public List getDeviceIdentifierPatterns(String matchValue) ;
}
