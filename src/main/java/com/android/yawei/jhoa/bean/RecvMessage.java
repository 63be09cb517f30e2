/*
 * Carries one local note as SQLiteNotepadHelper.query builds it, with every field starting as "".
 */
package com.android.yawei.jhoa.bean;

/**
 * One local notepad entry; recvUserGuid holds its row id.
 */
public class RecvMessage {
	/**
	 * Holds the note's _id column read as text, which GetMsgById, SaveMsg and DelMsgById take back
	 * as their id argument.
	 */
	private String recvUserGuid = "";
	private String title = "";
	private String conent = "";
	/**
	 * Holds the yyyy-MM-dd HH:mm:ss text that SaveMsg writes on each insert or update.
	 */
	private String msgTime = "";

	public String GetRecvUserGuid() {
		return recvUserGuid;
	}

	public void SetRecvUserGuid(String recvUserGuid) {
		this.recvUserGuid = recvUserGuid;
	}

	public String GetTitle() {
		return title;
	}

	public void SetTitle(String title) {
		this.title = title;
	}

	public String GetConent() {
		return conent;
	}

	public void SetConent(String conent) {
		this.conent = conent;
	}

	public String GetMsgTime() {
		return msgTime;
	}

	public void SetMsgTime(String msgTime) {
		this.msgTime = msgTime;
	}
}
