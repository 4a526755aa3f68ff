/*
 * Serializable comment type with no fields, only a no-argument constructor.
 */
package com.example.qebb.usercenter.bean.comment;

import java.io.Serializable;

public class ComComment implements Serializable {

	public ComComment() {
	}
}
