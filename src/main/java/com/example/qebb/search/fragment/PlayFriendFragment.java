/*
 * Searches for users matching the keyword given at construction and shows them in a
 * pull-to-refresh list. Both request methods read the stored oauth token pair and GET the
 * search_user endpoint. Each passes the response text to a worker thread, which parses it with
 * Gson and posts a message code to the handler. The handler runs on the main thread and updates
 * the adapter, the prompt and the empty-text views. The handler and the gesture callbacks share
 * drDataList, drAdapter and page, and every handler branch or network failure ends in onLoad.
 */
package com.example.qebb.search.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.choiceness.bean.recomment.DRResult;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

@SuppressLint("HandlerLeak")
public class PlayFriendFragment extends BaseFragment implements PullToRefreshLayout.OnRefreshListener {
	private LinearLayout linear_search_prompt;
	private PullableListView listview_scince;
	private DRResult drResult;
	private List<ZtObj> drDataList;
	private DRAdapter drAdapter;
	private List<ZtObj> moreList;
	/**
	 * Message codes for the handler: the parse threads choose one from the server's code field,
	 * and NOT_DATA means parsing gave no result.
	 */
	private final int MORE_DATA = 1;
	private final int GET_DR_DATA = 5;
	private final int OTHER_MESSAGE = 2;
	private final int GET_DATA = 6;
	private final int NOT_DATA = 3;
	/**
	 * Page number of the latest load-more request; reset to 1 on refresh and raised by one before
	 * each load-more request.
	 */
	private int page = 1;
	private LinearLayout linear_ok_top;
	private TextView friend_say;
	private TextView textView_tuijian;
	/**
	 * Set only in the refresh and load-more callbacks, so it is still null after the automatic
	 * first load and onLoad then does nothing.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			// Every message overwrites the shared drResult; a NOT_DATA message carries no object,
			// so it sets drResult to null.
			drResult = (DRResult) msg.obj;
			switch (msg.what) {
			// Server code 4053: the search prompt is shown and a new adapter is always built,
			// replacing any earlier one.
			case GET_DATA:
				linear_search_prompt.setVisibility(View.VISIBLE);
				if (drResult != null) {
					drDataList = drResult.getData();
					// A missing or empty list leaves the current adapter in place and only shows
					// the friend_say text.
					if (drDataList != null && drDataList.size() > 0) {
						drAdapter = new DRAdapter(drDataList, mContext,
								drResult.getIs_search(), mActivity,
								listview_scince);
						listview_scince.setAdapter(drAdapter);
						friend_say.setVisibility(View.GONE);
					} else {
						friend_say.setVisibility(View.VISIBLE);
					}

				}

				onLoad();
				break;
			// Server code 1: the prompt is hidden and an existing adapter is reused with the new
			// list instead of being rebuilt.
			case GET_DR_DATA:
				linear_search_prompt.setVisibility(View.GONE);
				if (drResult != null) {
					drDataList = drResult.getData();
					if (drDataList != null && drDataList.size() > 0) {
						friend_say.setVisibility(View.GONE);
						if (drAdapter == null) {
							drAdapter = new DRAdapter(drDataList, mContext,
									drResult.getIs_search(), mActivity,
									listview_scince);
							listview_scince.setAdapter(drAdapter);
						} else {
							drAdapter.setDrDataList(drDataList);
							drAdapter.notifyDataSetChanged();
						}

					} else {
						friend_say.setVisibility(View.VISIBLE);
					}
				}

				onLoad();
				break;
			case MORE_DATA:
				if (drResult != null) {
					moreList = drResult.getData();
					if (moreList != null && moreList.size() > 0) {
						// Appends to the list from the earlier load; onLoadMore sends this request
						// only when that list is non-empty, and a non-empty list always comes with
						// an adapter.
						drDataList.addAll(moreList);
						// The adapter takes the is_search flag from the newest page, because
						// load-more accepts both success codes.
						drAdapter.setIsSearch(drResult.getIs_search());
						drAdapter.setDrDataList(drDataList);
						drAdapter.notifyDataSetChanged();
					} else {
						showShortToast(R.string.no_more);
					}
				}
				onLoad();
				break;
			// On this path msg.obj is always a parsed result, so drResult is non-null and its
			// server message is shown.
			case OTHER_MESSAGE:
				showShortToast(drResult.getMessage());
				onLoad();
				break;
			case NOT_DATA:
				// Parse failure: a toast reports that the data could not be parsed.
				showShortToast("解析数据出错!!");
				onLoad();
				break;
			}
		};
	};

	private String searchStr;

	/**
	 * The keyword goes into both the field and the arguments bundle, so the value restored in
	 * onActivityCreated matches it.
	 */
	public PlayFriendFragment(String searchStr) {
		super();
		this.searchStr = searchStr;
		Bundle args = new Bundle();
		args.putString("searchStr", searchStr);
		setArguments(args);
	}
	
	/**
	 * Without a search string, searchStr stays null and is sent as the keywords value. When the
	 * system recreates the fragment, searchStr comes back from the arguments.
	 */
	public PlayFriendFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater
				.inflate(R.layout.activity_scenic_more, container, false);// 指定Fragment布局
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mActivity = getActivity();
		// Restores the keyword for a fragment recreated through the no-arg constructor.
		if (getArguments() != null) {
			searchStr = getArguments().getString("searchStr");
		}
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		// The refresh layout routes pull-down to onRefresh and pull-up to onLoadMore.
		PullToRefreshLayout refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		refresh_view.setOnRefreshListener(this);
		linear_search_prompt = (LinearLayout) findViewById(R.id.linear_search_prompt);
		listview_scince = (PullableListView) findViewById(R.id.listview_scince);
		linear_ok_top = (LinearLayout) findViewById(R.id.linear_ok_top);
		// The top bar of this layout stays hidden in this fragment.
		linear_ok_top.setVisibility(View.GONE);
		friend_say = (TextView) findViewById(R.id.friend_say);
	}

	@Override
	protected void initView() {
		getDataByNetDR();
	}

	/**
	 * First-page search, used for the first load and for every pull-to-refresh.
	 */
	private void getDataByNetDR() {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		// Tokens that were never stored are sent as empty strings.
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("keywords", searchStr);
		// Always requests page 1, whatever the page field holds.
		param.put("page", "1");
		RequstClient.get(new BaseApplication().getUri("/Search/search_user"),
				param,
				new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();

							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseDataOrNetHandlerDR(getResult);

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
	 * Next-page search: sinceId is the id of the last listed user and page is the counter that
	 * onLoadMore has already raised.
	 */
	private void getMoreDataByNetDR(String sinceId, int page) {
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("keywords", searchStr);
		param.put("since_id", sinceId);
		param.put("page", page + "");

		RequstClient.get(new BaseApplication().getUri("/Search/search_user"),
				param,
				new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseMoreDataOrNetHandlerDR(getResult);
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

	/*
	 * 在后台线程解析用户搜索结果
	 */
	private void parseDataOrNetHandlerDR(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Parsing runs off the main thread; results reach the views only through the
				// handler.
				DRResult drResult = parseDataDR(getResult);
				if (drResult != null) {
					// Code "1" goes to GET_DR_DATA (prompt hidden) and "4053" to GET_DATA (prompt
					// shown); any other code is reported with its server message.
					if ("1".equals(drResult.getCode())) {
						handler.obtainMessage(GET_DR_DATA, drResult).sendToTarget();
					} else if ("4053".equals(drResult.getCode())) {
						handler.obtainMessage(GET_DATA, drResult).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, drResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	private void parseMoreDataOrNetHandlerDR(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				DRResult drResult = parseDataDR(getResult);
				if (drResult != null) {
					// Load-more treats both success codes the same: either one appends.
					if ("1".equals(drResult.getCode())
							|| "4053".equals(drResult.getCode())) {
						handler.obtainMessage(MORE_DATA, drResult).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_MESSAGE, drResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * Any exception from Gson is caught and null is returned, which both callers turn into
	 * NOT_DATA.
	 */
	private DRResult parseDataDR(String getResult) {
		DRResult drResult = null;
		try {
			Gson gson = new Gson();
			drResult = gson.fromJson(getResult, DRResult.class);
		} catch (Exception e) {
		}
		return drResult;
	}

	/**
	 * Closes both the refresh and the load-more indicator, whichever gesture started the request.
	 */
	private void onLoad() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// Resets paging, so the next load-more asks for page 2.
		page = 1;
		getDataByNetDR();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// With nothing listed there is no last id to page from, so the load-more indicator is
		// closed at once.
		if (drDataList != null && drDataList.size() > 0) {
			String since_id = drDataList.get(drDataList.size() - 1).getId();
			// Raised before the request: after a refresh, page goes from 1 to 2, and page=2 is
			// sent with the last user's id as since_id.
			page++;
			getMoreDataByNetDR(since_id, page);
		} else {
			onLoad();
		}
	}

}
