package com.example.qebb.usercenter.bean.sms;

public class SendRsult {
	private String code;
	private ChatMsgEntity data;

	public SendRsult() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public ChatMsgEntity getData() {
		return data;
	}

	public void setData(ChatMsgEntity data) {
		this.data = data;
	}
}
