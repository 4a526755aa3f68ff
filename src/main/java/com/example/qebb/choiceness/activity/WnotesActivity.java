/*
 * Shows a paged list of notes from /Choice/get_notes_list in an XListView. findViewById starts the
 * first request for page 1 behind a progress dialog, and later calls come from pull-to-refresh and
 * load-more. Each reply is parsed into a ZTResult on a new background thread, then posted to
 * handler on the main thread, which replaces or appends return_data and refreshes
 * ChioceNoteAdapter. onload ends both list animations, stamps the refresh time and closes the
 * dialog. onDestroy drops pending messages so late parse results are not delivered to a closed
 * screen.
 */
package com.example.qebb.choiceness.activity;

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

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.adapter.ChioceNoteAdapter;
import com.example.qebb.choiceness.bean.recomment.ZTResult;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 有趣笔记
 *
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class WnotesActivity extends BaseActivity  implements View.OnClickListener,XListView.IXListViewListener{

	private XListView choice_xListView;
	// Backs the adapter; the first load replaces it, or sets an empty list if the server sent
	// none, and load-more appends to it.
	private List<ZtObj> return_data;// 推荐游记数据

	private Context context;//上下文
	private Dialog dialog;
	private ChioceNoteAdapter chioceNoteAdapter;
	private List<ZtObj> morewj;// 更多推荐游记数据
	private Button leftButton;//左按钮
	private Button rightButton;//右按钮
	// Values for Message.what, posted from the parse threads and switched on in handler.
	private final int GET_DATA = 1;//获取到数据
	private final int OTHER_MESSAGE = 2;//其他情况
	private final int NOT_DATA = 3;//没有数据
	private final int MORE_DATA = 4;//更多数据

	private ZTResult ztResult;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_child);
		context = this;
		
		findViewById();
		initView();
	}
	
	/**
	 * 查找控件
	 */
	@Override
	protected void findViewById() {
		choice_xListView = (XListView) findViewById(R.id.choice_xListView);
		choice_xListView.setPullLoadEnable(true);
		choice_xListView.setXListViewListener(this);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		leftButton.setText(R.string.hot_play);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		
		// The first request starts here, so a new dialog is shown before initView adds the
		// listeners.
		getDataByNetZT();
	}

	/**
	 * 初始化监听等信息
	 */
	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		choice_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				try {
					Bundle bun = new Bundle();
					// Reads position minus one from return_data; any exception, such as a null
					// list or an index out of range, is swallowed and the tap does nothing.
					bun.putString("since_id", return_data.get(position-1).getNote().getId());
					openActivity(DetailsActivity.class,bun);
				} catch (Exception e) {}
			}
		});

	}

	/**
	 * 网络请求专题最新数据
	 */
	private void getDataByNetZT() {
		// A new dialog is made on each call, including every pull-to-refresh; onload dismisses it
		// and clears the field.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		RequestParams params = new RequestParams();
		// The first page is always requested with page 1 and no since_id.
		params.put("page", "1");
		
		RequstClient.get(new BaseApplication().getUri("/Choice/get_notes_list"),
				params, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								parseDataOrSDHandler(result);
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
	 * 网络请求专题更多数据
	 */
	private void getMoreDataByNetZT(String since_id,int page) {
		RequestParams params = new RequestParams();
		// Sends both the last row's id and the page number.
		params.put("since_id", since_id);
		params.put("page", page+"");
		RequstClient.get(new BaseApplication().getUri("/Choice/get_notes_list"),
				params, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String result) {
								super.onSuccess(result);
								parseMoreDataOrSDHandler(result);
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
	 * 开线程解析数据
	 * @param getResult
	 */
	private void parseDataOrSDHandler(final String getResult) {
		// Parsing runs off the main thread; only the posted messages touch views, through handler.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZTResult ztResult = parseData(getResult);
				if (ztResult != null) {
					if("1".equals(ztResult.getCode())){//请求成功 解析正确
						handler.obtainMessage(GET_DATA, ztResult).sendToTarget();
					}else{
						handler.obtainMessage(OTHER_MESSAGE, ztResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();

	}
	
	/**
	 * 开线程解析数据
	 * @param getResult
	 */
	private void parseMoreDataOrSDHandler(final String getResult){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZTResult ztResult = parseData(getResult);
				if (ztResult != null) {
					if("1".equals(ztResult.getCode())){
						handler.obtainMessage(MORE_DATA, ztResult).sendToTarget();
					}else{
						handler.obtainMessage(OTHER_MESSAGE, ztResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
		
	/**
	 * 解析网络回来的数据
	 * @param getResult
	 * @return
	 */
	private ZTResult parseData(String getResult) {
		// Stays null when Gson throws, and Gson also returns null for empty input; callers treat
		// null as NOT_DATA.
		ZTResult ztResult = null;
		try {
			Gson gson = new Gson();
			ztResult = gson.fromJson(getResult, ZTResult.class);
		} catch (Exception e) {
			Log.e("RecommendFragment", "result is not parse");
		}
		return ztResult;
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ZTResult ztResult = (ZTResult) msg.obj;
			switch (msg.what) {
			case GET_DATA://第一次请求数据成功
				onload();
				// The null check that follows lets the MORE_DATA case append to return_data
				// without checking for null.
				return_data = ztResult.getChoice_notes();
				if (return_data == null) {
					return_data = new ArrayList<ZtObj>();
				}
				choice_xListView.setHasNext(ztResult.isHas_next());
				// The adapter is created on the first non-empty reply and reused afterwards. For
				// example, an empty first load only logs, and a later refresh with 5 notes creates
				// the adapter then.
				if (chioceNoteAdapter != null || return_data.size() > 0) {
					if (chioceNoteAdapter == null) {
						chioceNoteAdapter = new ChioceNoteAdapter(return_data,context);
						choice_xListView.setAdapter(chioceNoteAdapter);
					} else {
						chioceNoteAdapter.setReturn_data(return_data);
						chioceNoteAdapter.notifyDataSetChanged();
					}
				} else {
					Log.e("TAG", "ztdata is null");
				}
				
				break;
			case MORE_DATA:
				onload();
				morewj = ztResult.getChoice_notes();
				choice_xListView.setHasNext(ztResult.isHas_next());
				// Requires the adapter to exist; load-more is offered only when return_data is
				// non-empty, which is when the adapter gets created.
				if (morewj != null && morewj.size() > 0) {
					return_data.addAll(morewj);
					chioceNoteAdapter.setReturn_data(return_data);
					chioceNoteAdapter.notifyDataSetChanged();
				} else {
					showShortToast(R.string.no_more);
				}
				break;
			case OTHER_MESSAGE:
				onload();
				// StringBuilder turns a null message into the text "null" instead of failing.
				showShortToast(new StringBuilder().append(ztResult.getMessage()).toString());
				break;
			case NOT_DATA:
				onload();
				showShortToast("result is not parse");
				break;
			}
		}
	};
	
	/**
	 * 动画停止
	 */
	private void onload() {
		choice_xListView.stopLoadMore();
		choice_xListView.stopRefresh();
		// Uses the 12-hour hh:mm pattern, so times past noon show as 01 to 12.
		choice_xListView.setRefreshTime(new SimpleDateFormat("hh:mm")
				.format(new Date()));
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Set to null so a later onload skips the dialog and getDataByNetZT can make a new
			// one.
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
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
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
			transitionRight();
		}
		
		return super.onKeyUp(keyCode, event);
	}

	// Reset to 1 on refresh and increased by one before each load-more request.
	private int page = 1;
	@Override
	public void onRefresh() {
		page = 1;
		getDataByNetZT();
	}

	@Override
	public void onLoadMore() {
		if (return_data != null && return_data.size() > 0) {
			new Handler().postDelayed(new Runnable() {
				public void run() {
					// Read after the one-second delay, so since_id comes from the list as it is
					// when the request is sent.
					String since_id = return_data.get(return_data.size() - 1).getId();
					page++;
					getMoreDataByNetZT(since_id, page);
				}
			}, 1000);
		} else {
			// Nothing is loaded, so there is no id to page from; the footer is just stopped.
			onload();
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// 将所有的消息移除
			handler.removeCallbacksAndMessages(null);
		}
	}
	
}
