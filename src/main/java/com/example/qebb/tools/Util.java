/*
 * A set of static helpers for shortcuts, folder deletion, input checks, rounding, grid sizing,
 * toasts and MD5 hashing. No state is shared between them apart from the shortcut flag kept in its
 * own preference store.
 */
package com.example.qebb.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.Toast;

import java.io.File;
import java.math.BigDecimal;
import java.security.MessageDigest;
import java.util.regex.Pattern;

/**
 * 常用工具方法
 */
public class Util {

	private static final String SHORTCUT_STORE = "shortcut";
	private static final String SHORTCUT_KEY = "created";

	private static final Pattern EMAIL = Pattern
			.compile("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$");

	/**
	 * 在桌面创建快捷方式。每次启动都会调用，只在第一次真正创建，且不允许重复。
	 */
	public static void createShortCut(Activity activity, int iconRes, int appNameRes) {
		// The created flag in this store turns the method into a no-op after the first send, so
		// calling it on every launch broadcasts only once.
		SharedPreferences sp = activity.getSharedPreferences(SHORTCUT_STORE, Context.MODE_PRIVATE);
		if (sp.getBoolean(SHORTCUT_KEY, false)) {
			return;
		}
		Intent launch = activity.getPackageManager().getLaunchIntentForPackage(
				activity.getPackageName());
		if (launch == null) {
			// When the package manager gives no launch intent, the shortcut opens this activity's
			// class as a main launcher entry.
			launch = new Intent(activity, activity.getClass());
			launch.setAction(Intent.ACTION_MAIN);
			launch.addCategory(Intent.CATEGORY_LAUNCHER);
		}
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, activity.getString(appNameRes));
		shortcut.putExtra("duplicate", false);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(shortcut);
		// The flag is set once the broadcast has been sent, whether or not a launcher acted on it.
		sp.edit().putBoolean(SHORTCUT_KEY, true).commit();
	}

	/**
	 * 删除文件夹及其中所有内容；path 不存在时什么也不做
	 */
	public static void deleteFolder(String path) {
		File file = new File(path);
		if (!file.exists()) {
			return;
		}
		deleteRecursively(file);
	}

	private static void deleteRecursively(File file) {
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					// Children are deleted first because a directory can only be deleted once it
					// is empty. A null listing is skipped, and the delete of the directory itself
					// is still tried.
					deleteRecursively(child);
				}
			}
		}
		file.delete();
	}

	/** 屏幕宽度（像素） */
	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * 是否含有特殊字符：只允许文字、字母、数字和下划线
	 */
	public static boolean hasSpecialCharacter(String str) {
		if (str == null) {
			return false;
		}
		// The loop walks by code point, so a character outside the BMP is checked once rather than
		// as two halves. Letters of any script pass, while spaces and punctuation count as
		// special.
		for (int i = 0; i < str.length(); ) {
			int cp = str.codePointAt(i);
			if (!Character.isLetterOrDigit(cp) && cp != '_') {
				return true;
			}
			i += Character.charCount(cp);
		}
		return false;
	}

	/** 是否是合法的邮箱地址 */
	public static boolean isValidEmail(String email) {
		return email != null && EMAIL.matcher(email.trim()).matches();
	}

	/**
	 * 四舍五入保留 scale 位小数
	 */
	public static double roundDouble(double value, int scale) {
		// Going through Double.toString rounds the printed decimal rather than the exact binary
		// value. For example, 2.675 with scale 2 gives 2.68, where the exact binary value would
		// round to 2.67. HALF_UP rounds ties away from zero, so -1.5 with scale 0 gives -2.
		return new BigDecimal(Double.toString(value)).setScale(scale,
				BigDecimal.ROUND_HALF_UP).doubleValue();
	}

	/**
	 * 按所有子项的高度设置 GridView 的高度，使其在滚动布局中全部显示
	 */
	public static void setListViewHeightBasedOnChildren(GridView gridView) {
		ListAdapter adapter = gridView.getAdapter();
		if (adapter == null) {
			return;
		}
		int columns = gridView.getNumColumns();
		if (columns <= 0) {
			columns = 1;
		}
		int count = adapter.getCount();
		int totalHeight = 0;
		int rows = 0;
		// Items are grouped into rows of `columns` items, and each row is as tall as its tallest
		// item. For example, 5 items in 2 columns give 3 rows and 2 vertical spacings.
		for (int start = 0; start < count; start += columns) {
			int rowHeight = 0;
			for (int i = start; i < start + columns && i < count; i++) {
				View item = adapter.getView(i, null, gridView);
				// UNSPECIFIED in both directions lets each item report its natural height, not one
				// limited by the grid's width.
				item.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
						View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
				rowHeight = Math.max(rowHeight, item.getMeasuredHeight());
			}
			totalHeight += rowHeight;
			rows++;
		}
		if (rows > 1) {
			totalHeight += gridView.getVerticalSpacing() * (rows - 1);
		}
		totalHeight += gridView.getPaddingTop() + gridView.getPaddingBottom();
		ViewGroup.LayoutParams params = gridView.getLayoutParams();
		if (params == null) {
			return;
		}
		params.height = totalHeight;
		gridView.setLayoutParams(params);
	}

	/** 短提示 */
	public static void showShortToast(int resId, Context context) {
		Toast.makeText(context, context.getString(resId), Toast.LENGTH_SHORT).show();
	}

	/** 字符串的 MD5（32 位小写十六进制） */
	public static String stringToMD5(String string) {
		try {
			byte[] hash = MessageDigest.getInstance("MD5").digest(string.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder(hash.length * 2);
			for (byte b : hash) {
				// Bytes below 0x10 get a leading zero so that every byte becomes two hex digits.
				// For example, 0x0A becomes 0a, which keeps the result at 32 characters.
				if ((b & 0xFF) < 0x10) {
					hex.append('0');
				}
				hex.append(Integer.toHexString(b & 0xFF));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
