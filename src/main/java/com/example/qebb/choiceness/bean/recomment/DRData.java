/*
 * Wraps a single User with accessors and holds no other state.
 */
package com.example.qebb.choiceness.bean.recomment;

import com.example.qebb.choiceness.bean.detailbeen.User;

import java.io.Serializable;

/** 达人 */
public class DRData implements Serializable {

	private User user;

	public DRData() {
	}

	public User getUser() {
		return user;
	}

	public void setUser(User user) {
		this.user = user;
	}
}
