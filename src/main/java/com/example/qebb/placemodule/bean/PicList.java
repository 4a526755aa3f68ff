/*
 * Holds two text values, note_id and picpath, through plain accessors that store and return them
 * with no checks; both start null.
 */
package com.example.qebb.placemodule.bean;

import java.io.Serializable;

public class PicList implements Serializable{
    private String note_id;
    private String picpath;
    public String getNote_id() {
        return note_id;
    }

    public void setNote_id(String note_id) {
        this.note_id = note_id;
    }

    public String getPicpath() {
        return picpath;
    }

    public void setPicpath(String picpath) {
        this.picpath = picpath;
    }
}
