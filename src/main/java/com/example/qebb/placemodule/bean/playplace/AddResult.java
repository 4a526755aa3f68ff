/*
 * Wraps a response whose data is a single string rather than an object or list, alongside code and
 * message. All three start null.
 */
package com.example.qebb.placemodule.bean.playplace;

public class AddResult {
	private String code;
	private String message;
	private String data;

	public AddResult() {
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

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}
}
