/*
 * Shows a paged list of activities for the qid taken from the launching intent, with
 * pull-to-refresh and load-more. Page 1 is requested when the views are bound and again on
 * refresh, while each load-more first increments page and then requests it. Gson parses each
 * response on a background thread, which posts the result to the main-thread handler; the handler
 * replaces or appends to activityLists and updates the adapter, the has-next flag and the title. A
 * failed or rejected later page is undone through rollbackPage, which also runs on the main
 * thread, so page changes there only when no newer refresh or load has moved it. Tapping a row
 * opens the detail screen with that item's id.
 */
package com.example.qebb.secplaymodule.activity;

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
import com.example.qebb.secplaymodule.adapter.SecPlayAdapter;
import com.example.qebb.secplaymodule.bean.SecActivityList;
import com.example.qebb.secplaymodule.bean.SecListResult;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 达人圈活动列表
 */
@SuppressLint("HandlerLeak")
public class HotActiveActivity extends BaseActivity implements XListView.IXListViewListener,View.OnClickListener{
	
	private PreferenceUtil preferenceUtil;
	private Context context;
	private XListView hot_xListView;
	private  Button leftButton;
	private  Button rightButton;
	
	private Dialog dialog;
	
	/**
	 * Page number of the last request: 1 after a refresh, increased by onLoadMore and lowered
	 * again by rollbackPage when that page fails.
	 */
	private int page=1;
	private SecListResult listResult;
	private static final int GET_NET_DATA=102;
	/**
	 * Backing list for the adapter and for row clicks; a page-1 result replaces it and later pages
	 * are appended.
	 */
	private List<SecActivityList> activityLists;
	private List<SecActivityList> moreLists;
	private SecPlayAdapter adapter;
	
	private String qid;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_hotactivity);
		context=HotActiveActivity.this;
		findViewById();
		initView();
	}
	
	/**
	 * This runs on the main thread. Worker threads pass the parsed result in the message with a what code. 2
	 * shows the server message, 102 loads page 1 and replaces the list, and 5 appends a later
	 * page. Code 3, sent when parsing fails, matches no case and is ignored.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// For what == 3 the message carries no object, so this is null, but no case below
			// reads it then.
			SecListResult listResult = (SecListResult) msg.obj;
			switch(msg.what){
			case 2:
				//失败
				showShortToast(listResult.getMessage()+"");
				break;
			case GET_NET_DATA:
				activityLists = listResult.getActivity_list();
				// Passes the server's has_next flag on to the list view.
				hot_xListView.setHasNext(listResult.isHas_next());
				// Replaces the loading text set in findViewById with the title from the response.
				leftButton.setText(listResult.getTitle()+"");
				if (null != activityLists && activityLists.size() > 0) {
					if (adapter == null) {
						adapter = new SecPlayAdapter(context, activityLists,HotActiveActivity.this,hot_xListView);
						hot_xListView.setAdapter(adapter);
					} else {
						adapter.setActivityLists(activityLists);
						adapter.notifyDataSetChanged();
					}
				} else {
					// An empty page 1 clears an existing adapter; with no adapter yet, nothing is
					// shown.
					Log.e("TAG", "not data");
					if (adapter != null) {
						activityLists = new ArrayList<SecActivityList>();
						adapter.setActivityLists(activityLists);
						adapter.notifyDataSetChanged();
					}
				}
				break;
			case 5://加载更多
				moreLists = listResult.getActivity_list();
				hot_xListView.setHasNext(listResult.isHas_next());
				if (null != moreLists && moreLists.size() > 0) {
					// Null when no page-1 result has arrived yet.
					if (null == activityLists) {
						activityLists = new ArrayList<SecActivityList>();
					}
					activityLists.addAll(moreLists);
					if (adapter == null) {
						adapter = new SecPlayAdapter(context, activityLists,HotActiveActivity.this,hot_xListView);
						hot_xListView.setAdapter(adapter);
					} else {
						adapter.setActivityLists(activityLists);
						adapter.notifyDataSetChanged();
					}
				} else {
					//没有更多
					showShortToast(R.string.no_more);
				}
				break;
			}
				
		};
	};

	@Override
	protected void findViewById() {
		Intent intent=getIntent();
		Bundle bun=intent.getExtras();
		// qid is sent with every request, on first load, refresh and load-more alike.
		qid=bun.getString("qid");
		bun.getString("cname");
		hot_xListView=(XListView)findViewById(R.id.hot_xListView);
		leftButton=(Button)findViewById(R.id.tv_cancel_navigation);
		rightButton=(Button)findViewById(R.id.registerbut_navigation);
		hot_xListView.setPullLoadEnable(true);
		hot_xListView.setXListViewListener(this);
		rightButton.setVisibility(View.GONE);
		leftButton.setText(R.string.loading_point);
		//loading
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		getSecListData(page, qid); 
	}

	@Override
	protected void initView() {
		hot_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				try {
				//跳转活动详情页面
				Bundle bun=new Bundle();
				// Row positions are shifted by one, so position 1 maps to index 0; an out-of-range
				// position or a null list is caught below.
				bun.putString("id", activityLists.get(arg2-1).getId());
				openActivity(SecPlayDetailActivity.class, bun);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		//返回
		leftButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
			finish();
			transitionRight();
			}
		});
		
	}
	
	/**
	 * 获取达人圈活动列表
	 */
	private void getSecListData(int page,String qid){
		if(null==preferenceUtil)
			preferenceUtil=PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		// The location is read from the separate "position_my" store.
		String pos_num = PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		RequestParams param=new RequestParams();
		// The page number is sent as a decimal string, e.g. "1".
		param.put("page",page+"");
		param.put("oauth_token", oauth_token+"");
		param.put("oauth_token_secret", oauth_token_secret+"");
		param.put("pos_num", pos_num+"");
		param.put("qid", qid+"");
		RequstClient.get(new BaseApplication().getUri("/Newactivity/get_activity_list"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				// Stops the dialog and both list indicators before parsing, so they stop even if
				// the body cannot be parsed.
				onload();
				if (null != getResult) {
					try {
						if (!"".equals(getResult)) {
							// An empty body on a page-1 load is ignored and leaves the current
							// list as it is.
							parseDataOrHandler(getResult);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
			//失败
			@Override

			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				onload();
			}
		
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
		
	}
	
	/**
	 * 获取达人圈活动列表
	 */
	//加载更多
	private void getSecListMoreData(final int page,String qid){
		// page is final so each callback knows which page number to roll back.
		if(null==preferenceUtil)
			preferenceUtil=PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		String pos_num = PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		RequestParams param=new RequestParams();
		param.put("pos_num", pos_num+"");
		param.put("page",page+"");
		param.put("qid", qid+"");
		param.put("oauth_token", oauth_token+"");
		param.put("oauth_token_secret", oauth_token_secret+"");
		RequstClient.get(new BaseApplication().getUri("/Newactivity/get_activity_list"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				onload();
				if (null != getResult) {
					try {
						if (!"".equals(getResult)) {
							parseMoreDataOrHandler(getResult);
						} else {
							// An empty body counts as a failed page, so page is rolled back.
							rollbackPage(page);
						}
					} catch (Exception e) {
						e.printStackTrace();
						rollbackPage(page);
					}
				} else {
					rollbackPage(page);
				}
			}
			//失败
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				onload();
				rollbackPage(page);
			}
		
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	

	//异步请求数据
	private void parseDataOrHandler(final String result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Parsing runs off the main thread; only the handler touches the views and the
				// lists.
				SecListResult listResult = parseData(result);
				if (null != listResult) {
					if ("1".equals(listResult.getCode())) {
						// 成功
						handler.obtainMessage(GET_NET_DATA, listResult).sendToTarget();
					} else if("2054".equals(listResult.getCode())){
						handler.obtainMessage(2, listResult).sendToTarget();
					}else {
						// 失败
						handler.obtainMessage(2, listResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}
	
	
	//异步请求更多数据
	private void parseMoreDataOrHandler(final String result) {
		// Snapshot of page when parsing starts; rollbackPage only acts if page still equals it
		// when the main thread runs the rollback.
		final int loadPage = page;
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecListResult listResult = parseData(result);
				if (null != listResult) {
					if ("1".equals(listResult.getCode())) {
						// 加载更多
						handler.obtainMessage(5, listResult).sendToTarget();
					} else {
						// 失败
						rollbackPage(loadPage);
						handler.obtainMessage(2, listResult).sendToTarget();
					}
				} else {
					rollbackPage(loadPage);
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Returns null for input Gson cannot parse, which callers turn into message 3 and, for later
	 * pages, a rollback.
	 */
	private SecListResult parseData(String result) {
		try {
			Gson gson = new Gson();
			return gson.fromJson(result, SecListResult.class);
		} catch (Exception e) {
			Log.e("TAG", "result is not parse");
			return null;
		}
	}

	
	@Override
	public void onClick(View arg0) {
		
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK&& event.getRepeatCount()==0){
			finish();
            transitionRight();
            return true;
        }
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * 刷新
	 */
	@Override
	public void onRefresh() {
		// Refresh always restarts from page 1, so a later load-more asks for page 2.
		page=1;
		getSecListData(page,qid);
	}

	/**
	 * 加载更多
	 */
	@Override
	public void onLoadMore() {
		// Example: page 2 becomes 3 and page 3 is requested; if it fails, rollbackPage(3) restores
		// 2, so the next load-more asks for 3 again.
		page++;
		getSecListMoreData(page,qid);
	}

	private void rollbackPage(final int failedPage) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Never drops below 1, and skips the change when page has moved meanwhile: a
				// refresh that set page to 1 before a stale page-3 failure leaves page at 1.
				if (failedPage > 1 && page == failedPage) {
					page = failedPage - 1;
				}
			}
		});
	}
	
	@SuppressLint("SimpleDateFormat")
	private void onload(){
		//取消dialog
		if(null!=dialog&&dialog.isShowing()){
			dialog.dismiss();
			dialog=null;
		}
		hot_xListView.stopRefresh();
		hot_xListView.stopLoadMore();
		// Sets the list's refresh time to the current time as hours and minutes, e.g. "14:05".
		hot_xListView.setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
	}
}
