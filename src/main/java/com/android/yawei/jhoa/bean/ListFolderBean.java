package com.android.yawei.jhoa.bean;

/**
 * A favourites folder, built by fastjson; check marks the folder that holds the item.
 */
public class ListFolderBean {
	private String guid = "";
	private String name = "";
	private int check;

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

	public int getCheck() {
		return check;
	}

	public void setCheck(int check) {
		this.check = check;
	}
}
