/*
 * Wraps one picpath string, which is null until set. Serializable lets it go into a Bundle.
 */
package com.example.qebb.playmodule.bean;

import java.io.Serializable;

public class Picss implements Serializable {
	private String picpath;

	public Picss() {
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
}
