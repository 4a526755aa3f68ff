/*
 * Paints a filled circle sized to the view's smaller side, with the count centered on it in white.
 * setBackgroundColor is overridden so that it changes only the circle's color, not the view
 * background. Both setters redraw the view.
 */
package com.example.qebb.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * 圆形的未读数提示: 背景色画成圆, 中间白字显示数字(大于99显示99+).
 */
public class CircleView extends View {

	private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int circleColor = Color.RED;
	/**
	 * While this is empty no text is drawn, which stays true until setNotifiText is called.
	 */
	private String notifiText = "";

	public CircleView(Context context) {
		super(context);
		init();
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		textPaint.setColor(Color.WHITE);
		textPaint.setTextAlign(Paint.Align.CENTER);
	}

	/** 圆的颜色 */
	@Override
	public void setBackgroundColor(int color) {
		circleColor = color;
		invalidate();
	}

	/** 圆中显示的数字 */
	public void setNotifiText(int num) {
		// Counts above 99 become the three-character "99+"; negative numbers are shown as they
		// are, for example "-1".
		notifiText = num > 99 ? "99+" : String.valueOf(num);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		float radius = Math.min(getWidth(), getHeight()) / 2f;
		circlePaint.setColor(circleColor);
		canvas.drawCircle(cx, cy, radius, circlePaint);
		if (notifiText.length() > 0) {
			// Text size follows the radius and is smaller for three or more characters: a radius
			// of 20 gives 22 px for "7" and 16 px for "99+" or "-10".
			textPaint.setTextSize(radius * (notifiText.length() > 2 ? 0.8f : 1.1f));
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// ascent is negative and descent is positive, so subtracting their mean lowers the
			// baseline until the glyphs are vertically centered on cy.
			canvas.drawText(notifiText, cx, cy - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}
}
