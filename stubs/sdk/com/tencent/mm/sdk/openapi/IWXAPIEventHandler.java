// Stand-in for the WeChat SDK's callback (IWXAPIEventHandler): the app's entry screen hears the
// WeChat client's answer through it.
package com.tencent.mm.sdk.openapi;

public interface IWXAPIEventHandler {

	void onResp(BaseResp resp);
}
