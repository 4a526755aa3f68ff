/*
 * Holds one picture entry: dtype, tid, title, desn and picpath, plus two links, url and
 * fenxiang_url. Every field is a string that starts null and is kept as given, so nothing here
 * checks dtype or tid against a set of values. Serializable lets the entry be passed in an Intent.
 */
package com.example.qebb.placemodule.bean;

import java.io.Serializable;

public class QnPics implements Serializable {
	private String dtype;
	private String tid;
	private String fenxiang_url;
	private String url;
	private String title;
	private String desn;
	private String picpath;

	public QnPics() {
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
	}

	public String getFenxiang_url() {
		return fenxiang_url;
	}

	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
}
