/*
 * Shows the notes of one category, read from the cid extra, as a pull-to-refresh list loaded from
 * the /Search/search_notes endpoint. getNotesInfo fetches the first page, and onLoadMore takes the
 * notes_id of the last row as since_id for getMoreNotesInfo. Both requests parse the reply into
 * the shared noteList field and post a message code to handler. The handler replaces or appends
 * listData and then calls onload to end the pull gestures. findViewById must run before initView,
 * because the first response touches views it binds, and getMoreNotesInfo reuses the
 * preferenceUtil that getNotesInfo sets.
 */
package com.example.qebb.choiceness.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.adapter.ChoiceAdapter;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * 分类笔记
 *
 */

public class SortNotesActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener,AdapterView.OnItemClickListener {

	private PullableListView listView;

	private Intent intent;
	/**
	 * Starts as an empty list so a load-more before any response sees size 0; a SUCCESS reply
	 * replaces it with the server list, which may be null.
	 */
	private List<Data> listData;//笔记列表数据的对象
	private NoteList noteList;//笔记列表数据的对象
	private List<Data> moreListData;//笔记列表更多数据
	private Button leftButton,rightButton;//左右按钮
	private String cid,cname;//搜索公共标签id，左边搜索标签名
	private Context mContext;//上下文
	private PreferenceUtil preferenceUtil;//轻量级数据参数
	private ChoiceAdapter adapter;
	/**
	 * Values for Message.what, posted by the request callbacks and switched on in handler.
	 */
	private final int SUCCESS = 1;//成功
	private final int SUCCESS_MORE = 2;//更多成功
	private final int FAIL = 3;//失败
	private final int MORE_FAIL = 4;//更多失败
	private final int OTHER_CODE = 5;//后台错误
	private final int NOT_DATA = 6;//解析失败
	public static final String ARG = "arg";
	private LinearLayout linear_top_ok;
	private LinearLayout linear_search_prompt;//没有搜出数据
	
	private String area_id;//城市ID
	private String searchStr;

	private PullToRefreshLayout pullToRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_ambitus);
		findViewById();
		initView();
	}

	/**
	 * 初始化所有控件信息
	 */
	@Override
	protected void initView() {
		getNotesInfo();
	}

	/**
	 * Paging cursor sent as since_id; it stays empty until onLoadMore copies the last row's
	 * notes_id into it.
	 */
	private String nextId = "";
	/**
	 * 获取信息
	 */
	private void getNotesInfo() {
		// Kept in a field because getMoreNotesInfo reads tokens through it without creating it
		// again.
		preferenceUtil = PreferenceUtil.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");// 令牌
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");// 令牌
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("keywords", searchStr);
		param.put("area_id", area_id);
		param.put("cid", cid);
		RequstClient.get(new BaseApplication().getUri("/Search/search_notes"),
				param, new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								String getResult = result.toString();
								getNotesListByGson(getResult);
								
								if (noteList != null) {
									if ("1".equals(noteList.getCode())) {
										linear_search_prompt.setVisibility(View.GONE);
										handler.obtainMessage(SUCCESS, noteList).sendToTarget();
									}else  if ("4036".equals(noteList.getCode())) {
										linear_search_prompt.setVisibility(View.VISIBLE);
										handler.obtainMessage(SUCCESS, noteList).sendToTarget();
									} else {
										handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
									}
								} else {
									// A reply that could not be parsed on the first load ends the
									// gestures silently, with no message shown.
									handler.sendEmptyMessage(FAIL);
								}

							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								// Without this the pull header or footer would keep spinning after
								// a network error.
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}

						}));
	}
	
	/**
	 * Needs preferenceUtil to be set already, which happens only once getNotesInfo has run.
	 */
	private void getMoreNotesInfo() {
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token",//登陆令牌
				"");
		String oauth_token_secret = preferenceUtil.getString(mContext,"oauth_token_secret", "");// 令牌
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);// 登陆令牌
		param.put("oauth_token_secret", oauth_token_secret);// 令牌
		param.put("since_id", nextId);// 最后一条MID
		param.put("keywords", searchStr);
		param.put("area_id", area_id);
		param.put("cid", cid);
		RequstClient.get(new BaseApplication().getUri("/Search/search_notes"),
				param, new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								String getResult = result.toString();
								getNotesListByGson(getResult);
								
								if (noteList != null) {
									if ("1".equals(noteList.getCode())) {
										handler.obtainMessage(SUCCESS_MORE, noteList).sendToTarget();
									}else  if ("4036".equals(noteList.getCode())) {
										// Code 4036 on a load-more posts SUCCESS_MORE, so the
										// rows already loaded are kept.
										handler.obtainMessage(SUCCESS_MORE, noteList).sendToTarget();
									} else {
										handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
									}
								} else {
									// Unlike the first load, a parse failure here posts NOT_DATA,
									// which shows a parse-error toast.
									handler.sendEmptyMessage(NOT_DATA);
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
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
	 * 获取返回的游记数据
	 * 
	 * @param result
	 */
	private void getNotesListByGson(String result) {
		Gson gson = new Gson();
		try {
			// noteList is replaced when parsing succeeds; an exception clears it so the code
			// checks that follow see no response.
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			noteList = null;
			Log.e("AttentionFragment", "result is not parse");
		}
	}

	/**
	 * All list changes from both requests go through here, keyed by msg.what; msg.obj is the
	 * parsed NoteList, or null for empty messages.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			NoteList noteList = (NoteList) msg.obj;
			switch (msg.what) {
			case SUCCESS:
				if (noteList != null) {
					// The adapter is cleared before the new list is checked, so an empty or null
					// result leaves no stale rows on screen.
					listView.setAdapter(null);
					listData = noteList.getData();
					if (listData != null && listData.size() > 0) {
						adapter = new ChoiceAdapter(listData, mContext,SortNotesActivity.this, listView, 10, mController);
						listView.setAdapter(adapter);
					}
				}
				onload();
				break;
			case SUCCESS_MORE:
				if (noteList != null) {
					moreListData = noteList.getData();
					if (moreListData != null && moreListData.size() > 0) {
						// Rows are compared with equals; if every fetched row is already present,
						// nothing is added, while a batch that is only partly new is appended
						// whole.
						if (!listData.containsAll(moreListData)) {
							listData.addAll(moreListData);
							adapter.setListData(listData);
							adapter.notifyDataSetChanged();
						}
					} else if (moreListData == null	|| moreListData.size() == 0) {
						showShortToast(R.string.no_more);
					}
				}
				onload();
				break;
			case FAIL:
				onload();
				break;
			case MORE_FAIL:
				// Sends the load-more request again with the current nextId.
				getMoreNotesInfo();
				break;
			case OTHER_CODE://后台code错误
				// noteList cannot be null here, because OTHER_CODE is posted only together with a
				// parsed object.
				if("2029".equals(noteList.getCode())){//无数据
					showShortToast("没有更多数据");
				}
				onload();
				break;
				
			case NOT_DATA:
				showShortToast("解析数据失败！！");
				onload();
				break;
			}
		}
	};
	
	public void stop(View v){}
	
	@Override
	protected void findViewById() {
		((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this);

		// A missing extras bundle throws here and is swallowed, which leaves cid and cname null
		// for the request and the button label.
		try {
			intent = getIntent();
			Bundle bun = intent.getExtras();
			cid = bun.getString("cid");
			cname = bun.getString("cate_name");
		} catch (Exception e) {}
		listData = new ArrayList<Data>();
		linear_search_prompt = (LinearLayout) findViewById(R.id.linear_search_prompt);
		listView = (PullableListView) findViewById(R.id.xlistview_ambitus);
		listView.setOnItemClickListener(this);
		
		linear_top_ok = (LinearLayout) findViewById(R.id.linear_top_ok);
		linear_top_ok.setVisibility(View.VISIBLE);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		// The back button shows the category name instead of a fixed label.
		leftButton.setText(cname);
		leftButton.setOnClickListener(this);
	}

	/**
	 * item点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long rowId) {
		if (listData != null && listData.size() > 0) {
			// position indexes listData directly; the note id is handed to DetailsActivity as
			// since_id.
			Data data = listData.get(position);
			String id = data.getId();
			Bundle bun = new Bundle();
			bun.putString("since_id", id);
			bun.putInt("position", position - 1);
			openActivity(DetailsActivity.class, bun);
		}
	}
	
	/**
	 * 获取状态条高度
	 */
	public int getStatusBarHeight() {
		int result = 0;
		// Looks up the system dimen by name; if Android has no such resource, the id is 0 and the
		// method returns 0.
		int resourceId = getResources().getIdentifier("status_bar_height","dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}



	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Stored so onload can finish the gesture; it is null until the user first pulls, which is
		// why onload checks it.
		this.pullToRefreshLayout = pullToRefreshLayout;
		getNotesInfo();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		if(NetWorks.isNetworkConnected(mContext)){
			if (listData != null && listData.size() > 0) {
				// Load-more pages by notes_id, while item clicks send getId, which is a different
				// field.
				nextId = listData.get(listData.size() - 1).getNotes_id();
				getMoreNotesInfo();
			} else {
				// With nothing loaded there is no cursor to page from, so the footer is simply
				// closed.
				onload();
			}
		} else {
			onload();
		}
	}

	private void onload() {
		if (pullToRefreshLayout != null){
			// Both finish calls run because this method does not track whether a refresh or a
			// load-more started it.
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation:

			finish();
			transitionRight();

			break;

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Closes with the right-slide transition and still passes the key to super.
			finish();
			transitionRight();

		}

		return super.onKeyDown(keyCode, event);
	}

}
