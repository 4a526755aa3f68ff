/*
 * Shows a list of plans for the user id `uid` in a pull-to-refresh list, fetched page by page from
 * `/UserCenter/get_plan` with `ctype` 1. A pull-down refresh asks for page 1 behind a progress
 * dialog. A pull-up load asks for the next page, passing the last loaded item's id as `since_id`.
 * Each reply is parsed on a worker thread and posted to a main-thread `Handler`, which either
 * rebuilds the adapter or appends to `plan_list`, then passes the plan counts to the `YetPlans`
 * listener. Every path ends in `onload()`, which stops the pull animations and closes the dialog.
 */
package com.example.qebb.usercenter.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.HeardListAdapter;
import com.example.qebb.usercenter.bean.xyd.PlanList;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PlanAfterFragment extends BaseFragment implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener{
	/**
	 * Message codes for `handler`: `GET_DATA` replaces the list, `GET_MORE_DATA` appends to it,
	 * `OTHER_MESSAGE` carries a reply whose code is not "1", and `NOT_DATA` means parsing returned
	 * null.
	 */
	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	private final int GET_MORE_DATA = 4;
	private PullToRefreshLayout pullToRefreshLayout;
	private PullableListView choice_xListView;
	private Dialog dialog;
	private ImageView textView_ts;
	private ReturnInfo returnInfo; 
	private List<PlanList> plan_list;
	private List<PlanList> moreList;
	private HeardListAdapter adapter;
	/**
	 * Number of the last page asked for. It is raised before a load-more request and lowered again
	 * when that page fails or comes back empty, so the next pull asks for the same page.
	 */
	private int page = 1;
	private String uid;
	/**
	 * Receives the two plan counts as strings. It comes from the two-argument constructor, or from
	 * the host activity when that activity implements `YetPlans`.
	 */
	private YetPlans yetPlans;
	
	public static interface YetPlans{
		public abstract void setData(String yetPlans,String noTimePlans);
	}
	public PlanAfterFragment() {
		super();
	}
	
	/**
	 * `uid` goes into the arguments so `onActivityCreated` can restore it after the framework
	 * recreates the fragment through the no-argument constructor. The listener is not saved there,
	 * so after recreation only a host activity implementing `YetPlans` supplies it.
	 */
	public PlanAfterFragment(String uid,YetPlans yetPlans) {
		super();
		this.uid=uid;
		this.yetPlans=yetPlans;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		mView=inflater.inflate(R.layout.fragment_plan_age_after, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mActivity = getActivity();
		if (getArguments() != null) {
			uid = getArguments().getString("uid");
		}
		if (getActivity() instanceof YetPlans) {
			yetPlans = (YetPlans) getActivity();
		}
		// The listener is attached before `findViewById()`, because that call starts the first
		// request.
		if(mContext != null){
			((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this);
			findViewById();
			initView();
		}
	}

	@Override
	protected void findViewById() {

		textView_ts = (ImageView) findViewById(R.id.textView_ts);
		ImageDownLoader.showDrawableImage("drawable://2130837546", textView_ts, mContext);
		choice_xListView = (PullableListView) findViewById(R.id.choice_xListView);

		// The first load starts here, after the views are looked up, because the reply handler
		// writes to `textView_ts` and `choice_xListView`.
		getPlanAfterData();
	}

	/**
	 * 
	 * @Description:下拉刷新获取最新的数据
	 */
	private void getPlanAfterData() {

		// Only the full refresh shows this dialog; `onload()` dismisses it and clears the field.
		dialog = MyDialog.showProgressBarDialog(mContext);
		dialog.show();
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// An empty `since_id` and a fixed page "1" always ask for the first page, whatever the
		// field `page` holds.
		param.put("since_id", "");
		param.put("ctype", "1");
		param.put("suid", uid);
		param.put("page", "1");
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_plan"), param, new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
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
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				showShortToast(R.string.network_not_well);
				// Failure still calls `onload()`, so the spinner and dialog do not stay up.
				onload();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	/**
	 * 
	 * @Description:上拉加载获取更多的数据
	 */
	private void getPlanAfterMoreData(String since_id,int page ) {

		// Same request as the refresh, but with the caller's `since_id` and page, and without a
		// progress dialog.
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("since_id", since_id);
		param.put("page", page+"");
		param.put("ctype", "1");
		param.put("suid", uid);
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_plan"), param, new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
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
				// Undoes the increment made in `onLoadMore`, so a retry asks for the same page
				// again.
				PlanAfterFragment.this.page--;
				showShortToast(R.string.network_not_well);
				onload();
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	private void parseDataOrHandler(final String result) {

		// Parsing runs off the main thread, and the outcome goes back through `handler` because
		// views may only be changed on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(result, mContext);
				if (returnInfo != null) {
					// A code of "1" means success; any other code is shown to the user as a toast
					// of the reply's message.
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
	
	
	private void parseMoreDataOrHandler(final String result) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(result, mContext);
				if (returnInfo != null) {
					if ("1".equals(returnInfo.getCode())) {
						handler.obtainMessage(GET_MORE_DATA, returnInfo).sendToTarget();
					} else {
						page--;
						handler.obtainMessage(OTHER_MESSAGE, returnInfo).sendToTarget();
					}
				} else {
					page--;
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	/**
	 * Parsing runs on a worker thread, which posts one of these codes with the result in the
	 * message. This handler copies it into returnInfo on the main thread before reading it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			returnInfo = (ReturnInfo) msg.obj;
			switch (msg.what) {
				case GET_DATA:
					textView_ts.setVisibility(View.GONE);
					// A full load builds a new adapter from the fresh list rather than merging it
					// with the old one.
					plan_list = returnInfo.getPlan_list();
					if (plan_list != null && plan_list.size() > 0) {
						 adapter = new HeardListAdapter(plan_list, mContext, getActivity(),choice_xListView,uid);
						choice_xListView.setAdapter(adapter);
						// The callback runs after later replies, which overwrite returnInfo (null
						// on NOT_DATA), so it keeps this page's counts.
						final ReturnInfo pageInfo = returnInfo;
						adapter.setAfterCallback(new HeardListAdapter.AfterCallback() {
							
							@Override
							public void onListener(int agoNum) {
								String yet_plans = pageInfo.getYet_plans();
								String agoTime = pageInfo.getNotime_plans();
								// `Integer.parseInt` throws `NumberFormatException` if either
								// count is null or not numeric.
								int after = Integer.parseInt(yet_plans);
								int ago = Integer.parseInt(agoTime);
								// Example: `yet_plans` "5" and `agoNum` 2 give `setData("3",
								// ago)`. An `agoNum` of 6 would give -1, so the call is skipped.
								if((after-agoNum)>=0 && yetPlans != null){
								yetPlans.setData(after-agoNum+"", ago+"");
								}
							}
						});
					} else {
						textView_ts.setVisibility(View.VISIBLE);
					}
					// The counts are passed on even when the list is empty.
					String yet_plans = returnInfo.getYet_plans();
					String after_plans = returnInfo.getNotime_plans();
					if (yetPlans != null) {
						yetPlans.setData(yet_plans, after_plans);
					}
					onload();
					break;

				case OTHER_MESSAGE:
					showShortToast(returnInfo.getMessage() + "");
					onload();
					break;

				case NOT_DATA:
					showShortToast("结果不能解析！！");
					onload();
					break;

				case GET_MORE_DATA:
					moreList = returnInfo.getPlan_list();
					if (moreList != null && moreList.size() > 0) {
						// The new page is appended to the same `plan_list` instance the adapter
						// already holds, then the adapter is told to redraw.
						plan_list.addAll(moreList);
						adapter.setPlan_list(plan_list);
						adapter.notifyDataSetChanged();
					}else{
						showShortToast(R.string.no_more);
						// An empty page lowers `page`, so a later pull asks for the same page
						// again.
						page--;
					}
					onload();
					break;

				default:
					break;
			}
		};
	};

	@Override
	protected void initView() {
		choice_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Clicks on positions beyond the loaded items, or before any data arrives, are
				// ignored.
				if (plan_list == null || position >= plan_list.size()) {
					return;
				}
				String scenicId=plan_list.get(position).getScenic().getId();
				Bundle bun1 = new Bundle();
				bun1.putString("pid", scenicId);
				openActivity(PlayPlaceActivity.class, bun1);
				transitionLeft();
				
			}
		});
	}

	// 停止刷新，加载数据
	private void onload() {
		// `pullToRefreshLayout` stays null until the user first pulls, so after the initial load
		// this only closes the dialog.
		if(pullToRefreshLayout!=null){
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		// Setting the field to null makes a second `onload()` a no-op for the dialog.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View v) {
		
	}

	/**下拉刷新**/
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// A refresh starts paging again from 1.
		page = 1;
		getPlanAfterData();
	}
	/**上啦加载**/
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Example: with 20 items loaded and `page` at 1, the request asks for page 2 with
		// `since_id` set to item 20's id.
		if(plan_list!=null&&plan_list.size()>0){
			String since_id = plan_list.get(plan_list.size()-1).getId();
			page ++;
			getPlanAfterMoreData(since_id, page);
		} else {
			// With nothing loaded there is no `since_id` to send, so the load-more animation is
			// just stopped.
			onload();
		}
	}
	
	 @Override
	    public void onDestroy() {
	        super.onDestroy();
	        if(handler!=null){
	            // Drops messages still queued, so their handling no longer runs after the fragment
	            // is destroyed.
	            handler.removeCallbacksAndMessages(null);
	        }
	    }
}
