package com.android.yawei.jhoa.bean;

/**
 * A flow step the document can be sent to, as ProcessParse reads it.
 */
public class ProcessBean {
	private String flowid = "";
	private String flowname = "";

	public String Getflowid() {
		return flowid;
	}

	public void Setflowid(String flowid) {
		this.flowid = flowid;
	}

	public String Getflowname() {
		return flowname;
	}

	public void Setflowname(String flowname) {
		this.flowname = flowname;
	}
}
