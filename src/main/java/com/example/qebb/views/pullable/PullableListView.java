/*
 * Applies the same top and bottom tests as the grid version to a ListView, plus two flags set by
 * setDown and setUp. A cleared flag makes the matching check return false before any position is
 * read.
 */
package com.example.qebb.views.pullable;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * 可在PullToRefreshLayout中下拉刷新、上拉加载的ListView. setDown/setUp开关两个方向.
 */
public class PullableListView extends ListView implements Pullable {

	private boolean down = true;
	private boolean up = true;

	public PullableListView(Context context) {
		super(context);
	}

	public PullableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullableListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/** false时不能下拉刷新 */
	public void setDown(boolean down) {
		this.down = down;
	}

	/** false时不能上拉加载 */
	public void setUp(boolean up) {
		this.up = up;
	}

	@Override
	public boolean canPullDown() {
		// The flag is tested before the empty check, so a disabled pull down stays off even with
		// no items.
		if (!down) {
			return false;
		}
		if (getCount() == 0) {
			return true;
		}
		// At position 0 the first child must also sit no higher than the top padding, so a partly
		// scrolled first row does not count as the top.
		View first = getChildAt(0);
		return getFirstVisiblePosition() == 0 && first != null
				&& first.getTop() >= getPaddingTop();
	}

	@Override
	public boolean canPullUp() {
		if (!up || getCount() == 0) {
			return false;
		}
		// Child indexes are relative to the first visible position, e.g. positions 5 to 12 shown
		// gives child 7.
		View last = getChildAt(getLastVisiblePosition() - getFirstVisiblePosition());
		return getLastVisiblePosition() == getCount() - 1 && last != null
				&& last.getBottom() <= getHeight() - getPaddingBottom();
	}
}
