/*
 * Serializable record of one plan entry: id, plan_time, status, snum, tip and ctime as Strings,
 * plus a nested Scenic. Because it is Serializable, it can be put into a Bundle as a whole.
 */
package com.example.qebb.usercenter.bean.xyd;

import java.io.Serializable;

public class PlanList implements Serializable {
	private String id;
	private String plan_time;
	private String status;
	private String snum;
	private String tip;
	private String ctime;
	/**
	 * PlanList can only be serialized while Scenic stays Serializable; otherwise writing it throws
	 * NotSerializableException.
	 */
	private Scenic scenic;

	public PlanList() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getPlan_time() {
		return plan_time;
	}

	public void setPlan_time(String plan_time) {
		this.plan_time = plan_time;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getSnum() {
		return snum;
	}

	public void setSnum(String snum) {
		this.snum = snum;
	}

	public String getTip() {
		return tip;
	}

	public void setTip(String tip) {
		this.tip = tip;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public Scenic getScenic() {
		return scenic;
	}

	public void setScenic(Scenic scenic) {
		this.scenic = scenic;
	}
}
