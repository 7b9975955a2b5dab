/*
 * A Param that also owns a nested list of params, bound as param child elements.
 */
package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class TemplateParam extends Param {

    private ArrayList<Param> param;

    @XmlElement(name = "param")
    public ArrayList<Param> getParam() {
	// Created on first read, so callers get an empty list instead of null. After setParam(null),
	// the next read creates a fresh list.
	if (param == null) {
	    param = new ArrayList<Param>();
	}
	return param;
    }

    public void setParam(ArrayList<Param> param) {
	this.param = param;
    }

}
