/*
 * Draws its drawable as a center-cropped circle inside the padded area, with an optional ring
 * around it. onDraw turns the drawable into a Bitmap through getBitmapFromDrawable and scales it
 * with a BitmapShader so it fills the inner circle. It then strokes the border in the band between
 * the inner and outer radius. Width and color come from the border_width and border_color
 * attributes or from the setters, which trigger a redraw.
 */
package com.example.qebb.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.example.qebb.R;

/**
 * 圆形图片(居中裁剪), 可带一圈边框: 属性border_width, border_color.
 */
public class CircleImageView extends ImageView {

	/**
	 * Bitmap side length used for a ColorDrawable, and the lower bound when a drawable reports no
	 * usable size.
	 */
	private static final int COLORDRAWABLE_DIMENSION = 2;

	private final Paint mBitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Reused on every draw and reset before each use, so no earlier scale or translation carries
	 * over.
	 */
	private final Matrix mShaderMatrix = new Matrix();

	private int mBorderColor = Color.BLACK;
	/**
	 * Border width in pixels, where 0 means no ring. The one-argument constructor reads no
	 * attributes, so it leaves width 0 and color black.
	 */
	private int mBorderWidth = 0;

	public CircleImageView(Context context) {
		super(context);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// defStyle is passed both to the superclass and as the default style attribute for this
		// lookup.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
		mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
		mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
		a.recycle();
	}

	public void setBorderColor(int borderColor) {
		mBorderColor = borderColor;
		invalidate();
	}

	public int getBorderWidth() {
		return mBorderWidth;
	}

	public void setBorderWidth(int borderWidth) {
		mBorderWidth = borderWidth;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Bitmap bitmap = getBitmapFromDrawable(getDrawable());
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// Nothing is drawn when there is no image or no room is left after padding.
		if (bitmap == null || width <= 0 || height <= 0) {
			return;
		}
		float cx = getPaddingLeft() + width / 2f;
		float cy = getPaddingTop() + height / 2f;
		// Example: a 100x80 content area with border 4 gives outerRadius 40 and an inner radius of
		// 36.
		float outerRadius = Math.min(width, height) / 2f;
		float radius = outerRadius - mBorderWidth;

		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// 居中裁剪到直径为2*radius的正方形
		float size = radius * 2;
		// Taking the larger ratio makes the bitmap cover the whole square, and the translate then
		// centers it. With diameter 72 and a 200x100 bitmap the scale is 0.72, so it is drawn
		// 144x72 and overhangs 36 px on each side.
		float scale = Math.max(size / bitmap.getWidth(), size / bitmap.getHeight());
		mShaderMatrix.reset();
		mShaderMatrix.setScale(scale, scale);
		mShaderMatrix.postTranslate(cx - bitmap.getWidth() * scale / 2f,
				cy - bitmap.getHeight() * scale / 2f);
		shader.setLocalMatrix(mShaderMatrix);
		mBitmapPaint.setShader(shader);
		// A border as wide as outerRadius or wider makes radius zero or negative, so only the ring
		// is drawn.
		if (radius > 0) {
			canvas.drawCircle(cx, cy, radius, mBitmapPaint);
		}
		if (mBorderWidth > 0) {
			mBorderPaint.setStyle(Paint.Style.STROKE);
			mBorderPaint.setColor(mBorderColor);
			mBorderPaint.setStrokeWidth(mBorderWidth);
			// A stroke is centered on its path, so a radius of outerRadius - width/2 keeps the
			// ring inside the view: with outerRadius 40 and width 4 the ring spans radii 36 to 40.
			canvas.drawCircle(cx, cy, outerRadius - mBorderWidth / 2f, mBorderPaint);
		}
	}

	/**
	 * A BitmapDrawable hands back its own bitmap. Any other drawable is rendered into a new
	 * ARGB_8888 bitmap at its intrinsic size, or at the view size when that is unknown, and never
	 * smaller than 2x2.
	 */
	private Bitmap getBitmapFromDrawable(Drawable drawable) {
		if (drawable == null) {
			return null;
		}
		if (drawable instanceof BitmapDrawable) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		try {
			int w = drawable instanceof ColorDrawable ? COLORDRAWABLE_DIMENSION : drawable.getIntrinsicWidth();
			int h = drawable instanceof ColorDrawable ? COLORDRAWABLE_DIMENSION : drawable.getIntrinsicHeight();
			if (w <= 0 || h <= 0) {
				w = Math.max(getWidth(), COLORDRAWABLE_DIMENSION);
				h = Math.max(getHeight(), COLORDRAWABLE_DIMENSION);
			}
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(bitmap);
			drawable.setBounds(0, 0, w, h);
			drawable.draw(canvas);
			return bitmap;
		} catch (OutOfMemoryError e) {
			return null;
		}
	}
}
