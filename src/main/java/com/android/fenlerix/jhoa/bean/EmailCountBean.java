/*
 * Carries seven string values and a separate name and count pair, all exposed through plain
 * getters and setters that do no parsing or checking.
 */
package com.android.fenlerix.jhoa.bean;

/**
 * 单条记录信息
 */
public class EmailCountBean {
	/**
	 * These seven fields start as empty strings, so their getters return "" rather than null until
	 * set; a setter given null still stores null.
	 */
	private String emailTodeal = "";
	private String emailDaipi = "";
	private String emailDaiyue = "";
	private String notice = "";
	private String emailNotepaper = "";
	private String bsgwcount = "";
	private String leave = "";

	public String getEmailTodeal() {
		return emailTodeal;
	}

	public void setEmailTodeal(String emailTodeal) {
		this.emailTodeal = emailTodeal;
	}

	public String getEmailDaipi() {
		return emailDaipi;
	}

	public void setEmailDaipi(String emailDaipi) {
		this.emailDaipi = emailDaipi;
	}

	public String getEmailDaiyue() {
		return emailDaiyue;
	}

	public void setEmailDaiyue(String emailDaiyue) {
		this.emailDaiyue = emailDaiyue;
	}

	public String getNotice() {
		return notice;
	}

	public void setNotice(String notice) {
		this.notice = notice;
	}

	public String getEmailNotepaper() {
		return emailNotepaper;
	}

	public void setEmailNotepaper(String emailNotepaper) {
		this.emailNotepaper = emailNotepaper;
	}

	public String getBsgwcount() {
		return bsgwcount;
	}

	public void setBsgwcount(String bsgwcount) {
		this.bsgwcount = bsgwcount;
	}

	public String getLeave() {
		return leave;
	}

	public void setLeave(String leave) {
		this.leave = leave;
	}

	/**
	 * Unlike the fields above, name and count have no initializer, so they read as null until
	 * their setters run.
	 */
	private String name;
	private String count;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
