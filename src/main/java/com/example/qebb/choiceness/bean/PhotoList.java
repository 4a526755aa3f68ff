/*
 * Serializable holder for one photo, made of an id and picpath plus the opicpath, lpicpath,
 * spicpath, desn and note_id strings. The three constructors fill none, two or all seven fields,
 * and each value can be read and written through a plain getter and setter.
 */
package com.example.qebb.choiceness.bean;

import java.io.Serializable;

public class PhotoList implements Serializable{
	private String id;
	private String picpath;
	public String getDesn() {
		return desn;
	}
	public void setDesn(String desn) {
		this.desn = desn;
	}
	/**
	 * These five fields stay null when the no-argument or two-argument constructor is used.
	 */
	private String opicpath,lpicpath,spicpath,desn,note_id;
	public String getOpicpath() {
		return opicpath;
	}
	public void setOpicpath(String opicpath) {
		this.opicpath = opicpath;
	}
	public String getLpicpath() {
		return lpicpath;
	}
	public void setLpicpath(String lpicpath) {
		this.lpicpath = lpicpath;
	}
	public String getSpicpath() {
		return spicpath;
	}
	public void setSpicpath(String spicpath) {
		this.spicpath = spicpath;
	}
	public PhotoList() {
		super();
	}
	/**
	 * Sets only id and picpath, leaving the other five fields null.
	 */
	public PhotoList(String id, String picpath) {
		super();
		this.id = id;
		this.picpath = picpath;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getPicpath() {
		return picpath;
	}
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
	/**
	 * Arguments are assigned in declaration order, so swapping two path strings at a call site
	 * would silently mix them up.
	 */
	public PhotoList(String id, String picpath, String opicpath,
			String lpicpath, String spicpath, String desn, String note_id) {
		super();
		this.id = id;
		this.picpath = picpath;
		this.opicpath = opicpath;
		this.lpicpath = lpicpath;
		this.spicpath = spicpath;
		this.desn = desn;
		this.note_id = note_id;
	}
	public String getNote_id() {
		return note_id;
	}
	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}
	/**
	 * Prints all seven fields, with unset ones appearing as "null".
	 */
	@Override
	public String toString() {
		return "PhotoList [id=" + id + ", picpath=" + picpath + ", opicpath="
				+ opicpath + ", lpicpath=" + lpicpath + ", spicpath="
				+ spicpath + ", desn=" + desn + ", note_id=" + note_id + "]";
	}
	

	
	
}
