/*
 * Serializable companion entry with id, photo url sphotourl and display name to_nickname. A
 * no-argument constructor and setters let it be filled field by field.
 */
package com.example.qebb.bean;

import java.io.Serializable;

/** 亲友（同行人） */
public class RelativeList implements Serializable {

	private String id;
	private String sphotourl;
	private String to_nickname;

	public RelativeList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getSphotourl() {
		return sphotourl;
	}

	public void setSphotourl(String sphotourl) {
		this.sphotourl = sphotourl;
	}

	public String getTo_nickname() {
		return to_nickname;
	}

	public void setTo_nickname(String to_nickname) {
		this.to_nickname = to_nickname;
	}
}
