/*
 * Serializable holder for one scenic entry whose twenty-one attributes are all strings, each with
 * a plain getter and setter. ZdetailAdapter shows getTitle as a row's area label and passes getId
 * under "pid" when it opens PlayPlaceActivity.
 */
package com.example.qebb.choiceness.bean;

import java.io.Serializable;

public class Scenic implements Serializable {
  /**
   * No field is typed as a number or boolean, so every value, is_hot and ischeck included, stays
   * text and has to be compared or parsed as a string by whoever reads it.
   */
  private String id,title,cuid,pos,pos_num,pic,area_id,cid,pnum,dnum,scan_num,admin_id,
  want_num,have_num,base_info,base_info_series,ctime,utime,ischeck,lbs_scenic_id,is_hot;
public String getIs_hot() {
	return is_hot;
}
public void setIs_hot(String is_hot) {
	this.is_hot = is_hot;
}
/**
 * Leaves every field null until the setters run.
 */
public Scenic() {
	super();
}
/**
 * Sets only title, so getId returns null for an instance built this way.
 */
public Scenic(String title) {
	super();
	this.title = title;
}
public String getId() {
	return id;
}
/**
 * This value is what ZdetailAdapter puts into the Bundle under "pid".
 */
public void setId(String id) {
	this.id = id;
}
public String getTitle() {
	return title;
}
/**
 * ZdetailAdapter shows this title as the area text of a row, and hides that text when the SubList
 * has no Scenic at all.
 */
public void setTitle(String title) {
	this.title = title;
}
public String getCuid() {
	return cuid;
}
public void setCuid(String cuid) {
	this.cuid = cuid;
}
public String getPos() {
	return pos;
}
public void setPos(String pos) {
	this.pos = pos;
}
public String getPos_num() {
	return pos_num;
}
public void setPos_num(String pos_num) {
	this.pos_num = pos_num;
}
public String getPic() {
	return pic;
}
public void setPic(String pic) {
	this.pic = pic;
}
public String getArea_id() {
	return area_id;
}
public void setArea_id(String area_id) {
	this.area_id = area_id;
}
public String getCid() {
	return cid;
}
public void setCid(String cid) {
	this.cid = cid;
}
public String getPnum() {
	return pnum;
}
public void setPnum(String pnum) {
	this.pnum = pnum;
}
public String getDnum() {
	return dnum;
}
public void setDnum(String dnum) {
	this.dnum = dnum;
}
public String getScan_num() {
	return scan_num;
}
public void setScan_num(String scan_num) {
	this.scan_num = scan_num;
}
public String getAdmin_id() {
	return admin_id;
}
public void setAdmin_id(String admin_id) {
	this.admin_id = admin_id;
}
public String getWant_num() {
	return want_num;
}
public void setWant_num(String want_num) {
	this.want_num = want_num;
}
public String getHave_num() {
	return have_num;
}
public void setHave_num(String have_num) {
	this.have_num = have_num;
}
public String getBase_info() {
	return base_info;
}
public void setBase_info(String base_info) {
	this.base_info = base_info;
}
public String getBase_info_series() {
	return base_info_series;
}
public void setBase_info_series(String base_info_series) {
	this.base_info_series = base_info_series;
}
public String getCtime() {
	return ctime;
}
public void setCtime(String ctime) {
	this.ctime = ctime;
}
public String getUtime() {
	return utime;
}
public void setUtime(String utime) {
	this.utime = utime;
}
public String getIscheck() {
	return ischeck;
}
public void setIscheck(String ischeck) {
	this.ischeck = ischeck;
}
public String getLbs_scenic_id() {
	return lbs_scenic_id;
}
public void setLbs_scenic_id(String lbs_scenic_id) {
	this.lbs_scenic_id = lbs_scenic_id;
}
@Override
public String toString() {
	return "Scenic [id=" + id + ", title=" + title + ", cuid=" + cuid
			+ ", pos=" + pos + ", pos_num=" + pos_num + ", pic=" + pic
			+ ", area_id=" + area_id + ", cid=" + cid + ", pnum=" + pnum
			+ ", dnum=" + dnum + ", scan_num=" + scan_num + ", admin_id="
			+ admin_id + ", want_num=" + want_num + ", have_num=" + have_num
			+ ", base_info=" + base_info + ", base_info_series="
			+ base_info_series + ", ctime=" + ctime + ", utime=" + utime
			+ ", ischeck=" + ischeck + ", lbs_scenic_id=" + lbs_scenic_id
			+ "]";
}
  
}
