/*
 * Bundles a code, a message, four lists and a has_next flag into one Serializable object. It is
 * built either all at once through the seven-argument constructor, or empty and then filled
 * through setters.
 */
package com.example.qebb.choiceness.bean.recomment;

import java.io.Serializable;
import java.util.List;

public class ZTResult  implements Serializable {

    private String code;
    private String message;
    /**
     * choice_pics holds TopList elements, while the other three lists share the ZtObj element
     * type.
     */
    private List<TopList> choice_pics;
    private List<ZtObj> choice_zhuanti;
    private List<ZtObj> choice_notes;
    private List<ZtObj> choice_user;
    /**
     * Stays false unless it is passed to the constructor or set.
     */
    private boolean has_next;

    /**
     * Stores each list by reference, so later changes to a passed list show through the getters.
     */
    public ZTResult(String code, String message, List<TopList> choice_pics, List<ZtObj> choice_zhuanti, List<ZtObj> choice_notes, List<ZtObj> choice_user, boolean has_next) {
        this.code = code;
        this.message = message;
        this.choice_pics = choice_pics;
        this.choice_zhuanti = choice_zhuanti;
        this.choice_notes = choice_notes;
        this.choice_user = choice_user;
        this.has_next = has_next;
    }

    /**
     * Leaves every reference field null and has_next false, so a list read back before its setter
     * runs is null and must be checked before iterating.
     */
    public ZTResult(){

    }
    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public List<TopList> getChoice_pics() {
        return choice_pics;
    }

    public void setChoice_pics(List<TopList> choice_pics) {
        this.choice_pics = choice_pics;
    }

    public List<ZtObj> getChoice_zhuanti() {
        return choice_zhuanti;
    }

    public void setChoice_zhuanti(List<ZtObj> choice_zhuanti) {
        this.choice_zhuanti = choice_zhuanti;
    }

    public List<ZtObj> getChoice_notes() {
        return choice_notes;
    }

    public void setChoice_notes(List<ZtObj> choice_notes) {
        this.choice_notes = choice_notes;
    }

    public List<ZtObj> getChoice_user() {
        return choice_user;
    }

    public void setChoice_user(List<ZtObj> choice_user) {
        this.choice_user = choice_user;
    }

    public boolean isHas_next() {
        return has_next;
    }

    public void setHas_next(boolean has_next) {
        this.has_next = has_next;
    }

}
