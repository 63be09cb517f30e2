/*
 * Holds one document's details as plain mutable properties. It has eight string fields, a list of
 * flow entries and a list of attachments, each read and written through a getter/setter pair with
 * no validation or conversion.
 */
package com.android.fenlerix.jhoa.bean;

import java.util.List;

public class DocumentDetailedBean {
	/**
	 * Every field starts as null, so a getter returns null for any property whose setter was never
	 * called.
	 */
	private String guid;
	private String title;
	private String filetype;

	private String filefrom;
	private String filenumber;
	private String keynumber;

	private String urgencydegree;
	private String receivedate;
	/**
	 * The list setters keep the caller's list reference itself rather than a copy, so later
	 * changes to that list, or to the one a getter returns, show through this object.
	 */
	private List<DocumentFlowListBean> listFlow;
	private List<DocumentAttachmentBean> listAttachment;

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

	public String getFiletype() {
		return filetype;
	}

	public void setFiletype(String filetype) {
		this.filetype = filetype;
	}

	public String getFilefrom() {
		return filefrom;
	}

	public void setFilefrom(String filefrom) {
		this.filefrom = filefrom;
	}

	public String getFilenumber() {
		return filenumber;
	}

	public void setFilenumber(String filenumber) {
		this.filenumber = filenumber;
	}

	public String getKeynumber() {
		return keynumber;
	}

	public void setKeynumber(String keynumber) {
		this.keynumber = keynumber;
	}

	public String getUrgencydegree() {
		return urgencydegree;
	}

	public void setUrgencydegree(String urgencydegree) {
		this.urgencydegree = urgencydegree;
	}

	public String getReceivedate() {
		return receivedate;
	}

	public void setReceivedate(String receivedate) {
		this.receivedate = receivedate;
	}

	public List<DocumentFlowListBean> getListFlow() {
		return listFlow;
	}

	public void setListFlow(List<DocumentFlowListBean> listFlow) {
		this.listFlow = listFlow;
	}

	public List<DocumentAttachmentBean> getListAttachment() {
		return listAttachment;
	}

	public void setListAttachment(List<DocumentAttachmentBean> listAttachment) {
		this.listAttachment = listAttachment;
	}

}
