/*
 * Serializable bean of string fields with plain getters and setters and no other logic.
 * PlayAdapter reads title, desn, price and picpath from it. Every value is kept as a String,
 * including id and price.
 */
package com.example.qebb.playmodule.bean;

import java.io.Serializable;

public class PushList implements Serializable {   
	/**
	 * All fields start null. PlayAdapter treats a null or empty price as no price, and shows a
	 * null desn as empty text.
	 */
	private String id,desn,title,price,ctype,  is_show, sorts,  aim_id, picpath,mpicpath,lpicpath,spicpath,ctype_name;
	/**
	 * pic is a String field separate from the four picpath fields; PlayAdapter reads picpath, not
	 * pic.
	 */
	private String pic;  

	public String getMpicpath() {
		return mpicpath;
	}

	public void setMpicpath(String mpicpath) {
		this.mpicpath = mpicpath;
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

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	} 

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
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

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getIs_show() {
		return is_show;
	}
 
	public void setIs_show(String is_show) {
		this.is_show = is_show;
	}

	public String getSorts() {
		return sorts;
	}

	public void setSorts(String sorts) {
		this.sorts = sorts;
	}

	public String getAim_id() {
		return aim_id;
	}

	public void setAim_id(String aim_id) {
		this.aim_id = aim_id;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getCtype_name() {
		return ctype_name;
	}

	public void setCtype_name(String ctype_name) {
		this.ctype_name = ctype_name;
	}
	
	 
}
