/*
 * The pull-to-refresh header: the inflated layout sits in a container whose layout height is the
 * header's visible height, starting at 0. setState swaps the arrow, progress bar and hint among
 * normal, ready and refreshing. XListView resizes it through setVisibleHeight during a pull and
 * while animating on release.
 */
package com.example.qebb.views.xlistview;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.example.qebb.R;

/**
 * XListView的下拉刷新头(xlistview_header). 可见高度随下拉变化.
 */
public class XListViewHeader extends LinearLayout {

	public static final int STATE_NORMAL = 0;
	public static final int STATE_READY = 1;
	public static final int STATE_REFRESHING = 2;

	private LinearLayout mContainer;
	private ImageView mArrowImageView;
	private ProgressBar mProgressBar;
	private TextView mHintTextView;
	private TextView mTimeTextView;
	private int mState = STATE_NORMAL;

	public XListViewHeader(Context context) {
		super(context);
		// 初始时头的可见高度为0
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, 0);
		mContainer = (LinearLayout) LayoutInflater.from(context).inflate(
				R.layout.xlistview_header, null);
		addView(mContainer, lp);
		// Bottom gravity aligns the container with the header's lower edge as its height changes.
		setGravity(Gravity.BOTTOM);
		// findViewById searches the header's descendants, which include the inflated container.
		mArrowImageView = (ImageView) findViewById(R.id.xlistview_header_arrow);
		mHintTextView = (TextView) findViewById(R.id.xlistview_header_hint_textview);
		mProgressBar = (ProgressBar) findViewById(R.id.xlistview_header_progressbar);
		mTimeTextView = (TextView) findViewById(R.id.xlistview_header_time);
	}

	public void setState(int state) {
		// XListView calls setState on every move, so a repeated state returns early instead of
		// restarting the arrow animation.
		if (state == mState) {
			return;
		}
		if (state == STATE_REFRESHING) {
			mArrowImageView.clearAnimation();
			mArrowImageView.setVisibility(View.INVISIBLE);
			mProgressBar.setVisibility(View.VISIBLE);
		} else {
			mArrowImageView.setVisibility(View.VISIBLE);
			mProgressBar.setVisibility(View.INVISIBLE);
		}
		switch (state) {
		case STATE_NORMAL:
			// The arrow turns back from 180° only when leaving READY; coming from REFRESHING it is
			// reset without animation.
			if (mState == STATE_READY) {
				mArrowImageView.startAnimation(rotate(180, 0));
			} else {
				mArrowImageView.clearAnimation();
			}
			mHintTextView.setText(R.string.pull_to_refresh);
			break;
		case STATE_READY:
			// Each READY entry turns the arrow from 0° to 180°.
			mArrowImageView.startAnimation(rotate(0, 180));
			mHintTextView.setText(R.string.release_to_refresh);
			break;
		case STATE_REFRESHING:
			mHintTextView.setText(R.string.refreshing);
			break;
		default:
			break;
		}
		mState = state;
	}

	public int getState() {
		return mState;
	}

	private Animation rotate(float from, float to) {
		RotateAnimation a = new RotateAnimation(from, to, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		// Runs for 180 ms, and fillAfter keeps the arrow at its end angle afterwards.
		a.setDuration(180);
		a.setFillAfter(true);
		return a;
	}

	public void setRefreshTime(String time) {
		mTimeTextView.setText(time);
	}

	public void setVisibleHeight(int height) {
		// Negative heights clamp to 0, so a large upward drag can't give the container a negative
		// height.
		if (height < 0) {
			height = 0;
		}
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mContainer.getLayoutParams();
		lp.height = height;
		mContainer.setLayoutParams(lp);
	}

	public int getVisibleHeight() {
		// Reads the layout height, not the measured one, so it returns the last value set even
		// before a layout pass.
		return mContainer.getLayoutParams().height;
	}
}
