package com.solvavo.middleware.dataobject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One row of a dataset (or a top-level record of a result): params and nested datasets and
 * records. Records sort by their order.
 */
public class Record implements Serializable, Comparable<Record> {

	private static final long serialVersionUID = 1L;

	public int order;
	public int index;
	private String id;
	private ArrayList<Param> params = new ArrayList<Param>();
	private ArrayList<Dataset> datasets = new ArrayList<Dataset>();
	private ArrayList<Record> records = new ArrayList<Record>();

	public String getID() {
		return id;
	}

	public void setID(String id) {
		this.id = id;
	}

	public void setParam(Param param) {
		params.add(param);
	}

	/** The first param of that name, or null. */
	public Param getParam(String name) {
		for (Param param : params) {
			if (name.equals(param.getName())) {
				return param;
			}
		}
		return null;
	}

	public ArrayList<Param> getParams() {
		return params;
	}

	public void setParams(ArrayList<Param> params) {
		this.params = params;
	}

	public void setDataset(Dataset dataset) {
		datasets.add(dataset);
	}

	/** The first nested dataset with that id, or null. */
	public Dataset getDatasetById(String id) {
		for (Dataset dataset : datasets) {
			if (id.equals(dataset.getId())) {
				return dataset;
			}
		}
		return null;
	}

	public ArrayList<Dataset> getDatasets() {
		return datasets;
	}

	public void setDatasets(ArrayList<Dataset> datasets) {
		this.datasets = datasets;
	}

	public ArrayList<Record> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<Record> records) {
		this.records = records;
	}

	public int compareTo(Record other) {
		return order < other.order ? -1 : (order == other.order ? 0 : 1);
	}
}
