/*
 * Measures and empties the app's cache folders. getFileSize walks a tree recursively, and
 * FormetFileSize renders a byte count for display. The trim methods delete every child of the
 * internal or external cache folder through FileUtils.delFile and keep the folder itself.
 */
package com.example.qebb.tools;

import android.content.Context;

import java.io.File;
import java.text.DecimalFormat;

/**
 * 应用缓存的大小与清理
 */
public class ClearCache {

	/**
	 * 文件或文件夹的总大小（字节）；file 为 null 或不存在时为 0
	 */
	public static long getFileSize(File file) throws Exception {
		if (file == null || !file.exists()) {
			return 0;
		}
		if (!file.isDirectory()) {
			return file.length();
		}
		long size = 0;
		File[] children = file.listFiles();
		// listFiles returns null on an I/O error or denied access, and such a folder then counts
		// as 0.
		if (children != null) {
			for (File child : children) {
				size += getFileSize(child);
			}
		}
		return size;
	}

	/**
	 * 把字节数写成 B / KB / MB / GB
	 */
	public static String FormetFileSize(long size) {
		DecimalFormat df = new DecimalFormat("#0.00");
		if (size < 1024) {
			return size + "B";
		} else if (size < 1024 * 1024) {
			// For example, 1536 bytes prints as 1.50KB; below 1024 no decimals are used, as in
			// 512B.
			return df.format(size / 1024.0) + "KB";
		} else if (size < 1024 * 1024 * 1024) {
			return df.format(size / (1024.0 * 1024)) + "MB";
		}
		return df.format(size / (1024.0 * 1024 * 1024)) + "GB";
	}

	/** 清空内部缓存目录 */
	public static void trimCache(Context context) {
		deleteContents(context.getCacheDir());
	}

	/** 清空外部（SD 卡）缓存目录 */
	public static void trimExternalCache(Context context) {
		deleteContents(context.getExternalCacheDir());
	}

	private static void deleteContents(File dir) {
		// getExternalCacheDir is null when external storage is unavailable, and then nothing is
		// deleted.
		if (dir == null || !dir.isDirectory()) {
			return;
		}
		File[] children = dir.listFiles();
		if (children != null) {
			for (File child : children) {
				FileUtils.delFile(child);
			}
		}
	}
}
