package com.android.yawei.jhoa.bean;

/**
 * One recipient of a note and its delivery status ("0" not delivered, "1" delivered, "2" read).
 */
public class FileRollBack {
	private String username = "";
	private String receivetime = "";
	private String status = "";

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getReceivetime() {
		return receivetime;
	}

	public void setReceivetime(String receivetime) {
		this.receivetime = receivetime;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
