/*
 * A clickable TextView that, on each press, draws a fading circle spreading from the touch point,
 * plus an optional tint over the whole view while the finger is down. onTouchEvent records the
 * down point and starts a ValueAnimator whose updates set radius and redraw. onDraw paints over
 * the text in rippleColor, with alpha scaled by alphaFactor. Every touch still reaches TextView,
 * so clicks work as usual.
 */
package com.example.qebb.views;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.TextView;

import com.example.qebb.R;

/**
 * 按下时从手指处扩散水波纹的TextView. 属性: rippleColor 波纹颜色, alphaFactor 波纹透明度系数,
 * hover 按住时是否整体蒙一层波纹色.
 */
public class RippleView extends TextView {

	/**
	 * Time in milliseconds for the ripple to reach its full radius.
	 */
	private static final long DURATION = 400;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int rippleColor;
	private float alphaFactor;
	private boolean hover;

	private float downX;
	private float downY;
	private float radius;
	private float maxRadius;
	private boolean pressedDown;
	/**
	 * Only one ripple runs at a time: a new press cancels the one still running.
	 */
	private ValueAnimator animator;

	public RippleView(Context context) {
		this(context, null);
	}

	public RippleView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public RippleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RippleView, defStyle, 0);
		rippleColor = a.getColor(R.styleable.RippleView_rippleColor, Color.WHITE);
		// The default of 0.2 gives a base alpha of 51 out of 255.
		alphaFactor = a.getFloat(R.styleable.RippleView_alphaFactor, 0.2f);
		hover = a.getBoolean(R.styleable.RippleView_hover, true);
		a.recycle();
		// Being clickable makes TextView's onTouchEvent accept the down event, so the move, up and
		// cancel events keep coming.
		setClickable(true);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// A disabled view shows no ripple but still passes the event to TextView.
		if (isEnabled()) {
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = event.getX();
				downY = event.getY();
				pressedDown = true;
				startRipple();
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				pressedDown = false;
				invalidate();
				break;
			default:
				break;
			}
		}
		return super.onTouchEvent(event);
	}

	private void startRipple() {
		// 能盖住整个View的半径
		float dx = Math.max(downX, getWidth() - downX);
		float dy = Math.max(downY, getHeight() - downY);
		maxRadius = (float) Math.sqrt(dx * dx + dy * dy);
		if (animator != null) {
			animator.cancel();
		}
		animator = ValueAnimator.ofFloat(0, maxRadius);
		animator.setDuration(DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				radius = (Float) animation.getAnimatedValue();
				// On the final frame the radius drops to 0, so the finished circle disappears
				// instead of staying drawn.
				if (radius >= maxRadius) {
					radius = 0;
				}
				invalidate();
			}
		});
		animator.start();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int baseAlpha = (int) (255 * alphaFactor);
		if (hover && pressedDown) {
			paint.setColor(rippleColor);
			// The hover tint uses half the base alpha, for example 25 when the base is 51.
			paint.setAlpha(baseAlpha / 2);
			canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		}
		// A radius of 0 means no ripple is drawn; the maxRadius check also avoids dividing by
		// zero.
		if (radius > 0 && maxRadius > 0) {
			paint.setColor(rippleColor);
			// 越扩散越淡
			paint.setAlpha((int) (baseAlpha * (1 - radius / maxRadius)));
			canvas.drawCircle(downX, downY, radius, paint);
		}
	}
}
