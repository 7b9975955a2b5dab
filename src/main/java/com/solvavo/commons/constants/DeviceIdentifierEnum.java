package com.solvavo.commons.constants;

/**
 * How a device is looked up: by its user agent (devicemaster.useragent) or by the rich client's
 * identifier (devicemaster.rcidentifier).
 */
public enum DeviceIdentifierEnum {
	USERAGENT, RCDEVICEIDENTIFIER
}
