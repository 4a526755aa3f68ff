/*
 * Shows a pull-to-refresh list of newly found places from the "/Scenic/scenic_list" endpoint and
 * opens PlayPlaceActivity for a tapped item. Requests go through RequstClient; the response text
 * is parsed by Gson on a worker thread and handed to the handler on the main thread, which fills
 * or extends the ScenicAdapter. Paging uses a cursor rather than a page number: load-more sends
 * the id of the last item shown as since_id, so the current scenic_list drives the next request.
 * onLoad is the shared end point that stops the pull indicators and closes the progress dialog.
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
import android.widget.AdapterView;
import android.widget.Button;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.adapter.ScenicAdapter;
import com.example.qebb.placemodule.bean.ScenicList;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 最新发现更多界面
 *        
 */
@SuppressLint("HandlerLeak")
public class ScenicMoreActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener{
    private Context context;
	private PullableListView listview_scince;
	private Button leftButton;
	private Button rightButton;
	private List<ScenicList> scenic_list;
	private List<ScenicList> moreList;
	private final int GET_NET_DATA = 1; // 获取数据成功
	private final int OTHER_MESSAGE = 2; // 服务器返回其他信息
	private final int PARSE_ERROR = 3;// 解析问题
	/**
	 * The handler tells the two loads apart only through GET_NET_DATA and MORE_DATA; errors from
	 * either load share OTHER_MESSAGE and PARSE_ERROR.
	 */
	private final int MORE_DATA = 5; // 更多的数据
	private ReturnInfo returnInfo;
	private ScenicAdapter adapter;
	private Dialog dialog;
	private String location;
	private PullToRefreshLayout pullToRefreshLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(R.layout.activity_scenic_more);
		findViewById(); // 绑定控件id
		initView();
	}

	/**
	 * 绑定控件id
	 */
	@Override
	protected void findViewById() {
        // The refresh layout is found here, and the refresh and load-more callbacks are registered
        // before the list is bound.
        PullToRefreshLayout refreshbbLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
        refreshbbLayout.setOnRefreshListener(this);
		listview_scince = (PullableListView) findViewById(R.id.listview_scince);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		leftButton.setText("最新发现");
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
	}

	/**
	 * 对应控件的初始化
	 */
	@Override
	protected void initView() {
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
				transitionRight();
			}
		});
		listview_scince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int arg2, long arg3) {
				// arg2 is the tapped row position, used as an index into scenic_list; the item's
				// id is passed on as "pid".
				if (scenic_list != null) {
					String cat_id = scenic_list.get(arg2).getId();
					Bundle bun = new Bundle();
					bun.putString("pid", cat_id);
					openActivity(PlayPlaceActivity.class, bun);
					transitionLeft();
				}
			}
		});
		getNetData();
	}

	/**
	 * 
	 * 从网络获取最新发现的数据
	 */
	private void getNetData() {
		// The dialog is shown on first open and on each pull-to-refresh; load-more shows none.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		// Location comes from the "position_my" preferences under "location", an empty string when
		// unset, and is sent as pos_num.
		location = PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		RequestParams param = new RequestParams();
		param.put("pos_num", location);
		RequstClient.get(
				new BaseApplication().getUri("/Scenic/scenic_list"),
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
								parseNetData(data);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								onLoad();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * 
	 * 从网络获取更多的最新发现数据
	 */
	private void getMoreNetData(String since_id) {
		location = PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		RequestParams param = new RequestParams();
		param.put("pos_num", location);
		// since_id asks the server for items after the given id instead of a page number.
		param.put("since_id", since_id);
		RequstClient.get(
				new BaseApplication().getUri("/Scenic/scenic_list"),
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
								// Any dialog or pull indicator stays up until the handler calls
								// onLoad after parsing.
								parseNetMoreData(data);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								onLoad();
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
		// Parsing runs off the main thread. The result travels with the message and is shown only
		// once the handler runs on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReturnInfo info = ParseByGson.initParseByGson().getInfoByGson(
						getResult, context);
				if (info != null) { // 解析成功
					if ("1".equals(info.getCode())) {
						handler.obtainMessage(GET_NET_DATA, info).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, info).sendToTarget();
					}
				} else {
					// A null parse result means the text could not be read.
					handler.sendEmptyMessage(PARSE_ERROR);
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
				ReturnInfo info = ParseByGson.initParseByGson().getInfoByGson(
						getResult, context);
				if (info != null) { // 解析成功
					if ("1".equals(info.getCode())) {
						handler.obtainMessage(MORE_DATA, info).sendToTarget();
					} else {
						// Unlike the first load, load-more errors carry no marker, because no
						// counter has to be rolled back.
						handler.obtainMessage(OTHER_MESSAGE, info).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(PARSE_ERROR);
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
			returnInfo = (ReturnInfo) msg.obj;
			switch (msg.what) {
			case GET_NET_DATA: // 显示网络上的数据
				// An empty or missing list leaves the current scenic_list and adapter as they were
				// and only shows a toast.
				List<ScenicList> newList = returnInfo.getScenic_list();
				if (newList != null && newList.size() > 0) {
					scenic_list = newList;
						if (adapter == null) {
							adapter = new ScenicAdapter(scenic_list, context,ScenicMoreActivity.this);
							listview_scince.setAdapter(adapter);
						} else {
							adapter.setScenic_list(scenic_list);
							adapter.notifyDataSetChanged();
					}
				} else {
					showShortToast("获取数据失败！！");
				}
				onLoad();
				break;
			case OTHER_MESSAGE: // 显示服务器返回的信息
				showShortToast(returnInfo.getMessage() + "");
				onLoad();
				break;
			case PARSE_ERROR: // 结果解析不了
				showShortToast("结果不能解析 !!");
				onLoad();
				break;
			case MORE_DATA:  //获取更多的数据
				moreList = returnInfo.getScenic_list();
				if(moreList!=null&&moreList.size()>0){
					// Appends to the list the adapter already holds, so rows already shown keep
					// their positions.
					scenic_list.addAll(moreList);
					adapter.setScenic_list(scenic_list);
					adapter.notifyDataSetChanged();
				}else{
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
		if (dialog != null&&dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout =pullToRefreshLayout;
		// No paging state needs resetting, since the cursor is always read from the current list.
		getNetData();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout =pullToRefreshLayout;
		if(scenic_list!=null&&scenic_list.size()>0){
			// Example: with 20 items shown, the id of item 19 becomes since_id, and the reply is
			// appended after it.
			String since_id =scenic_list.get(scenic_list.size()-1).getId();
			getMoreNetData(since_id);
		}else{
			// With nothing loaded there is no cursor, so the load-more indicator is simply
			// stopped.
			onLoad();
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
	}
}
