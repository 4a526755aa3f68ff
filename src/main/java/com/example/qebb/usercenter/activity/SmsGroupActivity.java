/*
 * Lists the user's message groups, opens SmsListActivity for a tapped group's user, and opens
 * SelectFriendActivity from the add icon. The first load, a pull-down refresh and each onRestart
 * call get_message_group with only the stored OAuth token pair; load-more also sends since_id, the
 * id of the last group shown. Replies are parsed by Gson on a worker thread and posted to handler.
 * handleMessage stores each result in groupResult, replaces or appends datas and the adapter,
 * shows the server message for unknown codes and redirects to login on "4004". Every handler case
 * ends with onload to stop the pull indicator.
 */
package com.example.qebb.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.SmsGroupAdapter;
import com.example.qebb.usercenter.bean.sms.group.SmsGroupData;
import com.example.qebb.usercenter.bean.sms.group.SmsGroupResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 短信组页面
 */
@SuppressLint("HandlerLeak")
public class SmsGroupActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

	private Context context;
	private Button leftButton;
	private Button rightButton;
	private PullableListView smsgroup_xListView; // 短信列表
	private ImageView text_say; // 还没任何短信的提示
	/**
	 * Overwritten by handleMessage with every message's object, so a NOT_DATA message sets it to
	 * null.
	 */
	private SmsGroupResult groupResult; // 短信组的结果集

	/**
	 * Rows shown, on the same list object the adapter holds; its last element supplies since_id
	 * for load-more.
	 */
	private List<SmsGroupData> datas; // 短信组数据
	private List<SmsGroupData> moreDatas; // 加载更多的数据
	private SmsGroupAdapter adapter; // 短信组显示数据

	private final int GET_DATA = 0x1; // 获取数据
	private final int NOT_DATA = 0x2; // 无法解析
	private final int OTHER_MESSAGE = 0x3; // 其他返回信息
	private final int MORE_DATA = 0x4; // 加载更多
	private final int NOT_LOGIN = 0x5; // 没有登陆

	private Dialog dialog; // 刷新显示框
	private PullToRefreshLayout pullToRefreshLayout; // 刷新控件

	private PreferenceUtil preferenceUtil; // 认证信息,包括保存的用户信息
	/**
	 * Add icon shown in place of the hidden right button; it opens SelectFriendActivity.
	 */
	private ImageView rightImageView; // 右上角添加按钮

	@Override
	protected void onRestart() {
		super.onRestart();
		// Reloads the whole list whenever the activity comes back after being stopped, for example
		// on return from SmsListActivity or SelectFriendActivity.
		getSmsGroup();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sms_group);
		context = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		PullToRefreshLayout view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		view.setOnRefreshListener(this);
		smsgroup_xListView = (PullableListView) findViewById(R.id.smsgroup_xListView);
		text_say = (ImageView) findViewById(R.id.text_say);
		ImageDownLoader.showDrawableImage("drawable://"
				+ R.drawable.system_nosms, text_say, context);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		leftButton.setText(R.string.sms_string);
		rightButton.setVisibility(View.GONE);
		rightImageView = (ImageView) findViewById(R.id.registerbut_navigation1);
		rightImageView.setVisibility(View.VISIBLE);
		rightImageView.setImageResource(R.drawable.user_add);
		// The first load starts here, before initView attaches the listeners.
		getSmsGroup(); // 获取短信组数据
	}

	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		smsgroup_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position in datas.
				Bundle bundle = new Bundle();
				// A group without a user or a user id is sent as "0".
				if(datas.get(arg2).getUser() == null || datas.get(arg2).getUser().getId() == null){
					bundle.putString("uid", "0");
				}else{
					bundle.putString("uid", datas.get(arg2).getUser().getId());
				}
				openActivity(SmsListActivity.class, bundle);
				transitionLeft();
			}
		});
	}

	/**
	 * 结束刷新并关闭对话框
	 */
	private void onload() {
		// Null until the user has pulled once; only onRefresh and onLoadMore set this field.
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 得到短信组列表
	 */
	private void getSmsGroup() {
		preferenceUtil = PreferenceUtil.getInstance(context);
		// The token pair is read fresh on every request; a missing value is sent as an empty
		// string.
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// No paging parameter is sent, so the first load, refresh and onRestart all ask for the
		// same first set, and the reply as GET_DATA replaces the list.
		RequstClient
				.get(new BaseApplication().getUri("/Message/get_message_group"),
						param, new LoadCacheResponseLoginouthandler(context,
								new LoadDatahandler() {
									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(String getResult) {
										super.onSuccess(getResult);
										parseDataOrHandler(getResult);
									}

									@Override
									public void onFailure(String error,
											String message) {
										super.onFailure(error, message);
										try {
											showShortToast(R.string.network_not_well);
											onload();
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
	 * 获取更多的数据
	 * 
	 * @param since_id
	 */
	private void getMoreSmsGroup(String since_id) {
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// The load position is given by the last shown group's id, taken in onLoadMore, rather
		// than by a page counter.
		param.put("since_id", since_id);
		RequstClient
				.get(new BaseApplication().getUri("/Message/get_message_group"),
						param, new LoadCacheResponseLoginouthandler(context,
								new LoadDatahandler() {
									@Override
									public void onStart() {
										super.onStart();
									}

									@Override
									public void onSuccess(String getResult) {
										super.onSuccess(getResult);
										// Routes the body to MORE_DATA, which appends to the
										// current list.
										parseMoreDataOrHandler(getResult);
									}

									@Override
									public void onFailure(String error,
											String message) {
										super.onFailure(error, message);
										try {
											showShortToast(R.string.network_not_well);
											onload();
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
	 * 解析更多的数据
	 * 
	 * @param getResult
	 */
	private void parseMoreDataOrHandler(final String getResult) {
		// Parsing runs off the main thread. The parsed result travels with the message, and
		// handleMessage stores it in groupResult before reading it.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SmsGroupResult groupResult = parseData(getResult);
				if (groupResult != null) {
					// Code "1" carries rows and "4004" leads to login; any other code still
					// carries the result, so handleMessage can show its message.
					if ("1".equals(groupResult.getCode())) {
						handler.obtainMessage(MORE_DATA, groupResult).sendToTarget();
					} else if ("4004".equals(groupResult.getCode())) {
						handler.obtainMessage(NOT_LOGIN, groupResult).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, groupResult).sendToTarget();
					}
				} else {
					// A null parse result is posted with no object.
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 解析数据
	 * 
	 * @param getResult
	 */
	private void parseDataOrHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SmsGroupResult groupResult = parseData(getResult);
				if (groupResult != null) {
					if ("1".equals(groupResult.getCode())) {
						handler.obtainMessage(GET_DATA, groupResult).sendToTarget();
					} else if ("4004".equals(groupResult.getCode())) {
						handler.obtainMessage(NOT_LOGIN, groupResult).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, groupResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 解析数据
	 * 
	 * @param getResult
	 * @return
	 */
	private SmsGroupResult parseData(String getResult) {
		// Returns null rather than throwing when Gson rejects the body; callers turn that into
		// NOT_DATA.
		SmsGroupResult groupResult = null;
		try {
			Gson gson = new Gson();
			groupResult = gson.fromJson(getResult, SmsGroupResult.class);
		} catch (Exception e) {
			Log.e("SMSGroupActivity",
					"reuslt is not parse " + e.getMessage());
		}
		return groupResult;
	}

	/**
	 * Handler事件
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Runs before the switch for every message, so NOT_DATA sets groupResult to null; that
			// case never reads it.
			groupResult = (SmsGroupResult) msg.obj;
			switch (msg.what) {
			case GET_DATA:
				// Replaces the list and builds a new adapter. An empty or null list clears the rows
				// and shows the text_say hint.
				datas = groupResult.getData();
				if (datas != null && datas.size() > 0) {
					text_say.setVisibility(View.GONE);
					adapter = new SmsGroupAdapter(datas, context);
					smsgroup_xListView.setAdapter(adapter);
				} else {
					smsgroup_xListView.setAdapter(null);
					text_say.setVisibility(View.VISIBLE);
				}
				onload();
				break;
			case NOT_DATA:
				showShortToast("result is not parse");
				onload();
				break;
			case OTHER_MESSAGE:
				// Shows the server's message; adding "" makes a null message appear as the text
				// "null".
				showShortToast(groupResult.getMessage() + "");
				onload();
				break;
			case MORE_DATA:
				moreDatas = groupResult.getData();
				if (moreDatas != null && moreDatas.size() > 0) {
					// onLoadMore only asks for more when datas is non-empty, and datas only
					// becomes non-empty in GET_DATA, together with a new adapter, so this appends
					// to the list the adapter holds and redraws it.
					datas.addAll(moreDatas);
					adapter.setDatas(datas);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			case NOT_LOGIN:
				// Opens the login screen and clears the preference store that supplied the token
				// pair.
				openActivity(loginActivity.class);
				transitionLeft();
				if (preferenceUtil != null) {
					preferenceUtil.clear();
				}
				onload();
				break;

			}

		};
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Reloads from the start; there is no paging state to reset.
		getSmsGroup();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// With no rows there is no last id to send, so the indicator is stopped without a request.
		// With three groups shown, the id of datas.get(2) is sent.
		if (datas != null && datas.size() > 0) {
			String since_id = datas.get(datas.size() - 1).getId();
			getMoreSmsGroup(since_id);
		} else {
			onload();
		}
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;

		case R.id.registerbut_navigation1:
			// Opens the friend list; coming back here triggers onRestart, which reloads the
			// groups.
			openActivity(SelectFriendActivity.class);
			transitionLeft();
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Closes on the Back key-up and still passes the event to the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 捕获返回键
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops messages already queued, so a pending parse result does not update views of
			// the finished activity.
			handler.removeCallbacksAndMessages(null);
		}
	}

}
