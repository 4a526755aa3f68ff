/*
 * Drives QQ login through the Tencent SDK in two steps. After login succeeds, it stores the openid
 * and token on the Tencent object, reports the login JSON through sendid, and then requests the
 * user profile and reports it through send. Each getInstance call rebinds the one shared instance
 * to the latest activity and callback. The host activity must forward onActivityResult so the SDK
 * can deliver the login result, and errors and cancels only show toasts.
 */
package com.example.qebb.login.tencent;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.example.qebb.R;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONObject;

/**
 * QQ授权登录：登录成功后先回调 sendid（含 openid、access_token 的登录结果），
 * 再取得QQ用户资料回调 send
 */
public class TencentUtil {

	public static final String APP_ID = "YOUR_QQ_APP_ID";
	public static final String SCOPE = "all";

	/** QQ登录结果回调 */
	public interface QqInFocCallBack {
		/** QQ用户资料（JSON：nickname、gender、province、city、figureurl_qq_2 ...） */
		public void send(String response);

		/** 登录结果（JSON：openid、access_token、expires_in） */
		public void sendid(String response);
	}

	private static TencentUtil instance;

	private Activity activity;
	private QqInFocCallBack callBack;
	private Tencent tencent;

	private TencentUtil(Activity activity, QqInFocCallBack callBack) {
		this.activity = activity;
		this.callBack = callBack;
	}

	/** 取得实例，并绑定当前界面及其回调 */
	public static TencentUtil getInstance(Activity activity, QqInFocCallBack callBack) {
		if (instance == null) {
			instance = new TencentUtil(activity, callBack);
		}
		instance.activity = activity;
		instance.callBack = callBack;
		return instance;
	}

	/** 开始QQ登录 */
	public void onClickLogin() {
		// The Tencent object is created once from the application context, then reused across
		// logins and activities.
		if (tencent == null) {
			tencent = Tencent.createInstance(APP_ID, activity.getApplicationContext());
		}
		tencent.login(activity, SCOPE, new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				// A null response counts as failure, and so does a ret that is missing or not
				// zero. The -1 default from optInt makes a missing ret fail.
				if (json == null || json.optInt("ret", -1) != 0) {
					toast(R.string.auth_error);
					return;
				}
				String openid = json.optString("openid");
				String access_token = json.optString("access_token");
				// The openid and token must be set before getUserInfo runs, because it builds its
				// request from tencent.getQQToken().
				tencent.setOpenId(openid);
				tencent.setAccessToken(access_token, json.optString("expires_in"));
				if (callBack != null) {
					callBack.sendid(json.toString());
				}
				getUserInfo();
			}

			@Override
			public void onError(UiError e) {
				toast(R.string.auth_error);
			}

			@Override
			public void onCancel() {
				toast(R.string.auth_cancel);
			}
		});
	}

	/** 取得QQ用户资料 */
	private void getUserInfo() {
		UserInfo userInfo = new UserInfo(activity, tencent.getQQToken());
		userInfo.getUserInfo(new IUiListener() {
			@Override
			public void onComplete(Object response) {
				JSONObject json = (JSONObject) response;
				// A valid profile with no callback bound falls into the else branch and shows the
				// error toast.
				if (json != null && json.optInt("ret", -1) == 0 && callBack != null) {
					callBack.send(json.toString());
				} else {
					toast(R.string.auth_error);
				}
			}

			@Override
			public void onError(UiError e) {
				toast(R.string.auth_error);
			}

			@Override
			public void onCancel() {
				toast(R.string.auth_cancel);
			}
		});
	}

	/** QQ授权界面返回时调用 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (tencent != null) {
			tencent.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void toast(int resId) {
		if (activity != null && !activity.isFinishing()) {
			Toast.makeText(activity, resId, Toast.LENGTH_SHORT).show();
		}
	}
}
