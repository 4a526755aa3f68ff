/*
 * Two strings, id and ctype, with plain accessors. ZtObj embeds one as its topic.
 */
package com.example.qebb.choiceness.bean.recomment;

import java.io.Serializable;

/** 专题 */
public class Topic implements Serializable {

	private String id;
	private String ctype;

	public Topic() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}
}
