/*
 * Base for the app's FragmentActivity screens. On creation it registers WeChat chat, WeChat
 * moments, QQ, QZone and Sina Weibo handlers with the shared social controller mController. It
 * also gives subclasses helpers to start screens, show short toasts from any thread and pick slide
 * animations. Subclasses call setContentView, then findViewById() and initView() themselves,
 * because onCreate here does neither. shareUmeng only loads per-platform content into mController;
 * the caller opens the share panel afterwards with mController.openShare, as DetailsActivity does.
 */
package com.example.qebb.base;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.widget.Toast;

import com.example.qebb.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.media.QQShareContent;
import com.umeng.socialize.media.QZoneShareContent;
import com.umeng.socialize.media.SinaShareContent;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.sso.QZoneSsoHandler;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;
import com.umeng.socialize.weixin.media.CircleShareContent;
import com.umeng.socialize.weixin.media.WeiXinShareContent;

/**
 * 所有界面的父类。子类在 setContentView 之后自己调用 findViewById() 和 initView()。
 */
public abstract class BaseActivity extends FragmentActivity {

	/** 友盟分享与第三方登录 */
	protected UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
	/** 图片加载器 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 友盟推送，用到时再取 */
	protected PushAgent pushAgent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs on every creation of every subclass, right after super.onCreate, so the platform
		// handlers are registered before any subclass code can reach shareUmeng or openShare.
		addPlatforms();
	}

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化控件的内容 */
	protected abstract void initView();

	/**
	 * 向友盟注册分享与登录用的平台（微信、微信朋友圈、QQ、QQ空间、新浪微博）
	 */
	private void addPlatforms() {
		String wxAppId = "YOUR_WECHAT_APP_ID";
		String wxAppSecret = "YOUR_WECHAT_APP_SECRET";
		// One WeChat handler serves chats; a second one, switched to moments with
		// setToCircle(true), uses the same app id and secret.
		new UMWXHandler(this, wxAppId, wxAppSecret).addToSocialSDK();
		UMWXHandler circleHandler = new UMWXHandler(this, wxAppId, wxAppSecret);
		circleHandler.setToCircle(true);
		circleHandler.addToSocialSDK();
		String qqAppId = "YOUR_QQ_APP_ID";
		String qqAppKey = "YOUR_QQ_APP_KEY";
		// QQ and QZone are registered with the same app id and key.
		new UMQQSsoHandler(this, qqAppId, qqAppKey).addToSocialSDK();
		new QZoneSsoHandler(this, qqAppId, qqAppKey).addToSocialSDK();
		new SinaSsoHandler().addToSocialSDK();
		// Limits the share panel to these five platforms.
		mController.getConfig().setPlatforms(SHARE_MEDIA.WEIXIN, SHARE_MEDIA.WEIXIN_CIRCLE,
				SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE, SHARE_MEDIA.SINA);
	}

	/** 打开界面 */
	public void openActivity(Class<?> pClass) {
		// Delegates with a null bundle, so the intent carries no extras.
		openActivity(pClass, null);
	}

	/** 打开界面并带上 bundle 中的参数（bundle 可为 null） */
	public void openActivity(Class<?> pClass, Bundle pBundle) {
		Intent intent = new Intent(this, pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/** 短提示，可在任何线程调用 */
	public void showShortToast(final String text) {
		// Posts to the UI thread because a Toast must be created there; when the caller is already
		// on it, runOnUiThread runs the task at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(BaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 短提示，可在任何线程调用 */
	public void showShortToast(int resId) {
		// The resource is resolved on the calling thread, then shown through the String overload.
		showShortToast(getString(resId));
	}

	/** 新界面从右向左进入 */
	public void transitionLeft() {
		// overridePendingTransition only affects a transition when it is called right after
		// startActivity or finish.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 界面从左向右退出 */
	public void transitionRight() {
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/** 新界面从下向上进入 */
	public void transitionTop() {
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
	}

	/** 界面从上向下退出 */
	public void transitionBottom() {
		overridePendingTransition(R.anim.push_top_in, R.anim.push_bottom_out);
	}

	/**
	 * 设置分享内容（微信、朋友圈、QQ、QQ空间、新浪微博），之后由调用方 mController.openShare 打开
	 * 
	 * @param title 标题
	 * @param url 点开分享后进入的地址
	 * @param imageUrl 分享的图片地址
	 * @param content 分享的文字
	 * @param type 0 网页，1 玩法地点，2 专题，3/4 玩地网页，5 玩记，6 图片，7 活动，8 分享应用
	 */
	public void shareUmeng(String title, String url, String imageUrl, String content, int type) {
		// Weibo text is built separately because the Sina content gets no title. For example,
		// title "Zoo", empty content and url "u" give content "Zoo" and Weibo text "Zoo Zoo u".
		String sinaText;
		// Type 8 ignores the passed title and content and uses the app's own share strings. Every
		// other type value takes the same path below.
		if (type == 8) {
			// 分享应用：文字用应用自己的介绍
			title = getString(R.string.appshare_title);
			content = getString(R.string.appshare_desn);
			sinaText = getString(R.string.appshare_sinedesn) + " " + url;
		} else {
			// An empty title falls back to the app name and an empty content falls back to the
			// title, so no platform gets blank text.
			if (TextUtils.isEmpty(title)) {
				title = getString(R.string.app_name);
			}
			if (TextUtils.isEmpty(content)) {
				content = title;
			}
			sinaText = title + " " + content + " " + url;
		}
		// One image object built from imageUrl is reused for the default content and for all five
		// platform objects.
		UMImage image = new UMImage(this, imageUrl);

		// Default text and image for any platform without its own content object.
		mController.setShareContent(content);
		mController.setShareMedia(image);

		// Each platform object below gets the title, text, target url and image, then is
		// registered on the controller.
		WeiXinShareContent weixin = new WeiXinShareContent();
		weixin.setTitle(title);
		weixin.setShareContent(content);
		weixin.setTargetUrl(url);
		weixin.setShareImage(image);
		mController.setShareMedia(weixin);

		// 朋友圈只显示标题
		CircleShareContent circle = new CircleShareContent();
		circle.setTitle(title);
		circle.setShareContent(content);
		circle.setTargetUrl(url);
		circle.setShareImage(image);
		mController.setShareMedia(circle);

		QQShareContent qq = new QQShareContent();
		qq.setTitle(title);
		qq.setShareContent(content);
		qq.setTargetUrl(url);
		qq.setShareImage(image);
		mController.setShareMedia(qq);

		QZoneShareContent qzone = new QZoneShareContent();
		qzone.setTitle(title);
		qzone.setShareContent(content);
		qzone.setTargetUrl(url);
		qzone.setShareImage(image);
		mController.setShareMedia(qzone);

		// 微博没有标题与链接字段，都写进文字里
		SinaShareContent sina = new SinaShareContent();
		// sinaText is used here instead of content, so the title and url appear in the Weibo text
		// itself.
		sina.setShareContent(sinaText);
		sina.setTargetUrl(url);
		sina.setShareImage(image);
		mController.setShareMedia(sina);
	}
}
