/*
 * Serializable record of a profile update reply, holding all values as text. These are the OAuth
 * token and secret, photo, nickname, mark, sex, area id and area name, and the child's birth, sex
 * and name. It can be built empty and filled through setters, or filled at once by the
 * eleven-argument constructor.
 */
package com.example.qebb.bean;

import java.io.Serializable;

/** 更新资料拿到的数据 */
public class UserInfo implements Serializable {
	private String oauth_token;
	private String oauth_token_secret;
	private String photo;
	private String nickname;
	private String mark;
	private String sex;
	private String area_id;
	private String child_birth;
	private String child_sex;
	/**
	 * Area name kept beside area_id; setting one does not change the other.
	 */
	private String area;
	private String baby_Name;

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getOauth_token() {
		return oauth_token;
	}

	public void setOauth_token(String oauth_token) {
		this.oauth_token = oauth_token;
	}

	public String getOauth_token_secret() {
		return oauth_token_secret;
	}

	public void setOauth_token_secret(String oauth_token_secret) {
		this.oauth_token_secret = oauth_token_secret;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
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

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getChild_birth() {
		return child_birth;
	}

	public void setChild_birth(String child_birth) {
		this.child_birth = child_birth;
	}

	public String getChild_sex() {
		return child_sex;
	}

	public void setChild_sex(String child_sex) {
		this.child_sex = child_sex;
	}

	public String getBaby_Name() {
		return baby_Name;
	}

	public void setBaby_Name(String baby_Name) {
		this.baby_Name = baby_Name;
	}

	/**
	 * Arguments are positional and all Strings, so the compiler cannot catch a swapped pair.
	 * Callers must keep this order: token, secret, photo, nickname, mark, sex, area_id,
	 * child_birth, child_sex, area, baby_Name.
	 */
	public UserInfo(String oauth_token, String oauth_token_secret,
			String photo, String nickname, String mark, String sex,
			String area_id, String child_birth, String child_sex, String area,
			String baby_Name) {
		super();
		this.oauth_token = oauth_token;
		this.oauth_token_secret = oauth_token_secret;
		this.photo = photo;
		this.nickname = nickname;
		this.mark = mark;
		this.sex = sex;
		this.area_id = area_id;
		this.child_birth = child_birth;
		this.child_sex = child_sex;
		this.area = area;
		this.baby_Name = baby_Name;

	}

	/**
	 * Leaves every field null until setters fill them.
	 */
	public UserInfo() {
		super();
	}

	@Override
	public String toString() {
		// Lists every field except baby_Name, and prints the token and secret as stored.
		return "UserInfo [oauth_token=" + oauth_token + ", oauth_token_secret="
				+ oauth_token_secret + ", photo=" + photo + ", nickname="
				+ nickname + ", mark=" + mark + ", sex=" + sex + ", area_id="
				+ area_id + ", child_birth=" + child_birth + ", child_sex="
				+ child_sex + ", area=" + area + "]";
	}

}
