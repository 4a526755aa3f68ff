/*
 * Serializable bean for one time option. It holds time, id and allow_num strings, stored as given,
 * with getters and setters and no validation.
 */
package com.example.qebb.secplaymodule.bean.sort;

import java.io.Serializable;

public class TimeList implements Serializable {
	private String time;

	private String id;
	private String allow_num;

	public TimeList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getAllow_num() {
		return allow_num;
	}

	public void setAllow_num(String allow_num) {
		this.allow_num = allow_num;
	}
	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}
}
