package com.android.fenlerix.jhoa.bean;

/**
 * One UI style choice: its name and picture.
 */
public class MoreAppBean {
	private String appName;
	private String imgUrl;

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getImgUrl() {
		return imgUrl;
	}

	public void setImgUrl(String imgUrl) {
		this.imgUrl = imgUrl;
	}
}
