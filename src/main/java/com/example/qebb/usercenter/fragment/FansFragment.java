/*
 * Shows a paged follow list for the user id in uid, fetched from /UserCenter/get_follow_list with
 * ctype "2" and the stored oauth token pair. findViewById starts the first request; a pull-down
 * calls onRefresh to reload page 1, and a pull-up calls onLoadMore to fetch the next page, sending
 * the last loaded item's id as since_id. Each response is parsed by Gson on a new thread, and the
 * outcome is posted to handler, which updates the list and calls onload to close the pull
 * indicator. The page counter, plan_list and adapter are shared by all of these steps.
 */
package com.example.qebb.usercenter.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.FocusOnAdapter;
import com.example.qebb.usercenter.bean.fansorfouce.FollowResult;
import com.example.qebb.usercenter.bean.fansorfouce.Followlist;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("HandlerLeak")
public class FansFragment extends BaseFragment implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener {

	private final int GET_DATA = 1;// 获得数据
	private final int OTHER_MESSAGE = 2;// 其他消息 
	private final int NOT_DATA = 3;// 异常情况
	private final int GET_MORE_DATA = 4;// 获得下一页数据
	
	private TextView textView_ts;

	private FocusOnAdapter adapter;

	private int page = 1;// 表示页数，默认为1


	private PullableListView choice_xListView;

	private List<Followlist> moreList;
	private List<Followlist> plan_list;
	private FollowResult followResult;
	
	/**
	 * Sent to the server as suid; it comes from the constructor or from the arguments in
	 * onActivityCreated.
	 */
	private String uid ;

	public FansFragment()
	{
	}
	/**
	 * Only this constructor sets uid. The empty one, which Android uses when it recreates the
	 * fragment, gets uid back from the arguments that this one sets.
	 */
	public FansFragment(String uid )
	{
		this.uid =uid ;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}
	/**
	 * Stays null until the first onRefresh or onLoadMore, so onload does nothing after the initial
	 * load.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_fans_layout, container,
				false);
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
		// Views are wired and the first request is made only while an activity is attached.
		if (mContext != null) {
			findViewById();
			initView();
		}
	}

	@Override
	protected void findViewById() {
		// Registering this fragment makes pull-down and pull-up gestures call onRefresh and
		// onLoadMore.
		PullToRefreshLayout refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		textView_ts = (TextView) findViewById(R.id.textView_ts);
		textView_ts.setText(R.string.not_have_fan);
		choice_xListView = (PullableListView) findViewById(R.id.choice_xListView);
		// Loads the first page as soon as the views exist, using the current page value (1 on a
		// fresh fragment).
		getPlanAfterData();
	}

	private void getPlanAfterData() {
		PreferenceUtil preferenceUtil = PreferenceUtil
				.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// An empty since_id asks for the list from its start, unlike getPlanAfterMoreData.
		param.put("since_id", "");
		param.put("ctype", "2");
		param.put("suid", uid);
		param.put("page", page + "");
		// 获取数据
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_follow_list"),
				param, new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseDataOrHandler(getResult);
							};

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);

								// On a failed first-page request the toast appears and the pull
								// closes; page needs no undo, since onRefresh already set it to 1.
								showShortToast(R.string.network_not_well);
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	private void getPlanAfterMoreData(String since_id) {
		PreferenceUtil preferenceUtil = PreferenceUtil
				.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("since_id", since_id);
		param.put("ctype", "2");
		param.put("suid", uid);
		param.put("page", page + "");
		// 获取数据
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_follow_list"),
				param, new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// onLoadMore raised page before this request, so it is lowered
								// here and raised again only if the page has items. Example: page
								// 1 becomes 2 for the request, drops to 1 here, then returns to 2
								// in GET_MORE_DATA; an empty page leaves it at 1.
								page = page - 1;
								parseMoreDataOrHandler(getResult);
							};

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);

								showShortToast(R.string.network_not_well);
								// Undoes the increment from onLoadMore, so the next pull-up asks
								// for the same page again.
								page = page - 1;
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}
	private void parseDataOrHandler(final String result) {

		// Gson parsing runs off the main thread. The result travels in the message, which the
		// handler reads once it arrives on the main thread.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// parseData returns null when the JSON cannot be parsed or the input is empty,
				// which leads to NOT_DATA.
				FollowResult followResult = parseData(result);
				if (followResult != null) {

					// code 为1 的情况
					if ("1".equals(followResult.getCode())) {
									// Code "1" marks success; any other code sends the server's
									// message to the toast through OTHER_MESSAGE.
									handler.obtainMessage(GET_DATA, followResult).sendToTarget();
					} else {// code
						// 不为1的情况
						handler.obtainMessage(OTHER_MESSAGE, followResult).sendToTarget();
					}
				}// 解析的数据不为空的情况
				else {// 解析出来为null的情况
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	/**
	 * Same as parseDataOrHandler, but success posts GET_MORE_DATA, so the handler appends to the
	 * list instead of replacing it.
	 */
	private void parseMoreDataOrHandler(final String result) {

		new Thread(new Runnable() {

			@Override
			public void run() {
				FollowResult followResult = parseData(result);
				if (followResult != null) {

					// code 为1 的情况
					if ("1".equals(followResult.getCode())) {
									handler.obtainMessage(GET_MORE_DATA, followResult).sendToTarget();
					} else {// code
						// 不为1的情况
						handler.obtainMessage(OTHER_MESSAGE, followResult).sendToTarget();
					}
				}// 解析的数据不为空的情况
				else {// 解析出来为null的情况
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	/**
	 * Catches every exception from Gson, logs it and returns null, so a malformed response never
	 * reaches the handler as an object.
	 */
	private FollowResult parseData(String result) {
		FollowResult followResult = null;
		try {

			Gson gson = new Gson();
			followResult = gson.fromJson(result,
					FollowResult.class);
		} catch (Exception e) {
			Log.e("FocusFragment", "reuslt is not parse");
		}
		return followResult;
	}
	/**
	 * Created during field setup, so it is bound to the Looper of the thread that builds the
	 * fragment; handleMessage changes views, so that thread must be the main thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// msg.obj is null for NOT_DATA, because sendEmptyMessage attaches nothing; only the
			// other cases read followResult.
			FollowResult followResult = (FollowResult) msg.obj;
			switch (msg.what) {
			case GET_DATA:// 获得数据

				// A fresh first page replaces the list and builds a new adapter. An empty page
				// clears the old rows and shows the empty-state text.
				plan_list = followResult.getFollow_list();
				if (plan_list != null && plan_list.size()>0)
				{
					//设置适配器
					adapter = new FocusOnAdapter(plan_list, mContext,
							mActivity,followResult.getCtype());
					choice_xListView.setAdapter(adapter);
					textView_ts.setVisibility(View.GONE);
				}else
				{
					textView_ts.setVisibility(View.VISIBLE);
					choice_xListView.setAdapter(null);
				}
				onload();
				break;
			case OTHER_MESSAGE:// 其他消息
				// Concatenating "" turns a null message into the text "null" instead of throwing.
				showShortToast(followResult.getMessage()+"");
				onload();
				break;
			case NOT_DATA:// 未获得数据
				showShortToast("结果不能解析！！");
				onload();
				break;

			case GET_MORE_DATA:// 更多数据
				// Reaching here needs a non-empty plan_list and an adapter, which onLoadMore
				// checks before it requests more.
				moreList = followResult.getFollow_list();
				if (moreList != null && moreList.size()>0)
				{
					// Restores the page value lowered in onSuccess, so page again counts the pages
					// now shown.
					page = page + 1;
					plan_list.addAll(moreList);
					adapter.setPlan_list(plan_list);
					adapter.notifyDataSetChanged();
				}else
				{
					// An empty next page leaves the list and page as they were and only shows the
					// no-more toast.
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			}
		}
	};

	@Override
	protected void initView() {
	}

	/**
	 * Ends both the refresh and the load-more indicators, because the same call follows either
	 * gesture.
	 */
	private void onload() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
	@Override
	public void onClick(View arg0) {
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Keeping the layout lets onload close this gesture's indicator once the response is
		// handled.
		this.pullToRefreshLayout = pullToRefreshLayout;
		// A refresh always restarts from page 1, and GET_DATA replaces the whole list and adapter.
		page = 1;
		getPlanAfterData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;

		// With nothing loaded, load-more just ends the pull. Example: 20 items shown on page 1 give the
		// 20th item's id as since_id and request page 2.
		if (plan_list !=null && plan_list.size()>0)
		{
			String since_id = plan_list.get(plan_list.size()-1)
					.getId();
			// Raised before the request so getPlanAfterMoreData sends the next page number; its
			// callbacks undo this and GET_MORE_DATA reapplies it.
			page = page + 1;
			getPlanAfterMoreData(since_id);
		}
		else
		{
			onload();
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Passing null drops every queued message, so none still pending at destroy time
			// reaches handleMessage.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
