/*
 * A screen that WeChat opens after a payment. The WeChat API parses the launching intent and calls
 * onResp, which shows success, cancel or failure, then after SHOW_MILLIS opens the sign-up list
 * with the result code and finishes.
 */
package com.example.qebb.wxapi;

import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.secplaymodule.activity.SignListActivity;
import com.tencent.mm.sdk.openapi.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

/**
 * 微信支付结果：微信客户端支付后打开此界面并带回 errCode（0 成功，-2 取消，其他失败），
 * 显示结果后转到我的报名（带上 errCode）
 */
public class WXPayEntryActivity extends BaseActivity implements IWXAPIEventHandler {

	/** 结果显示的时长 */
	private static final long SHOW_MILLIS = 1500;

	private ImageView imageView_ispay;
	private TextView textView_ispay;
	private IWXAPI api;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		// Views are bound before initView, because handleIntent can deliver onResp, which writes
		// to them.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		imageView_ispay = (ImageView) findViewById(R.id.imageView_ispay);
		textView_ispay = (TextView) findViewById(R.id.textView_ispay);
	}

	@Override
	protected void initView() {
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	public void onResp(BaseResp resp) {
		// 0 means success and -2 means cancelled; every other value counts as a failure.
		final int errCode = resp.errCode;
		if (errCode == 0) {
			imageView_ispay.setImageResource(R.drawable.load_succeed);
			textView_ispay.setText(R.string.pay_success);
		} else {
			imageView_ispay.setImageResource(R.drawable.load_failed);
			textView_ispay.setText(errCode == -2 ? R.string.pay_cancel : R.string.pay_fail);
		}
		// The delay leaves the result on screen for 1.5 s before the screen moves on.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				Bundle bun = new Bundle();
				// Passed as a string under "errCode", e.g. "-2" for a cancelled payment.
				bun.putString("errCode", String.valueOf(errCode));
				openActivity(SignListActivity.class, bun);
				transitionLeft();
				((BaseApplication) getApplication()).exitActivity();
				finish();
			}
		}, SHOW_MILLIS);
	}
}
