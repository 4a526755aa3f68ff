/*
 * Reply envelope with only a code string and a List of PUser as data. Unlike SendRsult and
 * SmsResult, it has no message field.
 */
package com.example.qebb.usercenter.bean.sms.person;

import com.example.qebb.choiceness.bean.detailbeen.PUser;
import java.util.List;

public class FriendResult {
	private String code;
	private List<PUser> data;

	public FriendResult() {
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public List<PUser> getData() {
		return data;
	}

	public void setData(List<PUser> data) {
		this.data = data;
	}
}
