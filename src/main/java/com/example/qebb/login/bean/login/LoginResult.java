/*
 * Holds the login response as plain strings: a code and message, an OAuth token and secret, a uid,
 * friend and spouse codes, a nickname and is_full. Every field starts as null, and the accessors
 * store and return values without checking or converting them. Because it implements Serializable,
 * an instance can be put into an Intent or Bundle.
 */
package com.example.qebb.login.bean.login;

import java.io.Serializable;

/** 登录返回的数据 */
public class LoginResult implements Serializable {

	private String code;
	private String message;
	private String is_full;
	private String oauth_token;
	private String oauth_token_secret;
	private String uid;
	private String friend_code;
	private String spouse_code;
	private String nickname;

	/**
	 * The no-argument constructor leaves every field null, so check each value before reading it.
	 */
	public LoginResult() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getIs_full() {
		return is_full;
	}

	public void setIs_full(String is_full) {
		this.is_full = is_full;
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

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getFriend_code() {
		return friend_code;
	}

	public void setFriend_code(String friend_code) {
		this.friend_code = friend_code;
	}

	public String getSpouse_code() {
		return spouse_code;
	}

	public void setSpouse_code(String spouse_code) {
		this.spouse_code = spouse_code;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}
}
