/*
 * A record element that inherits GenericInOut's child lists and adds id, src and order attributes,
 * whose getters return empty strings in place of null. Its parent is kept as a plain Object. JAXB
 * fills it after reading, or setParent sets it, and it is left out of XML.
 */
package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;

import javax.xml.bind.Unmarshaller;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlTransient;

/**
 * Record model object
 */
public class Record extends GenericInOut {

    private static final long serialVersionUID = 1L;

    private Object parent;
    
    private String id     = "";
    private String source = "";
    private String order  = "";
    
    /**
     * Although the field accepts any Object, this cast requires the enclosing object to be a
     * GenericInOut and throws ClassCastException otherwise.
     */
    public void afterUnmarshal(Unmarshaller u, Object parent) {
        this.parent = (GenericInOut)parent;
    }
	
    /**
     * Copies only the attributes and params. Each param copy is appended to the live list that
     * getParams returns on the new record and gets that record as its parent.
     */
    public Record getCopy() {
        Record copy 	= new Record();
        copy.setId(this.getId()); 
        copy.setSource(this.getSource()); 
        copy.setOrder(this.getOrder());
        ArrayList<Param> paramList = copy.getParams();
        for (Param param : this.getParams()) {
        	Param newParam = param.getCopy(); 
        	newParam.setParent(copy);
        	paramList.add(newParam);
        }        
        return copy;
    }
	
    @XmlAttribute
    public String getId() {
        return this.id == null ? "" : this.id;
    }
    @XmlAttribute(name="order")
    public String getOrder() {
        return (this.order == null ? "" : this.order);
    }
    @XmlTransient
    public Object getParent() {
        return parent;
    }
    @XmlAttribute(name="src")
    public String getSource() {
        return (this.source == null ? "" : this.source);
    }
    public void setId(String id) {
        this.id = id;
    }
    public void setOrder(String order) {
        this.order = order;
    }
    public void setParent(Object parent) {
        this.parent = parent;
    }
    public void setSource(String source) {
        this.source = source;
    }
}
