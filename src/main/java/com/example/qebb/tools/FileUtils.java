/*
 * Names the app's folders under external storage and provides helpers to fetch, write, delete and
 * index files. The public File fields are computed once when the class loads, and only saveBitmap
 * creates missing parent folders. All deletion goes through delFile, which clearDir and deleteDir
 * reuse.
 */
package com.example.qebb.tools;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * SD 卡上的目录与文件操作
 */
public class FileUtils {

	/** SD 卡根目录 */
	public static String SYSTEM_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
	/** 应用的根目录 */
	public static File PHOTO_DIR = new File(SYSTEM_PATH + "/qebb");
	/** 启动页广告图 */
	public static File PHOTO_DIR_INDEX = new File(PHOTO_DIR, "index");
	/** 待发布玩记的内容（notes_id + "fb_json.txt"） */
	public static File PHOTO_DIR_FB = new File(PHOTO_DIR, "info_fb");
	/** 发布时压缩后的图片 */
	public static File PHOTO_DIR_FB_IMG = new File(PHOTO_DIR, "fb_img");
	/** 待发布玩记的图片信息（notes_id + "img_json.txt"） */
	public static File PHOTO_DIR_FB_IMGINFO = new File(PHOTO_DIR, "fb_imginfo");
	/** 列表缓存 */
	public static File PHOTO_DIR_NOTE_LIST = new File(PHOTO_DIR, "note_list");
	/** 用户头像 */
	public static File PHOTO_DIR_USER = new File(PHOTO_DIR, "user");

	/**
	 * 下载 url 的内容（在工作线程调用）
	 */
	public static byte[] getImage(String url) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setReadTimeout(30 * 1000);
		conn.setRequestMethod("GET");
		try {
			// getResponseCode performs the request, and any status other than 200, including 204,
			// throws IOException.
			int code = conn.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code + " " + url);
			}
			InputStream in = conn.getInputStream();
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					out.write(buffer, 0, len);
				}
				// The whole body is held in memory before it is returned.
				return out.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			// disconnect in the outer finally also runs when the status check throws.
			conn.disconnect();
		}
	}

	/**
	 * 把图片数据写入文件 path
	 */
	public static void saveBitmap(byte[] data, String path) throws IOException {
		File file = new File(path);
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			// If the folder still cannot be made, the FileOutputStream below throws
			// FileNotFoundException.
			parent.mkdirs();
		}
		FileOutputStream out = new FileOutputStream(file);
		try {
			out.write(data);
			out.flush();
		} finally {
			out.close();
		}
	}

	/**
	 * 清空文件夹 dir 中的内容，文件夹本身保留
	 */
	public static void clearDir(String dir) {
		File folder = new File(dir);
		File[] children = folder.listFiles();
		// listFiles is null when dir is missing or is not a folder, and then nothing happens.
		if (children == null) {
			return;
		}
		for (File child : children) {
			delFile(child);
		}
	}

	/**
	 * 删除 path 指向的文件或文件夹（连同其中内容）；不存在时什么也不做
	 */
	public static void deleteDir(String path) {
		delFile(new File(path));
	}

	/**
	 * 删除文件或文件夹（连同其中内容）
	 */
	public static void delFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete fails on a folder that is not empty.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					delFile(child);
				}
			}
		}
		// The result of delete is not checked, so a file that cannot be removed stays without any
		// error.
		file.delete();
	}

	/**
	 * 让图库能看到 path 处的照片
	 */
	public static void saveImgToGallery(String path, Context context) {
		// Only this path is scanned; the null MIME type lets the scanner infer the type from the
		// file extension.
		MediaScannerConnection.scanFile(context.getApplicationContext(),
				new String[] { path }, null, null);
	}
}
