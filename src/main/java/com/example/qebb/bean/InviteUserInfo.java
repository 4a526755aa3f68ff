/*
 * Serializable record of an inviting user's profile. It holds id, sex, baby name, nickname, photo
 * path, remarks, spouse and birth age, all as text, set and read through plain accessors.
 */
package com.example.qebb.bean;

import java.io.Serializable;

/***
 * 邀请人的基本信息
 */
public class InviteUserInfo implements Serializable{
	
	/**
	 * All fields start null and are never checked, so readers must handle missing values.
	 */
	private String id ;
	private String sex ;
	
	private String baby_name ;
	private String nickname ;
	
	private String photopath ;
	private String remarks ;
	
	private String spouse ;
	private String birth_age ;
	
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getSex() {
		return sex;
	}
	public void setSex(String sex) {
		this.sex = sex;
	}
	public String getBaby_name() {
		return baby_name;
	}
	public void setBaby_name(String baby_name) {
		this.baby_name = baby_name;
	}
	public String getNickname() {
		return nickname;
	}
	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
	public String getPhotopath() {
		return photopath;
	}
	public void setPhotopath(String photopath) {
		this.photopath = photopath;
	}
	public String getRemarks() {
		return remarks;
	}
	public void setRemarks(String remarks) {
		this.remarks = remarks;
	}
	public String getSpouse() {
		return spouse;
	}
	public void setSpouse(String spouse) {
		this.spouse = spouse;
	}
	public String getBirth_age() {
		return birth_age;
	}
	public void setBirth_age(String birth_age) {
		this.birth_age = birth_age;
	}
	@Override
	public String toString() {
		// Includes only photopath, remarks, spouse and birth_age; id, sex, baby_name and nickname
		// are left out.
		return "InviteUserInfo [photopath=" + photopath + ", remarks="
				+ remarks + ", spouse=" + spouse + ", birth_age=" + birth_age
				+ "]";
	}
}
