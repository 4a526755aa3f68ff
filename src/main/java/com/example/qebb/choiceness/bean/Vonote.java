/*
 * Plain Serializable pair of string ids, id and cid, with accessors and no logic.
 */
package com.example.qebb.choiceness.bean;

import java.io.Serializable;

/** 玩记所属的方案 */
public class Vonote implements Serializable {

	private String id;
	private String cid;

	public Vonote() {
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
}
