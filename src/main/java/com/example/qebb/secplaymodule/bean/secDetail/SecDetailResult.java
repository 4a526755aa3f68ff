/*
 * Response bean for an activity detail request: a code and message string, one ActData and a list
 * of SecActivityList items. Unlike NewEnter, PirceTime and SortList it is not Serializable. Every
 * field stays null until its setter is called.
 */
package com.example.qebb.secplaymodule.bean.secDetail;

import com.example.qebb.secplaymodule.bean.SecActivityList;
import java.util.List;

public class SecDetailResult {
	private String code;
	private String message;
	private ActData act_data;
	private List<SecActivityList> activity_list;

	public SecDetailResult() {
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

	public ActData getAct_data() {
		return act_data;
	}

	public void setAct_data(ActData act_data) {
		this.act_data = act_data;
	}

	public List<SecActivityList> getActivity_list() {
		return activity_list;
	}

	public void setActivity_list(List<SecActivityList> activity_list) {
		this.activity_list = activity_list;
	}
}
