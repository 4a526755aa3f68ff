/*
 * Holds static lists and maps shared by the picture-selection and publishing screens, plus one
 * thumbnail decoder. The fields are public and unsynchronized, so every screen reads and changes
 * the same state, and callers must keep bmp, drr and max consistent themselves.
 */
package com.example.qebb.tools;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 选图与发布流程共用的状态
 */
public class Bimp {

	/** 最长边不超过此值的缩略图 */
	private static final int THUMB_SIZE = 480;

	/** drr 中已解码的图片，顺序与 drr 相同 */
	public static List<Bitmap> bmp = new ArrayList<Bitmap>();
	/** 选中的图片：本地路径或服务器上的地址 */
	public static List<String> drr = new ArrayList<String>();
	/** drr 中已解码到 bmp 的个数 */
	public static int max = 0;
	/** 图片路径 → 图片描述 */
	public static Map<String, String> desn = new HashMap<String, String>();
	/** 编辑时删掉的服务器图片地址 */
	public static List<String> delList = new ArrayList<String>();
	/** 服务器图片地址 → 图片 id */
	public static Map<String, String> photodel = new HashMap<String, String>();

	/**
	 * 按比例缩小解码 path 处的图片；无法解码时返回一张 1×1 的空白图
	 */
	public static Bitmap getmessageImage(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		int longest = Math.max(options.outWidth, options.outHeight);
		// Doubles the sample while one more halving still leaves the longest side at 480 or more.
		// For 4000 px: 2000, 1000 and 500 pass, and 250 stops, so sample 8 gives 500 px.
		// Unreadable bounds give -1, leaving the sample at 1.
		while (longest / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		// RGB_565 takes 2 bytes per pixel instead of 4 and has no alpha.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.RGB_565);
		}
		return bitmap;
	}
}
