/*
 * Turns touches on an ImageView into a matrix: a base matrix fits the drawable to the view by
 * scale type, a second one holds user zoom and pan, and the view draws their product. Pinch and
 * double tap keep zoom between 1 and 3, drags pan, and after each change checkAndDisplayMatrix
 * pulls the image back so it is centered or fills the view to its edges. update refits the base
 * and clears zoom; it runs on construction, on layout and scale type changes, and on each image or
 * size change of a PhotoView. Each drag step decides whether the parent may take the gesture, so a
 * pager turns only at the image edge.
 */
package com.example.qebb.publish.view;

import java.lang.ref.WeakReference;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.os.SystemClock;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

import com.example.qebb.publish.tools.SDK16;

/**
 * 给ImageView加上缩放手势: 双指缩放, 双击在 1/2/3 倍之间切换, 放大后拖动. 图片用Matrix画.
 * 单击在"隐藏/显示"之间切换, 并通过静态的SingleClick回调告诉页面: true表示隐藏页面上的其它控件.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {

	/**
	 * Multiples of the fitted size, not of the drawable's pixels.
	 */
	public static final float DEFAULT_MIN_SCALE = 1.0f;
	public static final float DEFAULT_MID_SCALE = 2.0f;
	public static final float DEFAULT_MAX_SCALE = 3.0f;

	/** 单击的回调, 所有图片共用一个 */
	private static SingleClick singleClick;
	/** 当前是否处于"隐藏"状态, 每次单击取反 */
	private static boolean isClick = false;

	/**
	 * 设置单击回调并把状态重置为"显示"(false).
	 */
	public static void setListCallback(SingleClick callback) {
		singleClick = callback;
		isClick = false;
	}

	/**
	 * 单击回调
	 */
	public interface SingleClick {
		/**
		 * @param isClick true 隐藏页面的其它控件, false 显示
		 */
		void onListener(boolean isClick);
	}

	/**
	 * Weak, so the attacher alone does not keep the view alive; methods that use the view check it
	 * for null.
	 */
	private final WeakReference<ImageView> mImageView;
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;

	/**
	 * mSuppMatrix adds user zoom and pan on top of this; mDrawMatrix is scratch for their product,
	 * rebuilt on each use.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final RectF mDisplayRect = new RectF();
	private final float[] mMatrixValues = new float[9];

	private ScaleType mScaleType = ScaleType.FIT_CENTER;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = new WeakReference<ImageView>(imageView);
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		// A PhotoView has already set MATRIX on itself, and its own setScaleType would route back
		// to this attacher.
		if (!(imageView instanceof PhotoView)) {
			imageView.setScaleType(ScaleType.MATRIX);
		}
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float factor = detector.getScaleFactor();
						if (Float.isNaN(factor) || Float.isInfinite(factor)) {
							return false;
						}
						float scale = getScale();
						// Zooms only if not already at max when growing, nor at min when
						// shrinking. Example: scale 2.8, factor 1.2 gives 3.36, clamped to 3, so
						// the post-scale is 3/2.8, about 1.07.
						if ((scale < DEFAULT_MAX_SCALE || factor < 1f)
								&& (scale > DEFAULT_MIN_SCALE || factor > 1f)) {
							float target = Math.max(DEFAULT_MIN_SCALE,
									Math.min(DEFAULT_MAX_SCALE, scale * factor));
							mSuppMatrix.postScale(target / scale, target / scale,
									detector.getFocusX(), detector.getFocusY());
							checkAndDisplayMatrix();
						}
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						if (mScaleDetector.isInProgress()) {
							return false;
						}
						mSuppMatrix.postTranslate(-dx, -dy);
						checkAndDisplayMatrix();
						// 图片已拖到边上时让父View(ViewPager)翻页
						ImageView iv = getImageView();
						RectF rect = getDisplayRect();
						if (iv != null && rect != null) {
							ViewParent parent = iv.getParent();
							// dx < 0 is a finger moving right, so the left edge being in view (1
							// px slack) frees the parent; dx > 0 does the same for the right edge.
							boolean atEdge = (dx < 0 && rect.left >= -1)
									|| (dx > 0 && rect.right <= iv.getWidth() + 1);
							if (parent != null) {
								parent.requestDisallowInterceptTouchEvent(!atEdge);
							}
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						float scale = getScale();
						float target;
						// Cycles 1, 2, 3, back to 1; a scale between steps goes to the next step
						// up, e.g. 1.5 goes to 2.
						if (scale < DEFAULT_MID_SCALE) {
							target = DEFAULT_MID_SCALE;
						} else if (scale < DEFAULT_MAX_SCALE) {
							target = DEFAULT_MAX_SCALE;
						} else {
							target = DEFAULT_MIN_SCALE;
						}
						setScale(target, e.getX(), e.getY());
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						// Confirmed taps arrive only once a double tap is ruled out, so double
						// taps never toggle.
						isClick = !isClick;
						if (singleClick != null) {
							singleClick.onListener(isClick);
						}
						return true;
					}
				});
		update();
	}

	public ImageView getImageView() {
		return mImageView.get();
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		if (getImageView() == null || getImageView().getDrawable() == null) {
			return false;
		}
		if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			ViewParent parent = v.getParent();
			if (parent != null) {
				// Claimed on each down so the parent cannot intercept before onScroll judges the
				// edges.
				parent.requestDisallowInterceptTouchEvent(true);
			}
		}
		boolean handled = mScaleDetector.onTouchEvent(ev);
		// The gesture detector comes first in the OR so it still runs when the scale detector has
		// handled the event.
		handled = mGestureDetector.onTouchEvent(ev) || handled;
		int action = ev.getActionMasked();
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& getScale() < DEFAULT_MIN_SCALE) {
			setScale(DEFAULT_MIN_SCALE, v.getWidth() / 2f, v.getHeight() / 2f);
		}
		// True while a drawable is set, so the view keeps receiving the rest of each gesture.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a real bounds change refits, since update also discards the zoom.
		if (left != oldLeft || top != oldTop || right != oldRight || bottom != oldBottom) {
			update();
		}
	}

	/** 当前相对于适应屏幕时的缩放倍数 */
	public float getScale() {
		mSuppMatrix.getValues(mMatrixValues);
		// Only scales and translations enter the user matrix, so MSCALE_X is the zoom and 1 means
		// the fitted size.
		return mMatrixValues[Matrix.MSCALE_X];
	}

	public ScaleType getScaleType() {
		return mScaleType;
	}

	public void setScaleType(ScaleType scaleType) {
		// Null and MATRIX are ignored, and so is the current type, which would otherwise reset the
		// zoom for nothing.
		if (scaleType != null && scaleType != ScaleType.MATRIX && scaleType != mScaleType) {
			mScaleType = scaleType;
			update();
		}
	}

	/** 把图片缩放到scale倍, 以(focalX, focalY)为中心 */
	public void setScale(float scale, float focalX, float focalY) {
		final ImageView iv = getImageView();
		if (iv == null) {
			return;
		}
		final float from = getScale();
		final float to = Math.max(DEFAULT_MIN_SCALE, Math.min(DEFAULT_MAX_SCALE, scale));
		final float fx = focalX;
		final float fy = focalY;
		final long start = SystemClock.uptimeMillis();
		final long duration = 200;
		Runnable step = new Runnable() {
			@Override
			public void run() {
				// Linear over 200 ms; each frame applies the ratio from the current scale to the
				// interpolated one, since postScale multiplies. Example: 1 to 2, at t = 0.5 the
				// target is 1.5; at a current 1.2 the step is 1.25.
				float t = Math.min(1f, (SystemClock.uptimeMillis() - start) / (float) duration);
				float target = from + (to - from) * t;
				float delta = target / getScale();
				mSuppMatrix.postScale(delta, delta, fx, fy);
				checkAndDisplayMatrix();
				if (t < 1f) {
					postOnAnimation(iv, this);
				}
			}
		};
		postOnAnimation(iv, step);
	}

	private static void postOnAnimation(View view, Runnable r) {
		// Below API 16, steps are posted with a 16 ms delay instead.
		if (SDK16.getAndroidSDKVersion() >= 16) {
			SDK16.postOnAnimation(view, r);
		} else {
			view.postDelayed(r, 16);
		}
	}

	/** 图片或View大小变了: 重新算适应View的基础矩阵, 并回到原始大小 */
	public void update() {
		ImageView iv = getImageView();
		if (iv == null) {
			return;
		}
		Drawable d = iv.getDrawable();
		int viewWidth = iv.getWidth() - iv.getPaddingLeft() - iv.getPaddingRight();
		int viewHeight = iv.getHeight() - iv.getPaddingTop() - iv.getPaddingBottom();
		// Both are reset, so every update drops the zoom and pan.
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		// Without a drawable, a laid-out view or a positive intrinsic size, the base stays
		// identity.
		if (d != null && viewWidth > 0 && viewHeight > 0
				&& d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
			int dw = d.getIntrinsicWidth();
			int dh = d.getIntrinsicHeight();
			float widthScale = viewWidth / (float) dw;
			float heightScale = viewHeight / (float) dh;
			RectF src = new RectF(0, 0, dw, dh);
			RectF dst = new RectF(0, 0, viewWidth, viewHeight);
			switch (mScaleType) {
			case CENTER:
				mBaseMatrix.postTranslate((viewWidth - dw) / 2f, (viewHeight - dh) / 2f);
				break;
			case CENTER_CROP: {
				// Example: view 1080x1920, drawable 540x540: scales 2 and about 3.56, so s is
				// about 3.56, the image is 1920 wide and shifted left by 420 to center.
				float s = Math.max(widthScale, heightScale);
				mBaseMatrix.postScale(s, s);
				mBaseMatrix.postTranslate((viewWidth - dw * s) / 2f, (viewHeight - dh * s) / 2f);
				break;
			}
			case CENTER_INSIDE: {
				// Never enlarges: a drawable smaller than the view keeps scale 1 and is only
				// centered.
				float s = Math.min(1.0f, Math.min(widthScale, heightScale));
				mBaseMatrix.postScale(s, s);
				mBaseMatrix.postTranslate((viewWidth - dw * s) / 2f, (viewHeight - dh * s) / 2f);
				break;
			}
			case FIT_START:
				mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.START);
				break;
			case FIT_END:
				mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.END);
				break;
			case FIT_XY:
				mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.FILL);
				break;
			default:
				mBaseMatrix.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);
				break;
			}
		}
		setImageViewMatrix(getDrawMatrix());
	}

	private Matrix getDrawMatrix() {
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		return mDrawMatrix;
	}

	/** 图片当前在View中的位置 */
	public RectF getDisplayRect() {
		ImageView iv = getImageView();
		Drawable d = iv == null ? null : iv.getDrawable();
		if (d == null) {
			return null;
		}
		// Reuses mDisplayRect, so each call overwrites the rectangle an earlier caller holds.
		mDisplayRect.set(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		getDrawMatrix().mapRect(mDisplayRect);
		return mDisplayRect;
	}

	/** 不让图片拖出View: 比View小时居中, 比View大时边不离开View的边 */
	private void checkAndDisplayMatrix() {
		ImageView iv = getImageView();
		RectF rect = getDisplayRect();
		if (iv == null || rect == null) {
			return;
		}
		int viewWidth = iv.getWidth() - iv.getPaddingLeft() - iv.getPaddingRight();
		int viewHeight = iv.getHeight() - iv.getPaddingTop() - iv.getPaddingBottom();
		float deltaX = 0;
		float deltaY = 0;
		// Example: view height 1000, image 600 high at top 100 gives deltaY 200 - 100 = 100,
		// centering it; a taller image with top 50 gets -50, closing the gap above it.
		if (rect.height() <= viewHeight) {
			deltaY = (viewHeight - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			deltaY = -rect.top;
		} else if (rect.bottom < viewHeight) {
			deltaY = viewHeight - rect.bottom;
		}
		if (rect.width() <= viewWidth) {
			deltaX = (viewWidth - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			deltaX = -rect.left;
		} else if (rect.right < viewWidth) {
			deltaX = viewWidth - rect.right;
		}
		mSuppMatrix.postTranslate(deltaX, deltaY);
		setImageViewMatrix(getDrawMatrix());
	}

	private void setImageViewMatrix(Matrix matrix) {
		ImageView iv = getImageView();
		if (iv != null) {
			// ImageView applies setImageMatrix only in MATRIX mode; a PhotoView is skipped since
			// its setScaleType goes to the attacher and its constructor set MATRIX.
			if (iv.getScaleType() != ScaleType.MATRIX && !(iv instanceof PhotoView)) {
				iv.setScaleType(ScaleType.MATRIX);
			}
			iv.setImageMatrix(matrix);
		}
	}
}
