/*
 * Result wrapper with a code, a message and a list of RemindData entries. It has plain accessors
 * only, and any field may be null.
 */
package com.example.qebb.usercenter.bean.remind;

import java.util.List;

public class RemindResult {
	private String code;
	private String message;
	private List<RemindData> data;

	public RemindResult() {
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

	public List<RemindData> getData() {
		return data;
	}

	public void setData(List<RemindData> data) {
		this.data = data;
	}
}
