/*
 * Shows one sign-up record passed in the launching intent and, while that record is still payable,
 * runs an Alipay payment for it. onCreate calls findViewById to read the extras and bind views,
 * then initView fills the texts and decides whether the pay button shows, using the static rules
 * in SignListAdapter. A pay click builds and signs an order string and runs PayTask on a worker
 * thread. The worker hands the raw result to the main-thread handler, which shows a toast by
 * status and closes the screen on success.
 */
package com.example.qebb.secplaymodule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.alipay.sdk.pay.PayResult;
import com.alipay.sdk.pay.PayUtils;
import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.secplaymodule.adapter.SignListAdapter;
import com.example.qebb.secplaymodule.bean.secDetail.ActData;
import com.example.qebb.secplaymodule.bean.sign.EnterList;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.Util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * 报名详情：活动、场次、人数、金额、联系人和状态；未付款的报名可以支付
 */
@SuppressLint("HandlerLeak")
public class OrderDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Message code used only between the payment thread and the handler; handleMessage ignores
	 * every other what value.
	 */
	private static final int PAY_RESULT = 8;

	private Context context;
	private EnterList enterList;
	private Button tv_cancel_navigation, registerbut_navigation, bt_pay;
	private ImageView imageView_active;
	private TextView textView_signlist_title, textView_abledate, textView_sign_numm,
			textView_sign_price, textView_signup_say, textView_order_personName, textView_phone,
			textView_sign_time;
	private RelativeLayout relative_include_activity_detail;

	/**
	 * Created while the activity is constructed on the main thread, so it binds to the main looper
	 * and handleMessage runs on the UI thread even though the result is sent from the payment
	 * thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what != PAY_RESULT) {
				return;
			}
			// PayResult is built from the raw string that PayTask.pay returned and supplies the
			// status compared below.
			PayResult payResult = new PayResult((String) msg.obj);
			String resultStatus = payResult.getResultStatus();
			// Only 9000 closes the screen; 8000 and 6001 each get their own toast, and any other
			// value, null included, falls through to the failure toast.
			if (TextUtils.equals(resultStatus, "9000")) {
				Util.showShortToast(R.string.pay_success, context);
				// 返回报名列表，列表会重新加载
				finish();
				transitionRight();
			} else if (TextUtils.equals(resultStatus, "8000")) {
				Util.showShortToast(R.string.paying_wait, context);
			} else if (TextUtils.equals(resultStatus, "6001")) {
				Util.showShortToast(R.string.pay_cancel, context);
			} else {
				Util.showShortToast(R.string.pay_fail, context);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_orderdetail_layout);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// The record arrives under the key "enterList", the same key SignListAdapter uses when it
		// opens this screen; without extras enterList stays null.
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			enterList = (EnterList) bun.getSerializable("enterList");
		}
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
		registerbut_navigation.setVisibility(View.GONE);
		tv_cancel_navigation.setText(R.string.order_detail);
		imageView_active = (ImageView) findViewById(R.id.imageView_active);
		textView_signlist_title = (TextView) findViewById(R.id.textView_signlist_title);
		textView_abledate = (TextView) findViewById(R.id.textView_abledate);
		textView_sign_time = (TextView) findViewById(R.id.textView_sign_time);
		textView_sign_numm = (TextView) findViewById(R.id.textView_sign_numm);
		textView_sign_price = (TextView) findViewById(R.id.textView_sign_price);
		textView_signup_say = (TextView) findViewById(R.id.textView_signup_say);
		textView_order_personName = (TextView) findViewById(R.id.textView_order_personName);
		textView_phone = (TextView) findViewById(R.id.textView_phone);
		bt_pay = (Button) findViewById(R.id.bt_pay);
		relative_include_activity_detail = (RelativeLayout) findViewById(R.id.relative_include_activity_detail);
	}

	@Override
	protected void initView() {
		// Listeners are attached before the null check, so the back button keeps working even when
		// no record was passed.
		tv_cancel_navigation.setOnClickListener(this);
		bt_pay.setOnClickListener(this);
		relative_include_activity_detail.setOnClickListener(this);
		if (enterList == null) {
			bt_pay.setVisibility(View.GONE);
			return;
		}
		ActData act = enterList.getAct_data();
		if (act != null) {
			textView_signlist_title.setText(act.getTitle());
			String img = new BaseApplication().getImageUri(act.getLpicpath());
			imageView_active.setTag(img);
			ImageDownLoader.displayImageView(img, imageView_active, null, null,
					R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);
		}
		// Each line is a resource label followed by the raw field; text() turns a null field into
		// an empty string, so a missing price shows as "￥" alone.
		textView_abledate.setText(getString(R.string.able_date_string) + text(enterList.getStime()));
		textView_sign_time.setText(getString(R.string.signup_time) + text(enterList.getCtime()));
		textView_sign_numm.setText(getString(R.string.singup_personnum) + text(enterList.getEnter_num()));
		textView_sign_price.setText(getString(R.string.really_price) + "￥" + text(enterList.getSprice()));
		textView_order_personName.setText(getString(R.string.name_string) + text(enterList.getUname()));
		textView_phone.setText(getString(R.string.telephone_num) + text(enterList.getPhone()));
		textView_signup_say.setText(SignListAdapter.statusText(enterList));
		// Visibility follows SignListAdapter.canPay, so this screen and the list agree: only
		// status 1 on a paid activity shows the button.
		bt_pay.setVisibility(SignListAdapter.canPay(enterList) ? View.VISIBLE : View.GONE);
	}

	private static String text(Object value) {
		return value == null ? "" : value.toString();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.bt_pay:
			// canPay is checked again at click time instead of relying on the hidden button; the
			// activity title serves as both the order subject and body, and is empty when act data
			// is missing.
			if (enterList != null && SignListAdapter.canPay(enterList)) {
				ActData act = enterList.getAct_data();
				String title = act != null ? act.getTitle() : "";
				pay(title, title, enterList.getSprice(), enterList.getSid());
			}
			break;
		case R.id.relative_include_activity_detail:
			if (enterList != null && enterList.getAct_data() != null) {
				Bundle bun = new Bundle();
				bun.putString("id", enterList.getAct_data().getId());
				openActivity(SecPlayDetailActivity.class, bun);
				transitionLeft();
			}
			break;
		}
	}

	/** 支付宝支付（与 SignUpActivity 相同的订单信息） */
	private void pay(String sname, String sdesn, String price, String sid) {
		// The order string is built from a URL from getPayUri, the partner values, the title, the
		// price and sid. The signature is URL-encoded and then appended in quotes, followed by the
		// sign type, in that order.
		String orderInfo = PayUtils.getOrderInfo(new BaseApplication().getPayUri("Payali/doalipay"),
				"YOUR_ALIPAY_PARTNER_ID", "YOUR_ALIPAY_PARTNER_ID", sname, sdesn, price, sid);
		String sign = PayUtils.sign(orderInfo, "YOUR_RSA_PRIVATE_KEY");
		try {
			sign = URLEncoder.encode(sign, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		final String payInfo = orderInfo + "&sign=" + "\"" + sign + "\"" + "&" + PayUtils.getSignType();
		// PayTask.pay blocks until the payment flow ends, so it runs off the main thread; the
		// result reaches the UI only through the handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				PayTask alipay = new PayTask(OrderDetailActivity.this);
				String result = alipay.pay(payInfo);
				handler.obtainMessage(PAY_RESULT, result).sendToTarget();
			}
		}).start();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back closes the screen with the right-slide transition, and the key is still passed to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops payment results already queued, so handleMessage does not toast or finish after
		// the activity is gone.
		handler.removeCallbacksAndMessages(null);
	}
}
