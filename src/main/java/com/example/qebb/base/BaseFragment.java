/*
 * Base for the app's support Fragments, with the same open-screen, toast and transition helpers as
 * the activity base. Toasts use the application context of the attached activity, or of mContext
 * when detached. They are shown directly on the main thread or posted to it otherwise, and are
 * dropped silently when neither context exists. Subclasses assign mContext, mActivity and mView
 * themselves and call findViewById() and initView().
 */
package com.example.qebb.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Toast;

import com.example.qebb.R;

/**
 * 所有 Fragment 的父类。子类自己给 mContext、mActivity、mView 赋值，并自己调用
 * findViewById() 和 initView()。
 */
public abstract class BaseFragment extends Fragment {

	protected Context mContext;
	protected Activity mActivity;
	/** onCreateView 中生成的界面 */
	protected View mView;

	/** 查找控件 */
	protected abstract void findViewById();

	/** 初始化控件的内容 */
	protected abstract void initView();

	/** 在本 Fragment 的界面中查找控件 */
	protected View findViewById(int id) {
		// getView() is null until onCreateView returns, so lookups made during view creation fall
		// back to mView. With both null the result is null.
		View root = getView();
		if (root == null) {
			root = mView;
		}
		return root == null ? null : root.findViewById(id);
	}

	/** 短提示，可在任何线程调用 */
	public void showShortToast(String text) {
		showToast(text, Toast.LENGTH_SHORT);
	}

	/** 短提示，可在任何线程调用 */
	public void showShortToast(int resId) {
		// Resolving the string needs a context, so with none the call does nothing.
		Context context = toastContext();
		if (context != null) {
			showToast(context.getString(resId), Toast.LENGTH_SHORT);
		}
	}

	/** 长提示，可在任何线程调用 */
	public void showLongToast(String text) {
		showToast(text, Toast.LENGTH_LONG);
	}

	private void showToast(final String text, final int duration) {
		final Context context = toastContext();
		if (context == null) {
			return;
		}
		Runnable show = new Runnable() {
			@Override
			public void run() {
				Toast.makeText(context, text, duration).show();
			}
		};
		// Shows at once on the main thread; from any other thread it posts to a main-looper
		// Handler so the Toast is created on the UI thread.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			show.run();
		} else {
			new Handler(Looper.getMainLooper()).post(show);
		}
	}

	/** 提示用的 Context：所在的 Activity，或子类保存的 mContext */
	private Context toastContext() {
		Activity activity = getActivity();
		if (activity != null) {
			// The application context is not tied to the activity's lifetime, so a toast posted
			// later does not hold the activity.
			return activity.getApplicationContext();
		}
		return mContext == null ? null : mContext.getApplicationContext();
	}

	/** 打开界面 */
	public void openActivity(Class<?> pClass) {
		openActivity(pClass, null);
	}

	/** 打开界面并带上 bundle 中的参数（bundle 可为 null） */
	public void openActivity(Class<?> pClass, Bundle pBundle) {
		// Both getActivity() and the fragment's startActivity need the fragment to be attached
		// when this runs.
		Intent intent = new Intent(getActivity(), pClass);
		if (pBundle != null) {
			intent.putExtras(pBundle);
		}
		startActivity(intent);
	}

	/** 新界面从右向左进入 */
	public void transitionLeft() {
		// Sets the host activity's pending transition, so it must follow openActivity directly.
		getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/** 界面从左向右退出 */
	public void transitionRight() {
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
