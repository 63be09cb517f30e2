/*
 * Holds one flow step's guid, employee name, end time and content as strings, with plain getters
 * and setters; the end time is kept as text and never parsed.
 */
package com.android.fenlerix.jhoa.bean;

/**
 * Flow step of a DocumentDetailedBean.
 */
public class DocumentFlowListBean {
	private String guid;
	private String employeeName;
	private String endTime;
	private String content;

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

	public String getEndTime() {
		return endTime;
	}

	public void setEndTime(String endTime) {
		this.endTime = endTime;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}
}
