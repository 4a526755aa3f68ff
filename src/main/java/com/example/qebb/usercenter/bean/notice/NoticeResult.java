/*
 * Result wrapper with a code, a message and a list of NoticeData entries. It has plain accessors
 * only, and any field may be null.
 */
package com.example.qebb.usercenter.bean.notice;

import java.util.List;

public class NoticeResult {
	private String code;
	private String message;
	private List<NoticeData> data;

	public NoticeResult() {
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

	public List<NoticeData> getData() {
		return data;
	}

	public void setData(List<NoticeData> data) {
		this.data = data;
	}
}
