/*
 * Serializable holder for id, title and picpath strings. It is nested inside PlanList, so it must
 * remain Serializable for PlanList objects to serialize.
 */
package com.example.qebb.usercenter.bean.xyd;

import java.io.Serializable;

public class Scenic implements Serializable {
	private String id;
	private String title;
	private String picpath;

	public Scenic() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
}
