/*
 * Serializable province with its name pName and its cities in subarea. The list is stored and
 * returned as given and stays null until set.
 */
package com.example.qebb.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 省份及其下的城市（UserOauth/get_area）
 */
public class Province implements Serializable {
	private static final long serialVersionUID = 1L;

	private String pName;
	private List<City> subarea;

	public String getpName() {
		return pName;
	}

	public void setpName(String pName) {
		this.pName = pName;
	}

	public List<City> getSubarea() {
		return subarea;
	}

	public void setSubarea(List<City> subarea) {
		this.subarea = subarea;
	}
}
