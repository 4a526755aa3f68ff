/*
 * One notice entry. It holds an id, a type, a url, an aim type and aim id, a description and a
 * time text, all as Strings, plus the related NoticeUser and Cover objects. Every member is a
 * plain getter or setter with no checks, so any field, including user and cover, may be null, and
 * readers must test before use.
 */
package com.example.qebb.usercenter.bean.notice;

import com.example.qebb.choiceness.bean.detailbeen.Cover;

public class NoticeData {
	private String id;
	private String itype;
	private String url;
	private String aim_type;
	private String aim_id;
	private String desn;
	private String sizetime;
	private NoticeUser user;
	private Cover cover;

	public NoticeData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItype() {
		return itype;
	}

	public void setItype(String itype) {
		this.itype = itype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getAim_type() {
		return aim_type;
	}

	public void setAim_type(String aim_type) {
		this.aim_type = aim_type;
	}

	public String getAim_id() {
		return aim_id;
	}

	public void setAim_id(String aim_id) {
		this.aim_id = aim_id;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getSizetime() {
		return sizetime;
	}

	public void setSizetime(String sizetime) {
		this.sizetime = sizetime;
	}

	public NoticeUser getUser() {
		return user;
	}

	public void setUser(NoticeUser user) {
		this.user = user;
	}

	public Cover getCover() {
		return cover;
	}

	public void setCover(Cover cover) {
		this.cover = cover;
	}
}
