/*
 * Output part of a service. getCopy follows ServiceInput.getCopy and rebuilds params and datasets
 * with the new ServiceOutput as their parent.
 */
package com.solvavo.middleware.registry.vo;

import java.util.ArrayList;
import java.util.Iterator;

public class ServiceOutput extends GenericInOut {

    private static final long serialVersionUID = 1L;

    /**
     * Headers, properties and typed params, which Service.toXMLString reads, are not copied. The
     * copy keeps whatever a new ServiceOutput starts with.
     */
    public ServiceOutput getCopy() {
	ServiceOutput service = new ServiceOutput();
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
