/*
 * Holds one row of scenic_list: id, cid, cate_name, title, groom_reason, want_num, distance and
 * picpath. Each field is a string, so want_num and distance must be parsed before comparing or
 * summing; compared as text, "10" sorts before "9". Fields start null, and the accessors do no
 * checks.
 */
package com.example.qebb.placemodule.bean.ambitus;

public class AmbitusScenicList {
	private String id;
	private String cid;
	private String cate_name;
	private String title;
	private String groom_reason;
	private String want_num;
	private String distance;
	private String picpath;

	public AmbitusScenicList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCid() {
		return cid;
	}

	public void setCid(String cid) {
		this.cid = cid;
	}

	public String getCate_name() {
		return cate_name;
	}

	public void setCate_name(String cate_name) {
		this.cate_name = cate_name;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getGroom_reason() {
		return groom_reason;
	}

	public void setGroom_reason(String groom_reason) {
		this.groom_reason = groom_reason;
	}

	public String getWant_num() {
		return want_num;
	}

	public void setWant_num(String want_num) {
		this.want_num = want_num;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
}
