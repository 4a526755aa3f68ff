package com.example.qebb.usercenter.bean.comment;

import com.example.qebb.choiceness.bean.detailbeen.Cover;

import java.io.Serializable;

/**
 * Serializable message record. Every flag and id is a String, so checks such as is_read compare
 * text like "1" or "0" and do not parse numbers. Serialization also needs ComUser, Cover and
 * ComComment to be Serializable whenever those fields are non-null. Otherwise writing the object
 * throws NotSerializableException.
 */
public class ComData implements Serializable{
	/**
	 * 转载的note_id
	 */
	private String new_tiaozhuan_id;
	/**
	 * 转载的原创notes_id
	 */
	private String tiaozhuan_id;
	/**
	 * 原文标题
	 */
	private String notes_title;
	/**
	 * 消息id
	 */
	private String id;
	/**
	 * 消息接收者ID
	 */
	private String uid;
	/**
	 * 消息发送者id
	 */
	private String puid;
	/**
	 * 评论id
	 */
	private String com_id;
	/**
	 * 被评论的主体id
	 */
	private String aim_id;
	/**
	 * 相关人和被评论主题的关系（1-comment,2-notice,3-favorite like)
	 */
	private String ctype;
	/**
	 * 是否阅读(1未读，0已读)
	 */
	private String is_read;
	/**
	 * 评论时间
	 */
	private String ctime;
	/**
	 * 是否能回复（0可以回复 1不可以回复）
	 */
	private String is_reply;
	/**
	 * 是否删除(0表示没删除,1表示删除)
	 */
	private String is_delete;
	private String pre_tip;
	/**
	 * 消息时间截
	 */
	private String sizetime;
	
	/**
	 * Unlike the fields above, these nested objects may be null if absent, and nothing here checks
	 * for that.
	 */
	private ComUser puser;
	
	private Cover cover;
	
	private ComComment comment;

    public String getNew_tiaozhuan_id() {
        return new_tiaozhuan_id;
    }

    public void setNew_tiaozhuan_id(String new_tiaozhuan_id) {
        this.new_tiaozhuan_id = new_tiaozhuan_id;
    }

    public String getTiaozhuan_id() {
        return tiaozhuan_id;
    }

    public void setTiaozhuan_id(String tiaozhuan_id) {
        this.tiaozhuan_id = tiaozhuan_id;
    }

    public String getNotes_title() {
		return notes_title;
	}

	public void setNotes_title(String notes_title) {
		this.notes_title = notes_title;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUid() {
		return uid;
	}

	public void setUid(String uid) {
		this.uid = uid;
	}

	public String getPuid() {
		return puid;
	}

	public void setPuid(String puid) {
		this.puid = puid;
	}

	public String getCom_id() {
		return com_id;
	}

	public void setCom_id(String com_id) {
		this.com_id = com_id;
	}

	public String getAim_id() {
		return aim_id;
	}

	public void setAim_id(String aim_id) {
		this.aim_id = aim_id;
	}

	public String getCtype() {
		return ctype;
	}

	public void setCtype(String ctype) {
		this.ctype = ctype;
	}

	public String getIs_read() {
		return is_read;
	}

	public void setIs_read(String is_read) {
		this.is_read = is_read;
	}

	public String getCtime() {
		return ctime;
	}

	public void setCtime(String ctime) {
		this.ctime = ctime;
	}

	public String getIs_reply() {
		return is_reply;
	}

	public void setIs_reply(String is_reply) {
		this.is_reply = is_reply;
	}

	public String getIs_delete() {
		return is_delete;
	}

	public void setIs_delete(String is_delete) {
		this.is_delete = is_delete;
	}

	public String getPre_tip() {
		return pre_tip;
	}

	public void setPre_tip(String pre_tip) {
		this.pre_tip = pre_tip;
	}

	public String getSizetime() {
		return sizetime;
	}

	public void setSizetime(String sizetime) {
		this.sizetime = sizetime;
	}

	public ComUser getPuser() {
		return puser;
	}

	public void setPuser(ComUser puser) {
		this.puser = puser;
	}

	public Cover getCover() {
		return cover;
	}

	public void setCover(Cover cover) {
		this.cover = cover;
	}

	public ComComment getComment() {
		return comment;
	}

	public void setComment(ComComment comment) {
		this.comment = comment;
	}
	



}
