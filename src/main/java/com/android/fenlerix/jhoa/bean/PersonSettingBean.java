/*
 * Holds a colour choice as two int ids and a display name, with plain getters and setters.
 */
package com.android.fenlerix.jhoa.bean;

/**
 * A theme colour choice: colour resource, name and theme style id.
 */
public class PersonSettingBean {
	private int colorId;
	private String colorName;
	/**
	 * Passed through unchanged; nothing here checks its range.
	 */
	private int colorStype;

	public int getColorId() {
		return colorId;
	}

	public void setColorId(int colorId) {
		this.colorId = colorId;
	}

	public String getColorName() {
		return colorName;
	}

	public void setColorName(String colorName) {
		this.colorName = colorName;
	}

	public int getColorStype() {
		return colorStype;
	}

	public void setColorStype(int colorStype) {
		this.colorStype = colorStype;
	}
}
