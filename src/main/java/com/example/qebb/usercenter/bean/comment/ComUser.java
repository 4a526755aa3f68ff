/*
 * Serializable holder of a user's nickname and photo path. It has only plain getters and setters
 * and no checks or defaults.
 */
package com.example.qebb.usercenter.bean.comment;

import java.io.Serializable;

public class ComUser implements Serializable {
	private String nickname;
	private String lphotourl;

	public ComUser() {
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getLphotourl() {
		return lphotourl;
	}

	public void setLphotourl(String lphotourl) {
		this.lphotourl = lphotourl;
	}
}
