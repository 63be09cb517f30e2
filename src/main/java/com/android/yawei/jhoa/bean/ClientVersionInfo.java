/*
 * Holds two release records side by side, a normal one and a debug one, each as version, url and
 * length strings that start empty. Versions and lengths are text, so any comparison with the
 * installed build, or any size check, has to parse them outside this class.
 */
package com.android.yawei.jhoa.bean;

/**
 * The client version on the server, as VersionParse reads it.
 */
public class ClientVersionInfo {
	private String version = "";
	private String url = "";
	private String length = "";
	private String debugversion = "";
	private String debugurl = "";
	private String debuglength = "";

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getLength() {
		return length;
	}

	public void setLength(String length) {
		this.length = length;
	}

	public String getDebugversion() {
		return debugversion;
	}

	public void setDebugversion(String debugversion) {
		this.debugversion = debugversion;
	}

	public String getDebugurl() {
		return debugurl;
	}

	public void setDebugurl(String debugurl) {
		this.debugurl = debugurl;
	}

	public String getDebuglength() {
		return debuglength;
	}

	public void setDebuglength(String debuglength) {
		this.debuglength = debuglength;
	}
}
