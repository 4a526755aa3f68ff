/*
 * Response wrapper with string code and message and a CompleteInfoData payload. It has plain
 * accessors, the same shape as the other result classes.
 */
package com.example.qebb.login.bean;

import java.io.Serializable;

/** 完善资料返回的数据 */
public class CompleteInfoResult implements Serializable {

	private String code;
	private String message;
	private CompleteInfoData data;

	public CompleteInfoResult() {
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

	public CompleteInfoData getData() {
		return data;
	}

	public void setData(CompleteInfoData data) {
		this.data = data;
	}
}
