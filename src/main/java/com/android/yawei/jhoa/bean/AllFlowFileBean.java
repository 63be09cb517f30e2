/*
 * Four string properties for one list row, each starting as an empty string, so a key missing from
 * the reply leaves "" rather than null.
 */
package com.android.yawei.jhoa.bean;

/**
 * Row of the received flow documents list, built by fastjson.
 */
public class AllFlowFileBean {
	private String guid = "";
	private String title = "";
	private String sender = "";
	private String time = "";

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getSender() {
		return sender;
	}

	public void setSender(String sender) {
		this.sender = sender;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
