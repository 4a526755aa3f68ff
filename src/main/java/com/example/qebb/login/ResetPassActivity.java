/*
 * Shows the password-reset confirmation with the email passed in the start intent's extras under
 * "eamil". The title view also acts as the back control and returns to FindPassWordActivity.
 */
package com.example.qebb.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;

public class ResetPassActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_cancel_include, tv_email_reset;
	private Bundle bundle;
	private String email;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_peset_pass);
		Intent intent = getIntent();
		bundle = intent.getExtras();
		email = bundle.getString("eamil");
		// Views must be bound before initView sets their text and listener.
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		tv_cancel_include = (TextView) findViewById(R.id.tv_cancel_include);
		tv_email_reset = (TextView) findViewById(R.id.tv_email_reset);
	}
	@Override
	protected void initView() {
		tv_cancel_include.setOnClickListener(this);
		tv_cancel_include.setText("重置密码");
		tv_email_reset.setText(email);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_include:
			openActivity(FindPassWordActivity.class);
			finish();
			break;

		default:
			break;
		}
	}
}
