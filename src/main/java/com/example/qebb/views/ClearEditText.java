/*
 * Shows a clear icon in the right compound-drawable slot while the field has focus and text, and
 * empties the text when a touch is released over that slot. The view registers itself as its own
 * focus listener and text watcher. onFocusChange stores the focus state in hasFoucs, and
 * onTextChanged checks it before changing the icon. The icon is shown or hidden by swapping the
 * right drawable, so onTouchEvent reacts only while that slot is filled.
 */
package com.example.qebb.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import com.example.qebb.R;

/**
 * 右边带清除图标的输入框: 有焦点且有内容时显示图标, 点图标清空内容.
 * 图标取布局里的drawableRight, 没有时用R.drawable.close.
 */
public class ClearEditText extends EditText implements View.OnFocusChangeListener, TextWatcher {

	/**
	 * The icon is kept even while hidden so it can be put back later; its bounds are set once in
	 * init.
	 */
	private Drawable mClearDrawable;
	private boolean hasFoucs;

	public ClearEditText(Context context) {
		this(context, null);
	}

	public ClearEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public ClearEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		// Index 2 is the right drawable, in the order left, top, right, bottom.
		mClearDrawable = getCompoundDrawables()[2];
		if (mClearDrawable == null) {
			mClearDrawable = getResources().getDrawable(R.drawable.close);
		}
		// Fallback size for an icon with no intrinsic size: a text size of 40 px gives a 48 px
		// square.
		int size = (int) (getTextSize() * 1.2f);
		int w = mClearDrawable.getIntrinsicWidth() > 0 ? mClearDrawable.getIntrinsicWidth() : size;
		int h = mClearDrawable.getIntrinsicHeight() > 0 ? mClearDrawable.getIntrinsicHeight() : size;
		mClearDrawable.setBounds(0, 0, w, h);
		// The icon starts hidden and appears only after focus arrives while text is present.
		setClearIconVisible(false);
		// If other code later calls setOnFocusChangeListener, it replaces this listener and focus
		// tracking stops.
		setOnFocusChangeListener(this);
		addTextChangedListener(this);
	}

	/** 抬起手指的位置落在清除图标上时清空 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The icon area runs from where the total right padding begins to where the plain right
		// padding begins. With width 300, total right padding 58 and right padding 10, X must fall
		// between 242 and 290. The event still goes on to super.
		if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null) {
			boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight())
					&& event.getX() < (getWidth() - getPaddingRight());
			if (touchable) {
				// Setting empty text fires onTextChanged, which hides the icon while the field has
				// focus.
				setText("");
			}
		}
		return super.onTouchEvent(event);
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		this.hasFoucs = hasFocus;
		if (hasFocus) {
			setClearIconVisible(getText().length() > 0);
		} else {
			setClearIconVisible(false);
		}
	}

	protected void setClearIconVisible(boolean visible) {
		Drawable right = visible ? mClearDrawable : null;
		Drawable[] d = getCompoundDrawables();
		// Keeps the other three drawables; setCompoundDrawables uses the bounds set in init.
		setCompoundDrawables(d[0], d[1], right, d[3]);
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int count, int after) {
		if (hasFoucs) {
			setClearIconVisible(s.length() > 0);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void afterTextChanged(Editable s) {
	}
}
