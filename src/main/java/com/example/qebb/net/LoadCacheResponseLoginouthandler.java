/*
 * Adapts loopj's response callbacks to LoadDatahandler. It decodes the response bytes to text and
 * forwards start, success, failure and finish. When mHandler is null, every callback is skipped
 * quietly. The failure path always passes a non-null message, plus the body as text.
 */
package com.example.qebb.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

import java.io.UnsupportedEncodingException;

/**
 * 把 loopj 的回调转给 LoadDatahandler：开始、成功（UTF-8 文本）、失败、结束。
 * 所有回调都在主线程执行，在没有 Looper 的工作线程里创建也一样。
 */
public class LoadCacheResponseLoginouthandler extends AsyncHttpResponseHandler {

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final Context context;
	private final LoadDatahandler mHandler;

	/**
	 * @param context 可为 null
	 * @param mHandler 接收回调
	 */
	public LoadCacheResponseLoginouthandler(Context context, LoadDatahandler mHandler) {
		super();
		this.context = context;
		this.mHandler = mHandler;
		setCharset("UTF-8");
	}

	public Context getContext() {
		return context;
	}

	/** loopj 在请求线程发出的每个消息都交给主线程处理 */
	@Override
	protected void sendMessage(final Message msg) {
		// what and obj are copied into a fresh Message, so the posted Runnable does not keep msg
		// itself.
		final int what = msg.what;
		final Object obj = msg.obj;
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				Message m = Message.obtain();
				m.what = what;
				m.obj = obj;
				handleMessage(m);
			}
		});
	}

	@Override
	public void onStart() {
		if (mHandler != null) {
			mHandler.onStart();
		}
	}

	@Override
	public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
		if (mHandler != null) {
			mHandler.onSuccess(toText(responseBody));
		}
	}

	@Override
	public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
		if (mHandler != null) {
			String message;
			// Without a Throwable, the message is built from the status; for example, 404 gives
			// "HTTP 404".
			if (error != null) {
				message = error.toString();
			} else {
				message = "HTTP " + statusCode;
			}
			mHandler.onFailure(message, toText(responseBody));
		}
	}

	@Override
	public void onFinish() {
		if (mHandler != null) {
			mHandler.onFinish();
		}
	}

	private String toText(byte[] body) {
		// A null body becomes an empty string, so LoadDatahandler never receives null text from
		// here.
		if (body == null) {
			return "";
		}
		try {
			// Decodes with the charset set in the constructor, UTF-8, and falls back to the
			// platform default if that name is unsupported.
			return new String(body, getCharset());
		} catch (UnsupportedEncodingException e) {
			return new String(body);
		}
	}
}
