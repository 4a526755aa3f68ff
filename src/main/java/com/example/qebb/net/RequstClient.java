/*
 * Exposes static get and post methods that send every request through one shared AsyncHttpClient.
 * Each method reports to a LoadCacheResponseLoginouthandler.
 */
package com.example.qebb.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.RequestHandle;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * 网络请求入口：所有请求共用一个 AsyncHttpClient。
 * 每个请求用自己的 HttpContext（以共用的为父）：HttpClient 把请求正在用的连接记在 context 里，
 * 共用一个时，同时进行的请求会读到别的请求已关闭的连接而失败。
 */
public class RequstClient {

	private static final AsyncHttpClient client = new AsyncHttpClient() {
		@Override
		protected RequestHandle sendRequest(DefaultHttpClient client, HttpContext httpContext,
				HttpUriRequest uriRequest, String contentType,
				ResponseHandlerInterface responseHandler, Context context) {
			// With the shared context as the parent, lookups fall through to it, while attributes
			// a request writes stay in its own child context.
			return super.sendRequest(client, new BasicHttpContext(httpContext), uriRequest,
					contentType, responseHandler, context);
		}
	};

	/** GET 请求，params 作为查询参数 */
	public static void get(String url, RequestParams params,
			LoadCacheResponseLoginouthandler responseHandler) {
		// Neither helper returns the RequestHandle, so callers cannot cancel a request through
		// these methods.
		client.get(url, params, responseHandler);
	}

	/** POST 请求，params 作为表单（含文件时为 multipart） */
	public static void post(String url, RequestParams params,
			LoadCacheResponseLoginouthandler responseHandler) {
		client.post(url, params, responseHandler);
	}
}
