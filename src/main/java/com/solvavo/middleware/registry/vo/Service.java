/*
 * Holds one service entry of the registry and turns it into XML in two ways. The entry has an id,
 * a type, SMS and cache settings, an encrypted password string, and config, input and output
 * parts. JAXB annotations on the getters bind the scalar fields as attributes and the three parts
 * as service-config, service-input and service-output elements, while toXMLString appends the tags
 * by hand. The two forms differ: the hand-built one has no passwordencrypted attribute and spells
 * the cache flag cacheable. getCopy builds a new instance through the setters and rebuilds the
 * input and output parts with their own getCopy.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * JAXB derives the root element name service from the class name, which matches the tag
 * toXMLString writes.
 */
@XmlRootElement
public class Service implements Serializable {

    /**
     * Fixed at 1, so Java serialization still accepts instances written before a change to the
     * class, as long as the stored fields still fit.
     */
    private static final long serialVersionUID = 1L;

    private String id = "";

    private String serviceType = "";

    private boolean smsEnabled = false;

    private String smsCode = "";

    private boolean cachable = false;

    /**
     * Held as free text. Nothing in this class parses or checks it, and the setter stores it
     * whatever cachable holds.
     */
    private String cacheduration = "";

    /**
     * Exposed to JAXB as passwordencrypted and carried over by getCopy, but never written by
     * toXMLString.
     */
    private String pwdEncrypted = "";

    private ServiceConfig serviceConfig = new ServiceConfig();

    private ServiceInput serviceInput = new ServiceInput();

    private ServiceOutput serviceOutput = new ServiceOutput();

    @XmlAttribute
    public String getCacheduration() {
	return cacheduration;
    }

    /**
     * Strings and booleans are immutable, so passing them to the copy needs no extra work. The
     * input and output parts are rebuilt, but their getCopy methods carry over only params and
     * datasets, so headers, properties and other lists start as they do in a new instance.
     */
    public Service getCopy() {
	Service service = new Service();
	service.setId(this.id);
	service.setPasswordEncrypted(this.pwdEncrypted);
	service.setCachable(this.cachable);
	service.setCacheduration(this.cacheduration);
	// The config object itself is passed on, so the copy and this service share one ServiceConfig
	// and its list. A config-param added through either one shows in both.
	service.setServiceConfig(serviceConfig);
	service.setServiceInput(serviceInput.getCopy());
	service.setServiceOutput(serviceOutput.getCopy());
	service.setServiceType(this.serviceType);
	service.setSmsCode(this.smsCode);
	service.setSmsEnabled(this.smsEnabled);
	return service;
    }

    @XmlAttribute
    public String getId() {
	return id;
    }

    @XmlAttribute(name = "passwordencrypted")
    public String getPasswordEncrypted() {
	return pwdEncrypted;
    }

    @XmlElement(name = "service-config")
    public ServiceConfig getServiceConfig() {
	return serviceConfig;
    }

    @XmlElement(name = "service-input")
    public ServiceInput getServiceInput() {
	return serviceInput;
    }

    @XmlElement(name = "service-output")
    public ServiceOutput getServiceOutput() {
	return serviceOutput;
    }

    @XmlAttribute(name = "type")
    public String getServiceType() {
	return serviceType;
    }

    @XmlAttribute(name = "smscode")
    public String getSmsCode() {
	return smsCode;
    }

    /**
     * JAXB reads boolean properties through is-prefixed getters, so this appears as a cachable
     * attribute with the value true or false.
     */
    @XmlAttribute
    public boolean isCachable() {
	return cachable;
    }

    /**
     * Two services match when their ids are equal by String.equals, whatever their other fields
     * hold. A null argument or a null id throws NullPointerException.
     */
    public boolean isEquals(Service service) {
	return this.id.equals(service.id);
    }

    @XmlAttribute(name = "smsenabled")
    public boolean isSmsEnabled() {
	return smsEnabled;
    }

    public void setCachable(boolean cachable) {
	this.cachable = cachable;
    }

    public void setCacheduration(String cacheduration) {
	this.cacheduration = cacheduration;
    }

    public void setId(String id) {
	this.id = id;
    }

    public void setPasswordEncrypted(String pwd) {
	this.pwdEncrypted = pwd;
    }

    /**
     * Each part setter stores the reference as given. If a part is set to null, toXMLString throws
     * NullPointerException when it reaches that part.
     */
    public void setServiceConfig(ServiceConfig serviceConfig) {
	this.serviceConfig = serviceConfig;
    }

    public void setServiceInput(ServiceInput serviceInput) {
	this.serviceInput = serviceInput;
    }

    public void setServiceOutput(ServiceOutput serviceOutput) {
	this.serviceOutput = serviceOutput;
    }

    public void setServiceType(String serviceType) {
	this.serviceType = serviceType;
    }

    public void setSmsCode(String smsCode) {
	this.smsCode = smsCode;
    }

    public void setSmsEnabled(boolean smsEnabled) {
	this.smsEnabled = smsEnabled;
    }

    /**
     * Appends tags to one buffer in a fixed order. First comes the service start tag, then
     * service-config, then service-input with params, template params, headers and properties.
     * Next is service-output with params, headers, properties, datasets and service types, and
     * then the closing tag. Names and values of child elements go through escapeXml. For example,
     * a service with id a1, the other fields at their defaults and every list empty gives <service
     * id="a1" type="" smsenabled="false" smscode="" cacheable="false" cacheduration=""
     * ><service-config></service-config><service-input></service-input><service-output></service-output></service>.
     */
    public String toXMLString() {
	StringBuffer resXMLBuff = new StringBuffer();
	resXMLBuff.append("<service id=\"" + id + "\" type=\"" + serviceType
		+ "\" smsenabled=\"" + smsEnabled + "\" smscode=\"" + smsCode
		+ "\" cacheable=\"" + cachable + "\" cacheduration=\""
		+ cacheduration + "\" >");
	resXMLBuff.append("<service-config>");
	// Both checks run before iterating, so a null list and an empty one each leave an empty
	// service-config element.
	if (serviceConfig.getServiceConfig() != null
		&& !serviceConfig.getServiceConfig().isEmpty()) {

	    Iterator<ConfigParam> iteratorConfigParam = serviceConfig
		    .getServiceConfig().iterator();
	    while (iteratorConfigParam.hasNext()) {
		ConfigParam configParam = iteratorConfigParam
			.next();
		// escapeXml turns markup characters into entities, so a"b becomes a&quot;b and the value
		// cannot close the attribute early. A null value comes back null and is written as the
		// text "null".
		resXMLBuff
			.append("<config-param name=\"" + StringEscapeUtils.escapeXml(configParam.getName())
				+ "\" value=\"" + StringEscapeUtils.escapeXml(configParam.getValue()) + "\"/>");
	    }
	}
	resXMLBuff.append("</service-config>");
	resXMLBuff.append("<service-input>");
	// Top-level input params carry an order attribute. The params nested in template params and
	// headers below are written without one.
	Iterator<Param> iteratorParam = serviceInput.getParams().iterator();
	while (iteratorParam.hasNext()) {
	    Param param = iteratorParam.next();
	    resXMLBuff.append("<param name=\"" + StringEscapeUtils.escapeXml(param.getName())
		    + "\" datatype=\"" + StringEscapeUtils.escapeXml(param.getDataType())
		    + "\" src=\"" + StringEscapeUtils.escapeXml(param.getSource()) + "\" target=\""
		    + StringEscapeUtils.escapeXml(param.getTarget()) + "\" sms-name=\""
		    + StringEscapeUtils.escapeXml(param.getSmsName()) + "\" order=\""
		    + param.getOrder() + "\"/>");
	}
	Iterator<TemplateParam> iteratorTemplateParam = serviceInput
		.getTemplateParams().iterator();
	while (iteratorTemplateParam.hasNext()) {
	    TemplateParam templateParam = iteratorTemplateParam
		    .next();
	    // Each template-param element stays open while its nested params are appended and then
	    // closes, so the nesting follows TemplateParam.getParam.
	    resXMLBuff.append("<template-param name=\"" + StringEscapeUtils.escapeXml(templateParam.getName())
		    + "\" value=\"" + StringEscapeUtils.escapeXml(templateParam.getValue())
		    + "\" datatype=\"" + StringEscapeUtils.escapeXml(templateParam.getDataType()) + "\" target=\""
		    + StringEscapeUtils.escapeXml(templateParam.getTarget()) + "\" order=\""
		    + StringEscapeUtils.escapeXml(templateParam.getOrder()) + "\">");
	    // getParam creates an empty list on first call, so this loop needs no null check.
	    Iterator<Param> iteratorParamTemplate = templateParam.getParam()
		    .iterator();
	    while (iteratorParamTemplate.hasNext()) {
		Param param = iteratorParamTemplate.next();
		resXMLBuff.append("<param name=\"" + StringEscapeUtils.escapeXml(param.getName())
			+ "\" datatype=\"" + StringEscapeUtils.escapeXml(param.getDataType()) + "\" src=\""
			+ StringEscapeUtils.escapeXml(param.getSource()) + "\" target=\""
			+ StringEscapeUtils.escapeXml(param.getTarget()) + "\" sms-name=\""
			+ StringEscapeUtils.escapeXml(param.getSmsName()) + "\"/>");
	    }
	    resXMLBuff.append("</template-param>");
	}
	// Each header element wraps its own params, and the header itself has only name and datatype
	// attributes.
	Iterator<Header> iteratorHeader = serviceInput.getHeaders().iterator();
	while (iteratorHeader.hasNext()) {
	    Header header = iteratorHeader.next();
	    resXMLBuff.append("<header name=\"" + StringEscapeUtils.escapeXml(header.getName())
		    + "\" datatype=\"" + StringEscapeUtils.escapeXml(header.getDatatype()) + "\">");
	    Iterator<Param> iteratorParamHeader = header.getParam().iterator();
	    while (iteratorParamHeader.hasNext()) {
		Param param = iteratorParamHeader.next();
		resXMLBuff.append("<param name=\"" + StringEscapeUtils.escapeXml(param.getName())
			+ "\" datatype=\"" + StringEscapeUtils.escapeXml(param.getDataType()) + "\" src=\""
			+ StringEscapeUtils.escapeXml(param.getSource()) + "\" target=\""
			+ StringEscapeUtils.escapeXml(param.getTarget()) + "\" sms-name=\""
			+ StringEscapeUtils.escapeXml(param.getSmsName()) + "\"/>");
	    }
	    resXMLBuff.append("</header>");
	}
	// Properties are written as param elements, not property elements, with only name, datatype,
	// src and target attributes.
	Iterator<Property> iteratorProperty = serviceInput.getProperties()
		.iterator();
	while (iteratorProperty.hasNext()) {
	    Property property = iteratorProperty.next();
	    resXMLBuff.append("<param name=\"" + StringEscapeUtils.escapeXml(property.getName())
		    + "\" datatype=\"" + StringEscapeUtils.escapeXml(property.getDatatype()) + "\" src=\""
		    + StringEscapeUtils.escapeXml(property.getSource()) + "\" target=\""
		    + StringEscapeUtils.escapeXml(property.getTarget()) + "\"/>");
	}
	resXMLBuff.append("</service-input>");
	resXMLBuff.append("<service-output>");
	Iterator<Param> iteratorParamServiceOutput = serviceOutput.getParams()
		.iterator();
	while (iteratorParamServiceOutput.hasNext()) {
	    Param param = iteratorParamServiceOutput.next();
	    // Output params carry order as well, and here it goes through escapeXml.
	    resXMLBuff.append("<param name=\"" + StringEscapeUtils.escapeXml(param.getName())
		    + "\" datatype=\"" + StringEscapeUtils.escapeXml(param.getDataType()) + "\" src=\""
		    + StringEscapeUtils.escapeXml(param.getSource()) + "\" target=\""
		    + StringEscapeUtils.escapeXml(param.getTarget()) + "\" sms-name=\""
		    + StringEscapeUtils.escapeXml(param.getSmsName()) + "\" order=\""
		    + StringEscapeUtils.escapeXml(param.getOrder())
		    + "\"/>");
	}
	Iterator<Header> iteratorOutputHeader = serviceOutput.getHeaders()
		.iterator();
	while (iteratorOutputHeader.hasNext()) {
	    Header header = iteratorOutputHeader.next();
	    resXMLBuff.append("<header name=\"" + StringEscapeUtils.escapeXml(header.getName())
		    + "\" datatype=\"" + StringEscapeUtils.escapeXml(header.getDatatype()) + "\">");
	    Iterator<Param> iteratorParamOutputHeader = header.getParam()
		    .iterator();
	    while (iteratorParamOutputHeader.hasNext()) {
		Param param = iteratorParamOutputHeader.next();
		resXMLBuff.append("<param name=\"" + StringEscapeUtils.escapeXml(param.getName())
			+ "\" datatype=\"" + StringEscapeUtils.escapeXml(param.getDataType()) + "\" src=\""
			+ StringEscapeUtils.escapeXml(param.getSource()) + "\" target=\""
			+ StringEscapeUtils.escapeXml(param.getTarget()) + "\" sms-name=\""
			+ StringEscapeUtils.escapeXml(param.getSmsName()) + "\"/>");
	    }
	    resXMLBuff.append("</header>");
	}
	Iterator<Property> iteratorOutputProperty = serviceOutput
		.getProperties().iterator();
	while (iteratorOutputProperty.hasNext()) {
	    Property property = iteratorOutputProperty.next();
	    resXMLBuff.append("<param name=\"" + StringEscapeUtils.escapeXml(property.getName())
		    + "\" datatype=\"" + StringEscapeUtils.escapeXml(property.getDatatype()) + "\" src=\""
		    + StringEscapeUtils.escapeXml(property.getSource()) + "\" target=\""
		    + StringEscapeUtils.escapeXml(property.getTarget()) + "\"/>");
	}
	// Each dataset element wraps the params of that dataset, which are written without order.
	Iterator<Dataset> iteratorDataset = serviceOutput.getDatasets()
		.iterator();
	while (iteratorDataset.hasNext()) {
	    Dataset dataset = iteratorDataset.next();
	    resXMLBuff.append("<dataset id=\"" + StringEscapeUtils.escapeXml(dataset.getId()) + "\" src=\""
		    + StringEscapeUtils.escapeXml(dataset.getSource()) + "\">");
	    Iterator<Param> iteratorParamDataset = dataset.getParams()
		    .iterator();
	    while (iteratorParamDataset.hasNext()) {
		Param param = iteratorParamDataset.next();
		resXMLBuff.append("<param name=\"" + StringEscapeUtils.escapeXml(param.getName())
			+ "\" datatype=\"" + StringEscapeUtils.escapeXml(param.getDataType()) + "\" src=\""
			+ StringEscapeUtils.escapeXml(param.getSource()) + "\" target=\""
			+ StringEscapeUtils.escapeXml(param.getTarget()) + "\" sms-name=\""
			+ StringEscapeUtils.escapeXml(param.getSmsName()) + "\"/>");
	    }
	    resXMLBuff.append("</dataset>");
	}
	Iterator<ServiceType> iteratorServiceType = serviceOutput
		.getTypedParams().iterator();
	while (iteratorServiceType.hasNext()) {
	    ServiceType serviceType = iteratorServiceType.next();
	    resXMLBuff.append("<service-type name=\"" + serviceType.getName()
		    + "\" order=\"" + serviceType.getOrder() + "\">");
	    Iterator<Dataset> iteratorDatasetTypedParams = serviceOutput
		    .getDatasets().iterator();
	    while (iteratorDatasetTypedParams.hasNext()) {
		Dataset dataset = iteratorDatasetTypedParams.next();
		resXMLBuff.append("<dataset id=\"" + StringEscapeUtils.escapeXml(dataset.getId())
			+ "\" src=\"" + StringEscapeUtils.escapeXml(dataset.getSource()) + "\">");
		Iterator<Param> iteratorParamTypedParams = dataset.getParams()
			.iterator();
		while (iteratorParamTypedParams.hasNext()) {
		    Param param = iteratorParamTypedParams.next();
		    resXMLBuff.append("<param name=\""
			    + StringEscapeUtils.escapeXml(param.getName())
			    + "\" datatype=\"" + StringEscapeUtils.escapeXml(param.getDataType()) + "\" src=\""
			    + StringEscapeUtils.escapeXml(param.getSource()) + "\" target=\""
			    + StringEscapeUtils.escapeXml(param.getTarget()) + "\" sms-name=\""
			    + StringEscapeUtils.escapeXml(param.getSmsName()) + "\"/>");
		}
		resXMLBuff.append("</dataset>");
	    }
	    resXMLBuff.append("</service-type>");
	}
	resXMLBuff.append("</service-output>");
	resXMLBuff.append("</service>");
	// The result is one string with no XML declaration and no whitespace between tags.
	return resXMLBuff.toString();
    }
    
}
