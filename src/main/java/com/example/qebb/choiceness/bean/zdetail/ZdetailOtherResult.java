/*
 * Response wrapper with string code and message and a ZdetailOtherData payload. It follows the
 * same code and message shape as ZdetailResult but has no push_list.
 */
package com.example.qebb.choiceness.bean.zdetail;

import java.io.Serializable;

/** 玩记类专题详情返回的数据 */
public class ZdetailOtherResult implements Serializable {

	private String code;
	private String message;
	private ZdetailOtherData data;

	public ZdetailOtherResult() {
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

	public ZdetailOtherData getData() {
		return data;
	}

	public void setData(ZdetailOtherData data) {
		this.data = data;
	}
}
