package com.android.yawei.jhoa.bean;

/**
 * A reference opinion (or SMS text): guid and content.
 */
public class IdeaInfoBean {
	private String guid = "";
	private String cankaocontent = "";

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getCankaocontent() {
		return cankaocontent;
	}

	public void setCankaocontent(String cankaocontent) {
		this.cankaocontent = cankaocontent;
	}
}
