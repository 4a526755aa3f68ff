/*
 * Carries one record made of text fields, a nested list of NotesList entries and one
 * BaseInfoSeries object, and is marked Serializable so a whole record, nested values included, can
 * be written out as one object graph. Every field starts null and changes only through its setter,
 * which stores the given value with no check or conversion. Each getter hands back whatever was
 * last stored. No method depends on another, so the fields may be set in any order.
 */
package com.example.qebb.placemodule.bean;

import java.io.Serializable;
import java.util.List;

/**
 * Default serialization writes every non-transient field, so a non-null notes_list or
 * base_info_series goes out with the rest of the record; if NotesList or BaseInfoSeries does not
 * implement Serializable, writing such a record fails with NotSerializableException.
 */
public class PlayData implements Serializable {
    private String id;
    private String title;
    private String cuid;
    private String pos;
    private String pos_num;
    private String pic;
    private String area_id;
    private String cid;
    private String pnum;
    private String dnum;
    private String scan_num;
    private String admin_id;
    private String want_num;
    private String have_num;
    private String base_info;
    private String baseinfo_url;
    private String ctime;
    private String utime;
    private String ischeck;
    private String lbs_scenic_id;
    private String tips_list;
    /**
     * Stored as a String like every other field here, so any test on it is a text comparison, and
     * it must also allow for null.
     */
    private String is_want;
    private String picpath;
    /**
     * The list object itself is held, not a copy, so later changes made through any other
     * reference to it show up here; it stays null until setNotes_list is called.
     */
    private List<NotesList> notes_list;
    /**
     * Nested object, null until set; it is written along with this record when the record is
     * serialized.
     */
    private BaseInfoSeries base_info_series;
    private String plan_id;
    private String fenxiang_url;

    public String getFenxiang_url() {
        return fenxiang_url;
    }

    public void setFenxiang_url(String fenxiang_url) {
        this.fenxiang_url = fenxiang_url;
    }

    public String getPlan_id() {
        return plan_id;
    }

    public void setPlan_id(String plan_id) {
        this.plan_id = plan_id;
    }

    public String getIs_want() {
        return is_want;
    }

    public void setIs_want(String is_want) {
        this.is_want = is_want;
    }

    public String getBaseinfo_url() {
        return baseinfo_url;
    }

    public void setBaseinfo_url(String baseinfo_url) {
        this.baseinfo_url = baseinfo_url;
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

    public String getTips_list() {
        return tips_list;
    }

    public void setTips_list(String tips_list) {
        this.tips_list = tips_list;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }

    /**
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * record's contents; callers must also handle null.
     */
    public List<NotesList> getNotes_list() {
        return notes_list;
    }

    /**
     * Accepts null or an empty list exactly as given, and the two stay distinct to anyone reading
     * getNotes_list.
     */
    public void setNotes_list(List<NotesList> notes_list) {
        this.notes_list = notes_list;
    }

    public BaseInfoSeries getBase_info_series() {
        return base_info_series;
    }

    public void setBase_info_series(BaseInfoSeries base_info_series) {
        this.base_info_series = base_info_series;
    }
}
