/*
 * Serializable holder for three strings, id, sphotourl and nickname, read and written through
 * plain getters and setters; toString prints all three.
 */
package com.example.qebb.choiceness.bean;

import java.io.Serializable;

public class LoveUser implements Serializable {
	private String id;
	private String sphotourl;
	private String nickname;
	
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSphotourl() {
		return sphotourl;
	}
	public void setSphotourl(String sphotourl) {
		this.sphotourl = sphotourl;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	@Override
	public String toString() {
		return "LoveUser [id=" + id + ", sphotourl=" + sphotourl
				+ ", nickname=" + nickname + "]";
	}
	
	
}
