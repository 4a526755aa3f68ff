/*
 * Serializable pair of id and desn strings, set through the two-argument constructor or through
 * setters after the empty one.
 */
package com.example.qebb.publish.been;

import java.io.Serializable;

/** 编辑玩记时已有图片的id和描述 */
public class UpdatePhoto implements Serializable {

	private String id;
	private String desn;

	public UpdatePhoto() {
	}

	public UpdatePhoto(String id, String desn) {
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
}
