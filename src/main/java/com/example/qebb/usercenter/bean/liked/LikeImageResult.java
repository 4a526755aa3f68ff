/*
 * Result wrapper for liked images. It holds a code, a message, a like count kept as a String and a
 * list of NodeList entries. The accessors keep the underscore field names and return the stored
 * list itself. No field has a default, so any of them may be null.
 */
package com.example.qebb.usercenter.bean.liked;

import com.example.qebb.choiceness.bean.detailbeen.NodeList;
import java.util.List;

public class LikeImageResult {
	private String code;
	private String message;
	private String image_likes_nums;
	private List<NodeList> likes_list;

	public LikeImageResult() {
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

	public String getImage_likes_nums() {
		return image_likes_nums;
	}

	public void setImage_likes_nums(String image_likes_nums) {
		this.image_likes_nums = image_likes_nums;
	}

	public List<NodeList> getLikes_list() {
		return likes_list;
	}

	public void setLikes_list(List<NodeList> likes_list) {
		this.likes_list = likes_list;
	}
}
