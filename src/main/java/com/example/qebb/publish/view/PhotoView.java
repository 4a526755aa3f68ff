/*
 * ImageView that draws through a matrix and leaves all zoom state to a PhotoViewAttacher: image
 * and size changes call its update, and scale type requests are kept by the attacher instead of
 * the ImageView.
 */
package com.example.qebb.publish.view;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 可双指缩放、双击放大、拖动的ImageView, 手势由PhotoViewAttacher处理.
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;
	/**
	 * Has no initializer, so a value stored during the super constructor survives; an initializer
	 * would run after super returns and erase it.
	 */
	private ScaleType mPendingScaleType;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attr) {
		this(context, attr, 0);
	}

	public PhotoView(Context context, AttributeSet attr, int defStyle) {
		super(context, attr, defStyle);
		// Goes to super because this class's setScaleType forwards to the attacher and would not
		// change how ImageView draws.
		super.setScaleType(ScaleType.MATRIX);
		mAttacher = new PhotoViewAttacher(this);
		if (mPendingScaleType != null) {
			setScaleType(mPendingScaleType);
			mPendingScaleType = null;
		}
	}

	public float getScale() {
		return mAttacher.getScale();
	}

	@Override
	public ScaleType getScaleType() {
		return mAttacher == null ? super.getScaleType() : mAttacher.getScaleType();
	}

	@Override
	public void setScaleType(ScaleType scaleType) {
		// While the super constructor runs mAttacher is still null, so the type is held and
		// applied once the attacher exists.
		if (mAttacher != null) {
			mAttacher.setScaleType(scaleType);
		} else {
			mPendingScaleType = scaleType;
		}
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageURI(Uri uri) {
		super.setImageURI(uri);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (mAttacher != null) {
			mAttacher.update();
		}
	}
}
