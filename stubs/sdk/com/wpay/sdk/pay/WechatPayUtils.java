// Stand-in for the WeChat pay helper (WechatPayUtils): asks no server for a prepay id and opens no
// WeChat client. executePrepayId keeps the order (body, order number, total in fen) and its answer,
// which is unpaid (errCode -2, user cancelled) unless a test's own call to setNextResult gave another.
package com.wpay.sdk.pay;

import java.math.BigDecimal;

import android.content.Context;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WechatPayUtils {

	/** errCode of a payment the user did not make. */
	public static final int ERR_USER_CANCEL = -2;

	private static Integer nextResult;

	private IWXAPI api;
	private String lastBody;
	private String lastOutTradeNo;
	private int lastTotalFee;
	private Integer lastErrCode;

	private WechatPayUtils() {
	}

	public static WechatPayUtils initWechatUtils(Context context) {
		return new WechatPayUtils();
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
		synchronized (WechatPayUtils.class) {
			lastErrCode = nextResult != null ? nextResult : ERR_USER_CANCEL;
			nextResult = null;
		}
	}

	/** For tests only: the errCode (0 = paid) the next executePrepayId answers. */
	public static synchronized void setNextResult(int errCode) {
		nextResult = errCode;
	}
}
