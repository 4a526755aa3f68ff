/*
 * Holds a response made of code and message strings, one PlayData in data, and a list of
 * SecActivityList entries. Unlike several sibling beans, it is not Serializable. Every field
 * starts null, so check data and activity_list before use.
 */
package com.example.qebb.placemodule.bean;

import com.example.qebb.secplaymodule.bean.SecActivityList;
import java.util.List;

public class PlayDetailData {
	private String code;
	private String message;
	private PlayData data;
	private List<SecActivityList> activity_list;

	public PlayDetailData() {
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

	public PlayData getData() {
		return data;
	}

	public void setData(PlayData data) {
		this.data = data;
	}

	public List<SecActivityList> getActivity_list() {
		return activity_list;
	}

	public void setActivity_list(List<SecActivityList> activity_list) {
		this.activity_list = activity_list;
	}
}
