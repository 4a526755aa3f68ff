/*
 * Shows a paged list of event sign-ups for one user and lets the user delete an entry from a
 * long-press menu. getNetData and getNetMoreData send a GET to get_enter_list with the stored
 * oauth tokens. parseDataOrHandler and parseMoreDataOrHandler parse the reply with Gson on a new
 * thread and post a message code to handler, which updates the shared enterLists, the adapter and
 * the empty-state image on the main thread. The page field is set to 1 by onResume and onRefresh,
 * raised by onLoadMore, and lowered again when a load-more request fails. onCreateContextMenu
 * stores the chosen row in position, which onContextItemSelected and the delete callback then
 * read.
 */
package com.example.qebb.secplaymodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.secplaymodule.adapter.SignListAdapter;
import com.example.qebb.secplaymodule.bean.sign.EnterList;
import com.example.qebb.secplaymodule.bean.sign.SignupResult;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.tencent.mm.sdk.openapi.IWXAPI;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

/**
 * description：报名列表
 */
@SuppressLint("HandlerLeak")
public class SignListActivity extends BaseActivity implements XListView.IXListViewListener, View.OnClickListener {

	/**
	 * Context-menu item ids; only ITEM1 has a case in onContextItemSelected, so choosing ITEM2
	 * just closes the menu.
	 */
	private static final int ITEM1 = 1;
	private static final int ITEM2 = 2;

	private Context context;
	/** 返回 */
	private Button leftButton;
	/** 右侧按钮（隐藏） */
	private Button rightButton;
	/** 头部布局 */
	private LinearLayout linear_top;
	/** 报名列表 xListView控件 */
	private XListView choice_xListView;
	/** xlistview适配器 */
	private SignListAdapter adapter;
	/** 接收传值的变量 */
	private Intent intent;

	/** 网络数据源 */
	private SignupResult signResult;
	/** 当前页 */
	private int page;

	/** 偏好存储 */
	private PreferenceUtil preferenceUtil;

	/** 无数据时显示的提示图片 */
	private ImageView textView_ts;

	private String errCode;

	private String user_id;

	private IWXAPI api;
	private WechatCallBack callBack;

	/**
	 * findViewById must run before initView, because initView attaches listeners to leftButton and
	 * choice_xListView, which are looked up there.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.fragment_chonice_layout);
		findViewById();
		initView();
	}

	protected void findViewById() {
		try {
			// If the intent has no extras, getExtras() returns null and the call throws; the
			// exception is caught here, so errCode is also left unread and user_id stays null.
			intent = getIntent();
			// Without a "suid" extra the list is the signed-in user's (set below).
			user_id = intent.getExtras().getString("suid");
			errCode = intent.getStringExtra("errCode");
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back to the saved user id, or "" if none is stored, so user_id is never null when
		// requests are built.
		if (user_id == null) {
			user_id = PreferenceUtil.getInstance(context).getString("user_id", "");
		}
		choice_xListView = (XListView) findViewById(R.id.choice_xListView);
		linear_top = (LinearLayout) findViewById(R.id.linear_top);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);

		textView_ts = (ImageView) findViewById(R.id.textView_ts);

		leftButton.setText(R.string.mine_sign);

		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		linear_top.setVisibility(View.VISIBLE);
		choice_xListView.setPullLoadEnable(true);
		choice_xListView.setXListViewListener(this);
		// Starts as an empty list so the context menu can check its size before the first reply
		// arrives; case 1 of handler later replaces this reference.
		enterLists = new ArrayList<EnterList>();
		page = 1;
		try {
			// This progress dialog stays up until onload dismisses it after the first request
			// finishes.
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}

		registerForContextMenu(choice_xListView);
	}

	public interface WechatCallBack {
		// 获取resp的errCode
		public void onback(String msg);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reloads page 1 every time the activity comes to the foreground, which covers both the
		// first load after onCreate and the return from OrderDetailActivity.
		page = 1;
		getNetData(page);
	}

	protected void initView() {
		leftButton.setOnClickListener(this);
		rightButton.setVisibility(View.GONE);
		choice_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					// XListView puts its header at adapter position 0, so row n of the data is at
					// position n+1; taps on the header or footer give an index out of range, and
					// the empty catch ignores it.
					EnterList enterList = enterLists.get(position - 1);
					Bundle bun = new Bundle();
					bun.putSerializable("enterList", enterList);
					openActivity(OrderDetailActivity.class, bun);
					transitionLeft();
				} catch (Exception e) {

				}

			}
		});
	}

	/** 网络数据条目 */
	private List<EnterList> enterLists;
	/** 消息处理器 */
	private Handler handler = new Handler() {
		// Message codes: 1 is a first-page success, 2 a server error with a message, 3 no data or
		// a parse failure, and 5 a load-more success. arg1 == 1 marks a load-more request whose
		// page number has to be rolled back.
		public void handleMessage(Message msg) {
			final SignupResult signResult = (SignupResult) msg.obj;
			switch (msg.what) {
			case 1: {// 加载数据成功
				// The adapter is given this same list object, so later addAll calls in case 5
				// change what it shows.
				enterLists = signResult.getEnter_list();

				choice_xListView.setHasNext(signResult.isHas_next());

				if (enterLists != null && enterLists.size() > 0) {
					textView_ts.setVisibility(View.GONE);
					if (adapter == null) {
						adapter = new SignListAdapter(enterLists, context, SignListActivity.this);
						choice_xListView.setAdapter(adapter);

					} else {
						adapter.setEnterLists(enterLists);
						adapter.notifyDataSetChanged();
					}

				} else {
					// An empty list is shown as a placeholder image. It is decoded as RGB_565 (2
					// bytes per pixel instead of 4), and the stream and bitmap are kept in fields
					// so onDestroy can close and recycle them.
					textView_ts.setVisibility(View.VISIBLE);
					if (adapter != null) {
						adapter.setEnterLists(enterLists);
						adapter.notifyDataSetChanged();
					}
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					is = getResources().openRawResource(R.drawable.activity_invitation_default);
					bm = BitmapFactory.decodeStream(is, null, opt);
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					textView_ts.setBackgroundDrawable(bd);

				}
			}
				break;
			// Both senders of code 2 attach a non-null SignupResult, so getMessage is safe here; a
			// first-page error sends arg1 0 and leaves page unchanged.
			case 2:// 请求失败，提示返回的信息
				if (msg.arg1 == 1) {
					page = page - 1;
				}
				showShortToast(signResult.getMessage() + "");
				break;
			// msg.obj is null for code 3, and this branch never reads signResult. Example: a
			// load-more of page 3 that fails to parse arrives with arg1 1, so page drops back to 2
			// and the next onLoadMore asks for page 3 again.
			case 3: {// 没有数据
				if (msg.arg1 == 1) {
					page = page - 1;
				}
				textView_ts.setVisibility(View.VISIBLE);
				BitmapFactory.Options opt = new BitmapFactory.Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				is = getResources().openRawResource(R.drawable.activity_invitation_default);
				bm = BitmapFactory.decodeStream(is, null, opt);
				BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
				textView_ts.setBackgroundDrawable(bd);

			}
				break;
			case 5:// 加载更多
				// has_next from the reply tells XListView whether more pages can be loaded.
				moreEnterLists = signResult.getEnter_list();
				choice_xListView.setHasNext(signResult.isHas_next());
				if (moreEnterLists != null && moreEnterLists.size() > 0) {
					if (enterLists == null) {
						enterLists = new ArrayList<EnterList>();
					}
					enterLists.addAll(moreEnterLists);
					textView_ts.setVisibility(View.GONE);
					if (adapter == null) {
						adapter = new SignListAdapter(enterLists, context, SignListActivity.this);
						choice_xListView.setAdapter(adapter);
					} else {
						adapter.setEnterLists(enterLists);
						adapter.notifyDataSetChanged();
					}
				} else {
					// An empty extra page shows a toast but keeps the raised page number.
					showShortToast(R.string.no_more);
				}
				break;
			}
		}

	};

	private Dialog dialog;
	private List<EnterList> moreEnterLists;

	// 输入流
	private InputStream is;
	// 读取图片
	private Bitmap bm;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {

		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
		// Subtracts 1 for the header row. The value is stored in a field because
		// onContextItemSelected and the delete reply need the same row later.
		position = info.position - 1;
		// 头部或底部视图不对应任何条目
		if (position < 0 || position >= enterLists.size()) {
			return;
		}
		if (!TextUtils.equals("2", enterLists.get(position).getStatus())) {// 状态为2时不显示菜单
			// getAct_data is called only when the status equals "1", because the || stops early
			// for any other status.
			if (!"1".equals(enterLists.get(position).getStatus()) || !"0".equals(enterLists.get(position).getAct_data().getPrice_num())) {// 状态为1且价格为0时不显示菜单
				menu.setHeaderTitle(R.string.ts_ts);
				menu.add(0, ITEM1, 0, getString(R.string.delete));
				menu.add(0, ITEM2, 0, getString(R.string.cancel));
			}

		}

	}

	private int position;

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case ITEM1: {
			// Reached only if onCreateContextMenu added items, which it does only after its range
			// check passed for position.
			String aid = enterLists.get(position).getId();
			deleteActive(aid);
			break;
		}

		}
		// Returns true for every item, so the selection is consumed whichever item was picked.
		return true;
	}

	/**
	 * 删除
	 */
	private void deleteActive(final String aid) {
		try {
			// Replaces the dialog field; onload in the reply callback dismisses this new dialog.
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
		} catch (Exception e1) {

		}
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");

		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token + "");
		param.put("oauth_token_secret", oauth_token_secret + "");
		param.put("id", aid + "");
		// POSTs the entry id together with the stored oauth token pair to the del_enter endpoint.
		RequstClient.post(new BaseApplication().getUri("/Newactivity/del_enter"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						// Dismisses the dialog and stops the list animations before the reply is
						// checked, so this happens even for an empty reply.
						onload();
						if (getResult != null && !"".equals(getResult)) {
							JSONObject json;
							try {
								json = new JSONObject(getResult);
								String message = json.getString("message");
								showShortToast(message + "");
								// Removes the row at the index stored when the context menu
								// opened. The row is removed only if the response parses as JSON,
								// has a "message" key and reports code "1"; otherwise the row
								// stays.
								if ("1".equals(json.optString("code"))) {
									enterLists.remove(position);
									adapter.setEnterLists(enterLists);
									adapter.notifyDataSetChanged();
								}

							} catch (Exception e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Log.e("TAG", message + "");
						onload();

					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The back button in the title bar closes the screen with the same right-side transition
		// as the hardware back key.
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;

		default:
			break;
		}
	}

	/**
	 * description：获取网络数据
	 * 
	 * @param page
	 *            ：页码
	 */
	private void getNetData(int page) {
		// The preference helper is created on first use and shared by all three request methods.
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");

		RequestParams param = new RequestParams();
		param.put("page", page + "");
		param.put("oauth_token", oauth_token + "");
		param.put("oauth_token_secret", oauth_token_secret + "");
		param.put("suid", user_id + "");
		RequstClient.get(new BaseApplication().getUri("/Newactivity/" + "get_enter_list"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				// An empty or null reply leaves the current list unchanged after the spinners
				// stop.
				onload();
				if (getResult != null) {
					try {
						if (!"".equals(getResult)) {
							parseDataOrHandler(getResult);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(String error, String errorMessage) {
				super.onFailure(error, errorMessage);
				onload();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}

	/**
	 * description：获取更多网络数据
	 * 
	 * @param page
	 *            ：页码
	 */
	private void getNetMoreData(int page) {
		// Same request as getNetData, but the reply goes to parseMoreDataOrHandler and a network
		// failure rolls back the page number.
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");

		RequestParams param = new RequestParams();
		param.put("page", page + "");
		param.put("oauth_token", oauth_token + "");
		param.put("oauth_token_secret", oauth_token_secret + "");
		param.put("suid", user_id + "");
		RequstClient.get(new BaseApplication().getUri("/Newactivity/" + "get_enter_list"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				Log.e("TAG", getResult);
				try {
					onload();
					if (getResult != null && !"".equals(getResult)) {
						parseMoreDataOrHandler(getResult);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFailure(String error, String errorMessage) {
				super.onFailure(error, errorMessage);
				// Undoes the increment made by onLoadMore. Example: page goes from 2 to 3, the
				// request fails, and page is set back to 2.
				SignListActivity.this.page = SignListActivity.this.page - 1;
				onload();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}

	@SuppressLint("SimpleDateFormat")
	private void onload() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		choice_xListView.stopRefresh();
		choice_xListView.stopLoadMore();
		choice_xListView.setRefreshTime(new SimpleDateFormat("hh:mm").format(new Date()));
	}

	/**
	 * description：解析网络数据
	 * 
	 * @param getResult
	 *            网络数据
	 */

	private void parseDataOrHandler(final String getResult) {

		// A new thread is started for each reply; handler hands the result back to the main
		// thread.
		new Thread(new Runnable() {

			public void run() {
				// Parsing runs on a worker thread. The result is handed over in the message
				// object, and handleMessage reads it on the main thread.
				final SignupResult signResult = parseData(getResult);
				if (signResult != null) {
					// Code "1" is a success and "2056" is treated as an empty list. Any other code
					// is sent as message 2 with arg1 0, because a first-page request never raises
					// page.
					if ("1".equals(signResult.getCode())) {
						handler.obtainMessage(1, signResult).sendToTarget();
					} else if ("2056".equals(signResult.getCode())) {
						handler.sendEmptyMessage(3);// 没有数据
					} else {

						handler.obtainMessage(2, signResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(3);// 数据格式错误
				}
			}
		}).start();

	}

	/**
	 * description：解析更多网络数据
	 * 
	 * @param getResult
	 *            网络数据
	 */

	private void parseMoreDataOrHandler(final String getResult) {

		new Thread(new Runnable() {

			public void run() {
				final SignupResult signResult = parseData(getResult);
				if (signResult != null) {
					if ("1".equals(signResult.getCode())) {
						handler.obtainMessage(5, signResult).sendToTarget();
					} else {
						// arg1 = 1 tells handler that this failed request had already raised page.
						handler.obtainMessage(2, 1, 0, signResult).sendToTarget();
					}
				} else {

					handler.obtainMessage(3, 1, 0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * description：解析网络返回数据
	 * 
	 * @param result
	 *            网络数据
	 * @return 解析结果，失败时为null
	 */
	private SignupResult parseData(String result) {

		// Any Gson exception is swallowed, and the method returns null, which the callers turn
		// into message 3.
		SignupResult signResult = null;
		try {
			Gson gson = new Gson();
			signResult = gson.fromJson(result, SignupResult.class);
		} catch (Exception e) {

		}
		return signResult;

	}

	@Override
	public void onRefresh() {
		// Pull-to-refresh always starts again from page 1, and case 1 replaces the whole list.
		page = 1;
		getNetData(page);
	}

	@Override
	public void onLoadMore() {
		// page is raised before the request; the failure paths lower it again.
		page = page + 1;
		getNetMoreData(page);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Handles back on key up, and only for the first press rather than auto-repeat events,
		// giving the same exit transition as the title-bar button.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			transitionRight();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Clears messages still in the queue so handleMessage does not touch views after the
			// activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		try {
			// Releases the stream and bitmap last held by the empty-state branches of handler.
			if (is != null) {
				is.close();
				is = null;
			}
			if (bm != null) {
				bm.recycle();
				bm = null;
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result intent is ignored. When a non-null callBack is set, a RESULT_OK result
		// passes its errCode extra to it.
		if (data == null) {
			return;
		}
		Log.e("TAG", data.getStringExtra("errCode") + "");
		if (resultCode == RESULT_OK && callBack != null) {

			callBack.onback(data.getStringExtra("errCode"));
		}
	}

}
