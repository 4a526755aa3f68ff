/*
 * Wraps a response with code and message strings and one Mdata in data. All three start null and
 * are returned as stored.
 */
package com.example.qebb.playmodule.bean.mbean;

public class MReturnObj {
	private String code;
	private String message;
	private Mdata data;

	public MReturnObj() {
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

	public Mdata getData() {
		return data;
	}

	public void setData(Mdata data) {
		this.data = data;
	}
}
