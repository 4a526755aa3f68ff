/*
 * Shows a paged, pull-to-refresh list of the accounts a user follows, fetched from the
 * /UserCenter/get_follow_list endpoint. Once the activity exists it binds the views and loads page
 * 1. Pulling down resets page to 1 and reloads. Pulling up increments page and requests the next
 * page, passing the last row's id as since_id. Each response is parsed with Gson on a worker
 * thread and posted as a message to a main-thread Handler, which replaces or appends rows and then
 * calls onload to end the spinners and dismiss the progress dialog. The page counter is shared
 * state: every failed or empty load-more decrements it, so the next pull asks for the same page
 * again.
 */
package com.example.qebb.usercenter.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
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
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.FocusOnAdapter;
import com.example.qebb.usercenter.bean.fansorfouce.FollowResult;
import com.example.qebb.usercenter.bean.fansorfouce.Followlist;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 我的关注
 * 
 * 
 */
@SuppressLint("HandlerLeak")
public class FocusOnFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener {
	private PullableListView choice_xListView;
	/**
	 * Rows currently shown; after a full load it is the same list object the adapter was built on,
	 * and load-more appends to it in place.
	 */
	private List<Followlist> plan_list;
	private List<Followlist> moreList;
	private FocusOnAdapter adapter;
	private FollowResult followResult;
	private Dialog dialog;
	private TextView textView_ts;
	/**
	 * Stays null until the first pull gesture, so onload skips the finish calls after the initial
	 * load and only dismisses the dialog.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Message codes sent from the parsing threads to the handler; NOT_DATA carries no object.
	 */
	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	private final int GET_MORE_DATA = 4;
	private String uid;
	/**
	 * Page of the follow list being requested, starting at 1; raised before a load-more request
	 * and lowered again if that request yields nothing.
	 */
	private int page = 1;
	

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
		// A uid found in the arguments replaces the field, so a fragment rebuilt through the
		// no-argument constructor still knows whose list to load.
		if (getArguments() != null) {
			uid = getArguments().getString("uid");
		}
		// Without an attached activity there is no context for views, preferences or the dialog,
		// so nothing is bound or loaded.
		if (mContext != null) {
			findViewById();
			initView();
		}

	}

	public FocusOnFragment() {
	}

	/**
	 * Keeps uid in the arguments bundle as well as the field, because onActivityCreated reads it
	 * back from there.
	 */
	public FocusOnFragment(String uid) {
		this.uid = uid;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}

	@Override
	protected void findViewById() {
		PullToRefreshLayout ptrl = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		// This fragment handles both pull-down refresh and pull-up load-more for the layout.
		ptrl.setOnRefreshListener(this);
		textView_ts = (TextView) findViewById(R.id.textView_ts);
		textView_ts.setText(R.string.not_have_fouce);
		choice_xListView = (PullableListView) findViewById(R.id.choice_xListView);
		// The first page is requested here, during view binding, rather than from initView.
		getPlanAfterData();
	}

	/*
	 * 获取数据
	 */
	private void getPlanAfterData() {
		// A new progress dialog is shown for every full load, pull-down refresh included; onload
		// dismisses it.
		dialog = MyDialog.showProgressBarDialog(mContext);
		dialog.show();
		// 得到token和密钥
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");

		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// An empty since_id asks for the list from the top.
		param.put("since_id", "");
		param.put("ctype", "1");
		// uid is sent as it stands here, while the load-more request falls back to the stored
		// user_id when uid is null.
		param.put("suid", uid);
		param.put("page", page + "");

		RequstClient.get(new BaseApplication().getUri(
				"/UserCenter/get_follow_list"), param,
				new LoadCacheResponseLoginouthandler(mContext,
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
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								// A failed full load leaves page unchanged and only ends the
								// spinners and dialog.
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/*
	 * 获取数据
	 */
	private void getPlanAfterMoreData(String since_id) {
		// 得到token和密钥
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		// same user as the first page; own id only when none was given
		String suid = uid != null ? uid : preferenceUtil.getString("user_id", "");

		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("since_id", since_id);
		param.put("ctype", "1");

		param.put("suid", suid);
		param.put("page", page + "");

		RequstClient.get(new BaseApplication().getUri(
				"/UserCenter/get_follow_list"), param,
				new LoadCacheResponseLoginouthandler(mContext,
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
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Undoes the increment from onLoadMore; for example, a failed
								// request for page 2 sets page back to 1, so the next pull asks
								// for page 2 again.
								page--;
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
		// Parsing runs off the main thread. The result goes back in the message, so the handler
		// reads the value this thread parsed.
		new Thread(new Runnable() {

			@Override
			public void run() {
				FollowResult followResult = parseData(result);
				if (followResult != null) {
					// Only code "1" counts as success; any other code goes to OTHER_MESSAGE so the
					// server's message can be shown.
					if (("1").equals(followResult.getCode())) {
						handler.obtainMessage(GET_DATA, followResult).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, followResult).sendToTarget();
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
				FollowResult followResult = parseData(result);
				if (followResult != null) {
					if (("1").equals(followResult.getCode())) {
						handler.obtainMessage(GET_MORE_DATA, followResult).sendToTarget();
					} else {
						// Rolls back the load-more increment, because this page brought no rows.
						page--;
						handler.obtainMessage(OTHER_MESSAGE, followResult).sendToTarget();
					}
				} else {
					page--;
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * Returns null when Gson throws, which the callers turn into NOT_DATA.
	 */
	private FollowResult parseData(String result) {
		FollowResult followResult = null;
		try {
			Gson gson = new Gson();
			followResult = gson.fromJson(result, FollowResult.class);
		} catch (Exception e) {
			Log.e("FocusFragment", "reuslt is not parse");
		}
		return followResult;
	}

	@Override
	protected void initView() {
		
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			// obj is null for NOT_DATA, and that branch never reads it.
			FollowResult followResult = (FollowResult) msg.obj;
			switch (msg.what) {
			case GET_DATA:
				plan_list = followResult.getFollow_list();
				// A missing or empty list shows the hint text and clears any earlier rows.
				if (plan_list != null && plan_list.size() > 0) {
					// A new adapter is built on each full load, replacing any rows shown before.
					adapter = new FocusOnAdapter(plan_list, mContext,
							mActivity, followResult.getCtype());
					choice_xListView.setAdapter(adapter);
					textView_ts.setVisibility(View.GONE);
				} else {
					textView_ts.setVisibility(View.VISIBLE);
					choice_xListView.setAdapter(null);
				}
				onload();
				break;
			case OTHER_MESSAGE:
				// 直接在这里提示错误
				showShortToast(followResult.getMessage() + "");
				onload();
				break;
			case NOT_DATA:
				showShortToast("结果不能解析！！");
				onload();
				break;
			case GET_MORE_DATA:
				// New rows are appended to plan_list, the list the adapter already holds, and the
				// adapter is then told to redraw.
				moreList = followResult.getFollow_list();
				if (moreList != null && moreList.size() > 0) {
					plan_list.addAll(moreList);
					adapter.setPlan_list(plan_list);
					adapter.notifyDataSetChanged();
				} else {
					// 没有数据了
					page--;
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * Every handler and failure path ends here; it can be called repeatedly, since dialog is set
	 * to null after dismissal.
	 */
	private void onload() {
		if (pullToRefreshLayout != null) {
			// 刷新完毕
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (dialog != null && dialog.isShowing()) {
			// 取消加载条
			dialog.dismiss();
			dialog = null;
		}
	}

	@Override
	public void onClick(View arg0) {
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// 完成在refreshFinish中传的参数
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Pull-down always restarts from the first page and replaces the list.
		page = 1;
		getPlanAfterData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// 完成在refreshFinish中传的参数
		this.pullToRefreshLayout = pullToRefreshLayout;
		if (plan_list != null && plan_list.size() > 0) {
			page++;
			// The last shown row's id becomes since_id for the next page.
			String since_id = plan_list.get(plan_list.size() - 1).getId();
			getPlanAfterMoreData(since_id);
		} else {
			// With nothing loaded yet there is no since_id, so the load-more spinner is stopped
			// without making a request.
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops messages still queued so that no result is applied to this fragment's views
			// after it is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
	}
}
