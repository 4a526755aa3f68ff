/*
 * Serializable user profile made of twelve String fields, each with a plain getter and setter.
 * There is no validation or conversion, so dates such as child_birth and flags such as sex stay in
 * whatever text form they were set.
 */
package com.example.qebb.bean;

import java.io.Serializable;

/** 用户资料（ReturnInfo.uinfo） */
public class Uinfo implements Serializable {

	private String area;
	/**
	 * Set independently of area; nothing here keeps the id and the name in step.
	 */
	private String area_id;
	private String baby_name;
	private String child_birth;
	/**
	 * child_sex and sex are separate strings with no shared encoding enforced.
	 */
	private String child_sex;
	private String email;
	private String mark;
	private String nickname;
	private String photo;
	/**
	 * Kept beside photo as its own field; setting one does not change the other.
	 */
	private String photo_url;
	private String province;
	private String sex;

	public Uinfo() {
	}

	public String getArea() {
		return area;
	}

	public void setArea(String area) {
		this.area = area;
	}

	public String getArea_id() {
		return area_id;
	}

	public void setArea_id(String area_id) {
		this.area_id = area_id;
	}

	public String getBaby_name() {
		return baby_name;
	}

	public void setBaby_name(String baby_name) {
		this.baby_name = baby_name;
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

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getPhoto() {
		return photo;
	}

	public void setPhoto(String photo) {
		this.photo = photo;
	}

	public String getPhoto_url() {
		return photo_url;
	}

	public void setPhoto_url(String photo_url) {
		this.photo_url = photo_url;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getSex() {
		return sex;
	}

	public void setSex(String sex) {
		this.sex = sex;
	}
}
