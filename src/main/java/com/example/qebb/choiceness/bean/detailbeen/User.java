/*
 * Serializable person record with id, nickname, three photo URL strings and has_follow, each with
 * plain accessors. The same type is embedded in CommentList, DRData and ZtObj. A change to its
 * fields therefore affects all three.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

/** 发布者 */
public class User implements Serializable {
	/**
	 * A string, not a boolean. Callers compare its text and get null when it was never set.
	 */
	private String has_follow;


	private String id;
	private String nickname;
	private String sphotourl;
	private String lphotourl;
	private String ophotourl;

	public User() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSphotourl() {
		return sphotourl;
	}

	public void setSphotourl(String sphotourl) {
		this.sphotourl = sphotourl;
	}

	public String getLphotourl() {
		return lphotourl;
	}

	public void setLphotourl(String lphotourl) {
		this.lphotourl = lphotourl;
	}

	public String getOphotourl() {
		return ophotourl;
	}

	public void setOphotourl(String ophotourl) {
		this.ophotourl = ophotourl;
	}
	/**
	 * Accessors for has_follow come after the others, although the field is declared first.
	 */
	public String getHas_follow() {
		return has_follow;
	}

	public void setHas_follow(String has_follow) {
		this.has_follow = has_follow;
	}
}
