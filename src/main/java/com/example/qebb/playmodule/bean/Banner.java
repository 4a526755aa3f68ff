/*
 * Holds one banner: tid, title and desn strings plus a BunnerData in data. Fields start null and
 * are stored and returned unchanged, and the class is not Serializable.
 */
package com.example.qebb.playmodule.bean;

public class Banner {
	private String tid;
	private String title;
	private String desn;
	private BunnerData data;

	public Banner() {
	}

	public String getTid() {
		return tid;
	}

	public void setTid(String tid) {
		this.tid = tid;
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

	public BunnerData getData() {
		return data;
	}

	public void setData(BunnerData data) {
		this.data = data;
	}
}
