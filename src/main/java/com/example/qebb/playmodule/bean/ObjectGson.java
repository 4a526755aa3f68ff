/*
 * Wraps a response with code and message strings and an ObjectData in data, which carries the
 * pushlist, typelist and banner lists.
 */
package com.example.qebb.playmodule.bean;

public class ObjectGson {
	private String code;
	private String message;
	private ObjectData data;

	public ObjectGson() {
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

	public ObjectData getData() {
		return data;
	}

	public void setData(ObjectData data) {
		this.data = data;
	}
}
