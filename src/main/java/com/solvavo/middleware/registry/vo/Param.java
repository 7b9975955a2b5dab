/*
 * A single parameter whose data are all mapped to XML attributes: name, order, data types, source
 * and target, value, format and encoding. It keeps a parent reference, which Dataset and Record
 * set to the new owner when they copy their params. getCopy builds that per-parameter copy. Every
 * string field defaults to empty.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * Param model object
 */
public class Param implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Only setParent fills this field; nothing in this class sets it during unmarshalling.
     */
    private GenericInOut parent;
    
    private String name         = "";
    private String order        = "";
    private String dataType     = "";
    private String targetDataType  = "";
    private String source       = "";
    private String target       = "";
    private String smsName      = "";
    private String value        = "";
    private String format       = "";
    private String formatvalue  = "";
    private String encode		= "";
    
    /**
     * The copy gets name, datatype, source, target, sms-name, value and encode; order,
     * targetdatatype, format, formatvalue and parent stay at their defaults (empty strings and
     * null), so callers such as Dataset.getCopy set the parent themselves.
     */
    public Param getCopy() {
        Param copy 	= new Param();
        copy.setName(this.name);
        copy.setDataType(this.dataType);
        copy.setSource(this.source);
        copy.setTarget(this.target);
        copy.setSmsName(this.smsName);
        copy.setValue(this.value);
        copy.setEncode(this.encode);
        return copy;
    }
    
    /**
     * The XML attribute names are lowercase or hyphenated (datatype, targetdatatype, sms-name) and
     * differ from the Java property names.
     */
    @XmlAttribute(name="datatype")
    public String getDataType() {
        return dataType;
    }

    @XmlAttribute(name="encode")
    public String getEncode() {
        return encode;
    }
    
    @XmlAttribute(name="format")
    public String getFormat() {        
        return format;
    }

    @XmlAttribute(name="formatvalue")
    public String getFormatvalue() {
        return formatvalue;
    }
    
    @XmlAttribute
    public String getName() {
        return name;
    }

    @XmlAttribute(name="order")
    public String getOrder() {
        return order;
    }

    public GenericInOut getParent() {
        return parent;
    }

    @XmlAttribute(name="sms-name")
    public String getSmsName() {
        return smsName;
    }

    /**
     * This value is read from and written to the src attribute, not source.
     */
    @XmlAttribute(name="src")
    public String getSource() {
        return source;        
    }

    @XmlAttribute
    public String getTarget() {
        return target;
    }    
    
    @XmlAttribute(name="targetdatatype")
    public String getTargetDataType() {
        return targetDataType;
    }

    @XmlAttribute(name="servicedatatype")
    public String getTargetType() {
        return target;
    }    
    
    @XmlAttribute(name="value")
    public String getValue() {
        return value;
    }

    public void setDataType(String dataType) {
        this.dataType = dataType;
    }

    public void setEncode(String encode) {
        this.encode = encode;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public void setFormatvalue(String formatvalue) {
        this.formatvalue = formatvalue;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOrder(String order) {
        this.order = order;
    }

    public void setParent(GenericInOut parent) {
        this.parent = parent;
    }

    public void setSmsName(String smsName) {
        this.smsName = smsName;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public void setTargetDataType(String targetDataType) {
        this.targetDataType = targetDataType;
    }

    public void setTargetType(String target) {
        this.target = target;
    }
    
    public void setValue(String value) {
        this.value = value;
    }
}
