package com.example.qebb.login.sina;

/**
 * 新浪微博用户信息接口：USERINFO + 用户id + UID + access_token
 * （接口地址取自系统属性 qebb.weibo）
 */
public class Sinas {

	/** 微博用户信息接口地址 */
	public static final String USERINFO_API = System.getProperty("qebb.weibo",
			"https://api.weibo.com/2/users/show.json");

	/** 地址及用户id参数名 */
	public static final String USERINFO = USERINFO_API + "?uid=";

	/** access_token 参数名 */
	public static final String UID = "&access_token=";
}
