/*
 * Common base for input and output structures, holding seven child lists: headers, properties,
 * service types, params, template params, datasets and records. Each getter maps its list to a
 * repeated XML element. Dataset and Record extend this class, so a nested element can carry any of
 * these lists in turn. Getters return the live lists and setters store the caller's list itself,
 * so changes made through either one show up in this object.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;

import javax.xml.bind.annotation.XmlElement;

public class GenericInOut implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Every list starts empty, so on a newly constructed object the getters return an empty list
     * rather than null.
     */
    private ArrayList<Header> headers   = new ArrayList<Header>();
    private ArrayList<Property> properties = new ArrayList<Property>();
    private ArrayList<ServiceType> typedParams = new ArrayList<ServiceType>();
    private ArrayList<Param>  params    = new ArrayList<Param>();
    private ArrayList<TemplateParam> tparams = new ArrayList<TemplateParam>(); 
    private ArrayList<Dataset> datasets = new ArrayList<Dataset>();
    private ArrayList<Record> records = new ArrayList<Record>();

    @XmlElement(name="dataset")
    public ArrayList<Dataset> getDatasets() {
        return datasets;
    }

    @XmlElement(name="header")
    public ArrayList<Header> getHeaders() {
        return headers;
    }

    @XmlElement(name="param")
    public ArrayList<Param> getParams() {
        return params;
    }

    @XmlElement(name="property")
    public ArrayList<Property> getProperties() {
        return properties;
    }

    @XmlElement(name="record")
    public ArrayList<Record> getRecords() {
        return records;
    }

    @XmlElement(name="template-param")
    public ArrayList<TemplateParam> getTemplateParams() {
        return tparams;
    }

    /**
     * Typed params are held as ServiceType entries under service-type elements.
     */
    @XmlElement(name="service-type")
    public ArrayList<ServiceType> getTypedParams() {
        return typedParams;
    }

    public void setDatasets(ArrayList<Dataset> datasets) {
        this.datasets = datasets;
    }

    public void setHeaders(ArrayList<Header> headers) {
        this.headers = headers;
    }

    public void setParams(ArrayList<Param> params) {
        this.params = params;
    }

    public void setProperties(ArrayList<Property> properties) {
        this.properties = properties;
    }

    public void setRecords(ArrayList<Record> records) {
        this.records = records;
    }

    public void setTemplateParams(ArrayList<TemplateParam> tparams) {
        this.tparams = tparams;
    }
    
    public void setTypedParams(ArrayList<ServiceType> typedParams) {
        this.typedParams = typedParams;
    }   
}
