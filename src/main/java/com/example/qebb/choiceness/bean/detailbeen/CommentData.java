/*
 * Pairs a comment list with a desn string. The field and accessors use the concrete LinkedList
 * type, so the setter accepts no other List implementation.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;
import java.util.LinkedList;

/** 评论列表（CommentResult.data） */
public class CommentData implements Serializable {

	private LinkedList<CommentList> comment_list;
	private String desn;

	public CommentData() {
	}

	public LinkedList<CommentList> getComment_list() {
		return comment_list;
	}

	public void setComment_list(LinkedList<CommentList> comment_list) {
		this.comment_list = comment_list;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}
}
