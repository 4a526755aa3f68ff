// Stand-in for the Alipay SDK's PayTask: opens no cashier and takes no money. pay() answers unpaid,
// "resultStatus={6001};memo={用户取消};result={}" (user cancelled), unless a test's own call to
// setNextResult gave the answer for the next payment. The last order string is kept (getLastPayInfo).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

	private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";

	private static String nextResult;
	private static String lastPayInfo;

	public PayTask(Activity activity) {
	}

	/** Called on a worker thread; returns the raw result string. */
	public String pay(String payInfo) {
		synchronized (PayTask.class) {
			lastPayInfo = payInfo;
			String result = nextResult != null ? nextResult : UNPAID;
			nextResult = null;
			return result;
		}
	}

	/** For tests only: the raw result string the next pay() returns. */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	public static synchronized String getLastPayInfo() {
		return lastPayInfo;
	}
}
