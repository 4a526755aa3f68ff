// Stand-in for the Umeng social SDK's sign-in handler base (UMSsoHandler): a platform's handler, found by
// its request code once added to the shared config. No client app is opened, so authorizeCallBack has
// nothing pending to finish.
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;

public abstract class UMSsoHandler {

	private SHARE_MEDIA platform;

	protected UMSsoHandler(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	protected void setPlatform(SHARE_MEDIA platform) {
		this.platform = platform;
	}

	public SHARE_MEDIA getPlatform() {
		return platform;
	}

	/** One request code per platform, 5700 + the platform's place in SHARE_MEDIA. */
	public int getRequestCode() {
		return 5700 + platform.ordinal();
	}

	/** Registers this handler in the shared config, replacing one with the same request code. */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
