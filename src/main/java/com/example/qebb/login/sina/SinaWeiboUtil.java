/*
 * Runs Sina Weibo OAuth through the Weibo SDK and passes the user id and access token back to the
 * screen through wbDataCallBack. getInstance binds one shared instance to the latest activity and
 * callback. authoToWb builds a fresh SsoHandler and starts authorization, and the host activity
 * must forward its onActivityResult here so the handler can finish the exchange. Failure and
 * cancel only show a toast, and onPause suppresses the toast until the next getInstance or
 * authoToWb call.
 */
package com.example.qebb.login.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.example.qebb.R;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;

import java.util.HashMap;
import java.util.Map;

/**
 * 新浪微博授权登录：授权成功后把微博用户id（"id"）和 access_token（"token"）回调给界面
 */
public class SinaWeiboUtil {

	public static final String APP_KEY = "YOUR_WEIBO_APP_KEY";
	public static final String REDIRECT_URL = "https://api.weibo.com/oauth2/default.html";
	public static final String SCOPE = "all";

	/** 授权结果回调 */
	public interface wbDataCallBack {
		/** map: "id" 微博用户id，"token" access_token */
		public void sendtoken(Map<String, String> map);
	}

	private static SinaWeiboUtil instance;

	private Activity activity;
	private wbDataCallBack callBack;
	private SsoHandler ssoHandler;
	/** 界面已暂停：此时到达的授权结果仍然回调（界面恢复后处理），但不再弹提示 */
	private boolean paused;

	private SinaWeiboUtil(Activity activity, wbDataCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
	}

	/** 取得实例，并绑定当前界面及其回调 */
	public static SinaWeiboUtil getInstance(Activity activity, wbDataCallBack callBack) {
		if (instance == null) {
			instance = new SinaWeiboUtil(activity, callBack);
		} else if (instance.activity != activity) {
			// The SsoHandler was built around the previous activity, so it is dropped when the
			// activity changes. onActivityResult then does nothing until authoToWb runs again.
			instance.activity = activity;
			instance.ssoHandler = null;
		}
		// The callback and the pause flag are reset on every call, even for the same activity, so
		// the result goes to the most recent caller.
		instance.callBack = callBack;
		instance.paused = false;
		return instance;
	}

	/** 开始微博授权 */
	public void authoToWb() {
		paused = false;
		WeiboAuth weiboAuth = new WeiboAuth(activity, APP_KEY, REDIRECT_URL, SCOPE);
		ssoHandler = new SsoHandler(activity, weiboAuth);
		ssoHandler.authorize(new AuthListener());
	}

	public void onPause() {
		paused = true;
	}

	/** 微博客户端授权返回时调用 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Before authoToWb runs, or after a rebind to another activity, there is no handler, and
		// the result is ignored.
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	private void toast(int resId) {
		if (!paused && activity != null && !activity.isFinishing()) {
			Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
		}
	}

	private class AuthListener implements WeiboAuthListener {

		@Override
		public void onComplete(Bundle values) {
			Oauth2AccessToken accessToken = Oauth2AccessToken.parseAccessToken(values);
			// A token that does not parse, or is no longer valid, only triggers the failure toast,
			// and the callback is not called.
			if (accessToken != null && accessToken.isSessionValid()) {
				Map<String, String> map = new HashMap<String, String>();
				map.put("id", accessToken.getUid());
				map.put("token", accessToken.getToken());
				if (callBack != null) {
					callBack.sendtoken(map);
				}
			} else {
				toast(R.string.weibosdk_demo_toast_auth_failed);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
			toast(R.string.weibosdk_demo_toast_auth_failed);
		}

		@Override
		public void onCancel() {
			toast(R.string.weibosdk_demo_toast_auth_canceled);
		}
	}
}
