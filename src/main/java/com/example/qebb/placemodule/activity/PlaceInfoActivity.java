/*
 * Lists the detail entries of one scenic spot, whose id comes from the "playData_id" extra, in a
 * pull-to-refresh grid, and opens a DetailsActivity when an entry is tapped. Each page is fetched
 * from /Scenic/get_detail_list. The response is parsed with Gson on a new thread and posted to the
 * main-thread handler as one of four message codes. The handler either replaces infoDatas with a
 * new adapter or appends the next page to it. Pull-down reloads the first page, and pull-up
 * requests the page after the last loaded item's id. stopLoad closes the progress dialog and ends
 * the refresh gestures after every outcome.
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
import android.widget.GridView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.adapter.PlaceInfoAdapter;
import com.example.qebb.placemodule.bean.placeinfo.PlaceInfoData;
import com.example.qebb.placemodule.bean.placeinfo.PlaceInfoResult;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableGridView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PlaceInfoActivity extends BaseActivity implements PullToRefreshLayout.OnRefreshListener {

	private GridView pullableGridView;
	private Intent intent;

	private Button leftButton, rightButton;

	private PullToRefreshLayout pullToRefreshLayout;

	private PlaceInfoAdapter infoAdapter;

	private final int GET_DATA = 0x01;
	private final int OTHER_MESSAGE = 0x02;
	private final int NOT_DATA = 0x03;
	private final int MORE_DATA = 0x04;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// Every message overwrites the infoResult field. NOT_DATA carries no obj, so the field
			// becomes null, but that case never reads it.
			infoResult = (PlaceInfoResult) msg.obj;

			switch (msg.what) {

			case GET_DATA:
				
				// A first-page result replaces the whole list and builds a new adapter. An empty
				// or missing list clears the grid.
				infoDatas = infoResult.getData();
				
				if (infoDatas != null && infoDatas.size() > 0) {
					
					infoAdapter = new PlaceInfoAdapter(infoDatas, context);
					pullableGridView.setAdapter(infoAdapter);

				} else {
					pullableGridView.setAdapter(null);
				}

				stopLoad();
				break;

			case OTHER_MESSAGE:

				showShortToast(infoResult.getMessage());
				stopLoad();
				break;

			case NOT_DATA:

				showShortToast("解析出错！");
				stopLoad();
				break;
				
			case MORE_DATA:
				
				moreInfoDatas = infoResult.getData();
				
				if (moreInfoDatas != null && moreInfoDatas.size() > 0) {
					
					// Appends to the list held since the last GET_DATA, so item positions stay in
					// sync with infoDatas for the click listener and for onLoadMore's next id.
					infoDatas.addAll(moreInfoDatas);
					infoAdapter.setInfoDatas(infoDatas);
					infoAdapter.notifyDataSetChanged();

				}else{
					
					showShortToast(R.string.no_more);
				}

				stopLoad();
				break;

			}
		}
	};
	
	private Context context;
	
	private PlaceInfoResult infoResult;
	
	private List<PlaceInfoData> infoDatas;

	private List<PlaceInfoData> moreInfoDatas;

	private Dialog dialog;
	
	//景点id
	private String id;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_playinfo);
		context = PlaceInfoActivity.this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		
		// This local shadows the field, so the field stays null until onRefresh or onLoadMore
		// assigns it, and until then stopLoad only dismisses the dialog.
		PullToRefreshLayout pullToRefreshLayout = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		pullToRefreshLayout.setOnRefreshListener(this);
		pullableGridView = (PullableGridView) findViewById(R.id.content_view);

		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);

		leftButton.setText(R.string.place_detail_info);

		intent = getIntent();
	}

	@Override
	protected void initView() {

		// The spot id is read once here and reused for refresh and load-more requests.
		id = intent.getExtras().getString("playData_id");
		
		leftButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				finish();
				transitionRight();
			}
		});

		pullableGridView.setOnItemClickListener(listener);
		
		getDataByNet(id);
	}
	
	/**
	 * 请求第一页数据
	 */
	private void getDataByNet(String id) {
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		RequestParams param = new RequestParams();
		// An empty since_id marks the first-page request. getMoreDataByNet passes the last item's
		// id instead.
		param.put("since_id", "");
		param.put("scenic_id", id);
		RequstClient.get(new BaseApplication().getUri("/Scenic/get_detail_list"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {

			public void onStart() {

				super.onStart();

			}

			public void onSuccess(String getResult) {

				super.onSuccess(getResult);

				parseDataOrHandler(getResult);
			}

			public void onFailure(String error, String message) {

				super.onFailure(error, message);

				// On network failure the user gets a toast, and the dialog and gesture are closed,
				// so the spinner does not stay up.
				showShortToast(R.string.network_not_well);
				
				stopLoad();

			}

			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	
	/**
	 * Requests the page after nextId without a progress dialog, relying on the pull-up indicator.
	 * The result goes to parseMoreDataOrHandler.
	 */
	private void getMoreDataByNet(String id, String nextId) {
		
		RequestParams param = new RequestParams();
		param.put("since_id", nextId);
		param.put("scenic_id", id);
		RequstClient.get(new BaseApplication().getUri("/Scenic/get_detail_list"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {

			public void onStart() {

				super.onStart();

			}

			public void onSuccess(String getResult) {

				super.onSuccess(getResult);

				parseMoreDataOrHandler(getResult);
			}

			public void onFailure(String error, String message) {

				super.onFailure(error, message);

				showShortToast(R.string.network_not_well);
				
				stopLoad();

			}

			public void onFinish() {
				super.onFinish();
			}
		}));
	}

	/**
	 * 在后台线程解析结果并通知handler
	 * 
	 * @param getResult
	 */

	private void parseDataOrHandler(final String getResult) {

		// Parses off the main thread and hands the result to the handler. Code "1" sends GET_DATA,
		// any other code sends OTHER_MESSAGE so its message can be toasted, and a parse failure
		// sends NOT_DATA.
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				PlaceInfoResult infoResult = parseData(getResult);
				
				if(infoResult!=null){
					
					if ("1".equals(infoResult.getCode())) {
						handler.obtainMessage(GET_DATA, infoResult).sendToTarget();// 请求成功
	
					} else {
						handler.obtainMessage(OTHER_MESSAGE, infoResult).sendToTarget();
					}	
				}else{
					handler.sendEmptyMessage(NOT_DATA);// 解析失败
				}
					
			}
		}).start();
	}

private void parseMoreDataOrHandler(final String getResult) {
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// Same routing as parseDataOrHandler, but a successful result is sent as
				// MORE_DATA, so it is appended instead of replacing the list.
				PlaceInfoResult infoResult = parseData(getResult);
				
				if(infoResult!=null){
					
					if ("1".equals(infoResult.getCode())) {
						handler.obtainMessage(MORE_DATA, infoResult).sendToTarget();// 请求成功
	
					} else {
						handler.obtainMessage(OTHER_MESSAGE, infoResult).sendToTarget();
					}	
				}else{
					handler.sendEmptyMessage(NOT_DATA);// 解析失败
				}
					
			}
		}).start();
	}
	
	/**
	 * 解析
	 * 
	 * @param getResult
	 * @return
	 */
	private PlaceInfoResult parseData(String getResult) {

		// 利用google的gson包进行解析

		PlaceInfoResult infoResult = null;

		// Any parse exception is logged and swallowed, so callers see null and treat it as
		// NOT_DATA.
		try {

			Gson gson = new Gson();

			infoResult = gson.fromJson(getResult, PlaceInfoResult.class);

		} catch (Exception e) {
			// 结果不能解析

			Log.e("PlaceInfoActivity", "结果不能解析");

		}

		return infoResult;
	}

	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// The back key finishes with a right-slide transition and still passes the event on to
		// super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

			// arg2 is the grid position, used directly as an index into infoDatas. The item's
			// notes_id is passed to DetailsActivity under the "since_id" key.
			String note_id = infoDatas.get(arg2).getNotes_id();
			
			Bundle bun = new Bundle();
			bun.putString("since_id", note_id);
			openActivity(DetailsActivity.class, bun);
			transitionLeft();
		}
	};

	private void stopLoad(){
		
		// Both finish calls are made because stopLoad does not track whether a refresh or a
		// load-more is in progress.
		if (pullToRefreshLayout != null) {

			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if(dialog!=null){
			// The dialog is dismissed and dropped only while it is showing. Later calls skip it,
			// and a refresh creates a new one.
			if (dialog.isShowing()) {

				dialog.dismiss();
				dialog = null;
			}	
		}
		
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		
		getDataByNet(id);
		// Storing the layout after starting the request is enough, because the response arrives
		// asynchronously, after this assignment.
		this.pullToRefreshLayout = pullToRefreshLayout;
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		
		this.pullToRefreshLayout = pullToRefreshLayout;
		// 还没有第一页数据时无法确定下一页的起点
		if (infoDatas == null || infoDatas.isEmpty()) {
			stopLoad();
			return;
		}
		// The next page starts after the last loaded item. For example, with 20 items the id of
		// get(19) becomes since_id.
		String nextId = infoDatas.get(infoDatas.size()-1).getId();
		getMoreDataByNet(id, nextId);
	}
	
	@Override
	protected void onDestroy() {
		
		super.onDestroy();
		if(handler!=null){
			// Drops any queued handler messages so that no pending result updates the grid or
			// shows a toast after destroy.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
