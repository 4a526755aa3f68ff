/*
 * A ScrollView that passes each new vertical scroll offset to an optional listener and drops the
 * horizontal offsets.
 */
package com.example.qebb.views.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时把纵向位置告诉OnScrollListener的ScrollView(调用者据此改变标题栏的透明度等).
 */
public class AlphaScrollView extends ScrollView {

	private OnScrollListener onScrollListener;

	public AlphaScrollView(Context context) {
		super(context);
	}

	public AlphaScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AlphaScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnScrollListener(OnScrollListener onScrollListener) {
		this.onScrollListener = onScrollListener;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// With no listener set, scrolling behaves like a plain ScrollView.
		if (onScrollListener != null) {
			// t is the new top offset in pixels, e.g. 120 after scrolling 120 px down from the
			// top.
			onScrollListener.onScroll(t);
		}
	}

	/**
	 * 滚动的回调
	 */
	public interface OnScrollListener {
		/**
		 * @param scrollY 纵向滚动的距离
		 */
		void onScroll(int scrollY);
	}
}
