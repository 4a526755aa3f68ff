/*
 * Has the same shape as ZdetailData, sixteen String fields plus a sublist, except that sublist
 * holds com.example.qebb.choiceness.bean.Data rather than the Data class of the detailbeen
 * package. Every accessor only stores or returns its field.
 */
package com.example.qebb.choiceness.bean.zdetail;

import com.example.qebb.choiceness.bean.Data;

import java.io.Serializable;
import java.util.List;

/**
 * No serialVersionUID is declared, so the runtime derives one from the fields and methods. Any
 * change to them makes earlier serialized copies unreadable.
 */
public class ZdetailOtherData implements Serializable{

    private String id;
    private String title;
    private String subtitle;
    private String desn;
    private String pic;
    private String scan_num;
    private String ctype;
    private String ctime;
    private String is_show;
    private String sorts;
    private String ctype_name;
    private String opicpath;
    private String lpicpath;
    private String mpicpath;
    private String spicpath;
    private String fenxiang_url;
    /**
     * The import fixes this Data as the one in com.example.qebb.choiceness.bean. Serializing the
     * list succeeds only if each of its non-null elements is Serializable.
     */
    private List<Data> sublist;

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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public String getDesn() {
        return desn;
    }

    public void setDesn(String desn) {
        this.desn = desn;
    }

    public String getPic() {
        return pic;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getScan_num() {
        return scan_num;
    }

    public void setScan_num(String scan_num) {
        this.scan_num = scan_num;
    }

    /**
     * ctype and ctype_name are separate Strings, and setting one never updates the other.
     */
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

    /**
     * is_show is a String, not a boolean, so a flag check must compare text and handle null.
     */
    public String getIs_show() {
        return is_show;
    }

    public void setIs_show(String is_show) {
        this.is_show = is_show;
    }

    public String getSorts() {
        return sorts;
    }

    public void setSorts(String sorts) {
        this.sorts = sorts;
    }

    public String getCtype_name() {
        return ctype_name;
    }

    public void setCtype_name(String ctype_name) {
        this.ctype_name = ctype_name;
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

    public String getFenxiang_url() {
        return fenxiang_url;
    }

    public void setFenxiang_url(String fenxiang_url) {
        this.fenxiang_url = fenxiang_url;
    }

    /**
     * Returns the live list, so edits by a caller are visible to every other holder of this
     * object.
     */
    public List<Data> getSublist() {
        return sublist;
    }

    /**
     * Accepts null or any List type, and the reference is kept without copying.
     */
    public void setSublist(List<Data> sublist) {
        this.sublist = sublist;
    }


}
