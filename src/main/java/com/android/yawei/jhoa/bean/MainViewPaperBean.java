package com.android.yawei.jhoa.bean;

/**
 * One banner picture of a home screen: a drawable id or an image URL.
 */
public class MainViewPaperBean {
	private int drawId;
	private String url;

	public int getDrawId() {
		return drawId;
	}

	public void setDrawId(int drawId) {
		this.drawId = drawId;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}
}
