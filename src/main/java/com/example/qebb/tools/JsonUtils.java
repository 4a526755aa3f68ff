/*
 * Turns the area-list reply into Province objects, and writes login results into the default
 * preference store. cityJsonFromService checks the reply envelope with org.json and hands only the
 * data array to Gson. svaeToken writes six keys that other screens read back, such as user_id.
 */
package com.example.qebb.tools;

import android.content.Context;

import com.example.qebb.bean.Province;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON 相关的公用方法
 */
public class JsonUtils {

	/**
	 * 解析 UserOauth/get_area 的返回：
	 * {"code":"1","message":"","data":[{"pName":"省名","subarea":[{"id":"地区id","cName":"市名"}]}]}
	 * code 不是 "1" 或没有 data 时返回空列表。
	 */
	public static List<Province> cityJsonFromService(String json, Context context) {
		// The list is created up front so that every exit, including both catch blocks, returns a
		// non-null list that may be empty.
		List<Province> provinces = new ArrayList<Province>();
		try {
			JSONObject object = new JSONObject(json);
			if (!"1".equals(object.optString("code"))) {
				return provinces;
			}
			JSONArray data = object.optJSONArray("data");
			if (data == null) {
				return provinces;
			}
			// Gson parses the array's text a second time. A Gson syntax error is a
			// RuntimeException, so it lands in the second catch before anything is added.
			List<Province> parsed = new Gson().fromJson(data.toString(),
					new TypeToken<List<Province>>() {
					}.getType());
			if (parsed != null) {
				provinces.addAll(parsed);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		return provinces;
	}

	/**
	 * 把登录得到的信息存入默认存储
	 */
	public static void svaeToken(Context context, String oauth_token,
			String oauth_token_secret, String is_full, String uid,
			String friend_code, String spouse_code) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		preferenceUtil.saveString("oauth_token", oauth_token);
		preferenceUtil.saveString("oauth_token_secret", oauth_token_secret);
		preferenceUtil.saveString("is_full", is_full);
		preferenceUtil.saveString("user_id", uid);
		preferenceUtil.saveString("friend_code", friend_code);
		preferenceUtil.saveString("spouse_code", spouse_code);
	}
}
