/*
 * Top-level collection of Service entries, bound through JAXB as repeated service elements, with a
 * deep getCopy and an array view.
 */
package com.solvavo.middleware.registry.vo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlElement;

public class Services implements Serializable {

    private static final long serialVersionUID = 1L;

    private ArrayList<Service> service = new ArrayList<Service>();

    /**
     * Each service is copied through Service.getCopy, so the new list holds new Service objects.
     * Each of those still shares its ServiceConfig with its source.
     */
    public Services getCopy() {
	Services services = new Services();
	ArrayList<Service> serviceArrayList = new ArrayList<Service>();
	Iterator<Service> iterator = this.service.iterator();
	while (iterator.hasNext()) {
	    Service srv = iterator.next();
	    Service copySrv = srv.getCopy();
	    serviceArrayList.add(copySrv);
	}
	services.setService(serviceArrayList);
	return services;
    }

    @XmlElement(name = "service")
    public ArrayList<Service> getService() {
	return service;
    }

    /**
     * toArray fills the array, which is sized exactly, and returns it. The array is a snapshot of
     * the list, but its elements are the same Service objects.
     */
    public Service[] getServiceArray() {
	return service.toArray(new Service[service.size()]);
    }

    public void setService(ArrayList<Service> service) {
	this.service = service;
    }

}
