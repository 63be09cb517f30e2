/*
 * Plain holder for one person's directory details: AD guid, short and full display names,
 * organisation path, sysflag and mail database id. Every field starts as "", so getters return ""
 * until set, and nothing here checks the values or links them to one another.
 */
package com.android.yawei.jhoa.bean;

/**
 * A person: AD guid, names, organisation path, sysflag and mail database id (exchangeID).
 */
public class User {
	private String adGuid = "";
	private String displayName = "";
	private String fulldisplayName = "";
	private String path = "";
	private String sysflag = "";
	private String exchangeID = "";

	public String getAdGuid() {
		return adGuid;
	}

	public void setAdGuid(String adGuid) {
		this.adGuid = adGuid;
	}

	public String getDisplayName() {
		return displayName;
	}

	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}

	public String getFulldisplayName() {
		return fulldisplayName;
	}

	public void setFulldisplayName(String fulldisplayName) {
		this.fulldisplayName = fulldisplayName;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getSysflag() {
		return sysflag;
	}

	public void setSysflag(String sysflag) {
		this.sysflag = sysflag;
	}

	public String getExchangeID() {
		return exchangeID;
	}

	public void setExchangeID(String exchangeID) {
		this.exchangeID = exchangeID;
	}
}
