/*
 * Holds one module's display data: MainGridViewAdapterV2 reads imageId first and falls back to
 * imageurl when it is 0, and shows name, or modulename when name is empty, with emailSize as the
 * badge. All strings start empty and imageId starts at 0, so a bean filled only from server data
 * takes the url and modulename paths.
 */
package com.android.yawei.jhoa.bean;

/**
 * One home-screen module: built-in (enName, name, imageId) or configured by the server
 * (modulename, moduletype, moduleurl, imageurl); emailSize is its badge count.
 */
public class AppOptionBean {
	private String name = "";
	private String enName = "";
	/**
	 * 0 means no built-in icon; any non-zero value is used directly as a drawable resource id.
	 */
	private int imageId;
	private String imageurl = "";
	private String emailSize = "";
	private String modulename = "";
	private String moduletype = "";
	private String type = "";
	private String moduleurl = "";

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getEnName() {
		return enName;
	}

	public void setEnName(String enName) {
		this.enName = enName;
	}

	public int getImageId() {
		return imageId;
	}

	public void setImageId(int imageId) {
		this.imageId = imageId;
	}

	public String getImageurl() {
		return imageurl;
	}

	public void setImageurl(String imageurl) {
		this.imageurl = imageurl;
	}

	public String getEmailSize() {
		return emailSize;
	}

	public void setEmailSize(String emailSize) {
		this.emailSize = emailSize;
	}

	public String getModulename() {
		return modulename;
	}

	public void setModulename(String modulename) {
		this.modulename = modulename;
	}

	public String getModuletype() {
		return moduletype;
	}

	public void setModuletype(String moduletype) {
		this.moduletype = moduletype;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getModuleurl() {
		return moduleurl;
	}

	public void setModuleurl(String moduleurl) {
		this.moduleurl = moduleurl;
	}
}
