/*
 * Holds one list item made entirely of strings: ftype, title, description, mpicpath, url,
 * current_price, org_price, from_name, distance, belong and address. Prices and distance are text,
 * so a comparison such as current_price against org_price must parse both values first; compared
 * as strings, "9" ranks above "10". Every field starts null, and the accessors store and return
 * values with no check. Serializable lets an item be put into an Intent or Bundle.
 */
package com.example.qebb.playmodule.bean.mbean;

import java.io.Serializable;

public class Favoulist implements Serializable {
	private String ftype;
	private String title;
	private String description;
	private String mpicpath;
	private String url;
	private String current_price;
	private String org_price;
	private String from_name;
	private String distance;
	private String belong;
	private String address;

	public Favoulist() {
	}

	public String getFtype() {
		return ftype;
	}

	public void setFtype(String ftype) {
		this.ftype = ftype;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMpicpath() {
		return mpicpath;
	}

	public void setMpicpath(String mpicpath) {
		this.mpicpath = mpicpath;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getCurrent_price() {
		return current_price;
	}

	public void setCurrent_price(String current_price) {
		this.current_price = current_price;
	}

	public String getOrg_price() {
		return org_price;
	}

	public void setOrg_price(String org_price) {
		this.org_price = org_price;
	}

	public String getFrom_name() {
		return from_name;
	}

	public void setFrom_name(String from_name) {
		this.from_name = from_name;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getBelong() {
		return belong;
	}

	public void setBelong(String belong) {
		this.belong = belong;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}
}
