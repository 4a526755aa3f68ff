/*
 * Groups three lists from one response: pushlist of PushList, typelist of TypeList and banner of
 * Banner. Each list starts null, and the getters return the stored lists themselves.
 */
package com.example.qebb.playmodule.bean;

import java.util.List;

public class ObjectData {
	private List<PushList> pushlist;
	private List<TypeList> typelist;
	private List<Banner> banner;

	public ObjectData() {
	}

	public List<PushList> getPushlist() {
		return pushlist;
	}

	public void setPushlist(List<PushList> pushlist) {
		this.pushlist = pushlist;
	}

	public List<TypeList> getTypelist() {
		return typelist;
	}

	public void setTypelist(List<TypeList> typelist) {
		this.typelist = typelist;
	}

	public List<Banner> getBanner() {
		return banner;
	}

	public void setBanner(List<Banner> banner) {
		this.banner = banner;
	}
}
