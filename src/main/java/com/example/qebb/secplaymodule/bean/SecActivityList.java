/*
 * Plain data holder for one activity in a list reply. Every field, including the flag-like
 * has_collect and the numeric-looking distance, is stored as text or as a nested object. The
 * setters assign references without checks, so any field may be null.
 */
package com.example.qebb.secplaymodule.bean;

import com.example.qebb.bean.CateList;
import com.example.qebb.choiceness.bean.Scenic;

public class SecActivityList {
	private String id;
	private String title;
	private String status;
	private String distance;
	private String act_price_desn;
	private String a_object;
	private String opicpath;
	private String has_collect;
	/**
	 * Nested objects default to null until set, so callers check them before reading through them.
	 */
	private Scenic scenic;
	private CateList category;

	public SecActivityList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAct_price_desn() {
		return act_price_desn;
	}

	public void setAct_price_desn(String act_price_desn) {
		this.act_price_desn = act_price_desn;
	}

	public String getA_object() {
		return a_object;
	}

	public void setA_object(String a_object) {
		this.a_object = a_object;
	}

	public String getOpicpath() {
		return opicpath;
	}

	public void setOpicpath(String opicpath) {
		this.opicpath = opicpath;
	}

	public String getHas_collect() {
		return has_collect;
	}

	public void setHas_collect(String has_collect) {
		this.has_collect = has_collect;
	}

	public Scenic getScenic() {
		return scenic;
	}

	public void setScenic(Scenic scenic) {
		this.scenic = scenic;
	}

	public CateList getCategory() {
		return category;
	}

	public void setCategory(CateList category) {
		this.category = category;
	}
}
