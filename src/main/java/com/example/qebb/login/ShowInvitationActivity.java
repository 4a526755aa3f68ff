/*
 * Shows the inviter's profile, taken from an InviteUserInfo passed in the intent, and lets the
 * user pick their family relationship. The spouse flag decides whether a single spouse button or a
 * list of relative radio buttons is shown. relativePost reads that choice and the stored OAuth
 * tokens and posts them to /Invite/add_relative. When the reply parses, the handler toasts the
 * server message and closes the registered activities.
 */
package com.example.qebb.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.InviteUserInfo;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.CircleImageView;
import com.loopj.android.http.RequestParams;

/**
 *	这是       邀请方  显示 邀请人信息
 *	                           选择 亲人关系
 */
@SuppressLint("HandlerLeak")
public class ShowInvitationActivity extends BaseActivity {

	private BaseApplication application;
	private CircleImageView circleImageView;
	private TextView textView_nickName, textView_bbage, textView_note;
	private LinearLayout linear_list;
	private Button buttonFather, buttonFinish;
	private RadioButton radiobutton_uncle, radiobutton_aunt,
			radiobutton_father_uncle, radiobutton_mather_uncle;
	private InviteUserInfo inviteUserInfo;
	private PreferenceUtil preferenceUtil;
	private Context context;
	private Intent intent;
	private ReturnInfo returnInfo;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_showinvitation_layout);
		context = this;
		application = (BaseApplication) getApplication();
		application.addActivity(this);
		// Default preference file, where RegisterActivity.saveToken stores oauth_token and
		// oauth_token_secret.
		preferenceUtil = PreferenceUtil.getInstance(context);
		// Views are bound first because initView fills them from the intent.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		circleImageView = (CircleImageView) findViewById(R.id.imageView_bb);
		textView_nickName = (TextView) findViewById(R.id.textView_nickName);
		textView_bbage = (TextView) findViewById(R.id.textView_bbage);
		textView_note = (TextView) findViewById(R.id.textView_note);
		linear_list = (LinearLayout) findViewById(R.id.linear_list);
		buttonFather = (Button) findViewById(R.id.button_father_flag);
		buttonFinish = (Button) findViewById(R.id.button_finish);
		radiobutton_uncle = (RadioButton) findViewById(R.id.radiobutton_uncle);
		radiobutton_aunt = (RadioButton) findViewById(R.id.radiobutton_aunt);
		radiobutton_father_uncle = (RadioButton) findViewById(R.id.radiobutton_father_uncle);
		radiobutton_mather_uncle = (RadioButton) findViewById(R.id.radiobutton_mather_uncle);
	}

	@Override
	protected void initView() {
		intent = getIntent();
		// Reads the invite object from the "returnInfo" extra; initView and relativePost both use
		// it.
		inviteUserInfo = (InviteUserInfo) intent.getExtras().getSerializable(
				"returnInfo");
		// 宝宝头像加载
		String imagePath = new BaseApplication().getImageUri(inviteUserInfo.getPhotopath());
		circleImageView.setTag(imagePath);
		// The same drawable is passed for all three placeholder slots.
		ImageDownLoader.displayImageView(imagePath, circleImageView, null, null,
				R.drawable.umeng_socialize_share_pic, R.drawable.umeng_socialize_share_pic, R.drawable.umeng_socialize_share_pic);
		textView_nickName.setText(inviteUserInfo.getNickname());
		textView_bbage.setText(inviteUserInfo.getBaby_name() + "  "
				+ inviteUserInfo.getBirth_age());
		textView_note.setText(inviteUserInfo.getRemarks());
		// Sex "1" labels the spouse button 妈妈 (mother) and "2" labels it 爸爸 (father); any other
		// value keeps the layout's text.
		if ("1".equals(inviteUserInfo.getSex())) {
			buttonFather.setText("妈妈");
		} else if ("2".equals(inviteUserInfo.getSex())) {
			buttonFather.setText("爸爸");
		}
		// Spouse "1" shows only the spouse button and "2" shows only the relatives list; other
		// values keep the layout's default visibility.
		if ("1".equals(inviteUserInfo.getSpouse())) {
			linear_list.setVisibility(View.GONE);
			buttonFather.setVisibility(View.VISIBLE);
		} else if ("2".equals(inviteUserInfo.getSpouse())) {
			linear_list.setVisibility(View.VISIBLE);
			buttonFather.setVisibility(View.GONE);
		}
		buttonFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				relativePost();
			}
		});
		
	}
	
	/**
	 * 
	 * 方法实现说明 发送网络请求
	 * @return void
	 */
	private void relativePost(){
		// Missing tokens become empty strings, which are trimmed and sent as they are.
		String oauth_token = preferenceUtil.getString("oauth_token", "").trim();
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "").trim();		
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("uid", inviteUserInfo.getId());
		param.put("spouse", inviteUserInfo.getSpouse());
		// to_nickname carries the inviter's remarks text.
		param.put("to_nickname",inviteUserInfo.getRemarks());
		// The branch depends on the visibility that initView set from the spouse flag. In the
		// relatives branch, the first checked radio button's label is sent as nickname, and if
		// none is checked no nickname is sent.
		if (linear_list.getVisibility() == View.VISIBLE) {// 亲属
			// 给亲戚定义关系
			if (radiobutton_uncle.isChecked()) {// 叔叔
				param.put("nickname",radiobutton_uncle
						.getText().toString());
			} else if (radiobutton_aunt.isChecked()) {// 阿姨
				param.put("nickname",radiobutton_aunt
						.getText().toString());
			} else if (radiobutton_father_uncle.isChecked()) {// 爷爷，奶奶
				param.put("nickname",radiobutton_father_uncle
						.getText().toString());
			} else if (radiobutton_mather_uncle.isChecked()) {// 外公，外婆
				param.put("nickname",radiobutton_mather_uncle
						.getText().toString());
			}
		} else {// 配偶

			// 定义关系
			param.put("nickname", buttonFather.getText().toString());
		}
		RequstClient.post(new BaseApplication().getUri("/Invite/add_relative"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler(){
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				if (getResult != null && !"".equals(getResult)) {
					// A null result means ParseByGson could not parse the reply.
					returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult,context);
					if (returnInfo != null) {
						// The handler reads the returnInfo field assigned just above, so the field
						// must be set before this message is sent.
						handler.sendEmptyMessage(SUCCESS);
					} else {
						showShortToast("数据解析出错！！");
					}
				} else {
					showShortToast("获取资料失败！！");
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// Any exception raised while showing the toast is caught and ignored.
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
	 * Message codes that the handler below switches on.
	 */
	private final int SUCCESS = 100, FAIL = 101;
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(android.os.Message msg) {

			switch (msg.what) {

			case SUCCESS:
				showShortToast(returnInfo.getMessage());
				// Closes every activity registered with the application, including this one, added
				// in onCreate.
				application.exitActivity();
				break;

			case FAIL:
				showShortToast(R.string.network_not_well);
				break;
			}

		};

	};

}
