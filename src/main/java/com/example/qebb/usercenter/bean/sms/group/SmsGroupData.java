/*
 * One group entry made of id, message, sizetime, unread_num and a PUser, each with a getter/setter
 * pair.
 */
package com.example.qebb.usercenter.bean.sms.group;

import com.example.qebb.choiceness.bean.detailbeen.PUser;

public class SmsGroupData {
	private String id;
	private String message;
	private String sizetime;
	/**
	 * Kept as a String, so callers that need a number must parse it themselves and handle null or
	 * non-numeric text.
	 */
	private String unread_num;
	private PUser user;

	public SmsGroupData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public String getUnread_num() {
		return unread_num;
	}

	public void setUnread_num(String unread_num) {
		this.unread_num = unread_num;
	}

	public PUser getUser() {
		return user;
	}

	public void setUser(PUser user) {
		this.user = user;
	}
}
