/*
 * Holds one document's full detail as twenty string properties plus two DataSets, one of
 * FlowOpinion records and one of Attachment records. Every string starts as an empty string and
 * both sets start empty, so a field the reader never saw gives "" or an empty set rather than
 * null, unless a setter was handed null. Items are added through get...().add, which changes the
 * set this object holds, while the two set setters replace the set object itself. It is not
 * Serializable, so it cannot go into an Intent as it is; DBJInfo carries the same twenty string
 * fields by the same names, without the two sets.
 */
package com.android.yawei.jhoa.bean;

/**
 * One to-do document in full, as ResolveXML.parse_A_DBJ reads it from the detail reply: the
 * header fields, the body (HTML), the flow opinions and the attachments.
 */
public class A_DBJ {
	private String guid = "";
	private String title = "";
	private String sendPerson = "";
	private String sendpersonGuid = "";
	private String sendDate = "";
	private String receivePerson = "";
	private String receivepersonguid = "";
	private String type = "";
	private String fileGUID = "";
	private String flowGUID = "";
	private String sign = "";
	private String istop = "";
	private String flowsign = "";
	private String sendflag = "";
	private String sysflag = "";
	private String parentguid = "";
	private String isqianpi = "";
	private String qianpiurl = "";
	private String qianpiguid = "";
	/**
	 * Stored as the raw string that was read; nothing here escapes, trims or shortens it.
	 */
	private String content = "";
	/**
	 * Created eagerly so getFlowopinion returns a usable set before any setter runs;
	 * setFlowopinion(null) would undo that.
	 */
	private DataSet<FlowOpinion> flowopinion = new DataSet<FlowOpinion>();
	/**
	 * Same rule as flowopinion: an empty set from the start, replaced only through setAttachment.
	 */
	private DataSet<Attachment> attachment = new DataSet<Attachment>();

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

	public String getIstop() {
		return istop;
	}

	public void setIstop(String istop) {
		this.istop = istop;
	}

	public String getFlowsign() {
		return flowsign;
	}

	public void setFlowsign(String flowsign) {
		this.flowsign = flowsign;
	}

	public String getSendflag() {
		return sendflag;
	}

	public void setSendflag(String sendflag) {
		this.sendflag = sendflag;
	}

	public String getSysflag() {
		return sysflag;
	}

	public void setSysflag(String sysflag) {
		this.sysflag = sysflag;
	}

	public String getParentguid() {
		return parentguid;
	}

	public void setParentguid(String parentguid) {
		this.parentguid = parentguid;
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

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public DataSet<FlowOpinion> getFlowopinion() {
		return flowopinion;
	}

	public void setFlowopinion(DataSet<FlowOpinion> flowopinion) {
		this.flowopinion = flowopinion;
	}

	public DataSet<Attachment> getAttachment() {
		return attachment;
	}

	public void setAttachment(DataSet<Attachment> attachment) {
		// Replaces the set object, so a reference taken earlier from getAttachment keeps pointing
		// at the old set.
		this.attachment = attachment;
	}
}
