/*
 * Three strings, uid, nickname and desn, with plain accessors. SubList keeps a list of these under
 * comment. There is no id field, so two entries with the same text cannot be told apart.
 */
package com.example.qebb.choiceness.bean.zdetail;

import java.io.Serializable;

/** 专题详情中的点评 */
public class Dcomment implements Serializable {

	private String uid;
	private String nickname;
	private String desn;

	public Dcomment() {
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}
}
