/*
 * Holds one entry: id, notes_id, times, desn and picpath strings, plus a LoveUser. times is kept
 * as a raw string, and no format is applied or checked. Every field starts null, so check user in
 * particular before reading its members.
 */
package com.example.qebb.placemodule.bean.placeinfo;

import com.example.qebb.choiceness.bean.LoveUser;

public class PlaceInfoData {
	private String id;
	private String notes_id;
	private String times;
	private String desn;
	private String picpath;
	private LoveUser user;

	public PlaceInfoData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNotes_id() {
		return notes_id;
	}

	public void setNotes_id(String notes_id) {
		this.notes_id = notes_id;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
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

	public LoveUser getUser() {
		return user;
	}

	public void setUser(LoveUser user) {
		this.user = user;
	}
}
