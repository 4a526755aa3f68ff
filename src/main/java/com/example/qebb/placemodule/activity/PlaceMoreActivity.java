/*
 * Shows a pull-to-refresh list of chosen play places fetched from the "/Scenic/choice_scenic_more"
 * endpoint, with page-numbered "load more". A request goes out through RequstClient, its response
 * text is parsed by Gson on a worker thread, and the result comes back to the main thread as a
 * Message to the handler, which fills or extends the ChoicesAdapter. The page field is shared
 * between the pull callbacks, the network failure callback and the handler: it is raised before
 * each load-more request and lowered again whenever that request yields nothing. onLoad is the
 * common end point that stops the pull indicators and closes the progress dialog.
 */
package com.example.qebb.placemodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.adapter.ChoicesAdapter;
import com.example.qebb.placemodule.bean.ChoiceScenic;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 
 *        精选玩地：更多界面 	
 */
@SuppressLint("HandlerLeak")
public class PlaceMoreActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener,View.OnClickListener {
	private Context context;
	private Button leftButton;
	private Button rightButton;
	private PullableListView listview_placemore;
	private List<ChoiceScenic> choice_scenic;
	/**
	 * Holds only the most recent extra page, before it is merged into choice_scenic.
	 */
	private List<ChoiceScenic> moreList;
	private ChoicesAdapter choiceAdapter;
	private String location;
	private PullToRefreshLayout pullToRefreshLayout;
	private Dialog dialog;
	/**
	 * OTHER_MESSAGE and NOT_DATA are shared by both loads; a load-more sends them with arg1 set to
	 * MORE_DATA so the handler can undo the page step.
	 */
	private final int GET_DATA = 1; // 获取数据成功
	private final int OTHER_MESSAGE = 2; // 服务器返回其他信息
	private final int NOT_DATA = 3;// 结果解析不了
	private final int MORE_DATA = 4;// 获取更多的数据
	private ReturnInfo returnInfo;
	/**
	 * Number of the last page asked for by load-more; the first load sends no page parameter.
	 */
	private int page =1;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_place_more);
		PullToRefreshLayout refreshbbLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refreshbbLayout.setOnRefreshListener(this);
		context = this;
		findViewById(); // 绑定控件id
		initView();
	}
	/**
	 * 绑定控件id
	 */
	@Override
	protected void findViewById() {
		listview_placemore = (PullableListView) findViewById(R.id.listview_placemore);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		leftButton.setText("精选玩地");
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * 对应控件的初始化
	 */
	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		getNetData();
	}
	/**
	 * 
	 * 从网络获取精选玩地更多的数据
	 */
	private void getNetData() {
		// The dialog is shown on first open and on each pull-to-refresh; only onLoad or onDestroy
		// dismisses it.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		// The location comes from the "position_my" preferences under "location", an empty string
		// when unset, and is sent as pos_num.
		location = PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		RequestParams param = new RequestParams();
		param.put("pos_num", location);
		RequstClient.get(
				new BaseApplication().getUri("/Scenic/choice_scenic_more"),
				param,
									new LoadCacheResponseLoginouthandler(this,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								// The dialog stays up until the handler's onLoad runs after
								// parsing.
								parseNetData(data);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								onLoad();
								showShortToast(R.string.network_not_well);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}
	/**
	 * 
	 * 从网路获取更多数据
	 */
	private void getNetMoreData(int page) {
		location = PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		RequestParams param = new RequestParams();
		param.put("pos_num", location);
		// Load-more carries no dialog; only the pull indicator shows progress.
		param.put("page", page+"");
		RequstClient.get(
				new BaseApplication().getUri("/Scenic/choice_scenic_more"),
				param,
									new LoadCacheResponseLoginouthandler(this,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								parseNetMoreData(data);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// The failed request already raised page, so lowering it makes the
								// next pull ask for the same page again.
								PlaceMoreActivity.this.page--;
								onLoad();
								showShortToast(R.string.network_not_well);
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}
	/**
	 * 
	 * 解析网络返回的数据
	 */
	private void parseNetData(final String getResult) {
		// Parsing runs off the main thread. The result travels in the handler message and is
		// shown only after that message arrives on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null result means the text could not be parsed, which is reported as NOT_DATA.
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult,
						context);
				if (returnInfo != null) { // 解析成功
					if ("1".equals(returnInfo.getCode())) {
						handler.obtainMessage(GET_DATA, returnInfo).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, returnInfo).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}

			}
		}).start();
	}
	/**
	 * 
	 * 解析网络返回的更多数据
	 */
	private void parseNetMoreData(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult,
						context);
				if (returnInfo != null) { // 解析成功
					if ("1".equals(returnInfo.getCode())) {
						handler.obtainMessage(MORE_DATA, returnInfo).sendToTarget();
					} else {
						// arg1 marks the message as coming from load-more; arg2 is unused.
						handler.obtainMessage(OTHER_MESSAGE, MORE_DATA, 0, returnInfo).sendToTarget();
					}
				} else {
					handler.obtainMessage(NOT_DATA, MORE_DATA, 0).sendToTarget();
				}

			}
		}).start();
	}
	/**
	 * 处理网络访问的回调
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// For NOT_DATA msg.obj is null, and that branch never reads returnInfo.
			returnInfo = (ReturnInfo) msg.obj;
			switch (msg.what) {
			case GET_DATA: // 显示获取到的数据
				// The field takes the response list even when it is empty; the adapter is only
				// created or refreshed when the list has items.
				choice_scenic = returnInfo.getChoice_scenic();
				if (choice_scenic != null && choice_scenic.size() > 0) {
					if (choiceAdapter == null) {
						choiceAdapter = new ChoicesAdapter(choice_scenic, context,PlaceMoreActivity.this);
						listview_placemore.setAdapter(choiceAdapter);
					} else {
						choiceAdapter.setChoice_scenic(choice_scenic);
						choiceAdapter.notifyDataSetChanged();
					}
				} 
				onLoad();
				break;
			case OTHER_MESSAGE: // 显示服务器返回的信息
				// Only load-more failures roll back: first-load messages are built without arg1,
				// so it is 0.
				if (msg.arg1 == MORE_DATA) {
					page--;
				}
				showShortToast(returnInfo.getMessage() + "");
				onLoad();
				break;
			case NOT_DATA: // 结果解析不了
				if (msg.arg1 == MORE_DATA) {
					page--;
				}
				showShortToast("结果不能解析 ！！");
				onLoad();
				break;
			case MORE_DATA:// 更多的数据
				moreList = returnInfo.getChoice_scenic();
				if(moreList!=null&&moreList.size()>0){
					// This appends to the current list and hands the list to the adapter, creating
					// the adapter if no first page was shown.
					if (choice_scenic == null) {
						choice_scenic = moreList;
					} else {
						// addAll changes the same list the adapter already holds, then
						// notifyDataSetChanged redraws it.
						choice_scenic.addAll(moreList);
					}
					if (choiceAdapter == null) {
						choiceAdapter = new ChoicesAdapter(choice_scenic, context,PlaceMoreActivity.this);
						listview_placemore.setAdapter(choiceAdapter);
					} else {
						choiceAdapter.setChoice_scenic(choice_scenic);
						choiceAdapter.notifyDataSetChanged();
					}
				}else{
					// Example: page 1 is shown, a pull up sets page to 2, the server returns no
					// items, page drops back to 1, so the next pull asks for page 2 again.
					page--;
					showShortToast(R.string.no_more);
				}
				onLoad();
				break;
			}
		}
	};
	/**
	 * Before any pull gesture pullToRefreshLayout is null and only the dialog is closed; dialog is
	 * cleared so later calls skip it.
	 */
	private void onLoad() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// A refresh restarts paging, so the next load-more asks for page 2.
		page = 1;
		getNetData();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// page is raised before the request; every failure path lowers it again.
		page++;
		getNetMoreData(page);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();

			break;
		default:
			break;
		}
	}
	

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages still queued, so no list update runs after the activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
}
