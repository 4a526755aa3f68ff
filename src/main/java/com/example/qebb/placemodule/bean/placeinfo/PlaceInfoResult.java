/*
 * Wraps a response with code, message and data, a list of PlaceInfoData entries. All three start
 * null, and the list is stored and returned by reference.
 */
package com.example.qebb.placemodule.bean.placeinfo;

import java.util.List;

public class PlaceInfoResult {
	private String code;
	private String message;
	private List<PlaceInfoData> data;

	public PlaceInfoResult() {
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

	public List<PlaceInfoData> getData() {
		return data;
	}

	public void setData(List<PlaceInfoData> data) {
		this.data = data;
	}
}
