/*
 * Lists nearby scenic spots from the ambitus scenic list endpoint for the position saved under
 * "location" in the "position_my" preferences, within a radius of 2000 and in pages of 10. The
 * first request starts while views are looked up. Pulling down resets page to 1 and reloads, and
 * pulling up increments page and requests that page. Responses are parsed with Gson on a worker
 * thread and passed to the main-thread handler, which replaces or extends the list shown by
 * AmbitusAdapter. A failed or unparsable load-more rolls page back so the same page is asked for
 * again.
 */
package com.example.qebb.placemodule.activity;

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
import android.widget.LinearLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.adapter.AmbitusAdapter;
import com.example.qebb.placemodule.bean.ambitus.AmbitusData;
import com.example.qebb.placemodule.bean.ambitus.AmbitusScenicList;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 
 * @类名： AmbitusActivity 周边景区
 */
@SuppressLint("HandlerLeak")
public class AmbitusActivity extends BaseActivity implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {

	private Context context;
	private Button leftButton, rightButton;
	private PullableListView xlistview_ambitus;
	private AmbitusData ambitusData;
	private List<AmbitusScenicList> scenicLists;
	/**
	 * Read again from preferences on every request, so a changed saved position applies at the
	 * next refresh or load-more.
	 */
	private String location;
	private AmbitusAdapter ambitusAdapter;
	private LinearLayout linear_top_ok;
	private Dialog dialog;
	private List<AmbitusScenicList> morelist;
	private final int GET_DATA = 1;// 请求网络获得数据成功
	private final int OTHER_MESSAGE=2;//其它信息
	private final int NOT_DATA=3;//不能解析
	private final int MORE_DATA=4;//加上更多数据
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * The page the last load-more asked for. It is raised before each load-more request and
	 * lowered again when that request fails.
	 */
	private int page=1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ambitus);
		context = this;
		PullToRefreshLayout view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		// The pull layout passed to these callbacks is saved in pullToRefreshLayout and later
		// closed by onload.
		view.setOnRefreshListener(this);
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		dialog = MyDialog.showProgressBarDialog(context);
		// The dialog is shown only while the activity is not finishing.
		if (!isFinishing()) {
			dialog.show();
		}
		xlistview_ambitus = (PullableListView) findViewById(R.id.xlistview_ambitus);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);

		linear_top_ok = (LinearLayout) findViewById(R.id.linear_top_ok);
		linear_top_ok.setVisibility(View.VISIBLE);
		getDataByNet();
	}

	/**
	 * 网络请求数据，获得数据
	 */
	private void getDataByNet() {
		
		RequestParams param = new RequestParams();
		location = PreferenceUtil.getInstance(context, "position_my").getString(
				"location", "");
		param.put("radius", "2000");
		// The first load always sends page_index "0", independent of page.
		param.put("page_index", "0");
		param.put("page_size", "10");
		param.put("pos_num", location);
		RequstClient.post(new BaseApplication().getUri("/Scenic/ambitus_scenic_list"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){
            
            @Override
            public void onStart() {
                super.onStart();
            }
            
            @Override
            public void onSuccess(String getResult) {
                super.onSuccess(getResult);
                Log.e("TAG", "getResult  :" +getResult);
                parseDataOrHandler(getResult);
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
            }}));

	}

	/**
	 * 网络请求数据，获得更多数据
	 */
	private void getMoreDataByNet() {
		
		RequestParams param = new RequestParams();
		param.put("id", "1");
		location = PreferenceUtil.getInstance(context, "position_my").getString(
				"location", "");
		param.put("radius", "2000");
		// Sent after onLoadMore has incremented page. After a refresh page is 1, so the first
		// pull-up sends page_index "2".
		param.put("page_index", page+"");
		param.put("page_size", "10");
		param.put("pos_num", location);
		RequstClient.post(new BaseApplication().getUri("/Scenic/ambitus_scenic_list"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){
            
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
                // Undoes the increment from onLoadMore. For example, if page 3 fails, page returns
                // to 2 and the next pull-up asks for 3 again.
                page--;
                showShortToast(R.string.network_not_well);
                onload();
            }
            
            @Override
            public void onFinish() {
                super.onFinish();
            }}));

	}

	/**
	 * 在子线程中解析网络返回的数据
	 */
	private void parseDataOrHandler(final String getResult) {

		// Parsing runs off the main thread; the result is passed to the handler in the message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AmbitusData ambitusData = parseData(getResult);
				if(ambitusData!=null){
					if("1".equals(ambitusData.getCode())){//返回成功
						// Success is the string code "1"; anything else, or a parse failure, goes
						// to an error case.
						handler.obtainMessage(GET_DATA, ambitusData).sendToTarget();
					}else{
						handler.obtainMessage(OTHER_MESSAGE, ambitusData).sendToTarget();
					}
				}else{
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 在子线程中解析网络返回的更多数据
	 */
	private void parseMoreDataOrHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				final AmbitusData ambitusData = parseData(getResult);
				if(ambitusData!=null){
					if("1".equals(ambitusData.getCode())){//返回成功
						handler.obtainMessage(MORE_DATA, ambitusData).sendToTarget();
					}else{
						// arg1 is set to MORE_DATA to mark the error as coming from a load-more,
						// which tells the handler to roll page back. First-page errors leave arg1
						// at 0.
						handler.obtainMessage(OTHER_MESSAGE, MORE_DATA, 0, ambitusData).sendToTarget();
					}
				}else{
					handler.obtainMessage(NOT_DATA, MORE_DATA, 0).sendToTarget();
				}
			}
		}).start();
	}
	/**
	 * 解析数据
	 */
	private AmbitusData parseData(String getResult) {
		AmbitusData ambitusData = null;
		try {
			Gson gson = new Gson();
			// Any exception from Gson is logged and yields null, which the callers turn into
			// NOT_DATA.
			ambitusData = gson.fromJson(getResult, AmbitusData.class);
		} catch (Exception e) {
			Log.e("AmbitusActivity", "结果不能解析");
		}

		return ambitusData;
	}

	@Override
	protected void initView() {
		leftButton.setText(R.string.ambitus_string);
		rightButton.setVisibility(View.GONE);
		leftButton.setOnClickListener(this);
		xlistview_ambitus.setOnItemClickListener(listener);
	}

	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;

		default:
			break;
		}

	}

	// 实体按钮
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ambitusData = (AmbitusData) msg.obj;
			switch (msg.what) {
			case GET_DATA:    // 请求数据成功，
				// An empty or missing list leaves the previous rows and adapter untouched, so a
				// refresh that returns nothing keeps the old results.
				List<AmbitusScenicList> newList = ambitusData.getScenic_list();
				if (newList != null && newList.size() > 0) {
					scenicLists = newList;
					// The adapter is created once and then reused, with its list swapped and a
					// change notified.
					if (ambitusAdapter == null) {
						ambitusAdapter = new AmbitusAdapter(scenicLists,
								context, true, AmbitusActivity.this);
						xlistview_ambitus.setAdapter(ambitusAdapter);
					} else {
						ambitusAdapter.setScenicLists(scenicLists);
						ambitusAdapter.notifyDataSetChanged();
					}
				}
				onload();
				break;
			case OTHER_MESSAGE:    // 其它错误信息
				// Only load-more errors, marked by arg1 == MORE_DATA, lower page; first-page
				// errors leave it unchanged.
				if (msg.arg1 == MORE_DATA) {
					page--;
				}
				// Uses the server's message text from the parsed AmbitusData.
				showShortToast(ambitusData.getMessage());
				onload();
				break;
			case NOT_DATA:     // 不能解析
				// For NOT_DATA msg.obj is null, so ambitusData is null here; this case uses only
				// the fixed toast text.
				if (msg.arg1 == MORE_DATA) {
					page--;
				}
				showShortToast("结果不能解析  !!");
				onload();
				break;
			case MORE_DATA:     // 获取更多数据，并刷新数据
				morelist = ambitusData.getScenic_list();
				if(morelist!=null&&morelist.size()>0){
					// Appends to the list the adapter holds, or creates the adapter if none exists yet.
					if (ambitusAdapter == null) {
						scenicLists = morelist;
						ambitusAdapter = new AmbitusAdapter(scenicLists,
								context, true, AmbitusActivity.this);
						xlistview_ambitus.setAdapter(ambitusAdapter);
					} else {
						scenicLists.addAll(morelist);
						ambitusAdapter.setScenicLists(scenicLists);
						ambitusAdapter.notifyDataSetChanged();
					}
				}else{
					// An empty page keeps the increment, so page stays at the empty page number.
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			}
		}
	};

	private void onload() {
		// Null until the user first pulls, so the initial load only dismisses the dialog.
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			// Cleared after dismissing so later calls skip the dialog, which belongs only to the
			// first load.
			dialog = null;
		}

	}
	
	AdapterView.OnItemClickListener listener = new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> parent, View view,
				int position, long id) {
			// Indexes scenicLists directly with position, without subtracting a header row, and
			// passes the item's id as "pid".
			String pid=scenicLists.get(position).getId();
			Bundle bun=new Bundle();
			bun.putString("pid", pid);
			openActivity(PlayPlaceActivity.class, bun);
			transitionLeft();
			
		}
	};

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout=pullToRefreshLayout;
		// Resetting page here means the next pull-up requests page 2 again.
		page=1;
		getDataByNet();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout=pullToRefreshLayout;
		page++;
		getMoreDataByNet();
	}

	@Override
	protected void onDestroy() {
	    super.onDestroy();
	    if(handler!=null){
	        handler.removeCallbacksAndMessages(null);
	    }
	}
}
