/*
 * Wraps a single picpath string, which starts null and is stored and returned unchanged.
 */
package com.example.qebb.placemodule.bean;

import java.io.Serializable;

public class NotesList implements Serializable {
	private String picpath;

	public NotesList() {
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
}
