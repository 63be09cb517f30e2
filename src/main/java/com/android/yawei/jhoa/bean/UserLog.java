/*
 * Holds one login record that ResolveXML.parseLog builds: setValue lowercases each XML name and
 * fills logintime, devicename, imei, ip or result, ignoring any other name. Every field starts as
 * "", so a value missing from the reply stays "".
 */
package com.android.yawei.jhoa.bean;

/**
 * One sign-in record of the login history.
 */
public class UserLog {
	private String logintime = "";
	private String devicename = "";
	private String imei = "";
	private String ip = "";
	private String result = "";

	public String getLogintime() {
		return logintime;
	}

	public void setLogintime(String logintime) {
		this.logintime = logintime;
	}

	public String getDevicename() {
		return devicename;
	}

	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public String getResult() {
		return result;
	}

	public void setResult(String result) {
		this.result = result;
	}
}
