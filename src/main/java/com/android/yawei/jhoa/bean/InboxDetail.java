/*
 * Holds one note record that ResolveXML.parseInbox fills: its setValue lowercases each XML
 * attribute or child-element name and calls the matching setter here, while each Attachment
 * element inside the item is added to the list from getAttachment. Every String field starts as
 * "", so a name missing from the reply leaves "" rather than null.
 */
package com.android.yawei.jhoa.bean;

/**
 * A note as ResolveXML.parseInbox reads it. zsorg, zsorgadguid, sysflag and serverflag hold the
 * recipients joined with ";", index-aligned.
 */
public class InboxDetail {
	private String guid = "";
	private String parentguid = "";
	private String title = "";
	private String content = "";
	private String dispatchperson = "";
	private String dispatchpersonguid = "";
	private String dispatchtime = "";
	private String sendsysflag = "";
	private String sendflag = "";
	/**
	 * zsorg, zsorgadguid, sysflag and serverflag are each set whole from one XML value; a reader
	 * that splits them must take the same index from each to pair one recipient's values.
	 */
	private String zsorg = "";
	private String zsorgadguid = "";
	private String sysflag = "";
	private String serverflag = "";
	private String isrollback = "";
	/**
	 * Starts as an empty DataSet because parseInbox adds attachments through getAttachment()
	 * without creating a list first.
	 */
	private DataSet<Attachment> attachment = new DataSet<Attachment>();

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getParentguid() {
		return parentguid;
	}

	public void setParentguid(String parentguid) {
		this.parentguid = parentguid;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getDispatchperson() {
		return dispatchperson;
	}

	public void setDispatchperson(String dispatchperson) {
		this.dispatchperson = dispatchperson;
	}

	public String getDispatchpersonguid() {
		return dispatchpersonguid;
	}

	public void setDispatchpersonguid(String dispatchpersonguid) {
		this.dispatchpersonguid = dispatchpersonguid;
	}

	public String getDispatchtime() {
		return dispatchtime;
	}

	public void setDispatchtime(String dispatchtime) {
		this.dispatchtime = dispatchtime;
	}

	public String getSendsysflag() {
		return sendsysflag;
	}

	public void setSendsysflag(String sendsysflag) {
		this.sendsysflag = sendsysflag;
	}

	public String getSendflag() {
		return sendflag;
	}

	public void setSendflag(String sendflag) {
		this.sendflag = sendflag;
	}

	public String getZsorg() {
		return zsorg;
	}

	public void setZsorg(String zsorg) {
		this.zsorg = zsorg;
	}

	public String getZsorgadguid() {
		return zsorgadguid;
	}

	public void setZsorgadguid(String zsorgadguid) {
		this.zsorgadguid = zsorgadguid;
	}

	public String getSysflag() {
		return sysflag;
	}

	public void setSysflag(String sysflag) {
		this.sysflag = sysflag;
	}

	public String getServerflag() {
		return serverflag;
	}

	public void setServerflag(String serverflag) {
		this.serverflag = serverflag;
	}

	public String getIsrollback() {
		return isrollback;
	}

	public void setIsrollback(String isrollback) {
		this.isrollback = isrollback;
	}

	public DataSet<Attachment> getAttachment() {
		return attachment;
	}

	/**
	 * Replaces the list outright; attachments parsed after this go into the new DataSet and the
	 * old one is not merged.
	 */
	public void setAttachment(DataSet<Attachment> attachment) {
		this.attachment = attachment;
	}
}
