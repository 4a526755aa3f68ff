/*
 * Mutable holder for one chat record: uid, message, sizetime, lphotourl and id, all kept as
 * String. The no-argument constructor and getter/setter pairs let reflective mappers such as Gson
 * fill it by field name.
 */
package com.example.qebb.usercenter.bean.sms;

public class ChatMsgEntity {
	private String uid;
	private String message;
	private String sizetime;
	private String lphotourl;

	/**
	 * Every field stays null until its setter runs, and no setter validates or converts its value.
	 */
	private String id;

	public ChatMsgEntity() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getSizetime() {
		return sizetime;
	}

	public void setSizetime(String sizetime) {
		this.sizetime = sizetime;
	}

	public String getLphotourl() {
		return lphotourl;
	}

	public void setLphotourl(String lphotourl) {
		this.lphotourl = lphotourl;
	}
}
