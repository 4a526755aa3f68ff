// Stand-in for the Weibo SDK's sign-in (WeiboAuth): no Weibo client or web page is opened; authorize()
// grants a stand-in account and answers, on the main looper, with its token bundle ("uid",
// "access_token", "expires_in"), read from System properties qebb.sso.uid, qebb.sso.access_token and
// qebb.sso.expires_in.
package com.sina.weibo.sdk.auth;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class WeiboAuth {

	private final Context context;
	private final String appKey;
	private final String redirectUrl;
	private final String scope;

	public WeiboAuth(Context context, String appKey, String redirectUrl, String scope) {
		this.context = context;
		this.appKey = appKey;
		this.redirectUrl = redirectUrl;
		this.scope = scope;
	}

	public Context getContext() {
		return context;
	}

	public String getAppKey() {
		return appKey;
	}

	/** Signs the stand-in account in; the listener hears back on the main looper. */
	public void authorize(final WeiboAuthListener listener) {
		if (listener == null) {
			return;
		}
		final Bundle values = new Bundle();
		values.putString("uid", System.getProperty("qebb.sso.uid", "2000000001"));
		values.putString("access_token", System.getProperty("qebb.sso.access_token", "standin-access-token"));
		values.putString("expires_in", System.getProperty("qebb.sso.expires_in", "86400"));
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onComplete(values);
			}
		});
	}
}
