/*
 * Moves three children vertically using two offsets: pullDownY slides the head and content down,
 * pullUpY slides the content and tail up, and onLayout places all three from their sum.
 * dispatchTouchEvent turns finger movement into these offsets at half speed. It moves from INIT to
 * RELEASE_TO_REFRESH or RELEASE_TO_LOAD past a threshold, then on release to REFRESHING or LOADING
 * while calling the listener. The caller's refreshFinish or loadmoreFinish shows the result, and
 * finish then sets DONE and calls hide. hide posts hideStep on a main-thread handler, which eases
 * both offsets toward their resting values every 10 ms and returns to INIT once both reach zero.
 */
package com.example.qebb.views.pullable;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;

/**
 * 下拉刷新、上拉加载的布局. 它按顺序放三个子View: 刷新头(refresh_head), 实现了Pullable的内容View,
 * 加载更多的尾(load_more). 下拉超过头的高度松手调用OnRefreshListener.onRefresh, 在底部上拉超过尾的
 * 高度松手调用onLoadMore; 调用者用refreshFinish/loadmoreFinish(SUCCEED或FAIL)结束.
 */
public class PullToRefreshLayout extends RelativeLayout {

	// 状态
	public static final int INIT = 0;
	/**
	 * States move from INIT to a RELEASE_TO_* state while pulled past the threshold, to REFRESHING
	 * or LOADING after release, to DONE after a finish call, and back to INIT once the offsets
	 * settle at zero.
	 */
	public static final int RELEASE_TO_REFRESH = 1;
	public static final int REFRESHING = 2;
	public static final int RELEASE_TO_LOAD = 3;
	public static final int LOADING = 4;
	public static final int DONE = 5;

	// 结果
	public static final int SUCCEED = 0;
	/**
	 * Only SUCCEED picks the success icon and text; any other value shows the failure ones.
	 */
	public static final int FAIL = 1;

	/** 手指移动距离与布局移动距离之比 */
	private static final float RADIO = 2;
	/** 回弹时每一步的间隔 ms */
	private static final long STEP_MILLIS = 10;
	/** 显示结果后停留的时间 ms */
	private static final long RESULT_MILLIS = 1000;

	/**
	 * hideStep also reads this to pick the resting offsets.
	 */
	private int state = INIT;
	private OnRefreshListener mListener;

	/** 下拉的距离, 大于等于0 */
	private float pullDownY = 0;
	/** 上拉的距离, 小于等于0 */
	private float pullUpY = 0;
	/**
	 * These thresholds equal the measured heights of the head and tail and are refreshed on each
	 * layout; pulling at least this far arms a refresh or load.
	 */
	private float refreshDist;
	private float loadmoreDist;

	/**
	 * Y of the previous touch event; each move is measured from it.
	 */
	private float lastY;
	/** 多点触控时跳过一次移动, 防止跳动 */
	private boolean skipMove;
	/**
	 * While a finger is down, hideStep aims both offsets at 0 instead of holding the head or tail
	 * open.
	 */
	private boolean isTouch = false;
	/**
	 * Becomes true once the three children are found; until then layout is left entirely to
	 * RelativeLayout.
	 */
	private boolean isLayout = false;

	private View refreshView;
	private View pullableView;
	private View loadmoreView;

	private ImageView pullView;
	private ImageView refreshingView;
	private TextView refreshStateTextView;
	private ImageView loadingView;
	private TextView loadStateTextView;

	/**
	 * Bound to the main looper, so hideStep and the delayed finish run on the UI thread.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Prevents hideStep from being posted twice, which would move the offsets twice per tick.
	 */
	private boolean hiding = false;

	private final Runnable hideStep = new Runnable() {
		@Override
		public void run() {
			// A running refresh keeps the head showing at refreshDist, a running load keeps the
			// tail at -loadmoreDist, and anything else goes to 0.
			float downTarget = (state == REFRESHING && !isTouch) ? refreshDist : 0;
			float upTarget = (state == LOADING && !isTouch) ? -loadmoreDist : 0;
			pullDownY = approach(pullDownY, downTarget);
			pullUpY = approach(pullUpY, upTarget);
			requestLayout();
			// Exact equality is safe here because approach snaps to the target once within 2 px.
			if (pullDownY == downTarget && pullUpY == upTarget) {
				hiding = false;
				// The state returns to INIT only when both offsets are zero and no refresh or load
				// is still running.
				if (pullDownY == 0 && pullUpY == 0 && state != REFRESHING && state != LOADING) {
					changeState(INIT);
				}
			} else {
				handler.postDelayed(this, STEP_MILLIS);
			}
		}
	};

	public PullToRefreshLayout(Context context) {
		super(context);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PullToRefreshLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 当前状态: INIT, RELEASE_TO_REFRESH, REFRESHING, RELEASE_TO_LOAD, LOADING, DONE */
	public int getState() {
		return state;
	}

	/**
	 * 刷新结束, 显示结果后收起头.
	 * @param refreshResult SUCCEED(0)成功, FAIL(1)失败
	 */
	public void refreshFinish(int refreshResult) {
		// Ignored unless a refresh is running, so calling both finish methods after every request
		// does no harm.
		if (state != REFRESHING) {
			return;
		}
		// These views can still be null before the first layout with three children; finish still
		// changes the state.
		if (refreshingView != null) {
			refreshingView.clearAnimation();
			refreshingView.setImageResource(refreshResult == SUCCEED
					? R.drawable.refresh_succeed : R.drawable.refresh_failed);
			refreshStateTextView.setText(refreshResult == SUCCEED
					? R.string.refresh_succeed : R.string.refresh_fail);
		}
		finish();
	}

	/**
	 * 加载结束, 显示结果后收起尾.
	 * @param loadResult SUCCEED(0)成功, FAIL(1)失败
	 */
	public void loadmoreFinish(int loadResult) {
		if (state != LOADING) {
			return;
		}
		if (loadingView != null) {
			loadingView.clearAnimation();
			loadingView.setImageResource(loadResult == SUCCEED
					? R.drawable.load_succeed : R.drawable.load_failed);
			loadStateTextView.setText(loadResult == SUCCEED
					? R.string.load_succeed : R.string.load_fail);
		}
		finish();
	}

	private void finish() {
		// If the head or tail is still visible, the result stays on screen for RESULT_MILLIS
		// before DONE and hiding; otherwise both happen at once.
		if (pullDownY > 0 || pullUpY < 0) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					changeState(DONE);
					hide();
				}
			}, RESULT_MILLIS);
		} else {
			changeState(DONE);
			hide();
		}
	}

	private void changeState(int to) {
		state = to;
		// Before onLayout finds the child views, only the state number is stored; the next layout
		// calls changeState(state) to show it.
		if (refreshView == null) {
			return;
		}
		switch (state) {
		// Resets both the head and tail views to their idle look.
		case INIT:
			refreshingView.clearAnimation();
			refreshingView.setVisibility(View.GONE);
			pullView.clearAnimation();
			pullView.setVisibility(View.VISIBLE);
			refreshStateTextView.setText(R.string.pull_to_refresh);
			loadingView.clearAnimation();
			loadingView.setImageResource(R.drawable.pullup_icon_big);
			loadStateTextView.setText(R.string.pullup_to_load);
			break;
		case RELEASE_TO_REFRESH:
			refreshStateTextView.setText(R.string.release_to_refresh);
			pullView.startAnimation(turn());
			break;
		case REFRESHING:
			pullView.clearAnimation();
			pullView.setVisibility(View.INVISIBLE);
			refreshingView.setImageResource(R.drawable.refreshing);
			refreshingView.setVisibility(View.VISIBLE);
			refreshingView.startAnimation(spin());
			refreshStateTextView.setText(R.string.refreshing);
			break;
		case RELEASE_TO_LOAD:
			loadStateTextView.setText(R.string.release_to_load);
			loadingView.startAnimation(turn());
			break;
		case LOADING:
			loadingView.clearAnimation();
			loadingView.setImageResource(R.drawable.loading);
			loadingView.startAnimation(spin());
			loadStateTextView.setText(R.string.loading);
			break;
		default:
			break;
		}
	}

	/** 箭头转180度 */
	private Animation turn() {
		RotateAnimation a = new RotateAnimation(0, 180, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(200);
		// fillAfter keeps the arrow turned after the animation ends, until clearAnimation is
		// called.
		a.setFillAfter(true);
		return a;
	}

	/** 一直转圈 */
	private Animation spin() {
		RotateAnimation a = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		a.setDuration(1000);
		a.setRepeatCount(Animation.INFINITE);
		a.setInterpolator(new LinearInterpolator());
		return a;
	}

	/** 把头和尾移回它们该停的位置 */
	private void hide() {
		if (!hiding) {
			hiding = true;
			handler.postDelayed(hideStep, STEP_MILLIS);
		}
	}

	/**
	 * Moves a quarter of the remaining gap per call and snaps to the target once within 2. From
	 * 100 toward 0 it goes 75, 56.25, 42.19 and so on, reaching 0 on the 15th call, about 150 ms
	 * at STEP_MILLIS.
	 */
	private static float approach(float value, float target) {
		float d = target - value;
		if (Math.abs(d) <= 2) {
			return target;
		}
		return value + d / 4;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Until the content child is known, touches pass through unchanged.
		if (pullableView == null) {
			return super.dispatchTouchEvent(ev);
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = ev.getY();
			skipMove = false;
			isTouch = true;
			// A new touch stops any return in progress, so the finger takes over from the current
			// offset.
			handler.removeCallbacks(hideStep);
			hiding = false;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// A finger going down or up changes the reported Y, so the next move is skipped and
			// lastY is simply read again, which avoids a jump.
			skipMove = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (skipMove) {
				skipMove = false;
			} else {
				// Half the finger movement: a 60 px drag moves the layout 30 px.
				float dy = (ev.getY() - lastY) / RADIO;
				Pullable pullable = pullableView instanceof Pullable ? (Pullable) pullableView : null;
				// Once pulled down, pullDownY keeps following the finger both ways until it is
				// back to 0. Starting a pull needs downward movement, no upward pull, canPullDown
				// true on the content, and no load running.
				if (pullDownY > 0 || (dy > 0 && pullUpY == 0 && pullable != null
						&& pullable.canPullDown() && state != LOADING)) {
					// Clamped between 0 and the layout height.
					pullDownY = Math.max(0, Math.min(getMeasuredHeight(), pullDownY + dy));
					if (state == INIT && pullDownY >= refreshDist) {
						changeState(RELEASE_TO_REFRESH);
					} else if (state == RELEASE_TO_REFRESH && pullDownY < refreshDist) {
						changeState(INIT);
					}
				} else if (pullUpY < 0 || (dy < 0 && pullable != null
						&& pullable.canPullUp() && state != REFRESHING)) {
					// Clamped between minus the layout height and 0; starting an upward pull needs
					// canPullUp and no refresh running.
					pullUpY = Math.min(0, Math.max(-getMeasuredHeight(), pullUpY + dy));
					if (state == INIT && -pullUpY >= loadmoreDist) {
						changeState(RELEASE_TO_LOAD);
					} else if (state == RELEASE_TO_LOAD && -pullUpY < loadmoreDist) {
						changeState(INIT);
					}
				}
				requestLayout();
			}
			lastY = ev.getY();
			// The 8 px slack lets small drags reach the content unchanged.
			if (pullDownY > 8 || pullUpY < -8) {
				// 正在拉动时不让内容View响应点击和滚动
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			isTouch = false;
			// The listener is called after the state change, so a finish call made from inside it
			// already sees REFRESHING or LOADING.
			if (state == RELEASE_TO_REFRESH) {
				changeState(REFRESHING);
				if (mListener != null) {
					mListener.onRefresh(this);
				}
			} else if (state == RELEASE_TO_LOAD) {
				changeState(LOADING);
				if (mListener != null) {
					mListener.onLoadMore(this);
				}
			}
			// Any visible offset then eases back: to refreshDist or -loadmoreDist while the action
			// runs, or to 0 otherwise.
			if (pullDownY > 0 || pullUpY < 0) {
				hide();
			}
			break;
		default:
			break;
		}
		// The event always reaches the children, and returning true keeps this layout receiving
		// the rest of the gesture.
		super.dispatchTouchEvent(ev);
		return true;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The children are bound once: head, content and tail must be children 0, 1 and 2, with
		// the icon ids and state_tv inside the head and tail.
		if (!isLayout && getChildCount() >= 3) {
			refreshView = getChildAt(0);
			pullableView = getChildAt(1);
			loadmoreView = getChildAt(2);
			pullView = (ImageView) refreshView.findViewById(R.id.pull_icon);
			refreshingView = (ImageView) refreshView.findViewById(R.id.refreshing_icon);
			refreshStateTextView = (TextView) refreshView.findViewById(R.id.state_tv);
			loadingView = (ImageView) loadmoreView.findViewById(R.id.loading_icon);
			loadStateTextView = (TextView) loadmoreView.findViewById(R.id.state_tv);
			isLayout = true;
			// Applies the look for the current state now that the views exist, including state
			// changes made before this point.
			changeState(state);
		}
		if (!isLayout) {
			super.onLayout(changed, l, t, r, b);
			return;
		}
		refreshDist = refreshView.getMeasuredHeight();
		loadmoreDist = loadmoreView.getMeasuredHeight();
		// Example: with a 60 px head and pullDownY 90, the head spans 30 to 90 and the content
		// starts at 90. With no pull, the head sits just above the top at -60 to 0 and the tail
		// sits just below the content.
		int offset = (int) (pullDownY + pullUpY);
		int contentHeight = pullableView.getMeasuredHeight();
		refreshView.layout(0, offset - refreshView.getMeasuredHeight(),
				refreshView.getMeasuredWidth(), offset);
		pullableView.layout(0, offset, pullableView.getMeasuredWidth(), offset + contentHeight);
		loadmoreView.layout(0, offset + contentHeight, loadmoreView.getMeasuredWidth(),
				offset + contentHeight + loadmoreView.getMeasuredHeight());
	}

	/**
	 * 刷新和加载更多的监听
	 */
	public interface OnRefreshListener {
		/** 下拉刷新 */
		void onRefresh(PullToRefreshLayout pullToRefreshLayout);

		/** 上拉加载更多 */
		void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
	}
}
