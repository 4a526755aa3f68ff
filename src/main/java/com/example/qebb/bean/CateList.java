/*
 * Serializable play-method category holding id, display name cname, picture path picpath and type,
 * all as strings. DetailsActivity sends its id and cname as cid and cate_name when it opens the
 * category's note list.
 */
package com.example.qebb.bean;

import java.io.Serializable;

/** 玩法分类 */
public class CateList implements Serializable {

	private String id;
	private String cname;
	private String picpath;
	private String type;

	public CateList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}
}
