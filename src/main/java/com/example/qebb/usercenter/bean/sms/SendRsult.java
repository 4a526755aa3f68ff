/*
 * Reply envelope with a code string, a message string and a single ChatMsgEntity as data, unlike
 * the list that SmsResult holds. Each field is null until its setter runs.
 */
package com.example.qebb.usercenter.bean.sms;

public class SendRsult {
	private String code;
	private String message;
	private ChatMsgEntity data;

	public SendRsult() {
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

	public ChatMsgEntity getData() {
		return data;
	}

	public void setData(ChatMsgEntity data) {
		this.data = data;
	}
}
