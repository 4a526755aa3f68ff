/*
 * Reply envelope for a list of chat entries: code and message strings, a List of ChatMsgEntity as
 * data, and a PUser. The setters store the list reference they are given and the getters return
 * that same reference, so any change to the list shows through.
 */
package com.example.qebb.usercenter.bean.sms;

import com.example.qebb.choiceness.bean.detailbeen.PUser;
import java.util.List;

public class SmsResult {
	private String code;
	private String message;
	private List<ChatMsgEntity> data;
	private PUser user;

	public SmsResult() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<ChatMsgEntity> getData() {
		return data;
	}

	public void setData(List<ChatMsgEntity> data) {
		this.data = data;
	}

	public PUser getUser() {
		return user;
	}

	public void setUser(PUser user) {
		this.user = user;
	}
}
