/*
 * Shows a pageable list of the user's friends and opens SmsListActivity for the tapped friend,
 * passing its id as "uid". The first load and each load-more call the same get_call_list endpoint
 * with the stored OAuth token pair and a page number. A success body is parsed with Gson on a
 * worker thread, and the result is posted to handler under one of five message codes.
 * handleMessage runs on the main thread: it replaces or extends datas and the adapter, or on code
 * "4004" redirects to login, and every case ends with onload to stop the pull indicator. page is
 * the shared paging state: onRefresh resets it and MORE_DATA advances it.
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
import com.example.qebb.choiceness.bean.detailbeen.PUser;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.SmsFriendAdapter;
import com.example.qebb.usercenter.bean.sms.person.FriendResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 选择好友界面
 */
@SuppressLint("HandlerLeak")
public class SelectFriendActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

	private Context context;
	private Button leftButton;
	private Button rightButton;
	private PullableListView smsgroup_xListView; // 好友列表
	private ImageView text_say; // 没有数据时的提示
	private FriendResult friendResult; // 好友列表的结果集

	/**
	 * Rows currently shown; the adapter is built on this same list object, and MORE_DATA grows it
	 * in place.
	 */
	private List<PUser> datas; // 好友数据
	private List<PUser> moreDatas; // 加载更多的数据
	private SmsFriendAdapter adapter; // 好友列表适配器

	/**
	 * Message codes posted from the parse threads to handler; each one has its own case in
	 * handleMessage.
	 */
	private final int GET_DATA = 0x1; // 获取数据
	private final int NOT_DATA = 0x2; // 无法解析
	private final int OTHER_MESSAGE = 0x3; // 其他返回码
	private final int MORE_DATA = 0x4; // 加载更多
	private final int NOT_LOGIN = 0x5; // 没有登陆

	private Dialog dialog; // 刷新显示框
	/**
	 * Set only by onRefresh and onLoadMore, so it stays null for the load started from
	 * findViewById.
	 */
	private PullToRefreshLayout pullToRefreshLayout; // 刷新控件
	/**
	 * Starts at 1. onRefresh resets it to 1 and onLoadMore asks for the page after it, which is
	 * counted once that page arrives, so after the first load the first load-more requests page 2,
	 * then page 3.
	 */
	private int page = 1; // 当前页码
	/**
	 * Fetched again on every request and cleared when the server answers with code 4004.
	 */
	private PreferenceUtil preferenceUtil; // 认证信息,包括保存的用户信息

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_sms_group);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// Registers this activity for both pull-down refresh and pull-up load-more.
		PullToRefreshLayout view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		view.setOnRefreshListener(this);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		smsgroup_xListView = (PullableListView) findViewById(R.id.smsgroup_xListView);
		text_say = (ImageView) findViewById(R.id.text_say);
		leftButton.setText(R.string.select_person);
		rightButton.setVisibility(View.GONE);
		// Starts the first load with page 1 here, before initView attaches the click listeners.
		getSmsGroup(); // 获取好友数据
	}

	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		smsgroup_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the tapped row's position; when datas is null or that entry is null, the
				// empty string is sent as uid.
				Bundle bun = new Bundle();
				String uid = "";
				if (datas != null && datas.get(arg2) != null) {
					uid = datas.get(arg2).getId();
				}
				bun.putString("uid", uid);
				openActivity(SmsListActivity.class, bun);
				transitionLeft();
			}
		});
	}

	/**
	 * 结束刷新并关闭对话框
	 */
	private void onload() {
		// Null until the user has pulled once, so the first load has no indicator to finish.
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		// Dropping the reference after dismissing keeps a later onload from dismissing the same
		// dialog again.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	/**
	 * 得到好友列表
	 */
	private void getSmsGroup() {
		preferenceUtil = PreferenceUtil.getInstance(context);
		// The token pair is read from preferences on every request, so a login made after this
		// screen opened is picked up; a missing value is sent as an empty string.
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// onRefresh sets page to 1 before calling here, so this path always requests the first
		// page after a refresh.
		param.put("page", "" + page);
		RequstClient.get(new BaseApplication().getUri("/Message/get_call_list"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// The reply becomes GET_DATA, which replaces the whole list
								// instead of appending to it.
								parseDataOrHandler(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Shows a network toast and stops the indicator; an exception
								// thrown by these calls is caught and ignored here.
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
	 * @param page
	 */
	private void getMoreSmsGroup(String page) {
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// The argument is page + 1 in text form from onLoadMore; the field itself changes only in
		// MORE_DATA, once rows arrive.
		param.put("page", page + "");
		RequstClient.get(new BaseApplication().getUri("/Message/get_call_list"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// Routes the body to the MORE_DATA path, which appends to the
								// current list.
								parseMoreDataOrHandler(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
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
		// Parsing runs off the main thread. handleMessage reads the parsed result from the
		// message, so each reply keeps its own result.
		new Thread(new Runnable() {
			@Override
			public void run() {
				FriendResult friendResult = parseData(getResult);
				if (friendResult != null) {
					// Code "1" carries rows, "4004" leads to the login screen, and any other code
					// only ends the refresh without a message.
					if ("1".equals(friendResult.getCode())) {
						handler.sendMessage(handler.obtainMessage(MORE_DATA, friendResult));
					} else if ("4004".equals(friendResult.getCode())) {
						handler.sendEmptyMessage(NOT_LOGIN);
					} else {
						handler.sendEmptyMessage(OTHER_MESSAGE);
					}
				} else {
					// A null result from parseData becomes NOT_DATA, which carries no object.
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
				FriendResult friendResult = parseData(getResult);
				if (friendResult != null) {
					if ("1".equals(friendResult.getCode())) {
						// Initial or refresh load: the parsed result rides in msg.obj to the
						// GET_DATA case.
						handler.sendMessage(handler.obtainMessage(GET_DATA, friendResult));
					} else if ("4004".equals(friendResult.getCode())) {
						handler.sendEmptyMessage(NOT_LOGIN);
					} else {
						handler.sendEmptyMessage(OTHER_MESSAGE);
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
	private FriendResult parseData(String getResult) {
		// Returns null rather than throwing when Gson rejects the body, and both callers turn that
		// null into NOT_DATA.
		FriendResult friendResult = null;
		try {
			Gson gson = new Gson();
			friendResult = gson.fromJson(getResult, FriendResult.class);
		} catch (Exception e) {
			Log.e("SMSGroupActivity",
					"reuslt is not parse " + e.getMessage());
		}
		return friendResult;
	}

	/**
	 * Handler事件
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				// Replaces the list and builds a new adapter. An empty or null list shows the
				// text_say hint and drops the old adapter and its rows.
				datas = ((FriendResult) msg.obj).getData();
				if (datas != null && datas.size() > 0) {
					text_say.setVisibility(View.GONE);
					adapter = new SmsFriendAdapter(datas, context);
					smsgroup_xListView.setAdapter(adapter);
				} else {
					text_say.setVisibility(View.VISIBLE);
					adapter = null;
					smsgroup_xListView.setAdapter(null);
				}
				onload();
				break;
			case NOT_DATA:
				// A fixed English toast, not a string resource.
				showShortToast("result is not parse");
				onload();
				break;
			case OTHER_MESSAGE:
				onload();
				break;
			case MORE_DATA:
				// Appends to datas and refreshes the existing adapter. When no earlier GET_DATA set
				// both, the page becomes the list and a new adapter is built.
				moreDatas = ((FriendResult) msg.obj).getData();
				if (moreDatas != null && moreDatas.size() > 0) {
					// Advances only for a non-empty page. From page 1, a load-more asks for "2"
					// and rows set page to 2; an empty reply leaves page at 1 and shows no_more,
					// so the next pull asks for "2" again.
					page = page + 1;
					if (datas == null || adapter == null) {
						datas = moreDatas;
						text_say.setVisibility(View.GONE);
						adapter = new SmsFriendAdapter(datas, context);
						smsgroup_xListView.setAdapter(adapter);
					} else {
						datas.addAll(moreDatas);
						adapter.setDatas(datas);
						adapter.notifyDataSetChanged();
					}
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
		// Resets paging so the reply, handled as GET_DATA, replaces the list with page 1.
		page = 1;
		getSmsGroup();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Requests the page after the last counted one without changing page; MORE_DATA advances
		// it once rows arrive.
		getMoreSmsGroup((page + 1) + "");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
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
			// Drops messages already queued, so a queued parse result does not update views of the
			// finished activity.
			handler.removeCallbacksAndMessages(null);
		}
	}

}
