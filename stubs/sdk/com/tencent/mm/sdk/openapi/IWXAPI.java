// Stand-in for the WeChat SDK's API handle (IWXAPI): what the app may ask of the WeChat client.
package com.tencent.mm.sdk.openapi;

import android.content.Intent;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** False unless System property qebb.wx.installed is "true". */
	boolean isWXAppInstalled();

	/** Hands the answer that an intent from the WeChat client carries to the handler; false if it carries none. */
	boolean handleIntent(Intent intent, IWXAPIEventHandler handler);
}
