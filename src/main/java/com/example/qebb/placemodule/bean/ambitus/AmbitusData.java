/*
 * Wraps a response holding code, message and scenic_list, a list of AmbitusScenicList rows. The
 * getter returns the stored list itself, so changes made through it show up in this object.
 */
package com.example.qebb.placemodule.bean.ambitus;

import java.util.List;

public class AmbitusData {
	private String code;
	private String message;
	private List<AmbitusScenicList> scenic_list;

	public AmbitusData() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public List<AmbitusScenicList> getScenic_list() {
		return scenic_list;
	}

	public void setScenic_list(List<AmbitusScenicList> scenic_list) {
		this.scenic_list = scenic_list;
	}
}
