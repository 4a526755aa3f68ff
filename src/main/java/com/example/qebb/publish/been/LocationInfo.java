/*
 * Serializable holder for one place row, filled by parsePlaces from the reply's title, province,
 * district and uid keys; toString gives the title, null until setTitle is called.
 */
package com.example.qebb.publish.been;

import java.io.Serializable;

/** 搜索到的地点 */
public class LocationInfo implements Serializable {

	private String title;
	private String province;
	private String district;
	private String uid;

	public LocationInfo() {
	}

	@Override
	public String toString() {
		return title;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}
}
