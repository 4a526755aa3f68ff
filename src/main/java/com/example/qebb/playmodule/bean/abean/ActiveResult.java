/*
 * Wraps a response with code and message strings and one ActiveData in data. data stays null until
 * set, so check it before reading.
 */
package com.example.qebb.playmodule.bean.abean;

public class ActiveResult {
	private String code;
	private String message;
	private ActiveData data;

	public ActiveResult() {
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

	public ActiveData getData() {
		return data;
	}

	public void setData(ActiveData data) {
		this.data = data;
	}
}
