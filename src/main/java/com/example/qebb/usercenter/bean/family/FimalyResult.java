/*
 * Result wrapper with a code, a message and a list of FimalyData entries. It has plain accessors
 * only, and any field may be null.
 */
package com.example.qebb.usercenter.bean.family;

import java.util.List;

public class FimalyResult {
	private String code;
	private String message;
	private List<FimalyData> data;

	public FimalyResult() {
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

	public List<FimalyData> getData() {
		return data;
	}

	public void setData(List<FimalyData> data) {
		this.data = data;
	}
}
