/*
 * Shows a list of recommended users in a pull-to-refresh XListView, and tapping a row opens that
 * user's center with their id. findViewById starts the first-page request with a progress dialog.
 * A successful response is parsed with Gson on a new thread and sent as a Message to the handler
 * on the main thread. The handler replaces the list for a first page or appends to it for later
 * pages, then updates the adapter. Every outcome calls onload, which stops the list's refresh and
 * load-more indicators and dismisses the dialog. Load-more requests send the last listed item's id
 * and an increasing page number.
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
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.choiceness.bean.recomment.ZTResult;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 单独找达人的界面
 *
 */
@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class DdrActivity extends BaseActivity implements XListView.IXListViewListener ,View.OnClickListener { 
	
	// Codes the parse threads send to handler. The parsed result itself travels in the message's
	// obj and is copied into the ztResult field on the main thread.
	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	private final int MORE_DATA = 4;
	
	private DRAdapter drAdapter;
	
	private Dialog dialog;
	
	private XListView choice_xListView;//达人显示的地方.
	
	private ZTResult ztResult;//专题数据
	
	// The list backing the adapter; a first-page response supplies the list object itself, and
	// later pages are appended to it.
	private List<ZtObj> drDataList;
	private List<ZtObj> morezt;
	
	private Button leftButton;
	private Button rightButton;
	
	// Reset to 1 on refresh and incremented just before each load-more request.
	private int page = 1;
	
	
	private PreferenceUtil preferenceUtil;
	
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_parent_child);
		context = this;
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		choice_xListView = (XListView) findViewById(R.id.choice_xListView);
		choice_xListView.setPullLoadEnable(true);
		choice_xListView.setXListViewListener(this);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		leftButton.setText(R.string.tjdr_string);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		preferenceUtil = PreferenceUtil.getInstance(context);
		rightButton.setVisibility(View.GONE);
		// The first load starts here, so it runs before initView attaches the click listeners.
		getDataByNetZT();
	}

	@Override
	protected void initView() {
		leftButton.setOnClickListener(this);
		choice_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				if(drDataList!=null){
					try {
						// Position is offset by one, so position 1 maps to index 0; an
						// out-of-range position throws and is swallowed by the empty catch.
						ZtObj data = drDataList.get(position-1);
						if(data!=null&&data.getUser()!=null){
							Bundle bun = new Bundle();
							bun.putString("uid", data.getUser().getId());
							openActivity(OtherUserCenterActivity.class, bun);
							transitionLeft();
						}
					} catch (Exception e) {}
				}
			}
		});
	}
	
	
	private void getDataByNetZT() {
		if(preferenceUtil==null){
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		// Tokens default to empty strings when they are missing from preferences, and they are
		// sent as request parameters either way.
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		// Kept in the field so onload can dismiss it; only first-page loads and refreshes show a
		// dialog.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// The first-page request always asks for page 1, whatever the page field holds.
		param.put("page", "1");
		
		RequstClient.get(new BaseApplication().getUri("/Choice/get_user_list"), param,
				new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						parseDataOrSDHandler(data);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						showShortToast(R.string.network_not_well);
						// Failure still calls onload so the spinners and dialog do not stay up.
						onload();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));
	}
	
	private void getMoreDataByNetZT(String since_id,int page) {
		if(preferenceUtil==null){
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// since_id is the id of the last item currently listed, sent together with the incremented
		// page number.
		param.put("since_id", since_id);
		param.put("page",page+"");
		RequstClient.get(new BaseApplication().getUri("/Choice/get_user_list"), param,
				new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						parseMoreDataOrSDHandler(data);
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
	
	private void parseDataOrSDHandler(final String getResult) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ZTResult result = parseData(getResult);
				// Code "1" routes to GET_DATA, any other code to OTHER_MESSAGE with the server's
				// message, and a null parse result to NOT_DATA.
				if (result != null) {
					if ("1".equals(result.getCode())) {
						handler.obtainMessage(GET_DATA, result).sendToTarget();
					}else{
						handler.obtainMessage(OTHER_MESSAGE, result).sendToTarget();
					}
				}else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	
	private void parseMoreDataOrSDHandler(final String getResult) {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				final ZTResult result = parseData(getResult);
				if (result != null) {
					// Same routing as the first-page parser, except that success sends MORE_DATA
					// so the handler appends instead of replacing.
					if ("1".equals(result.getCode())) {
						handler.obtainMessage(MORE_DATA, result).sendToTarget();
					}else{
						handler.obtainMessage(OTHER_MESSAGE, result).sendToTarget();
					}
				}else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	
	
	/**
	 * 解析返回的数据
	 * @param getResult 要解析的数据
	 */
	private ZTResult parseData(String getResult){
		Gson gson;
		ZTResult ztResult = null;
		try {
			gson = new Gson();
			// Any Gson exception is logged and null is returned, which the callers turn into
			// NOT_DATA.
			ztResult = gson.fromJson(getResult, ZTResult.class);
		} catch (Exception e) {
			Log.e("RecommendFragment", "result is not parse");
		}
		return ztResult;
	}
	
	/**
	 * 设置加载的数据显示
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// For NOT_DATA msg.obj is null, so this also clears the field.
			ztResult = (ZTResult) msg.obj;
			switch (msg.what) {
			case GET_DATA:
				onload();
				drDataList = ztResult.getChoice_user();
				// A missing user list becomes an empty list so the size check here and a later
				// addAll still work.
				if (drDataList == null) {
					drDataList = new ArrayList<ZtObj>();
				}
				choice_xListView.setHasNext(ztResult.isHas_next());
				// The adapter is created only once a non-empty list arrives; after that, each
				// first-page response replaces the adapter's list.
				if(drAdapter != null || drDataList.size()>0){
					if (drAdapter == null) {
						drAdapter = new DRAdapter(drDataList,context,DdrActivity.this);
						choice_xListView.setAdapter(drAdapter);
					}else{
						drAdapter.setDrDataList(drDataList);
						drAdapter.notifyDataSetChanged();
					}
				}
				break;
			case NOT_DATA://数据解析有误，或者返回为空
				onload();
				showShortToast("result is not parse");
				break;
			case OTHER_MESSAGE:
				onload();
				showShortToast(ztResult.getMessage()+"");
				break;
			case MORE_DATA:
				onload();
				// New users are appended to the shown list; an empty or missing page shows the
				// no-more toast instead.
				morezt = ztResult.getChoice_user();
				choice_xListView.setHasNext(ztResult.isHas_next());
				if(morezt!=null&&morezt.size()>0){
					drDataList.addAll(morezt);
					drAdapter.setDrDataList(drDataList);
					drAdapter.notifyDataSetChanged();
				}else{
					showShortToast(R.string.no_more);
				}
				break;
			default:
				break;
			}
		}
	};
	
	
	// Called on every outcome. The refresh time uses a 12-hour clock, so 14:05 shows as "02:05".
	// Nulling the dialog means repeated calls do not dismiss it again.
	private void onload() {
		choice_xListView.stopLoadMore();
		choice_xListView.stopRefresh();
		choice_xListView.setRefreshTime(new SimpleDateFormat("hh:mm")
				.format(new Date()));
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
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
	// 监听后退按钮函数
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Releasing the back key finishes the activity with the right transition and then still
		// passes the event to super.
		if (keyCode == event.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	public void onRefresh() {
		// A refresh restarts paging and reloads page 1 with the progress dialog.
		page = 1;
		getDataByNetZT();
	}
	@Override
	public void onLoadMore() {
		// Load-more runs only when something is listed. After a one-second delay it reads the last
		// item's id, so a list of 20 uses index 19; with nothing listed it just stops the
		// indicators.
		if(drDataList!=null&&drDataList.size()>0){
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					String since_id = drDataList.get(drDataList.size() - 1).getId();
					page++;
					getMoreDataByNetZT(since_id, page);
				}
			}, 1000);
		}
	    else{
			onload();
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler!=null){
			// Drops any parse results still queued when the activity is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}
	

}
