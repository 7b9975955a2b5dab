/*
 * A name and value pair bound from the XML attributes of the same names.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * A {@code <config-param name=".." value=".."/>} of an application's or service's config.
 */
public class ConfigParam implements Serializable {

	private static final long serialVersionUID = 1L;

	private String name;
	private String value;

	/**
	 * Returns a new ConfigParam with the same name and value; strings are immutable, so changing
	 * the copy's fields never affects the original.
	 */
	public ConfigParam getCopy() {
		ConfigParam copy = new ConfigParam();
		copy.setName(name);
		copy.setValue(value);
		return copy;
	}

	@XmlAttribute(name = "name")
	public String getName() {
		return name;
	}

	@XmlAttribute(name = "value")
	public String getValue() {
		return value;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setValue(String value) {
		this.value = value;
	}
}
