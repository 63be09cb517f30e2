/*
 * Holds one attachment's strings, each starting empty; being Serializable, it can go into an
 * Intent or Bundle. The size is kept as display text, not a number, so comparing or adding sizes
 * means parsing that text first.
 */
package com.android.yawei.jhoa.bean;

import java.io.Serializable;

/**
 * One attachment: guid, file name, size text (e.g. "125KB"), extension and download URL.
 */
public class Attachment implements Serializable {
	/**
	 * Fixed at 1; Java serialization checks it when reading an Attachment back, so a copy written
	 * with another value is rejected.
	 */
	private static final long serialVersionUID = 1L;
	private String attGuidString = "";
	private String attFileNameString = "";
	private String attFileLengthString = "";
	private String attFileExt = "";
	private String attUrl = "";
	private String attachmentList = "";

	public String getAttGuidString() {
		return attGuidString;
	}

	public void setAttGuidString(String attGuidString) {
		this.attGuidString = attGuidString;
	}

	public String getAttFileNameString() {
		return attFileNameString;
	}

	public void setAttFileNameString(String attFileNameString) {
		this.attFileNameString = attFileNameString;
	}

	public String getAttFileLengthString() {
		return attFileLengthString;
	}

	public void setAttFileLengthString(String attFileLengthString) {
		this.attFileLengthString = attFileLengthString;
	}

	public String getAttFileExt() {
		return attFileExt;
	}

	public void setAttFileExt(String attFileExt) {
		this.attFileExt = attFileExt;
	}

	public String getAttUrl() {
		return attUrl;
	}

	public void setAttUrl(String attUrl) {
		this.attUrl = attUrl;
	}

	public String getAttachmentList() {
		return attachmentList;
	}

	public void setAttachmentList(String attachmentList) {
		this.attachmentList = attachmentList;
	}
}
