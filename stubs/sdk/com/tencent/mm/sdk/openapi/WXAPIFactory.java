// Stand-in for the WeChat SDK's factory (WXAPIFactory): hands out an IWXAPI that talks to no client;
// the WeChat client counts as installed only when System property qebb.wx.installed is "true".
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

public class WXAPIFactory {

	private WXAPIFactory() {
	}

	public static IWXAPI createWXAPI(Context context, final String appId) {
		return new IWXAPI() {
			private String registeredAppId = appId;

			@Override
			public boolean registerApp(String id) {
				registeredAppId = id;
				return registeredAppId != null;
			}

			@Override
			public boolean isWXAppInstalled() {
				return Boolean.parseBoolean(System.getProperty("qebb.wx.installed", "false"));
			}

			@Override
			public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
				if (intent == null || !intent.hasExtra(BaseResp.EXTRA_ERR_CODE)) {
					return false;
				}
				BaseResp resp = new BaseResp();
				resp.errCode = intent.getIntExtra(BaseResp.EXTRA_ERR_CODE, 0);
				handler.onResp(resp);
				return true;
			}
		};
	}
}
