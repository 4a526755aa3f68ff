// Stand-in for the Umeng social SDK's UMSocialService: keeps the share content set on it and opens
// nothing. openShare/directShare record what would be shared (getOpenShareCount, getSharedContent,
// getSharedImage, getSharedPlatformContent, getDirectSharePlatform) so a test can see it; directShare
// answers with STATUS_NOT_SENT, as no platform app is there. doOauthVerify grants a stand-in account and
// getPlatformInfo answers its profile (status 200), both on the main looper, from System properties
// qebb.sso.openid, qebb.sso.uid, qebb.sso.access_token, qebb.sso.expires_in, qebb.sso.nickname,
// qebb.sso.gender (男/女), qebb.sso.province, qebb.sso.city, qebb.sso.avatar.
package com.umeng.socialize.controller;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.BaseShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMediaObject;

public class UMSocialService {

	/** Status a direct share answers with: nothing was sent, as there is no platform app. */
	public static final int STATUS_NOT_SENT = 40000;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private final SocializeEntity entity;

	private String shareContent;
	private UMImage shareImage;
	private final Map<SHARE_MEDIA, BaseShareContent> platformContents = new HashMap<SHARE_MEDIA, BaseShareContent>();

	private int openShareCount;
	private String sharedContent;
	private UMImage sharedImage;
	private Map<SHARE_MEDIA, BaseShareContent> sharedPlatformContents = new HashMap<SHARE_MEDIA, BaseShareContent>();
	private SHARE_MEDIA directSharePlatform;

	UMSocialService(String descriptor) {
		entity = new SocializeEntity(descriptor);
	}

	public SocializeConfig getConfig() {
		return SocializeConfig.getSocializeConfig();
	}

	public void setShareContent(String content) {
		shareContent = content;
	}

	public String getShareContent() {
		return shareContent;
	}

	/** A UMImage becomes the share image; a platform's share content is kept for that platform. */
	public void setShareMedia(UMediaObject media) {
		if (media instanceof UMImage) {
			shareImage = (UMImage) media;
		} else if (media instanceof BaseShareContent) {
			BaseShareContent content = (BaseShareContent) media;
			platformContents.put(content.getTargetPlatform(), content);
		}
	}

	public UMImage getShareImage() {
		return shareImage;
	}

	/** Opens no panel; records the content that the panel would share. */
	public void openShare(Activity activity, boolean forceLogin) {
		recordShare();
	}

	/** Sends nothing; records the content, then tells the listener STATUS_NOT_SENT on the main looper. */
	public void directShare(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.SnsPostListener listener) {
		recordShare();
		directSharePlatform = platform;
		if (listener == null) {
			return;
		}
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				listener.onComplete(platform, STATUS_NOT_SENT, entity);
			}
		});
	}

	private void recordShare() {
		openShareCount++;
		sharedContent = shareContent;
		sharedImage = shareImage;
		sharedPlatformContents = new HashMap<SHARE_MEDIA, BaseShareContent>(platformContents);
	}

	public int getOpenShareCount() {
		return openShareCount;
	}

	public String getSharedContent() {
		return sharedContent;
	}

	public UMImage getSharedImage() {
		return sharedImage;
	}

	public BaseShareContent getSharedPlatformContent(SHARE_MEDIA platform) {
		return sharedPlatformContents.get(platform);
	}

	public SHARE_MEDIA getDirectSharePlatform() {
		return directSharePlatform;
	}

	/** Grants the stand-in account: onStart, then onComplete with "uid", "openid", "access_token", "expires_in". */
	public void doOauthVerify(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMAuthListener listener) {
		if (listener == null) {
			return;
		}
		final Bundle value = new Bundle();
		value.putString("uid", platform == SHARE_MEDIA.SINA ? weiboUid() : openid(platform));
		value.putString("openid", openid(platform));
		value.putString("access_token", System.getProperty("qebb.sso.access_token", "standin-access-token"));
		value.putString("expires_in", System.getProperty("qebb.sso.expires_in", "86400"));
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart(platform);
				listener.onComplete(value, platform);
			}
		});
	}

	/** Answers onStart, then onComplete(200, profile) with the keys each platform's profile has. */
	public void getPlatformInfo(Context context, final SHARE_MEDIA platform,
			final SocializeListeners.UMDataListener listener) {
		if (listener == null) {
			return;
		}
		final Map<String, Object> info = profile(platform);
		handler.post(new Runnable() {
			@Override
			public void run() {
				listener.onStart();
				if (info == null) {
					listener.onComplete(STATUS_NOT_SENT, null);
				} else {
					listener.onComplete(200, info);
				}
			}
		});
	}

	private static Map<String, Object> profile(SHARE_MEDIA platform) {
		String gender = System.getProperty("qebb.sso.gender", "男");
		String province = System.getProperty("qebb.sso.province", "上海");
		String city = System.getProperty("qebb.sso.city", "黄浦");
		String avatar = System.getProperty("qebb.sso.avatar", "");
		Map<String, Object> info = new LinkedHashMap<String, Object>();
		switch (platform) {
		case WEIXIN:
		case WEIXIN_CIRCLE:
			info.put("openid", openid(platform));
			info.put("nickname", System.getProperty("qebb.sso.nickname", "微信用户"));
			info.put("sex", "女".equals(gender) ? 2 : 1);
			info.put("province", province);
			info.put("city", city);
			info.put("headimgurl", avatar);
			return info;
		case QQ:
		case QZONE:
			info.put("uid", openid(platform));
			info.put("screen_name", System.getProperty("qebb.sso.nickname", "QQ用户"));
			info.put("gender", gender);
			info.put("province", province);
			info.put("city", city);
			info.put("profile_image_url", avatar);
			return info;
		case SINA:
			info.put("uid", weiboUid());
			info.put("screen_name", System.getProperty("qebb.sso.nickname", "微博用户"));
			info.put("gender", gender);
			info.put("location", province + " " + city);
			info.put("profile_image_url", avatar);
			return info;
		default:
			return null;
		}
	}

	private static String openid(SHARE_MEDIA platform) {
		String fallback = platform == SHARE_MEDIA.WEIXIN || platform == SHARE_MEDIA.WEIXIN_CIRCLE
				? "standin-wx-openid" : "standin-qq-openid";
		return System.getProperty("qebb.sso.openid", fallback);
	}

	private static String weiboUid() {
		return System.getProperty("qebb.sso.uid", "2000000001");
	}
}
