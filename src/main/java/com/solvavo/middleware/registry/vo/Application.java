/*
 * Describes one registered application as a set of string attributes plus nested configuration and
 * services elements, with Application serving as an XML root element. getCopy builds an
 * independent copy: it copies AppConfig and Services through their own getCopy methods and passes
 * the strings over as they are, which is enough because strings are immutable. Every string field
 * starts empty and both nested objects start as new empty instances, so a freshly built object
 * returns no nulls until a setter stores one.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * App model object
 */
@XmlRootElement
public class Application implements Serializable {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * With empty-string defaults, an unset field is written to XML as an empty attribute instead
     * of being left out.
     */
    private String id           = "";
    private String name         = "";
    private String desc         = "";
    private String smsCode      = "";
    private String vendor       = "";
    private String lastUpdated  = "";
    private String version      = "";
    private String platformVersion      = "";
    private String lastUpdatedIPAddress = "";
    private String lastUpdatedBy = "";
    
    private AppConfig appconfig = new AppConfig();
    private Services  services  = new Services();
    

    @XmlElement(name="app-config")
    public AppConfig getAppconfig() {
        return appconfig;
    }

    public Application getCopy() {
        Application copy = new Application();
        // The nested objects are copied rather than shared, so editing the copy's config or
        // services lists leaves this instance unchanged.
        copy.setAppconfig(appconfig.getCopy());
        copy.setDesc(desc);
        copy.setId(id);
        copy.setName(name);
        copy.setServices(services.getCopy());
        copy.setSmsCode(smsCode);
        copy.setVendor(vendor);
        copy.setVersion(version);
        copy.setPlatformVersion(platformVersion);
        copy.setLastUpdated(lastUpdated);
        copy.setLastUpdatedBy(lastUpdatedBy);
        copy.setLastUpdatedIPAddress(lastUpdatedIPAddress);
        return copy;
    }
    
    @XmlAttribute
    public String getDesc() {
        return desc;
    }

    @XmlAttribute
    public String getId() {
        return id;
    }

    /**
     * Several XML attribute names differ from the property names (lastupdated, lastupdatedby,
     * ipaddress, platform-version, smscode), so XML documents must use these spellings.
     */
    @XmlAttribute(name="lastupdated")
    public String getLastUpdated() {
        return lastUpdated;
    }

    @XmlAttribute(name="lastupdatedby")
    public String getLastUpdatedBy() {
        return lastUpdatedBy;
    }

    @XmlAttribute(name="ipaddress")
    public String getLastUpdatedIPAddress() {
        return lastUpdatedIPAddress;
    }

    @XmlAttribute
    public String getName() {
        return name;
    }

    @XmlAttribute(name="platform-version")
    public String getPlatformVersion() {
        return platformVersion;
    }

    /**
     * This getter has no annotation, so JAXB maps services under the default element name it
     * derives from the property.
     */
    public Services getServices() {
        return services;
    }

    @XmlAttribute(name="smscode")
    public String getSmsCode() {
        return smsCode;
    }

    @XmlAttribute
    public String getVendor() {
        return vendor;
    }

    @XmlAttribute
    public String getVersion() {
        return version;
    }

    /**
     * Setters store the given reference directly; if appconfig or services is set to null, getCopy
     * then throws NullPointerException when it calls getCopy on that field.
     */
    public void setAppconfig(AppConfig appconfig) {
        this.appconfig = appconfig;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setLastUpdated(String lastUpdated) {
        this.lastUpdated = lastUpdated;
    }

    public void setLastUpdatedBy(String lastUpdatedBy) {
        this.lastUpdatedBy = lastUpdatedBy;
    }

    public void setLastUpdatedIPAddress(String lastUpdatedIPAddress) {
        this.lastUpdatedIPAddress = lastUpdatedIPAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPlatformVersion(String platformVersion) {
        this.platformVersion = platformVersion;
    }

    public void setServices(Services services) {
        this.services = services;
    }

    public void setSmsCode(String smsCode) {
        this.smsCode = smsCode;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
