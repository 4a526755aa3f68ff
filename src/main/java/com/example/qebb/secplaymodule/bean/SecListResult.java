/*
 * Holds one page of an activity list reply: code and message, a title, the activity and type
 * entries, a likes count and whether another page exists.
 */
package com.example.qebb.secplaymodule.bean;

import com.example.qebb.playmodule.bean.TypeList;
import java.util.List;

public class SecListResult {
	private String code;
	private String message;
	private String title;
	/**
	 * Primitive flag that stays false when never set, so a reply without it reads as the last
	 * page.
	 */
	private boolean has_next;
	/**
	 * Both lists default to null, not to empty lists.
	 */
	private List<SecActivityList> activity_list;
	private List<TypeList> type_list;
	private String activity_likes_nums;

	public SecListResult() {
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

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public boolean isHas_next() {
		return has_next;
	}

	public void setHas_next(boolean has_next) {
		this.has_next = has_next;
	}

	public List<SecActivityList> getActivity_list() {
		return activity_list;
	}

	public void setActivity_list(List<SecActivityList> activity_list) {
		this.activity_list = activity_list;
	}

	public List<TypeList> getType_list() {
		return type_list;
	}

	public void setType_list(List<TypeList> type_list) {
		this.type_list = type_list;
	}

	public String getActivity_likes_nums() {
		return activity_likes_nums;
	}

	public void setActivity_likes_nums(String activity_likes_nums) {
		this.activity_likes_nums = activity_likes_nums;
	}
}
