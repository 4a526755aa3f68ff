/*
 * Holds one entry with id, title and picpath strings. Each starts null and is stored as given, and
 * Serializable lets the entry travel in an Intent.
 */
package com.example.qebb.playmodule.bean;

import java.io.Serializable;

public class TypeList implements Serializable {
	private String id;
	private String title;
	private String picpath;

	public TypeList() {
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
