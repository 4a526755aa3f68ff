/*
 * Holds one list entry as a Serializable bean, with plain getters and setters plus nested Scenic,
 * Vonote and PhotoList objects. Counts and flags such as pic_num, like_num, has_follow and
 * has_love are strings, so callers must parse them. Equality and hashing use id alone. Two entries
 * with the same id but different other fields therefore count as the same element in lists, sets
 * and maps.
 */
package com.example.qebb.choiceness.bean;

import java.io.Serializable;
import java.util.List;

/** 玩记列表的一条数据 */
public class Data implements Serializable {

	private String id;
	private String notes_id;
	private String uid;
	private String nickname;
	private String sphotourl;
	private String has_follow;
	private String has_love;
	/**
	 * This is the only boolean field here. The other flags are strings and need string comparison.
	 */
	private boolean has_scenic_permit;
	private String permit_type;
	private String status;
	private String title;
	private String desn;
	private String pic_num;
	private String like_num;
	private String comment_num;
	private String cover;
	private String cname;
	private String fenxiang_url;
	private String remarks;
	private String ctime;
	private Scenic scenic;
	private Vonote vonote;
	private List<PhotoList> photoList;
	/**
	 * Returned and stored as given. Changes made through the getter's result affect this object.
	 */
	private List<String> follow_ids;

	public Data() {
	}

	/** 列表去重（contains）按id比较 */
	@Override
	public boolean equals(Object o) {
		// Example: two entries with id "12" but different titles are equal. Two with a null id are
		// equal. A null id and "12" are not equal.
		if (this == o) {
			return true;
		}
		if (!(o instanceof Data)) {
			return false;
		}
		Data other = (Data) o;
		return id == null ? other.id == null : id.equals(other.id);
	}

	@Override
	public int hashCode() {
		return id == null ? 0 : id.hashCode();
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getNotes_id() {
		return notes_id;
	}

	public void setNotes_id(String notes_id) {
		this.notes_id = notes_id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getNickname() {
		return nickname;
	}

	public void setNickname(String nickname) {
		this.nickname = nickname;
	}

	public String getSphotourl() {
		return sphotourl;
	}

	public void setSphotourl(String sphotourl) {
		this.sphotourl = sphotourl;
	}

	public String getHas_follow() {
		return has_follow;
	}

	public void setHas_follow(String has_follow) {
		this.has_follow = has_follow;
	}

	public String getHas_love() {
		return has_love;
	}

	public void setHas_love(String has_love) {
		this.has_love = has_love;
	}

	public boolean isHas_scenic_permit() {
		return has_scenic_permit;
	}

	public void setHas_scenic_permit(boolean has_scenic_permit) {
		this.has_scenic_permit = has_scenic_permit;
	}

	public String getPermit_type() {
		return permit_type;
	}

	public void setPermit_type(String permit_type) {
		this.permit_type = permit_type;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public String getPic_num() {
		return pic_num;
	}

	public void setPic_num(String pic_num) {
		this.pic_num = pic_num;
	}

	public String getLike_num() {
		return like_num;
	}

	public void setLike_num(String like_num) {
		this.like_num = like_num;
	}

	public String getComment_num() {
		return comment_num;
	}

	public void setComment_num(String comment_num) {
		this.comment_num = comment_num;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCname() {
		return cname;
	}

	public void setCname(String cname) {
		this.cname = cname;
	}

	public String getFenxiang_url() {
		return fenxiang_url;
	}

	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}

	public String getRemarks() {
		return remarks;
	}

	public void setRemarks(String remarks) {
		this.remarks = remarks;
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

	public Vonote getVonote() {
		return vonote;
	}

	public void setVonote(Vonote vonote) {
		this.vonote = vonote;
	}

	/**
	 * Returns the stored list itself, which may be null if it was never set.
	 */
	public List<PhotoList> getPhotoList() {
		return photoList;
	}

	public void setPhotoList(List<PhotoList> photoList) {
		this.photoList = photoList;
	}

	public List<String> getFollow_ids() {
		return follow_ids;
	}

	public void setFollow_ids(List<String> follow_ids) {
		this.follow_ids = follow_ids;
	}
}
