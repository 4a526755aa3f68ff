// Stand-in for the WeChat SDK's factory (WXAPIFactory): hands out an IWXAPI that talks to no client;
// the WeChat client counts as installed only when System property qebb.wx.installed is "true".
package com.tencent.mm.sdk.openapi;

import android.content.Context;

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
		};
	}
}
