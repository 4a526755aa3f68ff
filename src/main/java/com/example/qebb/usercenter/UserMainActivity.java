/*
 * Shows the signed-in user's own profile page and opens related screens on tap. user_id is read
 * from the default preference store, and a /UserCenter/index request is sent with the stored OAuth
 * tokens. The reply is parsed by Gson on a worker thread and stored in centerIndexResult. A
 * message then tells handler, on the main thread, to close the dialog and fill the views, show the
 * server message, report a parse failure or send the user to login. onRestart repeats the request,
 * so returning from a child screen refreshes the page.
 */
package com.example.qebb.usercenter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.activity.CommentMessageActivity;
import com.example.qebb.usercenter.activity.FamilyListActivity;
import com.example.qebb.usercenter.activity.FansActivity;
import com.example.qebb.usercenter.activity.LikeNotesActivity;
import com.example.qebb.usercenter.activity.NotifycationSetingActivity;
import com.example.qebb.usercenter.activity.ParentChildTimeActivity;
import com.example.qebb.usercenter.activity.RemindActivity;
import com.example.qebb.usercenter.activity.SmsGroupActivity;
import com.example.qebb.usercenter.activity.WantGoListActivity;
import com.example.qebb.usercenter.bean.index.IndexData;
import com.example.qebb.usercenter.bean.index.UserCenterIndexResult;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

/**
 * 个人中心（首页第四个标签）：登录用户自己的资料、粉丝、心愿单、喜欢、亲友、亲子时光和消息
 */
@SuppressLint("HandlerLeak")
public class UserMainActivity extends BaseActivity implements View.OnClickListener {

	/** 扫码请求码，结果由首页（HomeActivity）处理 */
	private static final int REQUEST_SCAN = 10;
	/**
	 * Message codes posted by the parsing thread; handler switches on them.
	 */
	private final int GET_DATA = 1, OTHER_MESSAGE = 2, NOT_DATA = 3, NOT_LOGIN = 4;

	private Context context;
	private String uid;
	private UserCenterIndexResult centerIndexResult;
	private Dialog dialog;

	private ImageView imageView_loveuser, imageView_sex;
	private TextView user_name, user_intro, information_text, user_baby_info, fans_text_num, play_number;
	private LinearLayout button_friend_right;
	private Button play_time_button, play_xinyuan_button, play_xihuan_button, play_qinyou_button,
			button_myrecord;
	private RelativeLayout relative_comment_info, relative_remind_info, relative_notice_info,
			relative_sms_info;

	private Handler handler = new Handler() {
		// dismiss runs first for every code, so the progress dialog closes whatever the outcome
		// is.
		public void handleMessage(Message msg) {
			dismiss();
			switch (msg.what) {
			case GET_DATA:
				setData();
				break;
			case OTHER_MESSAGE:
				showShortToast(centerIndexResult.getMessage() + "");
				break;
			case NOT_DATA:
				showShortToast("结果不能解析");
				break;
			case NOT_LOGIN:
				// Because user_id is removed before login opens, the next read of that key here
				// gets the empty default.
				PreferenceUtil.getInstance(context).remove("user_id");
				openActivity(loginActivity.class);
				transitionLeft();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_uc_user_main);
		context = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// uid is read here, before the request started in initView needs it.
		uid = PreferenceUtil.getInstance(context).getString("user_id", "");
		imageView_loveuser = (ImageView) findViewById(R.id.imageView_loveuser);
		imageView_sex = (ImageView) findViewById(R.id.imageView_sex);
		user_name = (TextView) findViewById(R.id.user_name);
		user_intro = (TextView) findViewById(R.id.user_intro);
		information_text = (TextView) findViewById(R.id.information_text);
		user_baby_info = (TextView) findViewById(R.id.user_baby_info);
		fans_text_num = (TextView) findViewById(R.id.fans_text_num);
		play_number = (TextView) findViewById(R.id.play_number_1);
		button_friend_right = (LinearLayout) findViewById(R.id.button_friend_right);
		play_time_button = (Button) findViewById(R.id.play_time_button);
		play_xinyuan_button = (Button) findViewById(R.id.play_xinyuan_button);
		play_xihuan_button = (Button) findViewById(R.id.play_xihuan_button);
		play_qinyou_button = (Button) findViewById(R.id.play_qinyou_button);
		button_myrecord = (Button) findViewById(R.id.button_myrecord);
		relative_comment_info = (RelativeLayout) findViewById(R.id.relative_comment_info);
		relative_remind_info = (RelativeLayout) findViewById(R.id.relative_remind_info);
		relative_notice_info = (RelativeLayout) findViewById(R.id.relative_notice_info);
		relative_sms_info = (RelativeLayout) findViewById(R.id.relative_sms_info);
	}

	@Override
	protected void initView() {
		play_number.setOnClickListener(this);
		button_friend_right.setOnClickListener(this);
		play_time_button.setOnClickListener(this);
		play_xinyuan_button.setOnClickListener(this);
		play_xihuan_button.setOnClickListener(this);
		play_qinyou_button.setOnClickListener(this);
		button_myrecord.setOnClickListener(this);
		relative_comment_info.setOnClickListener(this);
		relative_remind_info.setOnClickListener(this);
		relative_notice_info.setOnClickListener(this);
		relative_sms_info.setOnClickListener(this);
		// The dialog is shown only for the first load. Once dismiss has set the field to null,
		// refreshes from onRestart run without a dialog.
		dialog = MyDialog.showProgressBarDialog(context);
		if (!isFinishing()) {
			dialog.show();
		}
		getDataByNet();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// 从下级页面返回时刷新资料（昵称、粉丝数、计划数等可能已变化）
		uid = PreferenceUtil.getInstance(context).getString("user_id", "");
		getDataByNet();
	}

	private void getDataByNet() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		// suid carries the user's own id, and it is sent along with the tokens saved at login
		// under oauth_token and oauth_token_secret.
		param.put("suid", uid);
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		RequstClient.get(new BaseApplication().getUri("/UserCenter/index"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						parseDataOrHandler(getResult);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// A network failure sends no message to handler, so the dialog is closed
						// here directly.
						dismiss();
						showShortToast(R.string.network_not_well);
					}
				}));
	}

	private void parseDataOrHandler(final String result) {
		// Parsing runs off the main thread, and views are touched only after handler receives the
		// message on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				UserCenterIndexResult parsed = null;
				try {
					parsed = new Gson().fromJson(result, UserCenterIndexResult.class);
				} catch (Exception e) {
					Log.e("UserMainActivity", "result is not parse !");
				}
				if (parsed == null) {
					handler.sendEmptyMessage(NOT_DATA);
					return;
				}
				// The field is assigned before the message is sent, so handler and later clicks
				// see this result. A parse failure leaves the previous result in place.
				centerIndexResult = parsed;
				// Code 1 fills the page, 4004 goes to login, and any other code shows the server's
				// message.
				if ("1".equals(parsed.getCode())) {
					handler.sendEmptyMessage(GET_DATA);
				} else if ("4004".equals(parsed.getCode())) {
					handler.sendEmptyMessage(NOT_LOGIN);
				} else {
					handler.sendEmptyMessage(OTHER_MESSAGE);
				}
			}
		}).start();
	}

	/** 显示个人资料，并保存积分页地址（设置页需要） */
	private void setData() {
		// score_url is saved even when there is no data, stored as an empty string when it is
		// missing.
		PreferenceUtil.getInstance(context).saveString("score_url",
				centerIndexResult.getScore_url() == null ? "" : centerIndexResult.getScore_url());
		IndexData indexData = centerIndexResult.getData();
		if (indexData != null) {
			// A sex value other than 1 or 2 leaves the previous icon in place.
			if (TextUtils.equals("1", indexData.getSex())) {
				imageView_sex.setImageResource(R.drawable.sex_nan);
			} else if (TextUtils.equals("2", indexData.getSex())) {
				imageView_sex.setImageResource(R.drawable.sex_nv);
			}
			fans_text_num.setText(indexData.getFans_num());
			user_name.setText(indexData.getNickname());
			// An empty mark keeps whatever intro text the view already shows.
			if (!TextUtils.isEmpty(indexData.getMark())) {
				user_intro.setText(indexData.getMark());
			}
			String imgPath = new BaseApplication().getImageUri(indexData.getLphotourl());
			imageView_loveuser.setTag(imgPath);
			ImageDownLoader.displayImageView(imgPath, imageView_loveuser, null, null,
					R.drawable.default_user, R.drawable.default_user, R.drawable.default_user);
		}
		// The birth tip and baby age lines are hidden when the server sends nothing, so a refresh
		// with empty values clears them.
		if (!TextUtils.isEmpty(centerIndexResult.getBirth_tip())) {
			information_text.setVisibility(View.VISIBLE);
			information_text.setText(centerIndexResult.getBirth_tip());
		} else {
			information_text.setVisibility(View.GONE);
		}
		if (!TextUtils.isEmpty(centerIndexResult.getBaby_age())) {
			user_baby_info.setVisibility(View.VISIBLE);
			user_baby_info.setText(centerIndexResult.getBaby_age());
		} else {
			user_baby_info.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View v) {
		// A new Bundle is built on each click, and only the cases that pass arguments fill it.
		Bundle bun = new Bundle();
		switch (v.getId()) {
		case R.id.button_friend_right:
			bun.putString("uid", uid);
			// centerIndexResult is passed as a Serializable and stays null until a reply has been
			// parsed.
			bun.putSerializable("centerIndexResult", centerIndexResult);
			openActivity(FansActivity.class, bun);
			transitionLeft();
			break;
		case R.id.play_time_button:
			// 不传 uid：自己的亲子时光可以编辑和删除
			openActivity(ParentChildTimeActivity.class);
			transitionLeft();
			break;
		case R.id.play_xinyuan_button:
			bun.putString("uid", uid);
			bun.putSerializable("centerIndexResult", centerIndexResult);
			openActivity(WantGoListActivity.class, bun);
			transitionLeft();
			break;
		case R.id.play_xihuan_button:
			bun.putString("uid", uid);
			bun.putSerializable("centerIndexResult", centerIndexResult);
			openActivity(LikeNotesActivity.class, bun);
			transitionLeft();
			break;
		case R.id.play_qinyou_button:
			// The family list receives only uid, without the loaded result.
			bun.putString("uid", uid);
			openActivity(FamilyListActivity.class, bun);
			transitionLeft();
			break;
		case R.id.play_number_1:
			openScore();
			break;
		case R.id.button_myrecord:
			Intent intent = new Intent(context, MyRecordActivity.class);
			// 作为首页标签内容时由首页接收扫码结果
			Activity host = getParent() != null ? getParent() : this;
			// The screen is started from the parent when there is one, so the scan result arrives
			// in the parent's onActivityResult rather than here.
			host.startActivityForResult(intent, REQUEST_SCAN);
			transitionLeft();
			break;
		case R.id.relative_comment_info:
			openActivity(CommentMessageActivity.class);
			transitionLeft();
			break;
		case R.id.relative_remind_info:
			openActivity(RemindActivity.class);
			transitionLeft();
			break;
		case R.id.relative_notice_info:
			openActivity(NotifycationSetingActivity.class);
			transitionLeft();
			break;
		case R.id.relative_sms_info:
			openActivity(SmsGroupActivity.class);
			transitionLeft();
			break;
		}
	}

	/** 我的积分页 */
	private void openScore() {
		// Nothing happens until a reply that carries a score URL has been parsed.
		if (centerIndexResult == null || TextUtils.isEmpty(centerIndexResult.getScore_url())) {
			return;
		}
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		StringBuilder sb = new StringBuilder(centerIndexResult.getScore_url());
		// The stored tokens are appended as query parameters, and the full address goes to
		// PlaceDetailActivity under contentValue, with eb set to 1.
		sb.append("?oauth_token=").append(preferenceUtil.getString("oauth_token", ""))
				.append("&oauth_token_secret=").append(preferenceUtil.getString("oauth_token_secret", ""));
		Bundle bun = new Bundle();
		bun.putString("contentValue", sb.toString());
		bun.putInt("eb", 1);
		openActivity(PlaceDetailActivity.class, bun);
		transitionLeft();
	}

	private void dismiss() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Set to null so that later calls find nothing to dismiss.
			dialog = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops result messages already queued, so they do not update the views of a destroyed
		// activity or open login.
		handler.removeCallbacksAndMessages(null);
	}
}
