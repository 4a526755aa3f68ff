// Stand-in for the WeChat SDK's answer to a request (BaseResp): the result code that the WeChat
// client hands back to the app's entry screen.
package com.tencent.mm.sdk.openapi;

public class BaseResp {

	/** The extra of the intent that carries errCode to the app's entry screen. */
	public static final String EXTRA_ERR_CODE = "wx_errcode";

	/** 0 done, -2 cancelled by the user, other values failed. */
	public int errCode;
}
