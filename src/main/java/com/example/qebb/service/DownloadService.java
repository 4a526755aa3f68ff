/*
 * Downloads one update package at a time for bound clients. A client binds, registers callbacks
 * through DownloadBinder, then calls start. getVersionUrl asks the server for the package address,
 * and download streams it to a file on a worker thread. Progress, finish and failure come back as
 * messages to the main-thread handler, which updates the notification, opens the installer and,
 * through endDownload, reports the result to every callback and stops the service. started blocks
 * a second start, and canceled is shared with the worker thread.
 */
package com.example.qebb.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.widget.RemoteViews;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 下载新版本安装包：先从 /Settings/get_version 取得安装包地址，再下载并在通知栏显示进度，
 * 下载完成后打开安装界面并回调 "finish"（打不开时回调 "fail"）
 */
public class DownloadService extends Service {

	private static final String TAG = "DownloadService";
	private static final String ACTION_CANCEL = "com.example.qebb.download.cancel";
	private static final String CHANNEL_ID = "download";
	/**
	 * One id is reused so that each update replaces the previous notification and cancel removes
	 * it.
	 */
	private static final int NOTIFY_ID = 0x7f0d;

	/**
	 * Message codes from the worker thread to handler; for MSG_PROGRESS, arg1 carries the
	 * percentage.
	 */
	private static final int MSG_PROGRESS = 1;
	private static final int MSG_FINISH = 2;
	private static final int MSG_FAIL = 3;

	private final DownloadBinder binder = new DownloadBinder();
	private final List<ICallbackResult> callbacks = new ArrayList<ICallbackResult>();
	private NotificationManager notificationManager;
	private Notification.Builder builder;
	private RemoteViews remoteViews;
	/**
	 * Written on the main thread and read in the download loop; volatile makes each write visible
	 * there.
	 */
	private volatile boolean canceled;
	private boolean started;
	private File apkFile;
	/**
	 * Starts at -1 so the first showProgress(0) is drawn rather than skipped.
	 */
	private int lastProgress = -1;

	/**
	 * Bound to the main looper, so notification updates, the installer launch and all callbacks
	 * run on the main thread even when the download thread posts them.
	 */
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_PROGRESS:
				showProgress(msg.arg1);
				break;
			case MSG_FINISH:
				notificationManager.cancel(NOTIFY_ID);
				// installApk's result picks the reported value: "finish" if the installer opened,
				// otherwise "fail".
				endDownload(installApk() ? "finish" : "fail");
				break;
			case MSG_FAIL:
				notificationManager.cancel(NOTIFY_ID);
				endDownload("fail");
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (intent != null && ACTION_CANCEL.equals(intent.getAction())) {
			// The download loop sees this flag at its next read and returns without sending any
			// message, so the result is reported only here.
			canceled = true;
			notificationManager.cancel(NOTIFY_ID);
			endDownload("cancel");
			return START_NOT_STICKY;
		}
		return START_NOT_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// Clearing the callbacks stops results from being delivered to clients that have unbound.
		callbacks.clear();
		return super.onUnbind(intent);
	}

	public class DownloadBinder extends Binder {

		public void addCallback(ICallbackResult callback) {
			// Null and duplicate callbacks are ignored, so each client hears each result once.
			if (callback != null && !callbacks.contains(callback)) {
				callbacks.add(callback);
			}
		}

		/** 开始下载（已在下载时不重复开始） */
		public void start() {
			if (started) {
				return;
			}
			started = true;
			// An earlier cancel can leave this set while the service stays bound, so it is reset
			// before a new download.
			canceled = false;
			getVersionUrl();
		}

		public boolean isCanceled() {
			return canceled;
		}
	}

	/** 取得新版本安装包地址 */
	private void getVersionUrl() {
		RequestParams param = new RequestParams();
		param.put("pass", "ok2hl");
		RequstClient.get(new BaseApplication().getUri("/Settings/get_version"), param,
				new LoadCacheResponseLoginouthandler(this, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						ReturnInfo info = null;
						try {
							// Malformed JSON leaves info null, which falls into the fail branch
							// below.
							info = new Gson().fromJson(getResult, ReturnInfo.class);
						} catch (Exception e) {
							Log.e(TAG, "result is not parse");
						}
						// The download starts only for code "1" with a non-empty url, and the url
						// is passed through getImageUri first.
						if (info != null && "1".equals(info.getCode()) && info.getUrl() != null
								&& !"".equals(info.getUrl())) {
							download(new BaseApplication().getImageUri(info.getUrl()));
						} else {
							handler.sendEmptyMessage(MSG_FAIL);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						handler.sendEmptyMessage(MSG_FAIL);
					}
				}));
	}

	private void download(final String apkUrl) {
		// Drawing 0% before the thread starts makes the notification appear at once.
		showProgress(0);
		new Thread(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				InputStream in = null;
				FileOutputStream out = null;
				try {
					// The file name is fixed, so each download overwrites the previous package in
					// the folder ApkProvider reads.
					apkFile = new File(ApkProvider.getDir(DownloadService.this), "qebb_update.apk");
					conn = (HttpURLConnection) new URL(apkUrl).openConnection();
					conn.setConnectTimeout(10 * 1000);
					conn.setReadTimeout(30 * 1000);
					// This is -1 when the server sends no length; then only the final 100% update
					// is shown.
					int total = conn.getContentLength();
					in = conn.getInputStream();
					out = new FileOutputStream(apkFile);
					byte[] buf = new byte[8192];
					long done = 0;
					int len;
					while ((len = in.read(buf)) != -1) {
						if (canceled) {
							return;
						}
						out.write(buf, 0, len);
						done += len;
						if (total > 0) {
							// done is a long, so done * 100 cannot overflow. For example,
							// 4,096,000 of 8,192,000 bytes gives 50.
							int progress = (int) (done * 100 / total);
							handler.obtainMessage(MSG_PROGRESS, progress, 0).sendToTarget();
						}
					}
					out.flush();
					// The handler receives this 100% before MSG_FINISH because messages from one
					// thread are handled in order.
					handler.obtainMessage(MSG_PROGRESS, 100, 0).sendToTarget();
					handler.sendEmptyMessage(MSG_FINISH);
				} catch (Exception e) {
					Log.e(TAG, "download failed: " + e);
					// An exception that follows a cancel is not reported again as a failure.
					if (!canceled) {
						handler.sendEmptyMessage(MSG_FAIL);
					}
				} finally {
					try {
						if (in != null) in.close();
						if (out != null) out.close();
					} catch (Exception e) {
					}
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		}).start();
	}

	/** 通知栏显示下载进度 */
	private void showProgress(int progress) {
		// Each buffer sends a message, but repeated percentages are dropped, so there is at most
		// one notify per percent; after a cancel nothing more is drawn.
		if (canceled || progress == lastProgress) {
			return;
		}
		lastProgress = progress;
		if (builder == null) {
			// API 26 and later require a channel; IMPORTANCE_LOW shows the notification without
			// sound.
			if (Build.VERSION.SDK_INT >= 26) {
				notificationManager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
						getString(R.string.app_name), NotificationManager.IMPORTANCE_LOW));
				builder = new Notification.Builder(this, CHANNEL_ID);
			} else {
				builder = new Notification.Builder(this);
			}
			remoteViews = new RemoteViews(getPackageName(), R.layout.download_notification_layout);
			remoteViews.setImageViewResource(R.id.image, R.drawable.ic_launcher);
			remoteViews.setTextViewText(R.id.name, getString(R.string.app_name));
			Intent cancel = new Intent(this, DownloadService.class);
			cancel.setAction(ACTION_CANCEL);
			// Tapping the close image delivers ACTION_CANCEL to onStartCommand. Android 12 and
			// later require a mutability flag on PendingIntents.
			remoteViews.setOnClickPendingIntent(R.id.close_img, PendingIntent.getService(this, 0,
					cancel, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
			builder.setSmallIcon(R.drawable.ic_launcher).setOngoing(true).setContent(remoteViews);
		}
		remoteViews.setTextViewText(R.id.tv_progress, progress + "%");
		remoteViews.setProgressBar(R.id.progressbar, 100, progress, false);
		notificationManager.notify(NOTIFY_ID, builder.build());
	}

	/** 打开安装界面，返回是否打开了 */
	private boolean installApk() {
		if (apkFile == null || !apkFile.exists()) {
			return false;
		}
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(ApkProvider.getUri(this, apkFile), "application/vnd.android.package-archive");
			// NEW_TASK is required to start an activity from a service context.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
			startActivity(intent);
			return true;
		} catch (Exception e) {
			Log.e(TAG, "install failed: " + e);
			return false;
		}
	}

	/** 下载结束：允许再次下载，通知界面，停止服务 */
	private void endDownload(String result) {
		started = false;
		((BaseApplication) getApplication()).setDownload(false);
		// Iterating over a copy lets a callback add a callback without a
		// ConcurrentModificationException.
		for (ICallbackResult callback : new ArrayList<ICallbackResult>(callbacks)) {
			callback.OnBackResult(result);
		}
		// A still-bound service keeps running after stopSelf until it is unbound.
		stopSelf();
	}
}
