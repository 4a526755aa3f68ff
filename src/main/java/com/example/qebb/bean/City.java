/*
 * Serializable city entry, an id plus its display name cName, held in a Province's subarea list.
 */
package com.example.qebb.bean;

import java.io.Serializable;

/**
 * 城市：id 作为 area_id 提交
 */
public class City implements Serializable {
	private static final long serialVersionUID = 1L;

	private String id;
	private String cName;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getcName() {
		return cName;
	}

	public void setcName(String cName) {
		this.cName = cName;
	}
}
