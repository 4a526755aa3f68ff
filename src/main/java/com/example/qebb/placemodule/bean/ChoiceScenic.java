/*
 * Holds one place entry: id, title, desn, distance and address as strings, plus a list of PicList
 * items. distance stays text, so parse it before sorting or doing any arithmetic. piclist also
 * starts null and needs a check before iterating.
 */
package com.example.qebb.placemodule.bean;

import java.io.Serializable;
import java.util.List;

public class ChoiceScenic implements Serializable {
	private String id;
	private String title;
	private String desn;
	private String distance;
	private String address;
	private List<PicList> piclist;

	public ChoiceScenic() {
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

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public List<PicList> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<PicList> piclist) {
		this.piclist = piclist;
	}
}
