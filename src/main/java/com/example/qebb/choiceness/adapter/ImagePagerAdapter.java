/*
 * Pages through View instances the caller builds in advance, reusing them rather than inflating
 * new ones. instantiateItem attaches the view at a position, and destroyItem detaches it again.
 */
package com.example.qebb.choiceness.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 广告轮播的翻页适配器：每页是调用方已建好的 View（点击事件由调用方设置）
 */
public class ImagePagerAdapter extends PagerAdapter {
	private List<View> viewList;

	public ImagePagerAdapter(List<View> viewList, Context context) {
		this.viewList = viewList;
	}

	@Override
	public int getCount() {
		return viewList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = viewList.get(position);
		// 同一个 View 只能有一个父布局
		if (view.getParent() instanceof ViewGroup) {
			((ViewGroup) view.getParent()).removeView(view);
		}
		container.addView(view);
		// The view is its own key, so isViewFromObject compares by identity.
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
