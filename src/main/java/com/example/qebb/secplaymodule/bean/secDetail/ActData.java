/*
 * Carries the full details of one activity, including the nested user, location, newest sign-up,
 * session and price entries. It travels between screens by Java serialization as part of an
 * EnterList extra. The sign-up screens read a few fields directly: id to open the detail screen,
 * title for headings and the payment order, lpicpath for the image and price_num to decide whether
 * the activity is free.
 */
package com.example.qebb.secplaymodule.bean.secDetail;

import com.example.qebb.choiceness.bean.LoveUser;
import com.example.qebb.choiceness.bean.Scenic;
import com.example.qebb.secplaymodule.bean.sort.PriceList;
import com.example.qebb.secplaymodule.bean.sort.TimeList;
import java.io.Serializable;
import java.util.List;

/**
 * Serializable is required because EnterList is put in a Bundle with putSerializable. No
 * serialVersionUID is declared, so the runtime derives one from the class shape, and adding or
 * removing fields changes it.
 */
public class ActData implements Serializable {
	/**
	 * Sent as the "id" extra when a sign-up opens the activity detail screen.
	 */
	private String id;
	/**
	 * Shown as the heading in the list and detail screens, and used as both the subject and body
	 * of the payment order.
	 */
	private String title;
	private String status;
	private String atype;
	private String url;
	private String phone;
	private String allow_num;
	private String price;
	private String dtype;
	private String uid;
	private String has_collect;
	private String collect_num;
	private String get_desn_url;
	private String a_object;
	private String act_price_desn;
	private String distance;
	/**
	 * Passed through BaseApplication.getImageUri to build the image address before loading.
	 */
	private String lpicpath;
	private String fenxiang_url;
	private String content;
	/**
	 * Exactly "0" marks a free activity for SignListAdapter.isFree; any other text, null included,
	 * counts as paid. This matches the "0" convention SignOldActivity applies to its own price_num
	 * extra.
	 */
	private String price_num;
	private String pid;
	private String a_nums;
	private String a_time;
	/**
	 * Nested objects are serialized with this one, so NewEnter, LoveUser, Scenic and the list
	 * elements must also be Serializable when non-null, or writing the record throws
	 * NotSerializableException.
	 */
	private NewEnter new_enter;
	private LoveUser user;
	private Scenic scenic;
	/**
	 * Supplies the labels SelectDateAdapter shows, one grid cell per entry, in order.
	 */
	private List<TimeList> time_list;
	private List<PriceList> price_list;

	public ActData() {
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getAtype() {
		return atype;
	}

	public void setAtype(String atype) {
		this.atype = atype;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getAllow_num() {
		return allow_num;
	}

	public void setAllow_num(String allow_num) {
		this.allow_num = allow_num;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDtype() {
		return dtype;
	}

	public void setDtype(String dtype) {
		this.dtype = dtype;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getHas_collect() {
		return has_collect;
	}

	public void setHas_collect(String has_collect) {
		this.has_collect = has_collect;
	}

	public String getCollect_num() {
		return collect_num;
	}

	public void setCollect_num(String collect_num) {
		this.collect_num = collect_num;
	}

	public String getGet_desn_url() {
		return get_desn_url;
	}

	public void setGet_desn_url(String get_desn_url) {
		this.get_desn_url = get_desn_url;
	}

	public String getA_object() {
		return a_object;
	}

	public void setA_object(String a_object) {
		this.a_object = a_object;
	}

	public String getAct_price_desn() {
		return act_price_desn;
	}

	public void setAct_price_desn(String act_price_desn) {
		this.act_price_desn = act_price_desn;
	}

	public String getDistance() {
		return distance;
	}

	public void setDistance(String distance) {
		this.distance = distance;
	}

	public String getLpicpath() {
		return lpicpath;
	}

	public void setLpicpath(String lpicpath) {
		this.lpicpath = lpicpath;
	}

	public String getFenxiang_url() {
		return fenxiang_url;
	}

	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public String getPrice_num() {
		return price_num;
	}

	public void setPrice_num(String price_num) {
		this.price_num = price_num;
	}

	public String getPid() {
		return pid;
	}

	public void setPid(String pid) {
		this.pid = pid;
	}

	public String getA_nums() {
		return a_nums;
	}

	public void setA_nums(String a_nums) {
		this.a_nums = a_nums;
	}

	public String getA_time() {
		return a_time;
	}

	public void setA_time(String a_time) {
		this.a_time = a_time;
	}

	public NewEnter getNew_enter() {
		return new_enter;
	}

	public void setNew_enter(NewEnter new_enter) {
		this.new_enter = new_enter;
	}

	public LoveUser getUser() {
		return user;
	}

	public void setUser(LoveUser user) {
		this.user = user;
	}

	public Scenic getScenic() {
		return scenic;
	}

	public void setScenic(Scenic scenic) {
		this.scenic = scenic;
	}

	public List<TimeList> getTime_list() {
		return time_list;
	}

	public void setTime_list(List<TimeList> time_list) {
		this.time_list = time_list;
	}

	public List<PriceList> getPrice_list() {
		return price_list;
	}

	public void setPrice_list(List<PriceList> price_list) {
		this.price_list = price_list;
	}
}
