/*
 * Holds one comment entry: string id, uid, desn and times, plus two nested people. user is a User
 * and puser is a PUser. These types differ: only User carries has_follow and ophotourl. There are
 * plain accessors only.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

/** 一条评论 */
public class CommentList implements Serializable {

	private String id;
	private String uid;
	private String desn;
	private String times;
	private User user;
	private PUser puser;

	public CommentList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getTimes() {
		return times;
	}

	public void setTimes(String times) {
		this.times = times;
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}

	public PUser getPuser() {
		return puser;
	}

	public void setPuser(PUser puser) {
		this.puser = puser;
	}
}
