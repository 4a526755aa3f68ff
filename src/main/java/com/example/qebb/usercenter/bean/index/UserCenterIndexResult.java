package com.example.qebb.usercenter.bean.index;

import java.io.Serializable;

/**
 * Serializable user centre response. Every count (likes, focus, fans, plans) is a String, so
 * numeric use needs parsing and must handle null or non-numeric values. Fields are declared
 * between accessors, but their position does not affect behaviour. IndexData must be Serializable
 * whenever data is non-null, or writing this object throws NotSerializableException.
 */
public class UserCenterIndexResult implements Serializable {
    private String code;
    private String message;
    private IndexData data;
    private String type;
    private String baby_age;
    private String info;

    public String getSex() {
        return sex;
    }

    public void setSex(String sex) {
        this.sex = sex;
    }

    /**
     * Declared after its accessors, which Java allows for instance fields.
     */
    private String sex;

    public String getActivity_likes_nums() {
        return activity_likes_nums;
    }

    public void setActivity_likes_nums(String activity_likes_nums) {
        this.activity_likes_nums = activity_likes_nums;
    }

    public String getShow_tips() {
        return show_tips;
    }

    public void setShow_tips(String show_tips) {
        this.show_tips = show_tips;
    }

    private String activity_likes_nums;
    private String show_tips;

    public String getTo_nickname() {
        return to_nickname;
    }

    public void setTo_nickname(String to_nickname) {
        this.to_nickname = to_nickname;
    }

    private String to_nickname;
    private String note_likes_nums;
    private String image_likes_nums;
    private String focus_nums;
    private String fans_nums;

    public String getYet_plans() {
        return yet_plans;
    }

    public void setYet_plans(String yet_plans) {
        this.yet_plans = yet_plans;
    }

    public String getNotime_plans() {
        return notime_plans;
    }

    public void setNotime_plans(String notime_plans) {
        this.notime_plans = notime_plans;
    }

    private String yet_plans;
    private String notime_plans;
    private String score_url;
    /**
     * This flag is a String and is returned exactly as stored.
     */
    private String has_follow;


    public String getHas_follow() {
        return has_follow;
    }

    public void setHas_follow(String has_follow) {
        this.has_follow = has_follow;
    }

    private String birth_tip;

    public String getNote_likes_nums() {
        return note_likes_nums;
    }

    public void setNote_likes_nums(String note_likes_nums) {
        this.note_likes_nums = note_likes_nums;
    }

    public String getImage_likes_nums() {
        return image_likes_nums;
    }

    public void setImage_likes_nums(String image_likes_nums) {
        this.image_likes_nums = image_likes_nums;
    }

    public String getFocus_nums() {
        return focus_nums;
    }

    public void setFocus_nums(String focus_nums) {
        this.focus_nums = focus_nums;
    }

    public String getFans_nums() {
        return fans_nums;
    }

    public void setFans_nums(String fans_nums) {
        this.fans_nums = fans_nums;
    }

    public String getScore_url() {
        return score_url;
    }

    public void setScore_url(String score_url) {
        this.score_url = score_url;
    }

    public String getBirth_tip() {
        return birth_tip;
    }

    public void setBirth_tip(String birth_tip) {
        this.birth_tip = birth_tip;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getBaby_age() {
        return baby_age;
    }

    public void setBaby_age(String baby_age) {
        this.baby_age = baby_age;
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

    public IndexData getData() {
        return data;
    }

    public void setData(IndexData data) {
        this.data = data;
    }
}
