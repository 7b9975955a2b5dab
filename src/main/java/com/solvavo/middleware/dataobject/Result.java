package com.solvavo.middleware.dataobject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * What a service answers: params, datasets and top-level records. A param set under a name
 * already present replaces it.
 */
public class Result implements Serializable {

	private static final long serialVersionUID = 1L;

	private ArrayList<Param> params = new ArrayList<Param>();
	private ArrayList<Dataset> datasets = new ArrayList<Dataset>();
	private ArrayList<Record> records = new ArrayList<Record>();

	public void setParam(Param param) {
		Param old = findParam(param.getName());
		if (old != null) {
			params.set(params.indexOf(old), param);
		} else {
			params.add(param);
		}
	}

	public ArrayList<Param> getParamList() {
		return params;
	}

	public void removeParam(Param param) {
		params.remove(param);
	}

	/** The param of that name, or null. */
	public Param findParam(String name) {
		for (Param param : params) {
			if (name != null && name.equals(param.getName())) {
				return param;
			}
		}
		return null;
	}

	/** The dataset with that id, or null. */
	public Dataset findDataset(String id) {
		for (Dataset dataset : datasets) {
			if (id != null && id.equals(dataset.getId())) {
				return dataset;
			}
		}
		return null;
	}

	public ArrayList<Dataset> getDataSets() {
		return datasets;
	}

	public void setDataSet(Dataset dataset) {
		datasets.add(dataset);
	}

	public void setDataSets(ArrayList<Dataset> datasets) {
		this.datasets = datasets;
	}

	public ArrayList<Record> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<Record> records) {
		this.records = records;
	}
}
