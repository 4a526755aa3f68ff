/*
 * Holds one id and five picture path strings as a Serializable value object. Each field is written
 * and read only through its own setter and getter, with no checks, so any field may be null and
 * nothing ties one path to another.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

/**
 * No serialVersionUID is declared, so the serialization runtime derives one from the class shape.
 * Adding or removing a field then stops copies serialized earlier from being read back.
 */
public class Cover implements Serializable {
    private String id;
    private String picpath;
    private String opicpath;
    private String lpicpath;
    private String mpicpath;
    private String spicpath;

    public String getMpicpath() {
        return mpicpath;
    }

    public void setMpicpath(String mpicpath) {
        this.mpicpath = mpicpath;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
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

    public String getSpicpath() {
        return spicpath;
    }

    public void setSpicpath(String spicpath) {
        this.spicpath = spicpath;
    }
}
