/*
 * Holds a WebView and an optional ProgressBar. setWebView enables JavaScript and DOM storage, fits
 * wide pages to the screen, installs both clients and loads the url. The WebViewClient keeps every
 * navigation in the same view and shows or hides the bar at page start and finish, while the
 * WebChromeClient updates its progress.
 */
package com.example.qebb.tools;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

/**
 * 在 WebView 中显示网页；有进度条时显示加载进度
 */
public class WebViewUtils {

	private final WebView webView;
	private final ProgressBar progressBar;
	private final Activity activity;

	private WebViewUtils(WebView webView, ProgressBar progressBar, Activity activity) {
		this.webView = webView;
		this.progressBar = progressBar;
		this.activity = activity;
	}

	/**
	 * @param progressBar 可为 null
	 */
	public static WebViewUtils initWebViewUtils(WebView webView, ProgressBar progressBar,
			Activity activity) {
		return new WebViewUtils(webView, progressBar, activity);
	}

	/**
	 * 设置 WebView 并加载 url；页面内的链接仍在此 WebView 中打开
	 */
	@SuppressLint("SetJavaScriptEnabled")
	public void setWebView(String url) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setUseWideViewPort(true);
		settings.setLoadWithOverviewMode(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loading the url here and returning true keeps followed links inside this WebView
				// instead of handing them to another app.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				if (progressBar != null) {
					progressBar.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				if (progressBar != null) {
					progressBar.setVisibility(View.GONE);
				}
			}
		});
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				super.onProgressChanged(view, newProgress);
				if (progressBar != null) {
					progressBar.setProgress(newProgress);
					// The bar is hidden once progress reaches 100 as well as in onPageFinished, so
					// it disappears on whichever callback comes first.
					progressBar.setVisibility(newProgress >= 100 ? View.GONE : View.VISIBLE);
				}
			}
		});
		webView.loadUrl(url);
	}
}
