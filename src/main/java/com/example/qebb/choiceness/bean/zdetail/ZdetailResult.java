/*
 * Response wrapper with string code and message, a ZdetailData payload and push_list. push_list
 * holds ZtObj items, the same type DRResult uses for its data.
 */
package com.example.qebb.choiceness.bean.zdetail;

import com.example.qebb.choiceness.bean.recomment.ZtObj;

import java.io.Serializable;
import java.util.List;

/** 专题详情返回的数据 */
public class ZdetailResult implements Serializable {

	private String code;
	private String message;
	private ZdetailData data;
	/**
	 * Stored and returned as given, and may be null if never set.
	 */
	private List<ZtObj> push_list;

	public ZdetailResult() {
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

	public ZdetailData getData() {
		return data;
	}

	public void setData(ZdetailData data) {
		this.data = data;
	}

	public List<ZtObj> getPush_list() {
		return push_list;
	}

	public void setPush_list(List<ZtObj> push_list) {
		this.push_list = push_list;
	}
}
