package com.solvavo.middleware.dataobject;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named list of records in a service result.
 */
public class Dataset implements Serializable {

	private static final long serialVersionUID = 1L;

	public int index;
	private String id;
	private ArrayList<Record> records = new ArrayList<Record>();

	public Dataset() {
	}

	public Dataset(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setRecord(Record record) {
		records.add(record);
	}

	public ArrayList<Record> getRecords() {
		return records;
	}

	public void setRecords(ArrayList<Record> records) {
		this.records = records;
	}

	/** The record whose order equals the given one, or null. */
	public Record getRecordOrder(int order) {
		for (Record record : records) {
			if (record.order == order) {
				return record;
			}
		}
		return null;
	}
}
