package com.example.qebb.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * 根据图片的宽度自动设置图片的高度的ImageView,以保证不变形
 */
public class AutoAdjustHeightImageView extends ImageView {

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs,
                                     int defStyle) {
        super(context, attrs, defStyle);
    }

    public AutoAdjustHeightImageView(Context context) {
        super(context);
    }

    public AutoAdjustHeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    private int imageWidth;
    private int imageHeight;

    @Override
    public void setImageBitmap(Bitmap bm) {
        try {
            // A null bitmap throws inside the try, and the stored size is cleared so normal
            // measuring is used.
            this.imageWidth = bm.getWidth();
            this.imageHeight = bm.getHeight();
        } catch (Exception e) {
            this.imageWidth = 0;
            this.imageHeight = 0;
        }
        super.setImageBitmap(bm);
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        try {
            // A drawable that is not a BitmapDrawable, or is null, throws here. The error is
            // logged and the stored size is cleared.
            BitmapDrawable bd = (BitmapDrawable) drawable;
            Bitmap bm = bd.getBitmap();
            this.imageWidth = bm.getWidth();
            this.imageHeight = bm.getHeight();
        } catch (Exception e) {
            e.printStackTrace();
            this.imageWidth = 0;
            this.imageHeight = 0;
        }
        super.setImageDrawable(drawable);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Nothing measured yet, so normal measuring is used.
        if (this.imageWidth == 0 || this.imageHeight == 0) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } else {
            // 得到当前控件显示的宽度
            int width = View.MeasureSpec.getSize(widthMeasureSpec);
            // 根据宽度来设置高度
            int height = width * this.imageHeight / this.imageWidth;
            // Height follows the image ratio and ignores the height spec. Example: a 400x300 image
            // at width 1080 gives 810. Integer division truncates.
            this.setMeasuredDimension(width, height);
        }
    }

}
