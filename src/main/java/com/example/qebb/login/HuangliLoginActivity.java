/*
 * Login screen for a "两个黄鹂" account: it reads the name and password, rejects empty values, and
 * posts them as nickname and password to UserOauth/forget_password. onCreate calls findViewById
 * before initView because initView uses the views it finds. On success an empty message is sent to
 * the handler; its what is 0, so the handler builds a progress dialog, shows it and records it in
 * shownDialog, which onDestroy dismisses.
 */
package com.example.qebb.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.loopj.android.http.RequestParams;

/**
 * 两个黄鹂账号登录界面
 */
public class HuangliLoginActivity extends BaseActivity implements View.OnClickListener{
	private TextView tv_cancel_include;
	private Button bt_login_hllogin;
	private EditText ed_username_hllogin,ed_password_hllogin;
	private String name,password;
	private Context context;
	/**
	 * Holds the last dialog the handler showed, so onDestroy can dismiss it and the window does
	 * not outlive the activity.
	 */
	private Dialog shownDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_huangli_login);
		context = this;
		findViewById();
		initView();
	}
	
	private void getData() {
		
		name = ed_username_hllogin.getText().toString().trim();
		password = ed_password_hllogin.getText().toString().trim();
		// Checked after trimming, so whitespace-only input such as "  " becomes "" and counts as
		// empty.
		if(name.equals("")||password.equals("")){
			showShortToast("用户名或密码为空！！！");
		}else{
			postDataToService();
		}

	}

	@Override
	protected void findViewById() {
		tv_cancel_include = (TextView) findViewById(R.id.tv_cancel_include);
		bt_login_hllogin = (Button) findViewById(R.id.bt_login_hllogin);
		ed_username_hllogin = (EditText) findViewById(R.id.ed_username_hllogin);
		ed_password_hllogin = (EditText) findViewById(R.id.ed_password_hllogin);
	}

	@Override
	protected void initView() {
		tv_cancel_include.setOnClickListener(this);
		tv_cancel_include.setText("两个黄鹂账号登录");
		bt_login_hllogin.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_login_hllogin:
			getData();
			break;
		// The title view closes the screen, with no transition animation.
		case R.id.tv_cancel_include:
			finish();
			break;
		default:
			break;
		}
		
	}
	@Override
	protected void onDestroy() {
		// Dismissed before super.onDestroy, while the activity window still exists.
		if (shownDialog != null && shownDialog.isShowing()) {
			shownDialog.dismiss();
		}
		super.onDestroy();
	}

	public void postDataToService() {
		
		RequestParams param = new RequestParams();
		param.put("nickname", name);
		param.put("password", password);
		RequstClient.post(new BaseApplication().getUri("UserOauth/forget_password"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

					@Override
					public void onStart() {
						
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						
						super.onSuccess(getResult);
						if(getResult!=null){
							getResult.toString();
						}
						
						// Message.obtain takes a message from the pool with what set to 0, so the
						// handler takes its case 0.
						Message msg = Message.obtain();
						handler.sendMessage(msg);
					}

					@Override
					public void onFailure(String error, String message) {
						
						super.onFailure(error, message);
						try {
							showShortToast(R.string.network_not_well);

						} catch (Exception e) {

						}
					}

					@Override
					public void onFinish() {
						
						super.onFinish();
					}

				}));

	}
	/**
	 * The handler is created on the thread that builds the activity, so its dialog work runs on
	 * the UI thread; each message builds a fresh dialog through MyDialog.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Dialog dialog = MyDialog.showProgressBarDialog(HuangliLoginActivity.this);
			switch (msg.what) {
			case 0:
				dialog.show();
				shownDialog = dialog;
				break;
			case 1:
				dialog.dismiss();
				break;

			default:
				break;
			}
		}
	};
}
