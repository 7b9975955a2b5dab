/*
 * Holds one result value as text with a type name; ResultToJSON reads the type to send int, double
 * or boolean values unquoted when they parse, and sends a null value as an empty string.
 */
package com.solvavo.middleware.dataobject;

import java.io.Serializable;

/**
 * One named value of a service result: name, value, datatype and an optional format.
 */
public class Param implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;
	private String type;
	private String format;
	private String formatvalue;

	public Param() {
	}

	public Param(String name, String value, String type) {
		this.name = name;
		this.value = value;
		this.type = type;
	}

	/**
	 * Chains to the three-argument constructor, then adds format and formatvalue; neither field
	 * has a setter, so only this constructor sets them.
	 */
	public Param(String name, String value, String type, String format, String formatvalue) {
		this(name, value, type);
		this.format = format;
		this.formatvalue = formatvalue;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String value) {
		this.value = value;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFormat() {
		return format;
	}

	public String getFormatvalue() {
		return formatvalue;
	}
}
