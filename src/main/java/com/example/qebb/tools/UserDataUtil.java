/*
 * Saves, clears and reads the signed-in user's token and profile strings in the "userprefs"
 * SharedPreferences file under the key constants. isTokenVlid decides validity from the stored
 * expiry value.
 */
package com.example.qebb.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.example.qebb.bean.UserData;

public class UserDataUtil {

	public static final String TOKEN = "token";//用户认证token
	
	public static final String EXPIRESTIME = "expiress";//认证到期时间
	
	public static final String USERID = "uid";//用户id
	
	public static final String NICKNAME = "nickname";//昵称

	public static final String URL = "profileimage";//头像地址
	
	public static final String DESRIPTION = "desription";//简述
	
	/**
	 * 判断token是否有效(是否过期)
	 * @param accessToken
	 * @param timeToken 到期时间，0 表示不过期
	 * @return
	 */
	public static Boolean isTokenVlid(String accessToken, String timeToken) {
		// timeToken is parsed as epoch milliseconds, and null or non-numeric text throws
		// NumberFormatException. A non-empty token with "0" returns true, as does any expiry still
		// in the future.
		Long expiresstime = Long.parseLong(timeToken);
		if (!TextUtils.isEmpty(accessToken)
				&& (expiresstime == 0 || System.currentTimeMillis() < expiresstime))
			return true;
		else
			return false;
	}
	
	/**
	 * 将用户认证信息保存在sp 中
	 * @param context
	 * @param userdata
	 */
	public static void updateUserdata(Context context,UserData userdata){
		
		SharedPreferences sf   = context.getSharedPreferences("userprefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sf.edit();
		e.putString(TOKEN, userdata.getToekn());
		e.putString(EXPIRESTIME, userdata.getExpiress());
		e.putString(USERID,userdata.getUid());
		e.putString(NICKNAME,userdata.getNickname());
		e.putString(URL, userdata.getProfileimage());
		e.putString(DESRIPTION, userdata.getDesription());
		// commit writes synchronously; its boolean result is ignored.
		e.commit();
	}
	
	/**
	 * 将登录信息清空
	 * @param context
	 */
	public static void clearUserdata(Context context){
		
		SharedPreferences sf   = context.getSharedPreferences("userprefs",Context.MODE_PRIVATE);
		SharedPreferences.Editor e = sf.edit();
		e.clear();
		e.commit();
	}
	
	/**
	 * 读取用户认证信息
	 * @param context
	 */
	public static UserData readUserLogindata(Context context){
		SharedPreferences pref = context.getSharedPreferences("userprefs", Context.MODE_PRIVATE);
		// A missing expiry reads as "0", which isTokenVlid treats as never expiring, so before any
		// save only the empty default token makes it false.
		return new UserData(pref.getString("token", ""), pref.getString(EXPIRESTIME, "0")
				,pref.getString(USERID, ""),pref.getString(NICKNAME, null),pref.getString(URL, null),
				pref.getString(DESRIPTION, ""));
	}
	private static void checkUserLogin(){}
}
