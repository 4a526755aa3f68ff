/*
 * Reply envelope of code, message and a List of SmsGroupData. The list reference is stored and
 * returned as it is, and it is null until setData runs.
 */
package com.example.qebb.usercenter.bean.sms.group;

import java.util.List;

public class SmsGroupResult {
	private String code;
	private String message;
	private List<SmsGroupData> data;

	public SmsGroupResult() {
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

	public List<SmsGroupData> getData() {
		return data;
	}

	public void setData(List<SmsGroupData> data) {
		this.data = data;
	}
}
