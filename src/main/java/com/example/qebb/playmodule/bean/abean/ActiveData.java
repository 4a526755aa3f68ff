/*
 * Holds one detail record: a list of PicLists, a Scenic object, and strings for title, price,
 * address, open_time, desn, ctype, phone, url and fenxiang_url. price stays a string, so callers
 * must parse it before any arithmetic and allow for values that are not numbers. Each field starts
 * null. The getters return the stored list and Scenic themselves, so changes made through them
 * affect this object. Unlike several sibling beans, it is not Serializable.
 */
package com.example.qebb.playmodule.bean.abean;

import com.example.qebb.choiceness.bean.Scenic;
import java.util.List;

public class ActiveData {
	private List<PicLists> piclist;
	private String title;
	private String price;
	private String address;
	private Scenic scenic;
	private String open_time;
	private String desn;
	private String ctype;
	private String phone;
	private String url;
	private String fenxiang_url;

	public ActiveData() {
	}

	public List<PicLists> getPiclist() {
		return piclist;
	}

	public void setPiclist(List<PicLists> piclist) {
		this.piclist = piclist;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public Scenic getScenic() {
		return scenic;
	}

	public void setScenic(Scenic scenic) {
		this.scenic = scenic;
	}

	public String getOpen_time() {
		return open_time;
	}

	public void setOpen_time(String open_time) {
		this.open_time = open_time;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getFenxiang_url() {
		return fenxiang_url;
	}

	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}
}
