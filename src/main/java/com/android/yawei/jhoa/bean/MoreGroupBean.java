/*
 * Pairs a group title with the module options shown under it; both fields stay null until set.
 */
package com.android.yawei.jhoa.bean;

import java.util.List;

/**
 * A named group of server-configured modules.
 */
public class MoreGroupBean {
	private String groupName;
	private List<AppOptionBean> listOption;

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<AppOptionBean> getListOption() {
		return listOption;
	}

	/**
	 * Keeps the caller's list reference, so later changes to that list show through this bean.
	 */
	public void setListOption(List<AppOptionBean> listOption) {
		this.listOption = listOption;
	}
}
