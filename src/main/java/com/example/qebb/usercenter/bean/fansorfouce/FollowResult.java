/*
 * Result wrapper with a code, a message, a ctype string and a list of Followlist entries. The
 * accessors keep the fields' underscore names, such as getFollow_list, and return the stored list
 * itself.
 */
package com.example.qebb.usercenter.bean.fansorfouce;

import java.util.List;

public class FollowResult {
	private String code;
	private String message;
	private String ctype;
	private List<Followlist> follow_list;

	public FollowResult() {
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

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public List<Followlist> getFollow_list() {
		return follow_list;
	}

	public void setFollow_list(List<Followlist> follow_list) {
		this.follow_list = follow_list;
	}
}
