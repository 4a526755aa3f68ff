/*
 * Schedules a repeating wake-up alarm that starts a service with the given action and upload
 * extras, first at once and then every period, and cancels that alarm again.
 */
package com.example.qebb.publish.tools;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

/**
 * 用 AlarmManager 定时启动服务（上传待发布的玩记）
 */
public class PollingUtils {

	/**
	 * 立即并每隔 seconds 秒启动一次服务 cls，Intent 的 action 为 action，附带
	 * isUp、oauth_token、oauth_token_secret
	 */
	public static void startPollingService(Context context, int seconds,
			Class<?> cls, String action, boolean isUp, String oauth_token,
			String oauth_token_secret) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		intent.putExtra("isUp", isUp);
		intent.putExtra("oauth_token", oauth_token);
		intent.putExtra("oauth_token_secret", oauth_token_secret);
		// With request code 0 and FLAG_UPDATE_CURRENT, a later call for the same class and action
		// reuses one PendingIntent, updating its extras and replacing the alarm instead of adding
		// another.
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		long triggerAtTime = SystemClock.elapsedRealtime();
		// Trigger time is now, so the first start is immediate; the period is a long multiply,
		// e.g. 60 seconds gives 60000 ms.
		manager.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, triggerAtTime,
				seconds * 1000L, pendingIntent);
	}

	/**
	 * 停止定时启动服务 cls（action 与启动时相同）
	 */
	public static void stopPollingService(Context context, Class<?> cls,
			String action) {
		AlarmManager manager = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// No extras here, because PendingIntent matching ignores them; the same class and action
		// find the alarm set by startPollingService.
		Intent intent = new Intent(context, cls);
		intent.setAction(action);
		PendingIntent pendingIntent = PendingIntent.getService(context, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		manager.cancel(pendingIntent);
		pendingIntent.cancel();
	}
}
