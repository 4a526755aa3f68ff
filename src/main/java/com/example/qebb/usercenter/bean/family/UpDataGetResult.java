/*
 * Result holding only a code and a message, with plain accessors.
 */
package com.example.qebb.usercenter.bean.family;

public class UpDataGetResult {
	private String code;
	private String message;

	public UpDataGetResult() {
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
}
