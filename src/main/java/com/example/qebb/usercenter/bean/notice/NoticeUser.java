/*
 * Serializable holder for a nickname and four photo URL strings, each stored and returned as given
 * by its own getter and setter, with no checks or conversion.
 */
package com.example.qebb.usercenter.bean.notice;

import java.io.Serializable;

/**
 * It declares no serialVersionUID, so Java serialization uses the default one computed from the
 * class shape, and adding or renaming fields changes it.
 */
public class NoticeUser implements Serializable
{
	private String nickname ;
	private String ophotourl ;
	private String lphotourl ;
	private String mphotourl ;
	private String sphotourl ;
	public String getNickname()
	{
		return nickname;
	}
	public void setNickname(String nickname)
	{
		this.nickname = nickname;
	}
	public String getOphotourl()
	{
		return ophotourl;
	}
	public void setOphotourl(String ophotourl)
	{
		this.ophotourl = ophotourl;
	}
	public String getLphotourl()
	{
		return lphotourl;
	}
	public void setLphotourl(String lphotourl)
	{
		this.lphotourl = lphotourl;
	}
	public String getMphotourl()
	{
		return mphotourl;
	}
	public void setMphotourl(String mphotourl)
	{
		this.mphotourl = mphotourl;
	}
	public String getSphotourl()
	{
		return sphotourl;
	}
	public void setSphotourl(String sphotourl)
	{
		this.sphotourl = sphotourl;
	}
	
	
	
}
