/*
 * Wraps one SharedPreferences store per instance: the default store when the name is null or
 * equals DEFAULT_NAME, and otherwise a private store with that name. Every getInstance call builds
 * a new wrapper. Every save, remove or clear commits at once and synchronously, so the value is
 * written when the call returns.
 */
package com.example.qebb.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * SharedPreferences 存取工具。
 * getInstance(ctx) 取默认存储（登录信息等），getInstance(ctx, name) 取指定名字的存储
 * （如 "position_my"、"userName"）。每次都返回绑定该存储的新对象，取一个不会改变另一个所读写的文件。
 */
public class PreferenceUtil {

	/** 默认存储用的键 */
	private static final String DEFAULT_NAME = "";

	private final SharedPreferences preferences;

	private PreferenceUtil(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	/** 默认存储 */
	public static PreferenceUtil getInstance(Context context) {
		return getInstance(context, DEFAULT_NAME);
	}

	/** 名为 name 的存储 */
	public static PreferenceUtil getInstance(Context context, String name) {
		// The application context is preferred so that a wrapper kept by a caller does not hold on
		// to an activity. The given context is used only when it has no application context.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		if (name == null || DEFAULT_NAME.equals(name)) {
			return new PreferenceUtil(PreferenceManager.getDefaultSharedPreferences(app));
		}
		return new PreferenceUtil(app.getSharedPreferences(name, Context.MODE_PRIVATE));
	}

	public String getString(String key, String defValue) {
		return preferences.getString(key, defValue);
	}

	/** 与 getString(key, defValue) 相同，context 只为调用方便 */
	public String getString(Context context, String key, String defValue) {
		return getString(key, defValue);
	}

	public void saveString(String key, String value) {
		// Each save opens its own editor, so several saves in a row mean several separate writes.
		preferences.edit().putString(key, value).commit();
	}

	public int getInt(String key, int defValue) {
		return preferences.getInt(key, defValue);
	}

	public void saveInt(String key, int value) {
		preferences.edit().putInt(key, value).commit();
	}

	public boolean getBoolean(String key, boolean defValue) {
		return preferences.getBoolean(key, defValue);
	}

	public void saveBoolean(String key, boolean value) {
		preferences.edit().putBoolean(key, value).commit();
	}

	public void remove(String key) {
		preferences.edit().remove(key).commit();
	}

	/** 清空本存储 */
	public void clear() {
		preferences.edit().clear().commit();
	}
}
