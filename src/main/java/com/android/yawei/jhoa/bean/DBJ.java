/*
 * Serializable row record of twelve string properties, all starting empty, so it can be put into
 * an Intent and read by ShoucangListAdapter for title, sender and date. The flag fields isnew,
 * isout, istop, isSlow and isreply are strings, not booleans, so what they mean rests on the exact
 * text the source sends.
 */
package com.android.yawei.jhoa.bean;

import java.io.Serializable;

/**
 * One row of a to-do / done list. EmailListParser fills it from the list XML, fastjson from the
 * favourites JSON, so the property names are the JSON keys.
 */
public class DBJ implements Serializable {
	/**
	 * Fixed at 1; Java serialization checks it when reading a DBJ back, so a copy written with
	 * another value is rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String guid = "";
	private String title = "";
	private String sendperson = "";
	private String senddate = "";
	private String isnew = "";
	private String isout = "";
	private String istop = "";
	private String isSlow = "";
	private String isreply = "";
	private String type = "";
	/**
	 * Spelled fileguid here but fileGUID in A_DBJ and DBJInfo, so copying between them pairs
	 * getFileguid with setFileGUID by hand.
	 */
	private String fileguid = "";
	private String sign = "";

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

	public String getSendperson() {
		return sendperson;
	}

	public void setSendperson(String sendperson) {
		this.sendperson = sendperson;
	}

	public String getSenddate() {
		return senddate;
	}

	public void setSenddate(String senddate) {
		this.senddate = senddate;
	}

	public String getIsnew() {
		return isnew;
	}

	public void setIsnew(String isnew) {
		this.isnew = isnew;
	}

	public String getIsout() {
		return isout;
	}

	public void setIsout(String isout) {
		this.isout = isout;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getIsSlow() {
		return isSlow;
	}

	public void setIsSlow(String isSlow) {
		this.isSlow = isSlow;
	}

	public String getIsreply() {
		return isreply;
	}

	public void setIsreply(String isreply) {
		this.isreply = isreply;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileguid() {
		return fileguid;
	}

	public void setFileguid(String fileguid) {
		this.fileguid = fileguid;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}
}
