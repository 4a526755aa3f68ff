/*
 * Shows a paged list of relatives for the uid in its arguments, inside a PullToRefreshLayout.
 * getDataByNet requests one page from /UserCenter/get_user_relative, and parseDataOrHandler parses
 * the reply with Gson on a new thread. The handler then applies the result on the thread that owns
 * it: page 1 replaces the list and later pages append to it. The page field is shared state:
 * onRefresh resets it to 1, onLoadMore raises it before the request, and a failed or empty later
 * page lowers it again. Every handler branch and the network-failure path call onload, so the pull
 * layout leaves its refreshing or loading state.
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
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.usercenter.adapter.FamilyListAdapter;
import com.example.qebb.usercenter.bean.family.FimalyData;
import com.example.qebb.usercenter.bean.family.FimalyResult;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 亲友列表（FansActivity 的第三页）
 */
@SuppressLint("HandlerLeak")
public class FriendFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {

	/**
	 * Message codes: GET_DATA is a first page, GET_MORE_DATA is a later page, OTHER_MESSAGE is a
	 * parsed reply whose code is not "1", and NOT_DATA means parsing produced nothing.
	 */
	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	private final int GET_MORE_DATA = 4;

	private String uid;
	private boolean isOwn;
	/**
	 * One-based page number. It is advanced before a load-more request and rolled back when that
	 * page fails or comes back empty, so the next pull-up asks for the same page again.
	 */
	private int page = 1;
	private TextView textView_ts;
	private PullableListView choice_xListView;
	private PullToRefreshLayout pullToRefreshLayout;
	private FamilyListAdapter adapter;
	/**
	 * The same list the adapter shows; later pages are appended to it in place.
	 */
	private List<FimalyData> data;
	private FimalyResult fimalyResult;

	public FriendFragment() {
	}

	/**
	 * The uid is also written to the arguments Bundle so it survives when the fragment is
	 * recreated through the empty constructor; onActivityCreated reads it back from there.
	 */
	public FriendFragment(String uid) {
		this.uid = uid;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}

	/**
	 * Bound to the looper of the thread that builds the fragment, normally the main thread. This
	 * is how results from the parsing thread reach the views.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// Results that arrive while mContext is null are dropped without touching any view.
			if (mContext == null) {
				return;
			}
			// For NOT_DATA, msg.obj is null, so fimalyResult becomes null here; that branch must
			// not read it.
			fimalyResult = (FimalyResult) msg.obj;
			switch (msg.what) {
			case GET_DATA:
				data = fimalyResult.getData();
				// A missing or empty first page shows the hint text and removes the adapter, for
				// example when the user has zero relatives.
				if (data != null && data.size() > 0) {
					textView_ts.setVisibility(View.GONE);
					adapter = new FamilyListAdapter(data, mContext, mActivity, uid);
					choice_xListView.setAdapter(adapter);
				} else {
					textView_ts.setVisibility(View.VISIBLE);
					choice_xListView.setAdapter(null);
				}
				onload();
				break;
			case GET_MORE_DATA:
				List<FimalyData> more = fimalyResult.getData();
				// Appending needs a non-empty first page already shown; without one the adapter is
				// null and the reply is treated like an empty page.
				if (more != null && more.size() > 0 && data != null && adapter != null) {
					data.addAll(more);
					adapter.setData(data);
					adapter.notifyDataSetChanged();
				} else {
					// Undoes onLoadMore's increment: if page 3 returns nothing, page goes back to
					// 2, so the next pull-up asks for page 3 again.
					page--;
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			case OTHER_MESSAGE:
				// Code "4004" opens the login screen; any other code shows the server message. The
				// + "" turns a null message into the text "null".
				if ("4004".equals(fimalyResult.getCode())) {
					openActivity(loginActivity.class);
					transitionLeft();
				} else {
					showShortToast(fimalyResult.getMessage() + "");
				}
				onload();
				break;
			case NOT_DATA:
				showShortToast("结果不能解析");
				onload();
				break;
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_fans_layout, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Context and activity are read here, after the fragment is attached. The view lookup and
		// the first request run only when an activity is present.
		mContext = getActivity();
		mActivity = getActivity();
		if (getArguments() != null) {
			// The argument value replaces the field set by the one-argument constructor; after
			// recreation that field starts out null.
			uid = getArguments().getString("uid");
		}
		if (mContext != null) {
			findViewById();
			initView();
		}
	}

	@Override
	protected void findViewById() {
		pullToRefreshLayout = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		pullToRefreshLayout.setOnRefreshListener(this);
		textView_ts = (TextView) findViewById(R.id.textView_ts);
		choice_xListView = (PullableListView) findViewById(R.id.choice_xListView);
		String myUid = PreferenceUtil.getInstance(mContext).getString("user_id", "");
		// Compares the stored user_id with uid to choose which empty-list hint to show. A null uid
		// counts as not own.
		isOwn = myUid.equals(uid);
		textView_ts.setText(isOwn ? R.string.friend_no_say : R.string.friend_none);
	}

	@Override
	protected void initView() {
		// Always starts from page 1, so a first load replaces rather than appends.
		page = 1;
		getDataByNet(page);
	}

	/** 获取亲友列表 */
	private void getDataByNet(final int pageNum) {
		// pageNum is captured final, so the callbacks know which page a reply belongs to even if
		// page has changed since the request.
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		RequestParams param = new RequestParams();
		param.put("oauth_token", preferenceUtil.getString("oauth_token", ""));
		param.put("oauth_token_secret", preferenceUtil.getString("oauth_token_secret", ""));
		param.put("uid", uid);
		param.put("page", pageNum + "");
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_user_relative"), param,
				new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						// A reply for page 1 is applied as GET_DATA, and a reply for any later
						// page as GET_MORE_DATA.
						parseDataOrHandler(getResult, pageNum == 1 ? GET_DATA : GET_MORE_DATA);
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// A failed later page rolls back onLoadMore's increment. Page 1 needs no
						// rollback because onRefresh always resets to 1.
						if (pageNum > 1) {
							page--;
						}
						showShortToast(R.string.network_not_well);
						onload();
					}
				}));
	}

	/**
	 * Routes the parsed reply: a parse exception or a null result goes to NOT_DATA, code "1" goes
	 * to the caller's what, and any other code goes to OTHER_MESSAGE with the parsed object.
	 */
	private void parseDataOrHandler(final String result, final int what) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				FimalyResult parsed = null;
				try {
					parsed = new Gson().fromJson(result, FimalyResult.class);
				} catch (Exception e) {
					Log.e("FriendFragment", "result is not parse");
				}
				if (parsed == null) {
					handler.sendEmptyMessage(NOT_DATA);
				} else if ("1".equals(parsed.getCode())) {
					handler.obtainMessage(what, parsed).sendToTarget();
				} else {
					handler.obtainMessage(OTHER_MESSAGE, parsed).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Calls both finish methods because each returns at once unless the layout is in its own
	 * REFRESHING or LOADING state; whichever action started the request is the one that ends. The
	 * value 0 equals PullToRefreshLayout.SUCCEED.
	 */
	private void onload() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		page = 1;
		getDataByNet(page);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		// Incremented before the request so it asks for the next page; it is rolled back on
		// failure or on an empty reply.
		page++;
		getDataByNet(page);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes queued result messages so that none of them is handled after destruction.
		handler.removeCallbacksAndMessages(null);
	}
}
