/*
 * Base for the tabbed home screen, built on the deprecated TabActivity. It offers the same
 * open-screen, any-thread toast and slide-transition helpers as BaseActivity, but does not
 * register social platforms. Nothing in this class assigns tabHost; subclasses fill it and call
 * findViewById() and initView() themselves.
 */
package com.example.qebb.base;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TabHost;
import android.widget.Toast;

import com.example.qebb.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.message.PushAgent;

/**
 * 首页（标签页）的父类。子类自己调用 findViewById() 和 initView()。
 */
@SuppressWarnings("deprecation")
public abstract class HomeBaseActivity extends TabActivity {

	/** 首页的标签 */
	protected TabHost tabHost;
	/** 图片加载器 */
	protected ImageLoader imageLoader = ImageLoader.getInstance();
	/** 友盟推送，用到时再取 */
	protected PushAgent pushAgent;

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化控件的内容 */
	protected abstract void initView();

	/** 打开界面 */
	public void openActivity(Class<?> pClass) {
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
		// runOnUiThread lets background callbacks show a toast; on the UI thread it runs the task
		// at once.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(HomeBaseActivity.this, text, Toast.LENGTH_SHORT).show();
			}
		});
	}

	/** 短提示，可在任何线程调用 */
	public void showShortToast(int resId) {
		showShortToast(getString(resId));
	}

	/** 新界面从右向左进入 */
	public void transitionLeft() {
		// Only takes effect when called right after startActivity.
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 新界面从下向上进入 */
	public void transitionTop() {
		overridePendingTransition(R.anim.push_bottom_in, R.anim.push_top_out);
	}
}
