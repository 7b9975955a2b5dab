/*
 * Named, ordered group of params, template params and datasets. JAXB binds name and order as
 * attributes and the three lists as repeated param, template-param and dataset elements.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ServiceType implements Serializable {

    /**
     * All three lists start empty rather than null, and each setter replaces its list wholesale
     * with the caller's list.
     */
    private ArrayList<Param> params = new ArrayList<Param>();

    private ArrayList<TemplateParam> templateParam = new ArrayList<TemplateParam>();

    private ArrayList<Dataset> datasets = new ArrayList<Dataset>();

    private String name = "";

    /**
     * Order is held as a string, and nothing in this class parses or sorts by it.
     */
    private String order = "";

    @XmlElement(name = "dataset")
    public ArrayList<Dataset> getDatasets() {
	return datasets;
    }

    @XmlAttribute(name = "name")
    public String getName() {
	return name;
    }

    @XmlAttribute(name = "order")
    public String getOrder() {
	return order;
    }

    @XmlElement(name = "param")
    public ArrayList<Param> getParams() {
	return params;
    }

    /**
     * The field is named templateParam but binds through getTemplateParams and setTemplateParams,
     * as template-param elements.
     */
    @XmlElement(name = "template-param")
    public ArrayList<TemplateParam> getTemplateParams() {
	return templateParam;
    }

    public void setDatasets(ArrayList<Dataset> datasets) {
	this.datasets = datasets;
    }

    public void setName(String name) {
	this.name = name;
    }

    public void setOrder(String order) {
	this.order = order;
    }

    public void setParams(ArrayList<Param> params) {
	this.params = params;
    }

    public void setTemplateParams(ArrayList<TemplateParam> templateParams) {
	this.templateParam = templateParams;
    }

}
