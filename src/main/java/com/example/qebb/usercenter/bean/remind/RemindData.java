/*
 * Serializable record for one remind entry: ids, flags, times and text as plain Strings, plus a
 * nested ComUser and Cover. Every value is set and read only through its getter and setter, with
 * no parsing or validation. Flags such as is_read and is_system therefore arrive as strings like
 * "0" or "1", and callers must compare them as strings, not numbers.
 */
package com.example.qebb.usercenter.bean.remind;

import com.example.qebb.choiceness.bean.detailbeen.Cover;
import com.example.qebb.usercenter.bean.comment.ComUser;

import java.io.Serializable;

/**
 * Java serialization writes the nested puser and cover objects along with this one, so serializing
 * an instance whose puser or cover is non-null only succeeds if those types are Serializable too.
 */
public class RemindData implements Serializable
{
	private String id ;//	评论id
	private String uid ;//	评论对象id
	private String puid ;//	评论者id
	private String is_system ;//	1系统通知 2人给人
	private String desn ;
	private String is_read ;//	0未读 1已读
	private String ctime ;//	操作时间
	private String is_delete ;//	是否删除
	private String apply_type ;//	申请表数据
	private String aim_id ;
	private String faim_id ;
	private String ctype ;//	群发时间
	private String tiaozhuan_id ;

	private String sizetime ;

	private String mpicpath ;
	
	/**
	 * Both object fields may be null when no value was set; callers must check before reading
	 * their members.
	 */
	private  ComUser puser ;
	private Cover cover ;

	public String getMpicpath()
	{
		return mpicpath;
	}

	public void setMpicpath(String mpicpath)
	{
		this.mpicpath = mpicpath;
	}

	public String getTiaozhuan_id()
	{
		return tiaozhuan_id;
	}

	public void setTiaozhuan_id(String tiaozhuan_id)
	{
		this.tiaozhuan_id = tiaozhuan_id;
	}

	public String getSizetime()
	{
		return sizetime;
	}

	public void setSizetime(String sizetime)
	{
		this.sizetime = sizetime;
	}

	public String getId()
	{
		return id;
	}
	public void setId(String id)
	{
		this.id = id;
	}
	public String getUid()
	{
		return uid;
	}
	public void setUid(String uid)
	{
		this.uid = uid;
	}
	public String getPuid()
	{
		return puid;
	}
	public void setPuid(String puid)
	{
		this.puid = puid;
	}
	public String getIs_system()
	{
		return is_system;
	}
	public void setIs_system(String is_system)
	{
		this.is_system = is_system;
	}
	public String getDesn()
	{
		return desn;
	}
	public void setDesn(String desn)
	{
		this.desn = desn;
	}
	public String getIs_read()
	{
		return is_read;
	}
	public void setIs_read(String is_read)
	{
		this.is_read = is_read;
	}
	public String getCtime()
	{
		return ctime;
	}
	public void setCtime(String ctime)
	{
		this.ctime = ctime;
	}
	public String getIs_delete()
	{
		return is_delete;
	}
	public void setIs_delete(String is_delete)
	{
		this.is_delete = is_delete;
	}
	public String getApply_type()
	{
		return apply_type;
	}
	public void setApply_type(String apply_type)
	{
		this.apply_type = apply_type;
	}
	public String getAim_id()
	{
		return aim_id;
	}
	public void setAim_id(String aim_id)
	{
		this.aim_id = aim_id;
	}
	public String getFaim_id()
	{
		return faim_id;
	}
	public void setFaim_id(String faim_id)
	{
		this.faim_id = faim_id;
	}
	public String getCtype()
	{
		return ctype;
	}
	public void setCtype(String ctype)
	{
		this.ctype = ctype;
	}

	/**
	 * Returns the stored Cover reference rather than a copy, so changes made through it also
	 * change this object.
	 */
	public Cover getCover()
	{
		return cover;
	}

	public void setCover(Cover cover)
	{
		this.cover = cover;
	}

	/**
	 * Like getCover, this hands back the shared ComUser reference, not a copy.
	 */
	public ComUser getPuser()
	{
		return puser;
	}
	public void setPuser(ComUser puser)
	{
		this.puser = puser;
	}


	
}
