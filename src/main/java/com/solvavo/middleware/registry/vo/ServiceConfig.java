/*
 * Wraps the list of config-param entries for a service, binds it through JAXB as repeated
 * config-param elements, and offers getCopy to deep-copy that list.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ServiceConfig implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<ConfigParam> serviceConfig = new ArrayList<ConfigParam>();

    /**
     * Copies each ConfigParam through its own getCopy into a fresh list, so the result shares
     * neither the list nor its entries with this instance.
     */
    public ServiceConfig getCopy() {
	ServiceConfig service = new ServiceConfig();
	ArrayList<ConfigParam> params = new ArrayList<ConfigParam>();
	Iterator<ConfigParam> iterator = serviceConfig.iterator();
	while (iterator.hasNext()) {
	    ConfigParam param = iterator.next();
	    ConfigParam copyparam = param.getCopy();
	    params.add(copyparam);
	}
	service.setServiceConfig(params);
	return service;
    }

    @XmlElement(name = "config-param")
    public ArrayList<ConfigParam> getServiceConfig() {
	return serviceConfig;
    }

    /**
     * Stores the given list as is, so later changes the caller makes to it show here.
     */
    public void setServiceConfig(ArrayList<ConfigParam> serviceConfig) {
	this.serviceConfig = serviceConfig;
    }

}
