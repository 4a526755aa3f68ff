/*
 * Serializable response holder made of a code and message, a list of Data entries, a has_next
 * flag, an optional push_data list of ZtObj, and several counts and statuses kept as strings.
 * Fields are set and read only through plain getters and setters, with no checks.
 */
package com.example.qebb.choiceness.bean;

import com.example.qebb.choiceness.bean.recomment.ZtObj;

import java.io.Serializable;
import java.util.List;

public class NoteList implements Serializable {
   private String code;
   private String baby_age;
   /**
    * Being a primitive, has_next reads false until it is set, while the String and List fields
    * start out null.
    */
   private boolean has_next;
   private String note_likes_nums;
   private String image_likes_nums;
   private String follow_status;
    public boolean isHas_next() {
	return has_next;
}
public void setHas_next(boolean has_next) {
	this.has_next = has_next;
}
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
	public String getBaby_age() {
	return baby_age;
}
public void setBaby_age(String baby_age) {
	this.baby_age = baby_age;
}
	/**
	 * Stays null until setPush_data is called; nothing here replaces it with an empty list.
	 */
	private List<ZtObj> push_data;
	public List<ZtObj> getPush_data() {
		return push_data;
	}
	public void setPush_data(List<ZtObj> push_data) {
		this.push_data = push_data;
	}
	public String getFollow_status() {
		return follow_status;
	}
	public void setFollow_status(String follow_status) {
		this.follow_status = follow_status;
	}
	public String getCode() {
		return code;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public  String getMessage() {
		return message;
	}
	public void setMessage(String message) {
		this.message = message;
	}
	public List<Data> getData() {
		return data;
	}
	public void setData(List<Data> data) {
		this.data = data;
	}
	/**
	 * Declared after its accessors; in Java a field's place in the class does not change how it
	 * behaves.
	 */
	private String message;
    private List<Data> data;
	@Override
	public String toString() {
		return "NoteList [code=" + code + ", message=" + message + ", data="
				+ data + "]";
	}

   
}
