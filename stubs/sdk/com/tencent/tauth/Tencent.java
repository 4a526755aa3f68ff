// Stand-in for the QQ SDK's entry point (Tencent): no QQ client or web page is opened; login() grants a
// stand-in account and answers, on the main looper, with a JSON object holding ret 0, "openid",
// "access_token" and "expires_in" (System properties qebb.sso.openid, qebb.sso.access_token,
// qebb.sso.expires_in).
package com.tencent.tauth;

import org.json.JSONException;
import org.json.JSONObject;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

public class Tencent {

	private final QQToken qqToken;

	private Tencent(String appId) {
		qqToken = new QQToken(appId);
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(appId);
	}

	/** Signs the stand-in account in; returns 0 (started) and answers the listener on the main looper. */
	public int login(Activity activity, String scope, final IUiListener listener) {
		final String openid = System.getProperty("qebb.sso.openid", "standin-qq-openid");
		final String accessToken = System.getProperty("qebb.sso.access_token", "standin-access-token");
		final String expiresIn = System.getProperty("qebb.sso.expires_in", "86400");
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				JSONObject response = new JSONObject();
				try {
					response.put("ret", 0);
					response.put("msg", "");
					response.put("openid", openid);
					response.put("access_token", accessToken);
					response.put("expires_in", expiresIn);
				} catch (JSONException e) {
					if (listener != null) {
						listener.onError(new UiError(-1, e.getMessage(), null));
					}
					return;
				}
				qqToken.setOpenId(openid);
				qqToken.setAccessToken(accessToken, expiresIn);
				if (listener != null) {
					listener.onComplete(response);
				}
			}
		});
		return 0;
	}

	public void logout(Context context) {
		qqToken.setOpenId(null);
		qqToken.setAccessToken(null, "0");
	}

	public boolean isSessionValid() {
		return qqToken.isSessionValid();
	}

	public String getAppId() {
		return qqToken.getAppId();
	}

	public String getOpenId() {
		return qqToken.getOpenId();
	}

	public void setOpenId(String openId) {
		qqToken.setOpenId(openId);
	}

	public String getAccessToken() {
		return qqToken.getAccessToken();
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		qqToken.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return qqToken;
	}

	/** The stand-in answers without an activity result, so no result is ever its own. */
	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
