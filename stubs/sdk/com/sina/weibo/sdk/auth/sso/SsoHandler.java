// Stand-in for the Weibo SDK's client sign-in (SsoHandler): there is no Weibo client, so authorize() goes
// through WeiboAuth's stand-in account and authorizeCallBack has nothing pending to finish.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {

	private final Activity activity;
	private final WeiboAuth weiboAuth;

	public SsoHandler(Activity activity, WeiboAuth weiboAuth) {
		this.activity = activity;
		this.weiboAuth = weiboAuth;
	}

	public Activity getActivity() {
		return activity;
	}

	public void authorize(WeiboAuthListener listener) {
		weiboAuth.authorize(listener);
	}

	/** The stand-in answers without an activity result, so there is nothing to hand on here. */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
