/*
 * Holds a Weibo user's profile and access token as text, and builds the SDK token object from the
 * stored token and expiry on demand. One constructor sets only profile fields; the other also sets
 * token and expiry.
 */
package com.example.qebb.bean;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

public class UserData {
	private String desription;
	private String toekn;
	private String uid;
	/**
	 * Empty by default, but both constructors overwrite it, with null if null is passed.
	 */
	private String nickname="";
	private String expiress;
	/**
	 * False until setFirstrun is called; neither constructor sets it.
	 */
	private boolean firstrun;
	private String	profileimage="";
	
	
	/**
	 * Leaves toekn and expiress null, so getOauth2AccessToken on such an object receives nulls.
	 */
	public UserData(String nick, String userid,String url,String des) {
		super();
		this.nickname = nick;
		this.uid = userid;
		this.desription = des;
		this.profileimage = url;
	}

	public UserData(String toekn, String expiress, String uid, String nickname,String url,String des) {
		this.expiress = expiress;
		this.toekn = toekn;
		this.uid = uid;
		this.nickname = nickname;
		this.profileimage = url;
		this.desription = des;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getProfileimage() {
		return profileimage;
	}

	public void setProfileimage(String profileimage) {
		this.profileimage = profileimage;
	}

	public Oauth2AccessToken getOauth2AccessToken() {
		// Creates a new token object on each call; changes made to it do not reach toekn or
		// expiress.
		return  new Oauth2AccessToken(toekn, expiress);
	}

	public String getToekn() {
		return toekn;
	}

	public void setToekn(String toekn) {
		this.toekn = toekn;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getExpiress() {
		return expiress;
	}

	public void setExpiress(String expiress) {
		this.expiress = expiress;
	}

	public boolean isFirstrun() {
		return firstrun;
	}

	public void setFirstrun(boolean firstrun) {
		this.firstrun = firstrun;
	}

	public String getDesription() {
		return desription;
	}

	public void setDesription(String desription) {
		this.desription = desription;
	}
	
}
