/*
 * Serializable record for one picture, with plain getters and setters for each field. It has three
 * separate path strings, text, counters, a status and a like_id. like_num and comment_num are
 * strings, so arithmetic on them requires parsing. has_love is also a string rather than a
 * boolean.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

/** 玩记中的一张图片 */
public class NodeList implements Serializable {

	private String id;
	private String notes_id;
	/**
	 * The three paths are independent. Nothing here derives one from another or falls back when
	 * one is null.
	 */
	private String lpicpath;
	private String mpicpath;
	private String spicpath;
	private String desn;
	private String like_num;
	private String has_love;
	private String comment_num;
	private String status;
	private String fenxiang_url;
	/**
	 * Separate from id. It is just another string that stays null when never set.
	 */
	private String like_id;

	public NodeList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNotes_id() {
		return notes_id;
	}

	public void setNotes_id(String notes_id) {
		this.notes_id = notes_id;
	}

	public String getLpicpath() {
		return lpicpath;
	}

	public void setLpicpath(String lpicpath) {
		this.lpicpath = lpicpath;
	}

	public String getMpicpath() {
		return mpicpath;
	}

	public void setMpicpath(String mpicpath) {
		this.mpicpath = mpicpath;
	}

	public String getSpicpath() {
		return spicpath;
	}

	public void setSpicpath(String spicpath) {
		this.spicpath = spicpath;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getHas_love() {
		return has_love;
	}

	public void setHas_love(String has_love) {
		this.has_love = has_love;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getFenxiang_url() {
		return fenxiang_url;
	}

	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}

	public String getLike_id() {
		return like_id;
	}

	public void setLike_id(String like_id) {
		this.like_id = like_id;
	}
}
