/*
 * Serializable family type with no fields, only a no-argument constructor.
 */
package com.example.qebb.usercenter.bean.family;

import java.io.Serializable;

public class Child implements Serializable {

	public Child() {
	}
}
