/*
 * Serves the update package that DownloadService writes through a read-only provider. getDir picks
 * the folder that both classes use. getUri builds the address handed to the installer, and
 * openFile maps that address back to a file in the same folder.
 */
package com.example.qebb.service;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;

/**
 * 把 DownloadService 下载的安装包以 content:// 地址借给安装界面（Android 7 起不能交出 file:// 地址），
 * 只读，只读出下载目录里的文件
 */
public class ApkProvider extends ContentProvider {

	private static final String TYPE_APK = "application/vnd.android.package-archive";

	/** DownloadService 的下载目录 */
	static File getDir(Context context) {
		File dir = context.getExternalFilesDir(null);
		// getExternalFilesDir returns null when external storage is unavailable. Falling back to
		// internal files keeps the writer and this provider on the same folder.
		return dir != null ? dir : context.getFilesDir();
	}

	/** 下载目录中 file 的 content:// 地址 */
	public static Uri getUri(Context context, File file) {
		return Uri.parse("content://" + context.getPackageName() + ".apk/" + file.getName());
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
		// 只取地址的文件名，所以读不到下载目录以外的文件
		File file = new File(getDir(getContext()), new File(uri.getPath()).getName());
		// mode is ignored and the descriptor is always read-only. A missing file makes open throw
		// FileNotFoundException.
		return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
	}

	@Override
	public String getType(Uri uri) {
		// Every address reports the package-archive type, so the installer treats it as an APK.
		return TYPE_APK;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		// query, insert, delete and update do nothing: they return no cursor and change no rows.
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return 0;
	}
}
