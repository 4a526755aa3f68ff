/*
 * Serializable profile summary with sex, fan count, nickname, mark and photo path, all kept as
 * Strings; the fan count is not parsed. Being Serializable, it can be placed in a Bundle. Plain
 * getters and setters, with no defaults, so every field may be null.
 */
package com.example.qebb.usercenter.bean.index;

import java.io.Serializable;

public class IndexData implements Serializable {
	private String sex;
	private String fans_num;
	private String nickname;
	private String mark;
	private String lphotourl;

	public IndexData() {
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getFans_num() {
		return fans_num;
	}

	public void setFans_num(String fans_num) {
		this.fans_num = fans_num;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getLphotourl() {
		return lphotourl;
	}

	public void setLphotourl(String lphotourl) {
		this.lphotourl = lphotourl;
	}
}
