/*
 * Checks three conditions in order on every broadcast: WiFi connected, the stored isfabu value
 * equals 5, and both stored OAuth strings non-empty. Only when all three pass does it start the
 * polling upload service with those two tokens.
 */
package com.example.qebb.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.example.qebb.publish.service.UpLoadingIntentService;
import com.example.qebb.publish.tools.PollingUtils;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;

/**
 * 网络变化监听：发布时选择了“暂不”（isfabu 为 5，等待WiFi）的照片，在WiFi恢复后重新开始上传
 */
public class NetReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (!NetWorks.isWifiConnected(context)) {
			return;
		}
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		if (preferenceUtil.getInt("isfabu", 0) != 5) {
			return;
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		// Missing tokens default to empty strings, so a signed-out user returns here without
		// scheduling anything.
		if ("".equals(oauth_token) || "".equals(oauth_token_secret)) {
			return;
		}
		PollingUtils.startPollingService(context, 40, UpLoadingIntentService.class,
				"com.bbqn.intentservice", true, oauth_token, oauth_token_secret);
	}
}
