/*
 * Four strings: id, nickname and two photo URLs, sphotourl and lphotourl. These are the same four
 * that User has, but User also adds ophotourl and has_follow. There are plain accessors and no
 * equals, so instances compare by identity.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

/** 用户（被回复的人、好友等） */
public class PUser implements Serializable {

	private String id;
	private String nickname;
	private String sphotourl;
	private String lphotourl;

	public PUser() {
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
}
