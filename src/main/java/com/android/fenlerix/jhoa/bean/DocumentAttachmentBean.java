/*
 * Holds one attachment's fields, all as strings, with a plain getter and setter for each field and
 * no checks or conversion.
 */
package com.android.fenlerix.jhoa.bean;

/**
 * Attachment of a DocumentDetailedBean.
 */
public class DocumentAttachmentBean {
	private String guid;
	private String fileName;
	/**
	 * The length is kept as text exactly as it is set; nothing here parses it or checks it as a
	 * number.
	 */
	private String fileLength;
	private String fileExt;
	private String urloffice;
	private String url;
	private String imgurl;

	public String getGuid() {
		return guid;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getFileLength() {
		return fileLength;
	}

	public void setFileLength(String fileLength) {
		this.fileLength = fileLength;
	}

	public String getFileExt() {
		return fileExt;
	}

	public void setFileExt(String fileExt) {
		this.fileExt = fileExt;
	}

	public String getUrloffice() {
		return urloffice;
	}

	public void setUrloffice(String urloffice) {
		this.urloffice = urloffice;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImgurl() {
		return imgurl;
	}

	public void setImgurl(String imgurl) {
		this.imgurl = imgurl;
	}
}
