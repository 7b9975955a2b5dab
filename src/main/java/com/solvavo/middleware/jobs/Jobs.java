/*
 * JAXB root of jobs.xml, holding its job elements in document order; the list starts empty rather
 * than null.
 */
package com.solvavo.middleware.jobs;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

/**
 * The scheduled jobs of jobs.xml: {@code <jobs><job class-name="FQCN"/>...</jobs>}.
 */
@XmlRootElement(name = "jobs")
public class Jobs {

	private List<Job> jobs = new ArrayList<Job>();

	@XmlElement(name = "job")
	public List<Job> getJobs() {
		return jobs;
	}

	public void setJobs(List<Job> jobs) {
		this.jobs = jobs;
	}
}
