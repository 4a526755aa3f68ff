/*
 * Pager whose two touch entry points delegate to ViewPager but catch IllegalArgumentException,
 * print its trace and report the event as not handled.
 */
package com.example.qebb.publish.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 装可缩放图片的ViewPager. 多点缩放时ViewPager可能抛IllegalArgumentException(pointerIndex out of
 * range), 这里吞掉它, 不让页面崩溃.
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// False means the pager does not take this gesture away from its page.
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
			return super.onTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		}
	}
}
