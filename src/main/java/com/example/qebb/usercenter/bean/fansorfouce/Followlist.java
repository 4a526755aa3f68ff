/*
 * One follow entry: an id, a has_follow flag kept as a String, and the related PUser. All are set
 * and read through plain accessors.
 */
package com.example.qebb.usercenter.bean.fansorfouce;

import com.example.qebb.choiceness.bean.detailbeen.PUser;

public class Followlist {
	private String id;
	private String has_follow;
	private PUser user;

	public Followlist() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getHas_follow() {
		return has_follow;
	}

	public void setHas_follow(String has_follow) {
		this.has_follow = has_follow;
	}

	public PUser getUser() {
		return user;
	}

	public void setUser(PUser user) {
		this.user = user;
	}
}
