/*
 * Serializable bean whose strings fall into two groups: text and sharing fields (title, desn,
 * cover, fenxiang_url, permit_type, has_love), and id with three counts. It has plain accessors
 * and no equals override, so two instances with the same id still compare unequal. ZtObj embeds
 * one as its note.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

/** 玩记的计数信息 */
public class Notes implements Serializable {
	private String title;
	private String desn;
	private String cover;
	private String fenxiang_url;
	private String permit_type;
	private String has_love;


	/**
	 * comment_num, like_num and pic_num are strings, so incrementing a count means parsing,
	 * changing and writing back a string.
	 */
	private String id;
	private String comment_num;
	private String like_num;
	private String pic_num;

	public Notes() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getPic_num() {
		return pic_num;
	}

	public void setPic_num(String pic_num) {
		this.pic_num = pic_num;
	}
	/**
	 * The accessors for the first field group follow those of the second. Their order has no
	 * effect.
	 */
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getFenxiang_url() {
		return fenxiang_url;
	}

	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}

	public String getPermit_type() {
		return permit_type;
	}

	public void setPermit_type(String permit_type) {
		this.permit_type = permit_type;
	}

	public String getHas_love() {
		return has_love;
	}

	public void setHas_love(String has_love) {
		this.has_love = has_love;
	}
}
