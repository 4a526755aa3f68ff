/*
 * Serializable bean for one sign-up entry: a name and a phone number as plain strings, set and
 * read through getters and setters.
 */
package com.example.qebb.secplaymodule.bean.secDetail;

import java.io.Serializable;

public class NewEnter implements Serializable {
	private String uname;
	private String phone;

	public NewEnter() {
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
