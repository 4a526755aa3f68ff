// Stand-in for the WeChat pay helper (WechatPayUtils): asks no server for a prepay id and opens no
// WeChat client. executePrepayId keeps the order (body, order number, total in fen) and hands its
// answer on as the WeChat client does: it starts the app's wxapi.WXPayEntryActivity with the errCode.
// The answer is unpaid (-2, user cancelled) unless a test's own call to setNextResult gave another.
package com.wpay.sdk.pay;

import java.math.BigDecimal;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatPayUtils {

	/** errCode of a payment the user did not make. */
	public static final int ERR_USER_CANCEL = -2;

	private static Integer nextResult;

	private final Context context;
	private IWXAPI api;
	private String lastBody;
	private String lastOutTradeNo;
	private int lastTotalFee;

	private WechatPayUtils(Context context) {
		this.context = context;
	}

	public static WechatPayUtils initWechatUtils(Context context) {
		return new WechatPayUtils(context);
	}

	/** Makes the WeChat API handle (System property qebb.wx.appid names the app, empty by default). */
	public void createApimsg(Context context) {
		String appId = System.getProperty("qebb.wx.appid", "");
		api = WXAPIFactory.createWXAPI(context, appId);
		api.registerApp(appId);
	}

	/** price: the total in yuan, as text (e.g. "12.50"); kept in fen. */
	public void executePrepayId(String body, String outTradeNo, String price) {
		lastBody = body;
		lastOutTradeNo = outTradeNo;
		try {
			lastTotalFee = new BigDecimal(price.trim()).movePointRight(2).intValue();
		} catch (Exception e) {
			lastTotalFee = 0;
		}
		int errCode;
		synchronized (WechatPayUtils.class) {
			errCode = nextResult != null ? nextResult : ERR_USER_CANCEL;
			nextResult = null;
		}
		Intent answer = new Intent().setClassName(context, context.getPackageName() + ".wxapi.WXPayEntryActivity");
		answer.putExtra(BaseResp.EXTRA_ERR_CODE, errCode);
		if (!(context instanceof Activity)) {
			answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		context.startActivity(answer);
	}

	/** For tests only: the errCode (0 = paid) the next executePrepayId answers. */
	public static synchronized void setNextResult(int errCode) {
		nextResult = errCode;
	}
}
