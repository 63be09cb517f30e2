/*
 * Stores a set of device and registration strings as plain getter/setter properties with no
 * validation.
 */
package com.android.fenlerix.jhoa.bean;

/**
 * 用户检测码
 */

public class UserCheckCode {
	
	
	/**
	 * All six fields start as empty strings, so a new instance reads "" for each value rather than
	 * null; a getter returns null only after its setter has been called with null.
	 */
	private String deviceimei = "";
	private String devicename = "";
	private String devicesn = "";
	private String devicemeid = "";
	private String registercode = "";
	private String signflag = "";
	
	public String getDeviceimei() {
		return deviceimei;
	}
	public void setDeviceimei(String deviceimei) {
		this.deviceimei = deviceimei;
	}
	public String getDevicename() {
		return devicename;
	}
	public void setDevicename(String devicename) {
		this.devicename = devicename;
	}
	public String getDevicesn() {
		return devicesn;
	}
	public void setDevicesn(String devicesn) {
		this.devicesn = devicesn;
	}
	public String getDevicemeid() {
		return devicemeid;
	}
	public void setDevicemeid(String devicemeid) {
		this.devicemeid = devicemeid;
	}
	public String getRegistercode() {
		return registercode;
	}
	public void setRegistercode(String registercode) {
		this.registercode = registercode;
	}
	public String getSignflag() {
		return signflag;
	}
	public void setSignflag(String signflag) {
		this.signflag = signflag;
	}
}
