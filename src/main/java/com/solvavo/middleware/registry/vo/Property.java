/*
 * A named property with a source and a target, plus data types for each side; every value is a
 * string XML attribute that defaults to empty.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Property model object
 */
public class Property implements Serializable {
	
	private String datatype = "";
	private String targetdatatype = "";
	private String name = "";
	private String source = "";
	private String target = "";
	
	
	@XmlAttribute(name="datatype")
	public String getDatatype() {
		return datatype;
	}
	
	@XmlAttribute(name="name")
	public String getName() {
		return name;
	}
	
	/**
	 * This value uses the src attribute, while target keeps its own name.
	 */
	@XmlAttribute(name="src")
	public String getSource() {
		return source;
	}
	
	@XmlAttribute(name="target")
	public String getTarget() {
		return target;
	}
	
	@XmlAttribute(name="targetdatatype")
	public String getTragetDatatype() {
		return targetdatatype;
	}
	
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSource(String source) {
		this.source = source;
	}
	public void setTarget(String target) {
		this.target = target;
	}
	public void setTargetDatatype(String targetdatatype) {
		this.targetdatatype = targetdatatype;
	}
	
}
