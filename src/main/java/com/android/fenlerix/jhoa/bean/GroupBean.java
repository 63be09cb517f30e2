/*
 * Holds a contact group's guid and name as strings, with plain getters and setters and no checks.
 */
package com.android.fenlerix.jhoa.bean;

/**
 * A contact group.
 */
public class GroupBean {
	private String guid;
	private String name;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}
}
