/*
 * Shows one zoomable PhotoView per URL in a pager, creating each page in instantiateItem and
 * removing it in destroyItem. Each new page starts an asynchronous load through the shared
 * ImageLoader instance, using the display options from ImageDownLoader.setImageLoader(). The
 * listener drives a single ProgressBar shared by every page: it is shown when any load starts and
 * hidden when any load completes, fails or is cancelled. The bar therefore follows the latest
 * start or end event across all pages, not the state of any one page.
 */
package com.example.qebb.choiceness.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.example.qebb.publish.view.PhotoView;
import com.example.qebb.tools.ImageDownLoader;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

/**
 * 图片详情的翻页适配器：每页一张可缩放的图片（PhotoView），加载时显示进度条
 */
public class ImageDetailAdapter extends PagerAdapter {
	private List<String> imageUrls;
	private Context context;
	/**
	 * May be null. Every callback checks it first, so the adapter also works with no loading
	 * indicator.
	 */
	private ProgressBar progressBar;

	public ImageDetailAdapter(List<String> imageUrls, Context context, ProgressBar progressBar) {
		this.imageUrls = imageUrls;
		this.context = context;
		this.progressBar = progressBar;
	}

	@Override
	public int getCount() {
		// The list is kept by reference, so if a caller changes it, it must call
		// notifyDataSetChanged before the pager reads this count again.
		return imageUrls.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		PhotoView photoView = new PhotoView(context);
		container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		// The load runs asynchronously. The PhotoView is returned at once and gets its bitmap
		// later.
		ImageLoader.getInstance().displayImage(imageUrls.get(position), photoView,
				ImageDownLoader.setImageLoader(), new SimpleImageLoadingListener() {
					@Override
					public void onLoadingStarted(String imageUri, View view) {
						if (progressBar != null) {
							progressBar.setVisibility(View.VISIBLE);
						}
					}

					@Override
					public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}

					@Override
					public void onLoadingCancelled(String imageUri, View view) {
						if (progressBar != null) {
							progressBar.setVisibility(View.GONE);
						}
					}
				});
		// The PhotoView itself is the page key. isViewFromObject matches it by identity, and
		// destroyItem casts it back to a View to detach it.
		return photoView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
