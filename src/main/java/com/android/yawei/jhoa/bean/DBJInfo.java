/*
 * Serializable carrier for one document's header and body between screens: twenty string
 * properties, each starting empty, with the same names as A_DBJ's string fields but without its
 * opinion and attachment sets. Every field is a String and the class is Serializable, so an
 * instance can go into an Intent extra as it is. The class has only a default constructor and
 * accessors, so filling it from an A_DBJ is done field by field by the caller.
 */
package com.android.yawei.jhoa.bean;

import java.io.Serializable;

/**
 * Copy of a to-do document handed to the signing viewer (extra "dbinfo").
 */
public class DBJInfo implements Serializable {
	/**
	 * Fixed at 1; Java serialization checks it when reading a DBJInfo back, so a copy written with
	 * another value is rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String guid = "";
	private String title = "";
	/**
	 * Receiver fields come before sender fields here, the reverse of A_DBJ; the order has no
	 * effect on serialization or on copying, which go by name.
	 */
	private String receivePerson = "";
	private String receivepersonguid = "";
	private String sendPerson = "";
	private String sendpersonGuid = "";
	private String sendDate = "";
	private String type = "";
	private String fileGUID = "";
	private String flowGUID = "";
	private String sign = "";
	/**
	 * Holds the whole body text, so an instance can be large; Intent extras pass through a
	 * transaction of limited size, and a long body can make the hand-off fail.
	 */
	private String content = "";
	private String sendflag = "";
	private String flowsign = "";
	private String parentguid = "";
	private String sysflag = "";
	private String isqianpi = "";
	private String qianpiurl = "";
	private String qianpiguid = "";
	private String istop = "";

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

	public String getReceivePerson() {
		return receivePerson;
	}

	public void setReceivePerson(String receivePerson) {
		this.receivePerson = receivePerson;
	}

	public String getReceivepersonguid() {
		return receivepersonguid;
	}

	public void setReceivepersonguid(String receivepersonguid) {
		this.receivepersonguid = receivepersonguid;
	}

	public String getSendPerson() {
		return sendPerson;
	}

	public void setSendPerson(String sendPerson) {
		this.sendPerson = sendPerson;
	}

	public String getSendpersonGuid() {
		return sendpersonGuid;
	}

	public void setSendpersonGuid(String sendpersonGuid) {
		this.sendpersonGuid = sendpersonGuid;
	}

	public String getSendDate() {
		return sendDate;
	}

	public void setSendDate(String sendDate) {
		this.sendDate = sendDate;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getFileGUID() {
		return fileGUID;
	}

	public void setFileGUID(String fileGUID) {
		this.fileGUID = fileGUID;
	}

	public String getFlowGUID() {
		return flowGUID;
	}

	public void setFlowGUID(String flowGUID) {
		this.flowGUID = flowGUID;
	}

	public String getSign() {
		return sign;
	}

	public void setSign(String sign) {
		this.sign = sign;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getSendflag() {
		return sendflag;
	}

	public void setSendflag(String sendflag) {
		this.sendflag = sendflag;
	}

	public String getFlowsign() {
		return flowsign;
	}

	public void setFlowsign(String flowsign) {
		this.flowsign = flowsign;
	}

	public String getParentguid() {
		return parentguid;
	}

	public void setParentguid(String parentguid) {
		this.parentguid = parentguid;
	}

	public String getSysflag() {
		return sysflag;
	}

	public void setSysflag(String sysflag) {
		this.sysflag = sysflag;
	}

	public String getIsqianpi() {
		return isqianpi;
	}

	public void setIsqianpi(String isqianpi) {
		this.isqianpi = isqianpi;
	}

	public String getQianpiurl() {
		return qianpiurl;
	}

	public void setQianpiurl(String qianpiurl) {
		this.qianpiurl = qianpiurl;
	}

	public String getQianpiguid() {
		return qianpiguid;
	}

	public void setQianpiguid(String qianpiguid) {
		this.qianpiguid = qianpiguid;
	}

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}
}
