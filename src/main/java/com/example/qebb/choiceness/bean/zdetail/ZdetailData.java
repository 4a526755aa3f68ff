/*
 * Describes one item with an id, title texts, a description, picture paths, a fenxiang_url and a
 * list of SubList entries. All sixteen scalar fields are Strings, and every accessor just stores
 * or returns its field.
 */
package com.example.qebb.choiceness.bean.zdetail;

import java.io.Serializable;
import java.util.List;

/**
 * Has the same fields and accessors as ZdetailOtherData except for the element type of sublist.
 * The two classes share no code, so a field added to one is absent from the other.
 */
public class ZdetailData implements Serializable{

    private String id;
    private String title;
    private String subtitle;
    private String desn;
    private String pic;
    /**
     * scan_num, ctime, is_show and sorts are all kept as text, so comparing or sorting by them
     * needs parsing first. For example, under String order "10" sorts before "9" because '1' is
     * less than '9'.
     */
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
     * Serializing this object also serializes each SubList element, which succeeds only if SubList
     * is Serializable.
     */
    private List<SubList> sublist;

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
     * Returns the stored list itself, so a caller that adds or removes entries changes this
     * object.
     */
    public List<SubList> getSublist() {
        return sublist;
    }

    /**
     * Accepts any List implementation or null, and getSublist then returns it as is.
     */
    public void setSublist(List<SubList> sublist) {
        this.sublist = sublist;
    }


}
