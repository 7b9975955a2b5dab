/*
 * Input part of a service, built on GenericInOut. Its getCopy produces a new ServiceInput holding
 * copies of the params and datasets.
 */
package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;
import java.util.Iterator;

import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement
public class ServiceInput extends GenericInOut {

    private static final long serialVersionUID = 1L;

    /**
     * Each copied Param and Dataset gets the new instance as its parent before it is added, so the
     * copied tree points back at the copy rather than at this instance. Only these two lists are
     * copied.
     */
    public ServiceInput getCopy() {
	ServiceInput service = new ServiceInput();
	ArrayList<Param> params = new ArrayList<Param>();
	Iterator<Param> iterator = getParams().iterator();
	while (iterator.hasNext()) {
	    Param param = iterator.next();
	    Param copyparam = param.getCopy();
	    copyparam.setParent(service);
	    params.add(copyparam);
	}
	service.setParams(params);
	ArrayList<Dataset> dataSets = new ArrayList<Dataset>();
	Iterator<Dataset> iteratorDataSets = getDatasets().iterator();
	while (iteratorDataSets.hasNext()) {
	    Dataset dataset = iteratorDataSets.next();
	    Dataset copy = dataset.getCopy();
	    copy.setParent(service);
	    dataSets.add(copy);
	}
	service.setDatasets(dataSets);
	return service;
    }
}
