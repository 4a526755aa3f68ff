package com.example.qebb.views.pullable;

/**
 * 放在PullToRefreshLayout中的内容View实现此接口, 告诉布局此时能否下拉或上拉.
 */
public interface Pullable {

	/** 内容已在顶部, 可以下拉刷新 */
	boolean canPullDown();

	/** 内容已到底部, 可以上拉加载 */
	boolean canPullUp();
}
