package com.example.qebb.usercenter.bean;

import java.io.Serializable;

/**
 * Unread counts for each message category. total_num is stored as received and never computed from
 * the other counts in this class.
 */
public class ReadData implements Serializable{
	/**
	 * 系统通知未读列表
	 */
	private int message_num;
    /**
     * 私信未读列表
     */
	private int inform_num;
    /**
     * 评论未读列表
     */
    private int comment_num;
    /**
     * 官方通知未读列表
     */
    private int notice_num;
    /**
     * 所有未读总数
     */
    private int total_num;
	
	
	public int getMessage_num() {
		return message_num;
	}
	public void setMessage_num(int message_num) {
		this.message_num = message_num;
	}
	public int getInform_num() {
		return inform_num;
	}
	public void setInform_num(int inform_num) {
		this.inform_num = inform_num;
	}
	public int getComment_num() {
		return comment_num;
	}
	public void setComment_num(int comment_num) {
		this.comment_num = comment_num;
	}
	public int getNotice_num() {
		return notice_num;
	}
	public void setNotice_num(int notice_num) {
		this.notice_num = notice_num;
	}
	public int getTotal_num() {
		return total_num;
	}
	public void setTotal_num(int total_num) {
		this.total_num = total_num;
	}
	
	
	
	
}
