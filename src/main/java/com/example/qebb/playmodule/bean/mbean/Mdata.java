/*
 * A serializable holder for a name string and two lists, read and written through getters and
 * setters that store and return the given references as they are.
 */
package com.example.qebb.playmodule.bean.mbean;

import java.io.Serializable;
import java.util.List;

public class Mdata implements Serializable {
	private String cname;
	private List<Favoulist> favoulist;
	private List<Bannerlist> bannerlist;

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	/**
	 * Both lists stay null until their setters are called, because nothing in this class
	 * initializes them.
	 */
	public List<Favoulist> getFavoulist() {
		return favoulist;
	}

	public void setFavoulist(List<Favoulist> favoulist) {
		this.favoulist = favoulist;
	}

	public List<Bannerlist> getBannerlist() {
		return bannerlist;
	}

	public void setBannerlist(List<Bannerlist> bannerlist) {
		this.bannerlist = bannerlist;
	}

}
