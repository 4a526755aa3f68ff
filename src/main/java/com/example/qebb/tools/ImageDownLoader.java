/*
 * Wraps the Universal Image Loader singleton. Each display method builds a DisplayImageOptions set
 * and passes url, view and options to ImageLoader.displayImage. The three option getters return
 * preset sets for callers that drive the loader themselves. All sets use RGB_565, and all but
 * initImageloader use power-of-two sampling. runOnMain moves work to the main thread, and the
 * loader must already be initialized with init, or displayImage throws IllegalStateException.
 */
package com.example.qebb.tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.download.ImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 图片加载（Universal Image Loader）的公用方法。
 * 图片都在主线程设置到控件上：从其他线程调用时先转到主线程。
 */
public class ImageDownLoader {

	/**
	 * 加载网络图片
	 * 
	 * @param url 图片地址
	 * @param imageView 显示的控件
	 * @param listener 加载监听，可为 null
	 * @param listView 控件所在的列表，可为 null（图片按控件加载，列表复用行时 UIL 自动取消旧的加载）
	 * @param loadingRes 加载中显示的图片，0 为不显示
	 * @param emptyRes 地址为空时显示的图片，0 为不显示
	 * @param failRes 加载失败时显示的图片，0 为不显示
	 */
	public static void displayImageView(final String url, final ImageView imageView,
			final ImageLoadingListener listener, ListView listView, int loadingRes,
			int emptyRes, int failRes) {
		// With memory and disk caching, a url fetched once is shown again without a new download;
		// IN_SAMPLE_POWER_OF_2 decodes at 1/2, 1/4 and so on of full size to fit the view.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(loadingRes)
				.showImageForEmptyUri(emptyRes)
				.showImageOnFail(failRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		// Off the main thread the display is posted, so it starts only after this method has
		// returned.
		runOnMain(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().displayImage(url, imageView, options, listener);
			}
		});
	}

	/**
	 * 显示工程里的图片，uri 形如 "drawable://" + R.drawable.xxx
	 */
	public static void showDrawableImage(final String uri, final ImageView imageView,
			Context context) {
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().displayImage(uri, imageView, options);
			}
		});
	}

	/**
	 * 显示本地（SD 卡）图片
	 * 
	 * @param path 本地文件路径（也可是已带 scheme 的地址）
	 * @param defaultRes 加载中/失败时显示的图片，0 为不显示
	 */
	public static void showLocationImage(String path, final ImageView imageView,
			int defaultRes, Context context) {
		final String uri;
		if (path != null && !path.contains("://")) {
			uri = ImageDownloader.Scheme.FILE.wrap(path);
		} else {
			uri = path;
		}
		// considerExifParams rotates camera photos according to their EXIF orientation.
		final DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
		runOnMain(new Runnable() {
			@Override
			public void run() {
				ImageLoader.getInstance().displayImage(uri, imageView, options);
			}
		});
	}

	/**
	 * 本地照片（选图、预览、上传前压缩）用的选项：内存缓存，不存磁盘缓存
	 */
	public static DisplayImageOptions getImageloader() {
		// Each getter builds a new options object on every call.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(false)
				.considerExifParams(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 列表中网络图片用的选项：内存与磁盘缓存
	 */
	public static DisplayImageOptions setImageLoader() {
		return new DisplayImageOptions.Builder()
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/**
	 * 启动页广告图（本地文件，会被新图替换）用的选项：不缓存
	 */
	public static DisplayImageOptions initImageloader() {
		// EXACTLY_STRETCHED scales the image to the target size, enlarging it when it is smaller.
		// With no caching, a replaced file at the same path is read again.
		return new DisplayImageOptions.Builder()
				.cacheInMemory(false)
				.cacheOnDisk(false)
				.imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	private static void runOnMain(Runnable task) {
		// On the main thread the task runs at once; otherwise a new main-looper Handler posts it.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			task.run();
		} else {
			new Handler(Looper.getMainLooper()).post(task);
		}
	}
}
