/*
 * Collects a contact name, phone and note for an activity sign-up, posts them with the stored
 * OAuth token pair to the activity-enter endpoint, and then pays the returned price or moves on to
 * the sign-up list. The launching intent's extras, read in findViewById, supply the title, price
 * and the ids sent with the request, and onClick starts the request. The success callback reads
 * the JSON code to choose between payment, navigation, clearing a field and finishing. Alipay
 * payment runs PayTask on a background thread and passes the raw result to mHandler on the main
 * thread, where the status string picks the toast and the next screen. WeChat payment is handed to
 * the WechatPayUtils instance created at startup.
 */
package com.example.qebb.secplaymodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.PayUtils;
import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.example.qebb.views.ClearEditText;
import com.example.qebb.views.RippleView;
import com.loopj.android.http.RequestParams;
import com.wpay.sdk.pay.WechatPayUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

/**
 * One onClick serves both the submit ripple view and the left navigation button; the HandlerLeak
 * suppression covers the anonymous Handler subclass held in mHandler.
 */
@SuppressLint("HandlerLeak") public class SignUpActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Tapping it sends the sign-up request through getDataByNet.
	 */
	private RippleView relative_active_name;// 提交报名

	private TextView textView_activity_project, textView_activity_price;// 活動名稱，活动价格
	private ClearEditText edittext_contactName, edittext_contactPhone;// 真实姓名，联系方式
	private EditText edittext_desn;// 说点什么。。。
	private RadioButton radioButton_ali, radioButton_wechat;

	private Button leftButton, rightButton;

	private Context context;

	private Dialog dialog;
	private PreferenceUtil preferenceUtil;
	private BaseApplication application;

	private Intent intent;

	/**
	 * Filled from the intent extras; a missing key leaves its field null, and because each value
	 * is joined with an empty string when the request is built, it is sent as the text "null".
	 */
	private String title, price, aid, uname, phone, num,tid,pid;
	private String price_num;

	/**
	 * Created and given its API message setup in findViewById; only the WeChat branch of the
	 * success callback uses it.
	 */
	private WechatPayUtils payUtils;// 微信支付

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The activity itself serves as the context for dialogs, toasts, preferences and the
		// WeChat utility.
		context = SignUpActivity.this;
		setContentView(R.layout.activity_signup_layout);
		// findViewById must run first, since initView registers listeners on the views it looks
		// up.
		findViewById();
		initView();

	}

	protected void findViewById() {
		intent = getIntent();
		Bundle bundle = intent.getExtras();
		application = (BaseApplication) getApplication();
		// Registration lets the later exitActivity calls, after a free sign-up or a paid one, act
		// on this screen too.
		application.addActivity(this);
		// With no extras the bundle is null and the first getString throws; the catch leaves every
		// field null and setup continues with empty labels.
		try {
			title = bundle.getString("title");
			price = bundle.getString("price");
			aid = bundle.getString("aid");
			uname = bundle.getString("uname");
			phone = bundle.getString("phone");
			num = bundle.getString("num");
			tid=bundle.getString("tid");
			pid=bundle.getString("pid");

		} catch (Exception e) {
			e.printStackTrace();
		}

		payUtils = WechatPayUtils.initWechatUtils(context);
		// createApimsg runs right after init, before any executePrepayId call from the success
		// callback.
		payUtils.createApimsg(context);

		textView_activity_project = (TextView) findViewById(R.id.textView_activity_project);
		textView_activity_price = (TextView) findViewById(R.id.textView_activity_price);

		radioButton_ali = (RadioButton) findViewById(R.id.radioButton_ali);
		// Alipay starts checked, and the success callback tests it before WeChat, so Alipay wins
		// unless the user picks WeChat.
		radioButton_ali.setChecked(true);
		radioButton_wechat = (RadioButton) findViewById(R.id.radioButton_wechat);

		edittext_contactName = (ClearEditText) findViewById(R.id.edittext_contactName);
		// The fields are prefilled only when the extras carried a value; otherwise they stay empty
		// for input.
		if (uname != null) {
			edittext_contactName.setText(uname + "");
		}
		edittext_contactPhone = (ClearEditText) findViewById(R.id.edittext_contactPhone);
		if (phone != null) {
			edittext_contactPhone.setText(phone + "");
		}
		edittext_desn = (EditText) findViewById(R.id.edittext_desn);

		relative_active_name = (RippleView) findViewById(R.id.relative_active_name);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		// The left navigation button is relabelled here, and onClick treats its tap as going back.
		leftButton.setText(R.string.submit_info);
		rightButton.setVisibility(View.GONE);
		preferenceUtil = PreferenceUtil.getInstance(context);

		textView_activity_project.setText(title);
		// The price is shown exactly as passed, with no formatting.
		textView_activity_price.setText(price);

	}

	protected void initView() {

		relative_active_name.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}

	/**
	 * --------------------------------- 联网获取数据start
	 * ----------------------------------------
	 */

	private void getDataByNet() {
		// Only name and phone are required; the description may be empty and is sent as is.
		String user_name = edittext_contactName.getText().toString();
		String user_phone = edittext_contactPhone.getText().toString();
		String desn = edittext_desn.getText().toString();

		// An empty name or an empty phone shows the same activity_null_say toast, and no request
		// is made.
		if (user_name != null && !"".equals(user_name)) {
			if (user_phone != null && !"".equals(user_phone)) {

				// A failure creating the dialog is swallowed so the request still goes out; dialog
				// then stays null and the callbacks' null checks skip dismissal.
				try {
					dialog = MyDialog.showProgressBarDialog(context);
					dialog.show();
				} catch (Exception e) {

				}
				if (preferenceUtil == null) {
					preferenceUtil = PreferenceUtil.getInstance(context);
				}
				// Missing tokens are sent as empty strings, not left out.
				String oauth_token = preferenceUtil.getString("oauth_token",
						"");
				String oauth_token_secret = preferenceUtil.getString(
						"oauth_token_secret", "");// tokenid;

				RequestParams param = new RequestParams();
				param.put("oauth_token", oauth_token + "");
				param.put("oauth_token_secret", oauth_token_secret + "");
				param.put("aid", aid + "");
				param.put("pid", pid + "");
				param.put("tid", tid + "");
				param.put("uname", user_name + "");
				param.put("phone", user_phone + "");
				param.put("desn", desn + "");
				// The entry count comes from the intent's "num" extra, not from anything typed on
				// this screen.
				param.put("enter_num", num + "");

				RequstClient
						.post(new BaseApplication()
								.getUri("/Newactivity/activity_enter"),
								param,
								new LoadCacheResponseLoginouthandler(
										SignUpActivity.this, new LoadDatahandler() {

											@Override
											public void onStart() {
												super.onStart();

											}

											@Override
											public void onSuccess(
													String getResult) {
												super.onSuccess(getResult);
												try {
													// The spinner is dismissed before parsing, so a JSON
													// error caught below still leaves none on screen.
													if (dialog != null
															&& dialog
																	.isShowing()) {
														dialog.dismiss();
														dialog = null;
													}
													if (getResult != null
															&& !""
																	.equals(getResult)) {
														JSONObject objResult = new JSONObject(
																getResult);
														// getString throws if code or message is absent; the
														// catch only prints the stack trace, and the form
														// stays as it was.
														String code = objResult
																.getString("code");
														String message = objResult
																.getString("message");
														objResult
																.optString("url");
														objResult
																.optString("ok_num");
														String sname = objResult
																.optString("sname");
														String sdesn = objResult
																.optString("sdesn");
														String sprice = objResult
																.optString("sprice");
														String sid = objResult
																.optString("sid");
														// With code "1", a sprice such as "12.50" goes to
														// the checked payment method, while "", "0" or
														// "0.00" counts as free and opens SignListActivity
														// at once. A value like "0.0" matches none of these
														// strings and takes the payment path.
														if ("1".equals(code)) {
															if (sprice != null
																	&& !sprice
																			.equals("")&&!sprice.equals("0")&&!sprice.equals("0.00")) {
																if (radioButton_ali
																		.isChecked()) {
																	pay(sname,
																			sdesn,
																			sprice,
																			sid);
																} else if (radioButton_wechat
																		.isChecked()) {
																	// WeChat takes the arguments as name, id, price, in
																	// a different order from pay.
																	payUtils.executePrepayId(
																			sname,
																			sid,
																			sprice);
																}
															}else {
																openActivity(SignListActivity.class);
																transitionLeft();
																application
																		.exitActivity();
															}
														} else if ("4066"
																.equals(code)) {
															// Code 4066 and any code not listed here toast and
															// close the screen. Codes 1059 and 1060 keep it open
															// and clear only the name or phone field for
															// re-entry.
															showShortToast(message
																	+ "");
															finish();
															transitionRight();
														} else if ("1059"
																.equals(code)) {
															showShortToast(message
																	+ "");
															edittext_contactName
																	.setText("");
														} else if ("1060"
																.equals(code)) {
															showShortToast(message
																	+ "");
															edittext_contactPhone
																	.setText("");
														} else if ("4004"
																.equals(code)) {
															// The login screen opens without finishing this one,
															// so the filled form is still underneath.
															openActivity(loginActivity.class);
															transitionLeft();
														} else {
															showShortToast(message
																	+ "");
															finish();
															transitionRight();
														}
													}
												} catch (Exception e) {
													e.printStackTrace();
												}
											}

											@Override
											public void onFailure(
													String error_msg, String url) {
												super.onFailure(error_msg, url);
												Log.e("TAG", error_msg + "  "
														+ url);
												if (dialog != null
														&& dialog.isShowing()) {
													dialog.dismiss();
													dialog = null;
												}
												// The form keeps its input, so the user can tap
												// submit again.
												showShortToast(R.string.network_not_well);
											}

											@Override
											public void onFinish() {
												super.onFinish();
											}

										}));
			} else {
				showShortToast(R.string.activity_null_say);
			}
		} else {

			showShortToast(R.string.activity_null_say);
		}

	}

	/**
	 * Builds the order string with the pay notify URI, signs it, URL-encodes only the signature,
	 * appends the quoted signature and the sign type, and runs PayTask off the main thread.
	 */
	private void pay(String sname, String sdesn, String price, String sid) {
		// 订单
		String orderInfo = PayUtils.getOrderInfo(
				new BaseApplication().getPayUri("Payali/doalipay"),
				"YOUR_ALIPAY_PARTNER_ID", "YOUR_ALIPAY_PARTNER_ID", sname, sdesn, price,
				sid);

		// 对订单做RSA 签名
		String sign = PayUtils.sign(orderInfo, "YOUR_RSA_PRIVATE_KEY");
		// If encoding throws, the unencoded signature is appended instead.
		try {
			// 仅需对sign 做URL编码
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// 完整的符合支付宝参数规范的订单信息
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&"
				+ PayUtils.getSignType();

		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(SignUpActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);

				// what = 8 selects the result case in mHandler, which runs on the main thread,
				// where the UI work after payment has to happen.
				Message msg = new Message();
				msg.what = 8;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Built as a field initializer while the activity is constructed on the main thread, so
	 * handleMessage runs there.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 8: {
				PayResult payResult = new PayResult((String) msg.obj);
				// 支付宝返回此次支付结果及加签，建议对支付宝签名信息拿签约时支付宝提供的公钥做验签
				payResult.getResult();
				// getResult's return is discarded; only the status string decides the outcome.
				String resultStatus = payResult.getResultStatus();

				// 判断resultStatus 为“9000”则代表支付成功，具体状态码代表含义可参考接口文档
				if (TextUtils.equals(resultStatus, "9000")) {

					// Success follows the same path as a free sign-up and adds a pay_success
					// toast.
					openActivity(SignListActivity.class);
					transitionLeft();
					application.exitActivity();
					Util.showShortToast(R.string.pay_success, context);
				} else {
					// 判断resultStatus 为“8000”则代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					if (TextUtils.equals(resultStatus, "8000")) {
						// Status 8000, 6001 and every other status all close the screen; only the
						// toast differs.
						Util.showShortToast(R.string.paying_wait, context);
						finish();
						transitionRight();
					} else if (TextUtils.equals(resultStatus, "6001")) {
						Util.showShortToast(R.string.pay_cancel, context);
						finish();
						transitionRight();
					} else {
						// 其他值就可以判断为支付失败
						Util.showShortToast(R.string.pay_fail, context);

						finish();
						transitionRight();
					}

				}
				break;
			}

			case 9: {

				// Shows msg.obj in a toast after a fixed prefix.
				Toast.makeText(context, "检查结果为：" + msg.obj, Toast.LENGTH_SHORT)
						.show();

				break;
			}
			default:
				break;
			}
		};
	};

	/**
	 * --------------------------------- 联网获取数据end
	 * ----------------------------------------
	 */

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			// This compares the window's requested soft-input mode, not the keyboard's actual
			// visibility. While the mode says visible, a tap switches it to hidden and stays on
			// the screen; otherwise the screen closes with the right transition.
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} else {
				finish();
				transitionRight();
			}
			break;
		case R.id.relative_active_name:
			getDataByNet();

			break;
		default:
			break;
		}
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first back event counts, since auto-repeats are ignored. It mirrors the
		// navigation button's logic and returns true, so the default back handling does not also
		// finish the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE) {
				getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			} else {
				finish();
				transitionRight();
			}
			return true;
		}
		// Every other key goes to the default handling.
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	

}
