package com.solvavo.middleware.jobs;

import javax.xml.bind.annotation.XmlAttribute;

/**
 * One job of jobs.xml: the KonyJob class to run.
 */
public class Job {

	private String className;

	@XmlAttribute(name = "class-name")
	public String getClassName() {
		return className;
	}

	public void setClassName(String className) {
		this.className = className;
	}
}
