/*
 * Response wrapper with string code, message and is_search, plus data as a list. The list holds
 * ZtObj items, not DRData.
 */
package com.example.qebb.choiceness.bean.recomment;

import java.io.Serializable;
import java.util.List;

/** 达人（用户）列表返回的数据 */
public class DRResult implements Serializable {

	private String code;
	private String message;
	private String is_search;
	/**
	 * Stored and returned as given, and may be null if never set.
	 */
	private List<ZtObj> data;

	public DRResult() {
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

	public String getIs_search() {
		return is_search;
	}

	public void setIs_search(String is_search) {
		this.is_search = is_search;
	}

	public List<ZtObj> getData() {
		return data;
	}

	public void setData(List<ZtObj> data) {
		this.data = data;
	}
}
