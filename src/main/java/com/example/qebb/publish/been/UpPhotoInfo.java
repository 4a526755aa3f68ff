/*
 * Serializable record for one uploaded photo: several image paths, the owning note id, its own
 * node id and a description. One constructor fills only lpicpath and the other only id and desn;
 * every other field stays null until its setter is called.
 */
package com.example.qebb.publish.been;

import java.io.Serializable;

public class UpPhotoInfo implements Serializable{
    private String picpath;//大图
    private String opicpath;//原图
	private String lpicpath; //原图
    private String spicpath;//小图
    private String note_id;//(修改时必需,新建方案为空)
    private String id;//图片ID（创建节点的ID）
    private String desn;//描述
    /**
     * Used when only the local path is known; picpath, opicpath, spicpath, note_id, id and desn
     * all start null.
     */
    public UpPhotoInfo(String lpicpath) {
		this.lpicpath = lpicpath;
	}
	public String getPicpath() {
		return picpath;
	}
	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}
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
	public String getNote_id() {
		return note_id;
	}
	public void setNote_id(String note_id) {
		this.note_id = note_id;
	}
	/**
	 * Used when only the id and description are known; all four path fields and note_id start
	 * null.
	 */
	public UpPhotoInfo(String id, String desn) {
		this.id = id;
		this.desn = desn;
	}
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public String getDesn() {
		return desn;
	}
	public void setDesn(String desn) {
		this.desn = desn;
	}
	/**
	 * Shows only id and desn, so two objects with different paths can print the same.
	 */
	@Override
	public String toString() {
		return "{id=" + id + ", desn=" + desn
				+ "}";
	}

    
    
}
