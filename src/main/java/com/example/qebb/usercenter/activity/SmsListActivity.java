/*
 * Shows a private-message conversation with the user whose id arrives in the "uid" intent extra:
 * the conversation is loaded whenever the activity resumes, older messages are paged in on
 * pull-down, and new messages are posted from the input box. Each network callback passes the raw
 * response to a new thread that parses it with Gson and posts a typed Message to the main-thread
 * handler. The handler alone updates the shared list coll, the adapter and the title. Response
 * code "1" means success, "4004" sends the user to login, and any other code is shown as a toast.
 * onload ends the refresh animation and closes the progress dialog after every outcome.
 */
package com.example.qebb.usercenter.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.ChatMsgViewAdapter;
import com.example.qebb.usercenter.bean.sms.ChatMsgEntity;
import com.example.qebb.usercenter.bean.sms.SendRsult;
import com.example.qebb.usercenter.bean.sms.SmsResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信详情
 *
 */
@SuppressLint("HandlerLeak")
public class SmsListActivity extends BaseActivity implements
		PullToRefreshLayout.OnRefreshListener, View.OnClickListener {

	private Intent intent;
	private Context context;
	private Dialog dialog;

	/**
	 * Id of the other user, sent as "id" with every request; when it is "0" or missing the send
	 * controls are disabled.
	 */
	private String uid;

	/**
	 * 数据
	 */
	private SmsResult result;
	/**
	 * Messages on screen, replaced on each full load, extended at index 0 by older pages and at
	 * the end by sent messages; its first element's id is the since_id for the next page.
	 */
	private List<ChatMsgEntity> coll;
	/**
	 * Last page of older messages, whose size is used to keep the scroll position after it is
	 * inserted.
	 */
	private List<ChatMsgEntity> moreColl;
	private ChatMsgViewAdapter adapter;
	/**
	 * Stays null until onRefresh or onLoadMore hands over the layout, which is why onload checks
	 * it before finishing the animations.
	 */
	private PullToRefreshLayout pullToRefreshLayout;

	// 加载状态
	private final int GET_DATA = 1;
	/**
	 * Handler codes: this one carries the server's message text as a String.
	 */
	private final int OHTER_MESSAGE = 2;
	/**
	 * Posted when Gson parsing yields null, whether from an exception or an unparseable body.
	 */
	private final int NOT_DATA = 3;
	/**
	 * Posted for server code "4004" from any of the three requests.
	 */
	private final int NOT_LOGIN = 4;
	/**
	 * Carries the SmsResult of an older page.
	 */
	private final int MORE_DATA = 5;
	/**
	 * Carries the SendRsult of a posted message.
	 */
	private final int SEND_DATA = 6;

	/**
	 * 发送消息
	 */
	private ChatMsgEntity data;

	/**
	 * 本地存取数据
	 */
	private PreferenceUtil preferenceUtil;

	// 顶部标题栏
	private Button leftButton;
	private Button rightButton;

	/**
	 * listView 加载更多
	 */
	private PullableListView xListView_sms;

	/**
	 * 发送短信
	 */
	private EditText edittext_nodes_comments;
	private Button button_nodes_comments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_info_sms);
		context = this;
		// Views must be looked up before initView attaches listeners to them.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		/**
		 * 刷新监听器
		 */
		PullToRefreshLayout pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		// Only the callback's parameter is kept in the field, so the layout reference exists only
		// after the first pull.
		pullToRefreshLayout.setOnRefreshListener(this);

		/**
		 * listview
		 */
		xListView_sms = (PullableListView) findViewById(R.id.xListView_sms);

		// 顶部标题栏
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);

		// The loading text stays until a GET_DATA message replaces it with the conversation title.
		leftButton.setText(R.string.loading);

		/**
		 * 获取朋友信息
		 */
		intent = getIntent();
		uid = intent.getStringExtra("uid");
		/**
		 * 发送消息
		 */
		edittext_nodes_comments = (EditText) findViewById(R.id.edittext_nodes_comments);
		button_nodes_comments = (Button) findViewById(R.id.button_nodes_comments);

		// The "0" comparison is written first so it works when uid is null; disabling both
		// controls keeps onClick from ever reaching sendMessage.
		if ("0".equals(uid) || uid == null) {
			// 禁用
			button_nodes_comments.setClickable(false);
			button_nodes_comments.setEnabled(false);
			edittext_nodes_comments.setClickable(false);
			edittext_nodes_comments.setEnabled(false);
		} else {
			// 启用
			button_nodes_comments.setClickable(true);
			button_nodes_comments.setEnabled(true);
			edittext_nodes_comments.setClickable(true);
			edittext_nodes_comments.setEnabled(true);
		}
	}

	@Override
	protected void initView() {
		/**
		 * 发送消息
		 */
		button_nodes_comments.setOnClickListener(this);

		// The left title button acts as the back button.
		leftButton.setOnClickListener(this);

		// 不启动上拉刷新
		xListView_sms.setUp(false);

	}

	/**
	 * 重新显示到最上层
	 */
	@Override
	public void onResume() {
		super.onResume();
		// Reloads on every resume, so returning to the screen discards paged-in history and
		// rebuilds the adapter.
		getDataByNet();
	}

	/**
	 * 第一次获取数据
	 */
	private void getDataByNet() {
		// Dismissing any earlier dialog first keeps repeated resumes from stacking progress
		// dialogs.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = MyDialog.showProgressBarDialog(context);
		// The dialog is only shown while the activity is not finishing, since showing it on a
		// closing window is not possible.
		if (!isFinishing())
			dialog.show();

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		// Missing tokens are sent as empty strings and left for the server to reject.
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");

		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", uid);
		String url = new BaseApplication()
				.getUri("/Message/get_message_list");
		// Success goes to parseDataOrHandler; failure shows a toast and calls onload so the dialog
		// does not stay up.
		RequstClient.get(url, param,
				new LoadCacheResponseLoginouthandler(context,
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
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// 加载失败
								showShortToast(R.string.network_not_well);
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));

	}

	/**
	 * 获取更多私信
	 */
	private void getMoreDataByNet(String since_id) {

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");

		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", uid);
		// since_id comes from onRefresh as the id of the first message in coll.
		param.put("since_id", since_id);

		String url = new BaseApplication()
				.getUri("/Message/get_message_list");
		RequstClient.get(url, param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseMoreDataOrHandler(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// 加载失败
								showShortToast(R.string.network_not_well);
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));

	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// 返回
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;

		// 发送消息
		case R.id.button_nodes_comments:
			String content = edittext_nodes_comments.getText().toString();
			Log.e("TAG", "content :" + content);

			// Only the empty string is skipped; whitespace such as " " is still sent.
			if (content != null && !("").equals(content)) {
				sendMessage(content);
			}

			break;

		default:
			break;
		}

	}

	/**
	 * 发送消息
	 */
	private void sendMessage(String content) {
		// Assigns the field, which NOT_LOGIN also reuses.
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");

		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("id", uid);
		param.put("message", content);
		String url = new BaseApplication().getUri("/Message/add_message");
		// Posted rather than fetched; the reply goes to parseSendData.
		RequstClient.post(url, param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseSendData(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// 加载失败
								showShortToast(R.string.network_not_well);
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						}));
	}

	/**
	 * 解析发送返回值
	 */
	private void parseSendData(final String getResult) {
		// Parsing runs off the main thread, and the result reaches the UI only through handler
		// messages.
		new Thread(new Runnable() {

			@Override
			public void run() {
				SendRsult sendResult = sendData(getResult);
				if (sendResult != null) {
					// Same code scheme as the list requests: "1" succeeds, "4004" forces login,
					// anything else shows the server text.
					if ("1".equals(sendResult.getCode())) {
						handler.obtainMessage(SEND_DATA, sendResult).sendToTarget();
					} else if ("4004".equals(sendResult.getCode())) {
						// 登陆失败
						handler.sendEmptyMessage(NOT_LOGIN);

					} else {
						// 返回的错误值（发送的结果）
						handler.obtainMessage(OHTER_MESSAGE, sendResult.getMessage() + "").sendToTarget();
					}
				} else {
					// 解析不成功(未知错误）
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 解析发送数据
	 */
	private SendRsult sendData(String getResult) {
		// Any Gson exception is logged and swallowed, so callers see null and post NOT_DATA.
		SendRsult sendResult = null;
		try {
			Gson gson = new Gson();
			sendResult = gson.fromJson(getResult, SendRsult.class);
		} catch (Exception e) {
			Log.e("TAG", e.getMessage() + "");
		}
		return sendResult;
	}

	/**
	 * 解析更多
	 */
	private void parseMoreDataOrHandler(final String getResult) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				// Shares parseData with the first load; only the MORE_DATA code differs, which
				// makes the handler prepend instead of replace.
				SmsResult result = parseData(getResult);
				if (result != null) {
					if ("1".equals(result.getCode())) {
						handler.obtainMessage(MORE_DATA, result).sendToTarget();
					} else if ("4004".equals(result.getCode())) {
						// 登陆失败
						handler.sendEmptyMessage(NOT_LOGIN);

					} else {
						// 返回的错误值
						handler.obtainMessage(OHTER_MESSAGE, result.getMessage() + "").sendToTarget();
					}
				} else {
					// 解析不成功(未知错误）
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 解析出数据
	 */
	private void parseDataOrHandler(final String getResult) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				SmsResult result = parseData(getResult);
				if (result != null) {
					if ("1".equals(result.getCode())) {
						handler.obtainMessage(GET_DATA, result).sendToTarget();
					} else if ("4004".equals(result.getCode())) {
						// 登陆失败
						handler.sendEmptyMessage(NOT_LOGIN);
					} else {
						// 返回的错误值
						handler.obtainMessage(OHTER_MESSAGE, result.getMessage() + "").sendToTarget();
					}
				} else {
					// 解析不成功(未知错误）
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 解析结果实体类
	 */
	private SmsResult parseData(String getResult) {
		SmsResult result = null;
		try {
			Gson gson = new Gson();
			result = gson.fromJson(getResult, SmsResult.class);
		} catch (Exception e) {
			Log.e("SmsListActivity", "result is not parse" + e.getMessage());
		}
		return result;
	}

	/**
	 * Created on the main thread, so every case runs there and is the only place that mutates
	 * coll, the adapter or the views.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 成功获取数据
			case GET_DATA:
				// The worker thread posts the parsed response with the message, so each message
				// carries its own result.
				SmsResult smsResult = (SmsResult) msg.obj;
				// The list is replaced, not merged, so earlier pages and sent messages are dropped
				// on reload.
				coll = smsResult.getData();

				/**
				 * 设置标题
				 */
				if (smsResult.getUser() != null) {
					leftButton.setText("与" + smsResult.getUser().getNickname()
							+ "对话");
				} else {
					leftButton.setText("对话");
				}

				if (coll != null && coll.size() > 0) {
					adapter = new ChatMsgViewAdapter(context, coll,
							SmsListActivity.this);
					// A new adapter is built on every full load, then the list scrolls to its last
					// row.
					xListView_sms.setAdapter(adapter);
					// show the list view as bottom
					xListView_sms.setSelection(adapter.getCount() - 1);
				} else {
					// An empty list lets later sends append, while onRefresh still skips paging
					// because the size is 0.
					coll = new ArrayList<ChatMsgEntity>();
				}
				onload();

				break;

			// 返回的错误结果
			case OHTER_MESSAGE:
				// Workers build the text with + "", so a null server message is shown as "null".
				showShortToast((msg.obj != null ? msg.obj : result.getMessage()) + "");
				onload();
				break;

			// 解析结果
			case NOT_DATA:
				showShortToast("result is not parse");
				onload();
				break;
			case NOT_LOGIN:

				// The login screen opens and the stored preferences are cleared before the load is
				// finished.
				openActivity(loginActivity.class);
				// Stored login values are cleared whichever request reported the failure.
				preferenceUtil = PreferenceUtil.getInstance(context);
				if (preferenceUtil != null) {
					preferenceUtil.clear();
				}
				onload();

				break;
			// 更多数据
			case MORE_DATA:
				moreColl = ((SmsResult) msg.obj).getData();
				if (moreColl != null && moreColl.size() > 0) {
					// The page goes in before the existing entries; with 10 shown and 5 fetched,
					// coll has 15 and selecting index 4 puts the last fetched row just above the
					// previous first message.
					coll.addAll(0, moreColl);
					adapter.setColl(coll);
					adapter.notifyDataSetChanged();
					// 列表定位到之前的位置
					xListView_sms.setSelection(moreColl.size() - 1);
				} else {
					// An empty page only shows a toast and leaves coll unchanged.
					showShortToast(R.string.no_more);
				}

				onload();

				break;
			// 发送消息
			case SEND_DATA:
				
				//判断请求返回的值
				data = ((SendRsult) msg.obj).getData();
				// A success code with no data entity is still treated as a failed send.
				if(data!=null){
					//清除输入框内容
					edittext_nodes_comments.setText("");
					// Clears the text and hides the soft keyboard only after the server confirmed
					// the message.
					InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(edittext_nodes_comments.getWindowToken(), 0);
					// coll is still null when no GET_DATA has been handled, for example after a
					// failed first load.
					if (coll == null) {
						coll = new ArrayList<ChatMsgEntity>();
					}
					// Sent messages go to the end of the list, the opposite end from older pages.
					coll.add(data);

					if (adapter != null) {
						adapter.setColl(coll);
						adapter.notifyDataSetChanged();
					} else {
						// The adapter is only missing here when the first load returned no
						// messages or failed, so the first sent message creates it.
						adapter = new ChatMsgViewAdapter(context, coll,
								SmsListActivity.this);
						xListView_sms.setAdapter(adapter);
					}

					// show the list view as bottom
					xListView_sms.setSelection(adapter.getCount() - 1);
				}else{
					showShortToast("发送失败！！");
				}

				break;

			default:
				break;
			}
		}
	};

	/**
	 * 加载完成
	 */
	private void onload() {
		// 刷新界面
		if (pullToRefreshLayout != null) {
			// Both animations are ended because the same layout fires either callback.
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}

		// 关闭dialog
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Clearing the reference lets the next getDataByNet create a fresh dialog.
			dialog = null;
		}
	}

	/**
	 * 下拉加载私信
	 */
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Kept so that onload, called after the request, can stop this layout's animation.
		this.pullToRefreshLayout = pullToRefreshLayout;

		// 获取更多的私信
		if (coll != null && coll.size() > 0) {
			// With 10 messages loaded, the id of coll.get(0) asks for the page before it; an empty
			// or null list ends the refresh at once.
			String since_id = coll.get(0).getId();
			getMoreDataByNet(since_id);
		} else {
			onload();
		}
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Only stores the layout; pull-up was turned off in initView, so no request is made.
		this.pullToRefreshLayout = pullToRefreshLayout;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes with the right-slide transition, and the key event is still passed to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * 退出Activity时
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler!=null){
			// Drops pending messages so handleMessage does not touch views after the activity is
			// destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		if (dialog != null && dialog.isShowing()) {
			// Closes a dialog still showing from an unfinished load.
			dialog.dismiss();
		}
	}

}
