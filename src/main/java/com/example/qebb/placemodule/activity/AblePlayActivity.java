/*
 * Shows a paged list that comes from one of two server lists, picked by the launching intent's
 * "what" extra. Opening the screen and pulling down fetch page 1; pulling up raises page and
 * fetches the next one. Each response is parsed with Gson on a worker thread and posted to the
 * handler, which updates the shared ableDatas list and adapter on the main thread. Failed,
 * rejected or empty load-more results move page back one. onload ends the pull indicators and the
 * first progress dialog. Tapping a row opens PlaceDetailActivity with that item's fields.
 */
package com.example.qebb.placemodule.activity;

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
import android.widget.AdapterView;
import android.widget.Button;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.adapter.AblePlayAdapter;
import com.example.qebb.placemodule.bean.ableplay.AbleData;
import com.example.qebb.placemodule.bean.ableplay.AblePlayResult;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AblePlayActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshLayout.OnRefreshListener,
		AdapterView.OnItemClickListener {

	private PullableListView listView;

	private Button leftButton, rightButton;

	private Context context;

	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	private final int MORE_DATA = 4;

	private Dialog dialog;

	private AblePlayResult playResult;
	private List<AbleData> ableDatas;
	private AblePlayAdapter adapter;

	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Last page requested: 1 after the first load or a refresh, raised per pull-up and lowered
	 * again when that page fails, is rejected or is empty.
	 */
	private int page = 1;
	private List<AbleData> moreAbleDatas;
	/**
	 * Copied from the intent extras; 1 picks the teaching list and title, any other value the play
	 * list.
	 */
	private int what;
	private String url;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_able_play);
		context = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// The dialog covers only the first load; onload dismisses it and sets it to null, so later
		// refreshes show only the pull indicators.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();

		Intent intent = getIntent();
		// The intent must carry extras; Bundle.getInt yields 0 for a missing "what" key, which
		// falls through to the play list.
		what = intent.getExtras().getInt("what");

		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		listView = (PullableListView) findViewById(R.id.familyListView);

		// 导航
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		leftButton.setOnClickListener(this);

		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);

		if (1 == what) {
			url = "/Article/get_teach_list";
			leftButton.setText(R.string.say_play);
		} else {
			url = "/Article/get_play_list";
			leftButton.setText(R.string.play_method);
		}

		// The first request starts here, before initView runs, so list clicks are wired while the
		// response may still be in flight.
		getDataByNet();
	}

	/**
	 * 根据网络获取数据
	 */
	private void getDataByNet() {
		RequestParams param = new RequestParams();
		// The first-page request always sends "1", whatever page holds; onRefresh resets page to
		// match.
		param.put("page", "1");
		RequstClient.get(
				new BaseApplication().getUri(url),
				param,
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
							public void onFailure(String statusCode,
									String content) {
								super.onFailure(statusCode, content);
								// onFinish also calls onload; repeat calls are harmless because
								// the dialog is nulled after the first dismiss.
								onload();
								showShortToast(R.string.network_not_well);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								onload();
							}
						}));
	}

	/**
	 * 根据网络获取数据
	 */
	private void getMoreDataByNet() {
		RequestParams param = new RequestParams();
		param.put("page", "" + page);
		RequstClient.get(new BaseApplication().getUri(url), param,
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
							public void onFailure(String statusCode,
									String content) {
								super.onFailure(statusCode, content);
								// Undoes the increment from onLoadMore, so the next pull-up asks
								// for the same page again, e.g. 2 raised to 3, failure brings it
								// back to 2.
								page -= 1;
								onload();
								showShortToast(R.string.network_not_well);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								onload();
							}
						}));
	}

	@Override
	protected void initView() {
		listView.setOnItemClickListener(this);
	}

	private void parseDataOrHandler(final String getResult) {
		// Parses off the main thread and hands the result with the view updates to the handler.
		new Thread(new Runnable() {

			@Override
			public void run() {
				AblePlayResult playResult = parseData(getResult);
				if (playResult != null) {
					// A code of "1" counts as success; any other code is passed on so its message
					// can be shown.
					if ("1".equals(playResult.getCode())) {
						handler.obtainMessage(GET_DATA, playResult).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, playResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	private void parseMoreDataOrHandler(final String getResult) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				AblePlayResult playResult = parseData(getResult);
				if (playResult != null) {
					if ("1".equals(playResult.getCode())) {
						handler.obtainMessage(MORE_DATA, playResult).sendToTarget();
					} else {
						// arg1 carries MORE_DATA so the handler knows this came from a load-more
						// request and must move page back.
						handler.obtainMessage(OTHER_MESSAGE, MORE_DATA, 0, playResult).sendToTarget();
					}
				} else {
					// No obj is sent here, so the handler's playResult becomes null for this
					// message.
					handler.obtainMessage(NOT_DATA, MORE_DATA, 0).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Returns null when Gson throws; both callers turn a null result into NOT_DATA.
	 */
	private AblePlayResult parseData(String getResult) {
		AblePlayResult playResult = null;
		try {
			Gson gson = new Gson();
			playResult = gson.fromJson(getResult,
					AblePlayResult.class);
		} catch (Exception e) {
			Log.e("TAG", "" + e.getMessage());
		}

		return playResult;
	}

	/**
	 * Created during activity construction on the main thread, so messages sent from the worker
	 * threads run their list and view updates there.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			playResult = (AblePlayResult) msg.obj;
			switch (msg.what) {
			case GET_DATA:
				List<AbleData> newDatas = playResult.getData();
				// An empty or missing first page keeps whatever list is already shown instead of
				// clearing it.
				if (newDatas != null && newDatas.size() > 0) {
					ableDatas = newDatas;
					if (adapter == null) {
						adapter = new AblePlayAdapter(ableDatas, context);
						listView.setAdapter(adapter);
					} else {
						adapter.setAbleDatas(ableDatas);
						adapter.notifyDataSetChanged();
					}
				}
				onload();
				break;

			case OTHER_MESSAGE:
				// First-page messages leave arg1 at 0, so only load-more failures lower page.
				if (msg.arg1 == MORE_DATA) {
					page -= 1;
				}
				showShortToast(String.valueOf(playResult.getMessage()));
				onload();
				break;

			case NOT_DATA:
				if (msg.arg1 == MORE_DATA) {
					page -= 1;
				}
				showShortToast("数据不能解析！！");
				onload();
				break;
			case MORE_DATA:
				// A non-empty page is appended to the shared list that the adapter already holds,
				// keeping row positions in step for onItemClick.
				moreAbleDatas = playResult.getData();
				if (moreAbleDatas != null && moreAbleDatas.size() > 0) {
					// Appends to the list from the first page, or starts the list and adapter
					// when the first page left them unset.
					if (ableDatas == null) {
						ableDatas = moreAbleDatas;
					} else {
						ableDatas.addAll(moreAbleDatas);
					}
					if (adapter == null) {
						adapter = new AblePlayAdapter(ableDatas, context);
						listView.setAdapter(adapter);
					} else {
						adapter.setAbleDatas(ableDatas);
						adapter.notifyDataSetChanged();
					}
				} else {
					// An empty page means nothing more to load; page goes back so a later pull-up
					// retries the same number.
					page -= 1;
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 控制加载完毕后，隐藏下拉或者上拉
	 */
	private void onload() {
		// Stays null until the user first pulls, so the initial load only dismisses the dialog.
		if (pullToRefreshLayout != null) {
			// Both ends are finished because only one gesture can be active and this method does
			// not know which.
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	// 监听控件
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_cancel_navigation: // 返回
			finish();
			transitionRight();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Bundle bun = new Bundle();
		// position indexes ableDatas directly, which is the same list the adapter displays.
		bun.putString("contentValue", ableDatas.get(position).getUrl());
		bun.putString("title", ableDatas.get(position).getTitle());
		bun.putString("content", ableDatas.get(position).getDesn());
		bun.putString("url", ableDatas.get(position).getFenxiang_url());
		bun.putString("picpath",
				new BaseApplication().getImageUri(ableDatas.get(position)
						.getSpicpath()));
		// Mirrors the list choice made from what in findViewById.
		if (what == 1) {
			bun.putInt("wandi", 10);
		} else {
			bun.putInt("wandi", 9);
		}
		openActivity(PlaceDetailActivity.class, bun);
		transitionLeft();
	}

	// 监听系统健
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	// 下拉
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Resetting here means the next pull-up continues from page 2.
		page = 1;
		getDataByNet();
	}

	// 上拉
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Raised before the request; every failure path in the response handling lowers it again.
		page += 1;
		getMoreDataByNet();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops messages still queued from worker threads so they do not touch views after
			// destruction.
			handler.removeCallbacksAndMessages(null);
		}
	}

}
