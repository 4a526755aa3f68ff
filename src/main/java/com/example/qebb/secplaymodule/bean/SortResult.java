/*
 * Holds a category list reply: a code, a message and the category entries, all null until set.
 */
package com.example.qebb.secplaymodule.bean;

import com.example.qebb.bean.CateList;
import java.util.List;

public class SortResult {
	private String code;
	private String message;
	private List<CateList> cate_list;

	public SortResult() {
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

	public List<CateList> getCate_list() {
		return cate_list;
	}

	public void setCate_list(List<CateList> cate_list) {
		this.cate_list = cate_list;
	}
}
