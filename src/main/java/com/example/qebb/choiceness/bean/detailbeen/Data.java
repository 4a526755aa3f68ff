/*
 * Gathers notes, a user, a love_user list, node and comment lists, forward data, a total, category
 * data, scenic data, a permit flag and sizetime into one Serializable object. Callers fill it
 * through setters and read it back through getters. Every getter hands out the stored reference,
 * so changing a returned list changes this object's state.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import com.example.qebb.bean.CateList;
import com.example.qebb.choiceness.bean.LoveUser;
import com.example.qebb.choiceness.bean.Scenic;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.List;

/**
 * Serializing a Data works only if each non-null object it refers to is itself Serializable,
 * including list elements, Notes, User, CateList and Scenic. If one is not, writeObject throws
 * NotSerializableException.
 */
public class Data implements Serializable {
    private Notes notes;
    private User user;
    /**
     * Typed as LinkedList rather than List, so setLove_user accepts only a LinkedList instance and
     * getLove_user needs no cast for LinkedList methods.
     */
    private LinkedList<LoveUser> love_user;
    private List<NodeList> nodelist;
    private Forward forward;
    private List<CommentList> comment_list;
    /**
     * total is kept as text, so any numeric use needs parsing by the caller.
     */
    private String total;
    private CateList cate_data;
    /**
     * Defaults to false when setHas_scenic_permit is never called.
     */
    private boolean has_scenic_permit;
    private String sizetime;
    private Scenic scenic;

    public CateList getCate_data() {
        return cate_data;
    }

    public void setCate_data(CateList cate_data) {
        this.cate_data = cate_data;
    }

    public Notes getNotes() {
        return notes;
    }

    public boolean isHas_scenic_permit() {
        return has_scenic_permit;
    }

    public void setHas_scenic_permit(boolean has_scenic_permit) {
        this.has_scenic_permit = has_scenic_permit;
    }

    public String getSizetime() {
        return sizetime;
    }

    public void setSizetime(String sizetime) {
        this.sizetime = sizetime;
    }

    public Scenic getScenic() {
        return scenic;
    }

    public void setScenic(Scenic scenic) {
        this.scenic = scenic;
    }

    public void setNotes(Notes notes) {
        this.notes = notes;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public LinkedList<LoveUser> getLove_user() {
        return love_user;
    }

    public void setLove_user(LinkedList<LoveUser> love_user) {
        this.love_user = love_user;
    }

    public List<NodeList> getNodelist() {
        return nodelist;
    }

    public void setNodelist(List<NodeList> nodelist) {
        this.nodelist = nodelist;
    }

    public Forward getForward() {
        return forward;
    }

    public void setForward(Forward forward) {
        this.forward = forward;
    }

    public List<CommentList> getComment_list() {
        return comment_list;
    }

    public void setComment_list(List<CommentList> comment_list) {
        this.comment_list = comment_list;
    }

    public String getTotal() {
        return total;
    }

    public void setTotal(String total) {
        this.total = total;
    }

    /**
     * Prints notes, user, love_user, nodelist, forward, comment_list and total only. cate_data,
     * has_scenic_permit, sizetime and scenic do not appear, and null fields print as the word
     * null.
     */
    @Override
    public String toString() {
        return "Data [notes=" + notes + ", user=" + user + ", love_user="
                + love_user + ", nodelist=" + nodelist + ", forward=" + forward
                + ", comment_list=" + comment_list + ", total=" + total + "]";
    }

}
