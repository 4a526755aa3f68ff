package com.example.qebb.usercenter.bean.family;

import java.io.Serializable;

/**
 * Serializable family member record. Every field is a String, so the spouse values "0" and "1"
 * must be compared as text. Writing this object also needs Child to be Serializable whenever child
 * is non-null.
 */
public class FimalyData implements Serializable{
	/**
	 * 在family的id
	 */
	private String rela_id;
	
	/**
	 * 宝宝的宝贝昵称
	 */
	private String nickname;
	private String id;
	private String to_nickname;
	/**
	 * （0是爸爸，1是妈妈）
	 */
	private String spouse;
	
	/**
	 * 家人ID创建时间
	 */
	private String ctime;
	
	/**
	 * 家人手机头像
	 */
	private String lphotourl;
	/**
	 * 拼接后的头像
	 */
	private String ophotourl;
	/**
	 * 同上
	 */
	private String mphotourl;
	/**
	 * 同上
	 */
	private String sphotourl;
	
	/**
	 * The child object is not checked for null anywhere in this class.
	 */
	private Child child;
	
	public String getRela_id() {
		return rela_id;
	}

	public void setRela_id(String rela_id) {
		this.rela_id = rela_id;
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

	public String getTo_nickname() {
		return to_nickname;
	}

	public void setTo_nickname(String to_nickname) {
		this.to_nickname = to_nickname;
	}

	public String getSpouse() {
		return spouse;
	}

	public void setSpouse(String spouse) {
		this.spouse = spouse;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getOphotourl() {
		return ophotourl;
	}

	public void setOphotourl(String ophotourl) {
		this.ophotourl = ophotourl;
	}

	public String getLphotourl() {
		return lphotourl;
	}

	public void setLphotourl(String lphotourl) {
		this.lphotourl = lphotourl;
	}

	public String getMphotourl() {
		return mphotourl;
	}

	public void setMphotourl(String mphotourl) {
		this.mphotourl = mphotourl;
	}

	public String getSphotourl() {
		return sphotourl;
	}

	public void setSphotourl(String sphotourl) {
		this.sphotourl = sphotourl;
	}

	public Child getChild() {
		return child;
	}

	public void setChild(Child child) {
		this.child = child;
	}

}
