/*
 * Response wrapper with string code and message, a forward_id, a single commentList and a data
 * object holding a CommentData list. Both shapes live in one class, so any field that is never set
 * stays null. Callers should check whichever part they expect.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

/** 评论列表及发表评论返回的数据 */
public class CommentResult implements Serializable {

	private String code;
	private String message;
	private String forward_id;
	private CommentList commentList;
	private CommentData data;

	public CommentResult() {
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

	public String getForward_id() {
		return forward_id;
	}

	public void setForward_id(String forward_id) {
		this.forward_id = forward_id;
	}

	public CommentList getCommentList() {
		return commentList;
	}

	public void setCommentList(CommentList commentList) {
		this.commentList = commentList;
	}

	public CommentData getData() {
		return data;
	}

	public void setData(CommentData data) {
		this.data = data;
	}
}
