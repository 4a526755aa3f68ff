/*
 * Serializable holder for three strings (fenxiang_url, url, stype) and a Picss object, read and
 * written only through plain getters and setters.
 */
package com.example.qebb.playmodule.bean;

import java.io.Serializable;

public class BunnerData implements Serializable{
    private String fenxiang_url,url,stype;
	/**
	 * Java serialization of this object succeeds only if Picss is Serializable too, or if this
	 * field is null.
	 */
	private Picss pic;
	
	public BunnerData() {
		super();
	}
	public String getFenxiang_url() {
		return fenxiang_url;
	}
	public void setFenxiang_url(String fenxiang_url) {
		this.fenxiang_url = fenxiang_url;
	}
	public String getUrl() {
		return url;
	}
	public void setUrl(String url) {
		this.url = url;
	}
	public String getStype() {
		return stype;
	}
	public void setStype(String stype) {
		this.stype = stype;
	}
	public Picss getPic() {
		return pic;
	}
	public void setPic(Picss pic) {
		this.pic = pic;
	}
	
}
