/*
 * Result wrapper with a code, a message and a list of ComData, the type that CommentListAdapter
 * binds to rows. It is a plain mutable bean.
 */
package com.example.qebb.usercenter.bean.comment;

import java.util.List;

public class CommentListResult {
	private String code;
	private String message;
	private List<ComData> data;

	public CommentListResult() {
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

	public List<ComData> getData() {
		return data;
	}

	public void setData(List<ComData> data) {
		this.data = data;
	}
}
