/*
 * Carries an id, a total count, a like count and a RelativeUser reference, all set and read
 * through plain accessors without checks.
 */
package com.example.qebb.choiceness.bean.detailbeen;

import java.io.Serializable;

public class Forward implements Serializable {
    private String id;
    /**
     * Both counts are Strings, so a caller must parse them before any arithmetic.
     */
    private String total_count;
    private RelativeUser relative_user;
    private String like_num;

    public String getLike_num() {
        return like_num;
    }

    public void setLike_num(String like_num) {
        this.like_num = like_num;
    }

    public String getTotal_count() {
        return total_count;
    }

    public void setTotal_count(String total_count) {
        this.total_count = total_count;
    }

    public RelativeUser getRelative_user() {
        return relative_user;
    }

    public void setRelative_user(RelativeUser relative_user) {
        this.relative_user = relative_user;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * relative_user prints through Object's default toString, since RelativeUser declares none,
     * which gives the class name and a hash code.
     */
    @Override
    public String toString() {
        return "Forward [id=" + id + ", total_count=" + total_count
                + ", relative_user=" + relative_user + ", like_num=" + like_num + "]";
    }

}
