/*
 * Wraps a response with code, message and a list of AbleData items in data. The list starts null,
 * and the getter returns the stored list itself rather than a copy.
 */
package com.example.qebb.placemodule.bean.ableplay;

import java.util.List;

public class AblePlayResult {
	private String code;
	private String message;
	private List<AbleData> data;

	public AblePlayResult() {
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

	public List<AbleData> getData() {
		return data;
	}

	public void setData(List<AbleData> data) {
		this.data = data;
	}
}
