/*
 * Adds no behaviour to AlphaScrollView: each of the three constructors passes its arguments
 * straight to the matching superclass constructor, so scrolling and any callbacks come from
 * AlphaScrollView.
 */
package com.example.qebb.usercenter.view;

import android.content.Context;
import android.util.AttributeSet;

import com.example.qebb.views.scroll.AlphaScrollView;

/**
 * 用户中心的ScrollView: 滚动时通过MyScrollView.OnScrollListener(继承自AlphaScrollView)回调纵向位置.
 */
public class MyScrollView extends AlphaScrollView {

	public MyScrollView(Context context) {
		super(context);
	}

	public MyScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MyScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
