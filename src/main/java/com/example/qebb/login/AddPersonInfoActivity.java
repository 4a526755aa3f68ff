/*
 * Offers three ways forward from this screen: opening CompleteInfoActivity with the launching
 * intent's extras, opening MyRecordActivity for a scanned code, or typing an invite code into a
 * dialog. A typed or scanned code goes through byCodeGetInfo, which sends a GET to
 * /Invite/get_invite_info. The network callback parses the reply into the shared returnInfo field
 * and posts a message to handler. Handler either opens ShowInvitationActivity with the inviting
 * user's info or toasts the server's message, so returnInfo must be set before each message is
 * sent.
 */
package com.example.qebb.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.usercenter.MyRecordActivity;
import com.loopj.android.http.RequestParams;

@SuppressLint("HandlerLeak")
public class AddPersonInfoActivity extends BaseActivity implements View.OnClickListener {
	private Button addBabyInfoButton, zxingButton, writeYQM;
	/**
	 * Captured from getIntent() in initView; only its extras are used, forwarded unchanged to
	 * CompleteInfoActivity.
	 */
	private Intent intent;
	private BaseApplication application;
	private Context context;
	
	private ReturnInfo returnInfo;
	
	/**
	 * Tags the MyRecordActivity request so onActivityResult reacts only to that result.
	 */
	private final int REQUEST_CODE = 1001;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addperson_layout);
		application = (BaseApplication) getApplication();
		application.addActivity(this);
		context = this;
		// Must run before initView, which attaches listeners to the buttons looked up here.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		addBabyInfoButton = (Button) findViewById(R.id.button_addbabyinfo);
		zxingButton = (Button) findViewById(R.id.button_zxing);
		writeYQM = (Button) findViewById(R.id.button_invitecode);
	}

	@Override
	protected void initView() {
		addBabyInfoButton.setOnClickListener(this);
		zxingButton.setOnClickListener(this);
		writeYQM.setOnClickListener(this);
		intent = getIntent();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_addbabyinfo:
			Class<CompleteInfoActivity> c = CompleteInfoActivity.class;
			Bundle bun = intent.getExtras();
			openActivity(c, bun);
			transitionLeft();
			break;
		case R.id.button_zxing:
			// This local Intent hides the intent field within this case only.
			Intent intent = new Intent();
			intent.setClass(context, MyRecordActivity.class);
			startActivityForResult(intent, REQUEST_CODE);
			break;
		case R.id.button_invitecode:
			View	view = LayoutInflater.from(context).inflate(R.layout.edit_dialog, null);
			final EditText editText = (EditText) view.findViewById(R.id.ed_nickname_dialog);
			editText.setHint("请输入邀请码");
			Dialog dialog = MyDialog.initDialog(context, "请输入邀请码", view, "确定", "取消", 
					new DialogInterface.OnClickListener() {
						
				@Override
				public void onClick(DialogInterface arg0, int arg1) {
					String code = editText.getText().toString().trim();
					// A blank entry (after trim) sends no request.
					if (code != null && !"".equals(code)) {
						byCodeGetInfo(code);
					}
				}
			}, null);
			// Each click inflates a new dialog, so this shows it unless it is already visible.
			if (dialog.isShowing()) {
			} else {
				dialog.show();
			}
			break;
		default:
			break;
		}
	}
	
	/**
	 * The code is sent as the invite_code query parameter, and the result comes back
	 * asynchronously through the handler.
	 */
	private void byCodeGetInfo(String invite_code) {
		RequestParams param = new RequestParams();
		param.put("invite_code",invite_code);
		RequstClient.get(new BaseApplication().getUri("/Invite/get_invite_info"), param,
		new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						
					}
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
							// An empty or null body does nothing: no toast and no navigation.
							if ("".equals(getResult) || getResult == null) {
								
							} else {
								
								//解析内容
								returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult,context);

								// A null parse result means the reply was unusable. A code of "1"
								// is success, and any other code shows the server's message.
								if (returnInfo != null) {
									if ("1".equals(returnInfo.getCode())) {
										handler.sendEmptyMessage(GET_DATA);
									} else {
										handler.sendEmptyMessage(EXCEPTION_DATA);
									}
								} else {
									showShortToast("服务器有误。。请稍后重试");
								}
							}
					}
					@Override
					public void onFailure(String error,String message) {
						super.onFailure(error,message);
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
	
	private final int GET_DATA = 1; //返回结果
	private final int EXCEPTION_DATA = 2; //返回错误信息
	/**
	 * Handles the messages sent by byCodeGetInfo's callback and reads returnInfo, which that
	 * callback stored just before sending.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case GET_DATA:
					Bundle bun = new Bundle();
					// Only the inviting user's info is passed on, under the key "returnInfo".
					bun.putSerializable("returnInfo", returnInfo.getInvite_user_info());
					openActivity(ShowInvitationActivity.class, bun);
					transitionLeft();
					break;
				case EXCEPTION_DATA:
					showShortToast(returnInfo.getMessage());
					break;
				default:
					break;
			}
		};
	};
	  //扫描返回
	@Override
	protected void onActivityResult(int requestCode, int result, Intent data) {
		super.onActivityResult(requestCode, result, data);
		
		// Only a RESULT_SCAN from this request is taken as a scan. Its code comes in the
		// "result_code" extra.
		if (requestCode == REQUEST_CODE  && result == MyRecordActivity.RESULT_SCAN) {
			String resultCode = data.getStringExtra("result_code");
			byCodeGetInfo(resultCode);
		}
	}
}
