/*
 * Holds one record made only of text fields and is marked Serializable, so the whole object can be
 * written and read back by standard Java serialization with no nested types. Each field starts
 * null, each setter stores its argument unchanged with no validation, and each getter returns the
 * last stored value. Nothing ties one field to another, so setters may be called in any order.
 */
package com.example.qebb.placemodule.bean.ableplay;

import java.io.Serializable;

/**
 * With only String fields, default serialization needs no support from other classes; each field
 * is written as it stands, null included.
 */
public class AbleData implements Serializable {
    private String id;
    private String title;
    private String desn;
    private String ctype;
    private String ctime;
    private String admin_id;
    private String sorts;
    private String pic;
    private String subtitle;
    private String ctype_name;
    private String admin_name;
    private String sizetime;
    private String url;
    /**
     * Four separate path fields, each set and read on its own; setting one leaves the other three
     * and pic unchanged.
     */
    private String opicpath;
    private String lpicpath;
    private String mpicpath;
    private String spicpath;
    /**
     * Stored apart from ctime, and neither setter updates the other, so the two values can
     * disagree.
     */
    private String str_time;
    /**
     * Independent of url, so setting either one leaves the other as it was.
     */
    private String fenxiang_url;

    public String getFenxiang_url() {
        return fenxiang_url;
    }

    public void setFenxiang_url(String fenxiang_url) {
        this.fenxiang_url = fenxiang_url;
    }

    public String getStr_time() {
        return str_time;
    }

    public void setStr_time(String str_time) {
        this.str_time = str_time;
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

    public String getCtype() {
        return ctype;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public String getCtime() {
        return ctime;
    }

    public void setCtime(String ctime) {
        this.ctime = ctime;
    }

    public String getAdmin_id() {
        return admin_id;
    }

    public void setAdmin_id(String admin_id) {
        this.admin_id = admin_id;
    }

    public String getSorts() {
        return sorts;
    }

    public void setSorts(String sorts) {
        this.sorts = sorts;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getCtype_name() {
        return ctype_name;
    }

    public void setCtype_name(String ctype_name) {
        this.ctype_name = ctype_name;
    }

    public String getAdmin_name() {
        return admin_name;
    }

    public void setAdmin_name(String admin_name) {
        this.admin_name = admin_name;
    }

    public String getSizetime() {
        return sizetime;
    }

    public void setSizetime(String sizetime) {
        this.sizetime = sizetime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getOpicpath() {
        return opicpath;
    }

    public void setOpicpath(String opicpath) {
        this.opicpath = opicpath;
    }

    public String getLpicpath() {
        return lpicpath;
    }

    public void setLpicpath(String lpicpath) {
        this.lpicpath = lpicpath;
    }

    public String getMpicpath() {
        return mpicpath;
    }

    public void setMpicpath(String mpicpath) {
        this.mpicpath = mpicpath;
    }

    public String getSpicpath() {
        return spicpath;
    }

    public void setSpicpath(String spicpath) {
        this.spicpath = spicpath;
    }
}
