/*
 * Serializable holder of three string fields, each read and written only through its own getter
 * and setter pair, with no validation or conversion applied to the stored values.
 */
package com.example.qebb.login.bean;

import java.io.Serializable;

public class CompleteInfoData implements Serializable {
	private String is_full;
	private String spouse_code;
	private String friend_code;
	public String getIs_full() {
		return is_full;
	}
	public void setIs_full(String is_full) {
		this.is_full = is_full;
	}
	public String getSpouse_code() {
		return spouse_code;
	}
	public void setSpouse_code(String spouse_code) {
		this.spouse_code = spouse_code;
	}
	public String getFriend_code() {
		return friend_code;
	}
	public void setFriend_code(String friend_code) {
		this.friend_code = friend_code;
	}
	
}
