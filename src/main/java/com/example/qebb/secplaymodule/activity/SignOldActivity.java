/*
 * Collects a contact name, phone and head count for an activity and posts them as a sign-up
 * request. findViewById reads the activity details from the extras and derives the head-count
 * limit, then initView prefills the form. The plus and minus buttons and submit all go through
 * readPersonNum and setPersonNum, so the count stays within limits. submit validates the form and
 * posts it with the stored OAuth tokens. Depending on the reply, it moves to the sign-up list,
 * opens login, or stays with a toast.
 */
package com.example.qebb.secplaymodule.activity;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import org.json.JSONObject;

/**
 * 活动报名（没有场次和价格选择的活动）：填写联系人、电话和人数后提交报名，
 * 报名成功后进入我的报名列表（收费活动在列表中支付）
 */
public class SignOldActivity extends BaseActivity implements View.OnClickListener {

	/** 免费活动每次最多报名人数 */
	private static final int FREE_MAX = 3;

	private Context context;
	private String title, price, aid, uname, phone, price_num;
	/** 人数上限，0 表示不限 */
	private int person_num_max;
	/**
	 * Last accepted count; readPersonNum falls back to it when the text field does not parse.
	 */
	private int person_num = 1;
	private Dialog dialog;

	private Button tv_cancel_navigation, registerbut_navigation, button_ok;
	private ImageButton button_add, button_cut;
	private TextView textView_activity_project, textView_activity_price;
	private EditText edittext_contactName, edittext_contactPhone, edittext_person_num, edittext_desn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_sign_layout);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		Bundle bun = getIntent().getExtras();
		if (bun != null) {
			title = bun.getString("title");
			price = bun.getString("price");
			aid = bun.getString("aid");
			uname = bun.getString("uname");
			phone = bun.getString("phone");
			price_num = bun.getString("price_num");
			try {
				// A missing or non-numeric value leaves the limit at 0, because parseInt throws on
				// null as well as on bad text.
				person_num_max = Integer.parseInt(bun.getString("person_num"));
			} catch (Exception e) {
				person_num_max = 0;
			}
		}
		// Free activities are capped at FREE_MAX: person_num "10" or a missing one gives 3, while
		// "2" stays 2. Paid activities keep their parsed limit. With no extras at all, price_num
		// is null, so the limit stays 0, which means unlimited.
		if ("0".equals(price_num) && (person_num_max <= 0 || person_num_max > FREE_MAX)) {
			person_num_max = FREE_MAX;
		}
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
		registerbut_navigation.setVisibility(View.GONE);
		tv_cancel_navigation.setText(R.string.signup_invitation_activity);
		textView_activity_project = (TextView) findViewById(R.id.textView_activity_project);
		textView_activity_price = (TextView) findViewById(R.id.textView_activity_price);
		edittext_contactName = (EditText) findViewById(R.id.edittext_contactName);
		edittext_contactPhone = (EditText) findViewById(R.id.edittext_contactPhone);
		edittext_person_num = (EditText) findViewById(R.id.edittext_person_num);
		edittext_desn = (EditText) findViewById(R.id.edittext_desn);
		button_add = (ImageButton) findViewById(R.id.button_add);
		button_cut = (ImageButton) findViewById(R.id.button_cut);
		button_ok = (Button) findViewById(R.id.button_ok);
	}

	@Override
	protected void initView() {
		textView_activity_project.setText(title == null ? "" : title);
		// A price_num of "0" shows the not_price label instead of an amount.
		textView_activity_price.setText("0".equals(price_num) ? getString(R.string.not_price)
				: "￥" + (price == null ? "" : price));
		if (uname != null) {
			edittext_contactName.setText(uname);
		}
		if (phone != null) {
			edittext_contactPhone.setText(phone);
		}
		edittext_person_num.setText(person_num + "");
		tv_cancel_navigation.setOnClickListener(this);
		button_add.setOnClickListener(this);
		button_cut.setOnClickListener(this);
		button_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.button_add:
			// Reads the field rather than person_num, so a count the user typed becomes the base
			// for the step.
			setPersonNum(readPersonNum() + 1);
			break;
		case R.id.button_cut:
			setPersonNum(readPersonNum() - 1);
			break;
		case R.id.button_ok:
			submit();
			break;
		}
	}

	private int readPersonNum() {
		try {
			return Integer.parseInt(edittext_person_num.getText().toString().trim());
		} catch (Exception e) {
			return person_num;
		}
	}

	/** 人数限制在 1 到上限之间 */
	private void setPersonNum(int num) {
		// With a limit of 3 and the field at 3, plus gives 4, which is clamped back to 3 with a
		// toast; minus from 1 gives 0, which is raised to 1 without a toast.
		if (num < 1) {
			num = 1;
		}
		if (person_num_max > 0 && num > person_num_max) {
			num = person_num_max;
			showShortToast("最多" + person_num_max + "个人");
		}
		// Both person_num and the field are rewritten, so they match after every step.
		person_num = num;
		edittext_person_num.setText(person_num + "");
	}

	/** 提交报名 */
	private void submit() {
		String name = edittext_contactName.getText().toString().trim();
		String tel = edittext_contactPhone.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showShortToast(R.string.please_edit_contact_name);
			return;
		}
		if (TextUtils.isEmpty(tel)) {
			showShortToast(R.string.please_edit_contact_phone);
			return;
		}
		// Applies the same clamping to a typed count before sending, so enter_num is never below 1
		// or above a set limit.
		setPersonNum(readPersonNum());
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		// aid + "" turns a missing id into the text "null"; pid and tid are always sent empty from
		// this screen.
		param.put("aid", aid + "");
		param.put("pid", "");
		param.put("tid", "");
		param.put("uname", name);
		param.put("phone", tel);
		param.put("desn", edittext_desn.getText().toString());
		param.put("enter_num", person_num + "");
		RequstClient.post(new BaseApplication().getUri("/Newactivity/activity_enter"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						// The dialog is closed first on both outcomes, so it never stays up after
						// a reply.
						dismiss();
						try {
							JSONObject obj = new JSONObject(getResult);
							String code = obj.optString("code");
							String message = obj.optString("message");
							// Code 1 opens the sign-up list and finishes this screen, and 4004
							// opens login but keeps the form. 1059 and 1060 clear the name or the
							// phone field respectively. Any other code only shows the server
							// message.
							if ("1".equals(code)) {
								showShortToast(message);
								openActivity(SignListActivity.class);
								transitionLeft();
								finish();
							} else if ("4004".equals(code)) {
								openActivity(loginActivity.class);
								transitionLeft();
							} else if ("1059".equals(code)) {
								showShortToast(message);
								edittext_contactName.setText("");
							} else if ("1060".equals(code)) {
								showShortToast(message);
								edittext_contactPhone.setText("");
							} else {
								showShortToast(message);
							}
						} catch (Exception e) {
							showShortToast("结果不能解析");
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						dismiss();
						showShortToast(R.string.network_not_well);
					}
				}));
	}

	private void dismiss() {
		// Nulling the field lets dismiss be called from either callback, or twice, without effect.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the screen with the right-slide transition before passing the key to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
}
