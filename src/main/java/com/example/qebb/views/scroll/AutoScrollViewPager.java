/*
 * A ViewPager that flips pages on a timer. startAutoScroll queues a message on a main-looper
 * handler, and each handled message moves one page in the set direction and queues the next one.
 * stopAutoScroll or a touch removes the queued message. At construction, ViewPager's private
 * scroller is swapped by reflection for one that multiplies scroll durations by a factor, and that
 * factor is raised only around automatic flips. Detach and attach drop and requeue the message
 * without changing the on or off state.
 */
package com.example.qebb.views.scroll;

import java.lang.reflect.Field;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * 自动轮播的ViewPager: 每隔interval毫秒翻到下一页(或上一页), 到头时可循环.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int DEFAULT_INTERVAL = 1500;
	/** 向前(上一页)翻 */
	public static final int LEFT = 0;
	/** 向后(下一页)翻 */
	public static final int RIGHT = 1;

	/**
	 * The only message code; sendScrollMessage removes any queued copy first, so at most one is
	 * pending.
	 */
	private static final int SCROLL_WHAT = 0;

	private long interval = DEFAULT_INTERVAL;
	private int direction = RIGHT;
	private boolean isCycle = true;
	private boolean stopScrollWhenTouch = true;
	private boolean isBorderAnimation = true;
	private double autoScrollFactor = 1.0;

	private boolean isAutoScroll = false;
	private boolean isStopByTouch = false;
	private FactorScroller scroller;
	/**
	 * Bound to the main looper, so automatic page changes run on the UI thread.
	 */
	private final Handler handler;

	public AutoScrollViewPager(Context context) {
		super(context);
		handler = new ScrollHandler();
		setViewPagerScroller();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		handler = new ScrollHandler();
		setViewPagerScroller();
	}

	private class ScrollHandler extends Handler {
		ScrollHandler() {
			super(Looper.getMainLooper());
		}

		@Override
		public void handleMessage(Message msg) {
			// A message that arrives after auto scrolling was switched off is dropped.
			if (msg.what == SCROLL_WHAT && isAutoScroll) {
				// The factor stretches only the scroll that scrollOnce starts; it is set back to 1
				// right after, so swipes by hand keep their normal speed.
				scroller.setFactor(autoScrollFactor);
				scrollOnce();
				scroller.setFactor(1);
				// The next flip waits for the interval plus the length of the scroll just started,
				// e.g. 1500 + 2 × 300 = 2100 ms with factor 2 and a 300 ms page scroll.
				sendScrollMessage(interval + scroller.getDuration());
			}
		}
	}

	/** 开始自动轮播, 第一次翻页在interval之后 */
	public void startAutoScroll() {
		isAutoScroll = true;
		// The first flip comes after one interval; calling this while already running restarts the
		// wait.
		sendScrollMessage(interval);
	}

	/** 停止自动轮播 */
	public void stopAutoScroll() {
		isAutoScroll = false;
		handler.removeMessages(SCROLL_WHAT);
	}

	private void sendScrollMessage(long delayTimeInMills) {
		handler.removeMessages(SCROLL_WHAT);
		handler.sendEmptyMessageDelayed(SCROLL_WHAT, delayTimeInMills);
	}

	/** 用可调速度的Scroller替换ViewPager自己的Scroller */
	private void setViewPagerScroller() {
		try {
			// Reads ViewPager's private mScroller and sInterpolator fields, so the replacement
			// scroller keeps the pager's own easing curve.
			Field scrollerField = ViewPager.class.getDeclaredField("mScroller");
			scrollerField.setAccessible(true);
			Field interpolatorField = ViewPager.class.getDeclaredField("sInterpolator");
			interpolatorField.setAccessible(true);
			scroller = new FactorScroller(getContext(), (Interpolator) interpolatorField.get(null));
			scrollerField.set(this, scroller);
		} catch (Exception e) {
			e.printStackTrace();
			// If the fields can't be reached, a scroller is still made so the handler's calls on
			// it work. It is not installed in the pager, though, so the factor then has no effect
			// on paging.
			scroller = new FactorScroller(getContext(), null);
		}
	}

	/** 按方向翻一页 */
	public void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		int currentItem = getCurrentItem();
		int totalCount;
		// With no adapter, or zero or one page, nothing moves; the count is read only when an
		// adapter exists.
		if (adapter == null || (totalCount = adapter.getCount()) <= 1) {
			return;
		}
		// Any direction value other than LEFT moves forward.
		int nextItem = (direction == LEFT) ? --currentItem : ++currentItem;
		// Past either end, isCycle jumps to the other end, animated only if isBorderAnimation is
		// set. Without isCycle the pager stays where it is and the timer keeps running.
		if (nextItem < 0) {
			if (isCycle) {
				setCurrentItem(totalCount - 1, isBorderAnimation);
			}
		} else if (nextItem == totalCount) {
			if (isCycle) {
				setCurrentItem(0, isBorderAnimation);
			}
		} else {
			setCurrentItem(nextItem, true);
		}
	}

	/** 手指按下时停止轮播, 抬起后继续(stopScrollWhenTouch为true时) */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (stopScrollWhenTouch) {
			int action = ev.getActionMasked();
			// isStopByTouch marks a pause caused by the touch, so lifting the finger restarts only
			// what a touch stopped, never a pager that was not scrolling.
			if (action == MotionEvent.ACTION_DOWN && isAutoScroll) {
				isStopByTouch = true;
				stopAutoScroll();
			} else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
					&& isStopByTouch) {
				isStopByTouch = false;
				startAutoScroll();
			}
		}
		return super.dispatchTouchEvent(ev);
	}

	/** 翻页间隔, 毫秒 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/** LEFT(0)或RIGHT(1) */
	public void setDirection(int direction) {
		this.direction = direction;
	}

	/** 到最后一页(或第一页)后是否回到另一头 */
	public void setCycle(boolean isCycle) {
		this.isCycle = isCycle;
	}

	public void setStopScrollWhenTouch(boolean stopScrollWhenTouch) {
		this.stopScrollWhenTouch = stopScrollWhenTouch;
	}

	/** 循环回到另一头时是否有滑动动画 */
	public void setBorderAnimation(boolean isBorderAnimation) {
		this.isBorderAnimation = isBorderAnimation;
	}

	/** 自动翻页时滑动时长是手动翻页的几倍 */
	public void setAutoScrollDurationFactor(double scrollFactor) {
		autoScrollFactor = scrollFactor;
	}

	@Override
	protected void onDetachedFromWindow() {
		// Only the queued message is removed; isAutoScroll stays set, so onAttachedToWindow can
		// resume.
		handler.removeMessages(SCROLL_WHAT);
		super.onDetachedFromWindow();
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isAutoScroll) {
			sendScrollMessage(interval);
		}
	}

	/**
	 * 滑动时长乘以factor的Scroller
	 */
	private static class FactorScroller extends Scroller {
		/**
		 * Used when startScroll is called without a duration: factor 2 gives 500 ms.
		 */
		private static final int DEFAULT_DURATION = 250;
		private double factor = 1;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		void setFactor(double factor) {
			this.factor = factor;
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// The product is truncated to int, e.g. 250 ms × 1.5 gives 375.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy) {
			super.startScroll(startX, startY, dx, dy, (int) (DEFAULT_DURATION * factor));
		}
	}
}
