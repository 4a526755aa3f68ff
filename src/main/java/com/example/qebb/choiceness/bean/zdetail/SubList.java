/*
 * One section made of title, desn, a Scenic, a list of ZdetailPics under pics and a list of
 * Dcomment under comment. Both lists are stored and returned as given, with no copying or
 * empty-list default. Code that iterates them must handle null.
 */
package com.example.qebb.choiceness.bean.zdetail;

import com.example.qebb.choiceness.bean.Scenic;

import java.io.Serializable;
import java.util.List;

/** 专题详情中的一段 */
public class SubList implements Serializable {

	private String title;
	private String desn;
	private Scenic scenic;
	private List<ZdetailPics> pics;
	private List<Dcomment> comment;

	public SubList() {
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDesn() {
		return desn;
	}

	public void setDesn(String desn) {
		this.desn = desn;
	}

	public Scenic getScenic() {
		return scenic;
	}

	public void setScenic(Scenic scenic) {
		this.scenic = scenic;
	}

	public List<ZdetailPics> getPics() {
		return pics;
	}

	public void setPics(List<ZdetailPics> pics) {
		this.pics = pics;
	}

	public List<Dcomment> getComment() {
		return comment;
	}

	public void setComment(List<Dcomment> comment) {
		this.comment = comment;
	}
}
