/*
 * Holds four strings, fit_age, open_time, phone and groom_reason, each null until set and stored
 * as given. Serializable lets the object go into a Bundle.
 */
package com.example.qebb.placemodule.bean;

import java.io.Serializable;

public class BaseInfoSeries implements Serializable {
	private String fit_age;
	private String open_time;
	private String phone;
	private String groom_reason;

	public BaseInfoSeries() {
	}

	public String getFit_age() {
		return fit_age;
	}

	public void setFit_age(String fit_age) {
		this.fit_age = fit_age;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getGroom_reason() {
		return groom_reason;
	}

	public void setGroom_reason(String groom_reason) {
		this.groom_reason = groom_reason;
	}
}
