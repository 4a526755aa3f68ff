/*
 * Serializable bean for one entry in a sign-up list. It holds timing, count, price, sid and
 * contact strings, plus an id, a status and a nested ActData. SignupResult carries a list of
 * these. Every value is kept as the string it was set to, and the class does no parsing.
 */
package com.example.qebb.secplaymodule.bean.sign;

import com.example.qebb.secplaymodule.bean.secDetail.ActData;
import java.io.Serializable;

public class EnterList implements Serializable {
	private String ctime;
	private String stime;
	private String enter_num;
	private String sprice;
	private String sid;
	private String uname;
	private String phone;

	private String id;
	private String status;
	/**
	 * Java serialization of an EnterList also writes this object, so it throws
	 * NotSerializableException if the ActData in use is not Serializable.
	 */
	private ActData act_data;

	public EnterList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public ActData getAct_data() {
		return act_data;
	}

	public void setAct_data(ActData act_data) {
		this.act_data = act_data;
	}
	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getStime() {
		return stime;
	}

	public void setStime(String stime) {
		this.stime = stime;
	}

	public String getEnter_num() {
		return enter_num;
	}

	public void setEnter_num(String enter_num) {
		this.enter_num = enter_num;
	}

	public String getSprice() {
		return sprice;
	}

	public void setSprice(String sprice) {
		this.sprice = sprice;
	}

	public String getSid() {
		return sid;
	}

	public void setSid(String sid) {
		this.sid = sid;
	}

	public String getUname() {
		return uname;
	}

	public void setUname(String uname) {
		this.uname = uname;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}
}
