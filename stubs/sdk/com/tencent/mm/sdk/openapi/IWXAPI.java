// Stand-in for the WeChat SDK's API handle (IWXAPI): what the app may ask of the WeChat client.
package com.tencent.mm.sdk.openapi;

public interface IWXAPI {

	boolean registerApp(String appId);

	/** False unless System property qebb.wx.installed is "true". */
	boolean isWXAppInstalled();
}
