/*
 * A named, typed header whose params are read and written as repeated param elements; the param
 * list is created on first access.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;

/**
 * Header model object
 */
public class Header implements Serializable {

	private ArrayList<Param> param;
	private String datatype = "";
	private String name = "";
	
	@XmlAttribute(name="datatype")
	public String getDatatype() {
		return datatype;
	}
	
	@XmlAttribute(name="name")
	public String getName() {
		return name;
	}
	
	@XmlElement(name="param")
	public ArrayList<Param> getParam() {
		// Because the list is created on demand, getParam never returns null, even after
		// setParam(null) or when no param elements were read.
		if (param == null) param = new ArrayList<Param>();
		return param;
	}
	
	public void setDatatype(String datatype) {
		this.datatype = datatype;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setParam(ArrayList<Param> param) {
		this.param = param;
	}
	
}
