// Stand-in for the Weibo SDK's sign-in listener: told the outcome of WeiboAuth.authorize.
package com.sina.weibo.sdk.auth;

import android.os.Bundle;

import com.sina.weibo.sdk.exception.WeiboException;

public interface WeiboAuthListener {

	/** values holds "uid", "access_token" and "expires_in". */
	void onComplete(Bundle values);

	void onWeiboException(WeiboException e);

	void onCancel();
}
