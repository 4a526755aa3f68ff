/*
 * Serializable bean for one priced time slot. It holds the id, pid, time, price and allow_num
 * fields as raw strings, with no parsing or range checks. SortList keeps a list of these under
 * each sort.
 */
package com.example.qebb.secplaymodule.bean.secDetail;

import java.io.Serializable;

public class PirceTime implements Serializable {
	private String id;
	private String pid;
	private String time;
	private String price;
	private String allow_num;

	public PirceTime() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAllow_num() {
		return allow_num;
	}

	public void setAllow_num(String allow_num) {
		this.allow_num = allow_num;
	}
}
