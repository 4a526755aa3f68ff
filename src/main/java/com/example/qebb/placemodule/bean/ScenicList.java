/*
 * Holds one place row: id, title, desn, distance and picpath strings, plus the LoveUser linked to
 * it. Compared with ChoiceScenic, it carries a single picpath and a user instead of an address and
 * a picture list. All fields start null, including user.
 */
package com.example.qebb.placemodule.bean;

import com.example.qebb.choiceness.bean.LoveUser;
import java.io.Serializable;

public class ScenicList implements Serializable {
	private String id;
	private String title;
	private String desn;
	private String distance;
	private String picpath;
	private LoveUser user;

	public ScenicList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	public LoveUser getUser() {
		return user;
	}

	public void setUser(LoveUser user) {
		this.user = user;
	}
}
