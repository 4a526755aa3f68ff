/*
 * Serializable bean of four string fields (pic, desn, sorts, picpath) with plain getters and
 * setters and no other logic.
 */
package com.example.qebb.playmodule.bean.abean;

import java.io.Serializable;

public class PicLists implements Serializable {
	/**
	 * Each field stays null until its setter is called.
	 */
	private String pic, desn, sorts, picpath;

	public String getPic() {
		return pic;
	}

	public void setPic(String pic) {
		this.pic = pic;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getSorts() {
		return sorts;
	}

	public void setSorts(String sorts) {
		this.sorts = sorts;
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

}
