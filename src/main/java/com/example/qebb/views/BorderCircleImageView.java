/*
 * Each constructor first lets CircleImageView read border_width and border_color, then
 * setDefaultBorder adds a 2dp white border only if the width is still 0. In that case any border
 * color set in the layout is replaced by white.
 */
package com.example.qebb.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;

/**
 * 带白色边框的圆形图片(布局里没有给border_width时用2dp白边).
 */
public class BorderCircleImageView extends CircleImageView {

	public BorderCircleImageView(Context context) {
		super(context);
		setDefaultBorder();
	}

	public BorderCircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setDefaultBorder();
	}

	public BorderCircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setDefaultBorder();
	}

	private void setDefaultBorder() {
		if (getBorderWidth() == 0) {
			// Converts 2dp to pixels with rounding: at density 3.0, 2*3+0.5 = 6.5 gives 6 px, and
			// at density 1.5, 3+0.5 = 3.5 gives 3 px.
			setBorderWidth((int) (2 * getResources().getDisplayMetrics().density + 0.5f));
			setBorderColor(Color.WHITE);
		}
	}
}
