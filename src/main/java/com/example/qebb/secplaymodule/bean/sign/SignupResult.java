/*
 * Response bean for one page of a sign-up list: code and message strings, a has_next flag and the
 * EnterList entries of that page. has_next is false and the list is null until they are set.
 */
package com.example.qebb.secplaymodule.bean.sign;

import java.util.List;

public class SignupResult {
	private String code;
	private String message;
	private boolean has_next;
	private List<EnterList> enter_list;

	public SignupResult() {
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

	public boolean isHas_next() {
		return has_next;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public List<EnterList> getEnter_list() {
		return enter_list;
	}

	public void setEnter_list(List<EnterList> enter_list) {
		this.enter_list = enter_list;
	}
}
