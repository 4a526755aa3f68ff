package com.example.qebb.net;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestParams;

/**
 * 网络请求入口：所有请求共用一个 AsyncHttpClient。
 */
public class RequstClient {

	private static final AsyncHttpClient client = new AsyncHttpClient();

	/** GET 请求，params 作为查询参数 */
	public static void get(String url, RequestParams params,
			LoadCacheResponseLoginouthandler responseHandler) {
		client.get(url, params, responseHandler);
	}

	/** POST 请求，params 作为表单（含文件时为 multipart） */
	public static void post(String url, RequestParams params,
			LoadCacheResponseLoginouthandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
