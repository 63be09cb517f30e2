/*
 * Serializable record of one opinion: who gave it, its text and when the step ended, all strings
 * starting empty. A_DBJ keeps these in a DataSet in the order they were read.
 */
package com.android.yawei.jhoa.bean;

import java.io.Serializable;

/**
 * The opinion one person gave on a flow step.
 */
public class FlowOpinion implements Serializable {
	/**
	 * Fixed at 1 and checked when a FlowOpinion is read back.
	 */
	private static final long serialVersionUID = 1L;
	private String guid = "";
	private String employeeName = "";
	private String content = "";
	private String endTime = "";

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getEmployeeName() {
		return employeeName;
	}

	public void setEmployeeName(String employeeName) {
		this.employeeName = employeeName;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}
}
