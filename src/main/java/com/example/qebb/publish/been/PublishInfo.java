/*
 * Serializable holder for a publish request: title, description, area, date text, visibility,
 * companion ids, photo lists and creation time. It is plain state with getters and setters and no
 * checks, so any field may be null, and an id left empty marks a new entry. The getters return the
 * stored list references as they are, so a caller that changes a returned list changes this
 * object.
 */
package com.example.qebb.publish.been;

import com.example.qebb.choiceness.bean.PhotoList;

import java.io.Serializable;
import java.util.List;

public class PublishInfo implements Serializable{
    private String id;//方案ID（新建的为空）
    private String title;//标题
    private String desn; //描述
    /**
     * Java serialization of this object also writes this list, so the concrete list and the
     * PhotoList elements in it must be serializable too; the declared List type does not guarantee
     * that.
     */
    private List<PhotoList> photoList;
    private String area;//地区
    private String dateStr;
    private String permit_type; // 1 公开  2好友可见  3自己
    private List<String> accompany_ids; //同行人
    private String cid;
    /**
     * UpPhotoInfo is Serializable, so this list serializes as long as its concrete list class
     * does.
     */
    private List<UpPhotoInfo> photoInfos;
    /**
     * Like photoList, the concrete list and its UpdatePhoto elements must be serializable for this
     * object to serialize.
     */
    private List<UpdatePhoto> photosEdit;// 编辑图片编辑时
	// 创建时间
	private String ctime;

	public List<UpdatePhoto> getPhotosEdit() {
		return photosEdit;
	}
	public void setPhotosEdit(List<UpdatePhoto> photosEdit) {
		this.photosEdit = photosEdit;
	}
	public List<UpPhotoInfo> getPhotoInfos() {
		return photoInfos;
	}
	public void setPhotoInfos(List<UpPhotoInfo> photoInfos) {
		this.photoInfos = photoInfos;
	}
	public List<PhotoList> getPhotoList() {
		return photoList;
	}
	public void setPhotoList(List<PhotoList> photoList) {
		this.photoList = photoList;
	}
	
	public String getCtime() {
		return ctime;
	}
	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public List<String> getAccompany_ids() {
		return accompany_ids;
	}
	public void setAccompany_ids(List<String> accompany_ids) {
		this.accompany_ids = accompany_ids;
	}
	public String getCid() {
		return cid;
	}
	public void setCid(String cid) {
		this.cid = cid;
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
	public String getDesn() {
		return desn;
	}
	public void setDesn(String desn) {
		this.desn = desn;
	}
	
	public String getArea() {
		return area;
	}
	public void setArea(String area) {
		this.area = area;
	}
	
	public String getDateStr() {
		return dateStr;
	}
	public void setDateStr(String dateStr) {
		this.dateStr = dateStr;
	}
	public String getPermit_type() {
		return permit_type;
	}
	public void setPermit_type(String permit_type) {
		this.permit_type = permit_type;
	}
	
	/**
	 * Shows id through photoInfos in declaration order; photosEdit and ctime are not included.
	 */
	@Override
	public String toString() {
		return "PublishInfo [id=" + id + ", title=" + title + ", desn="
				+ desn + ", photoList=" + photoList + ", area=" + area
				+ ", dateStr=" + dateStr + ", permit_type=" + permit_type
				+ ", accompany_ids=" + accompany_ids + ", cid=" + cid
				+ ", photoInfos=" + photoInfos + "]";
	}
	
	
}
