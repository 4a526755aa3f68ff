/*
 * One record type serves several item kinds. It carries topic-style fields (topic, title, desn,
 * url, picpath, lpicpath), a nested Notes, a nested User, follow_status and piclist. Which of
 * these are filled depends on the item, and nothing here checks that, so any of them may be null.
 * DRResult.data and ZdetailResult.push_list both hold lists of this type.
 */
package com.example.qebb.choiceness.bean.recomment;

import com.example.qebb.choiceness.bean.detailbeen.Notes;
import com.example.qebb.choiceness.bean.detailbeen.User;

import java.io.Serializable;
import java.util.List;

/** 精选中的一项（专题、玩记、达人） */
public class ZtObj implements Serializable {

	private String id;
	private String since_id;
	private String sorts;
	/**
	 * The only int field. If it is never set it stays 0, the Java default, which cannot be told
	 * apart from an explicit 0.
	 */
	private int stype;
	private String atype;
	private Topic topic;
	private String title;
	private String desn;
	private String url;
	private String fenxiang_url;
	private String picpath;
	/**
	 * Separate from picpath. There is no fallback between the two when one is null.
	 */
	private String lpicpath;
	private Notes note;
	private User user;
	/**
	 * A string, like the other flags, so it is compared as text.
	 */
	private String follow_status;
	/**
	 * Returned by reference and may be null when never set.
	 */
	private List<String> piclist;

	public ZtObj() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSince_id() {
		return since_id;
	}

	public void setSince_id(String since_id) {
		this.since_id = since_id;
	}

	public String getSorts() {
		return sorts;
	}

	public void setSorts(String sorts) {
		this.sorts = sorts;
	}

	public int getStype() {
		return stype;
	}

	public void setStype(int stype) {
		this.stype = stype;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public Topic getTopic() {
		return topic;
	}

	public void setTopic(Topic topic) {
		this.topic = topic;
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

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFenxiang_url() {
		return fenxiang_url;
	}

	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getLpicpath() {
		return lpicpath;
	}

	public void setLpicpath(String lpicpath) {
		this.lpicpath = lpicpath;
	}

	public Notes getNote() {
		return note;
	}

	public void setNote(Notes note) {
		this.note = note;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public String getFollow_status() {
		return follow_status;
	}

	public void setFollow_status(String follow_status) {
		this.follow_status = follow_status;
	}

	public List<String> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<String> piclist) {
		this.piclist = piclist;
	}
}
