/*
 * Wraps one picpath string, which is null until set. Serializable lets it go into a Bundle.
 */
package com.example.qebb.playmodule.bean.mbean;

import java.io.Serializable;

public class Bannerlist implements Serializable {
	private String picpath;

	public Bannerlist() {
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
}
