/*
 * A picpath and desn string pair with plain accessors. SubList holds these in its pics list.
 */
package com.example.qebb.choiceness.bean.zdetail;

import java.io.Serializable;

/** 专题详情中的图片 */
public class ZdetailPics implements Serializable {

	private String picpath;
	private String desn;

	public ZdetailPics() {
	}

	public String getPicpath() {
		return picpath;
	}

	public void setPicpath(String picpath) {
		this.picpath = picpath;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}
}
