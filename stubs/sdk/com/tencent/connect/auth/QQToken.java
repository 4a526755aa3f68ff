// Stand-in for the QQ SDK's token holder (QQToken): app id, openid and access token of the signed-in user.
package com.tencent.connect.auth;

import android.text.TextUtils;

public class QQToken {

	private final String appId;
	private String openId;
	private String accessToken;
	private long expireTime;

	public QQToken(String appId) {
		this.appId = appId;
	}

	public String getAppId() {
		return appId;
	}

	public String getOpenId() {
		return openId;
	}

	public void setOpenId(String openId) {
		this.openId = openId;
	}

	public String getAccessToken() {
		return accessToken;
	}

	/** expiresIn: seconds from now, as text. */
	public void setAccessToken(String accessToken, String expiresIn) {
		this.accessToken = accessToken;
		long seconds = 0;
		try {
			seconds = Long.parseLong(expiresIn);
		} catch (Exception e) {
			seconds = 0;
		}
		expireTime = seconds > 0 ? System.currentTimeMillis() + seconds * 1000L : 0;
	}

	public long getExpireTimeInSecond() {
		return expireTime == 0 ? 0 : Math.max(0, (expireTime - System.currentTimeMillis()) / 1000L);
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(accessToken) && !TextUtils.isEmpty(openId)
				&& expireTime > System.currentTimeMillis();
	}
}
