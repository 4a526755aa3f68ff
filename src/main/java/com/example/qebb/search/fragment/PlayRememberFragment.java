/*
 * Runs a note search and shows the results in a pull-to-refresh list. The keywords, area_id and
 * cid come from the constructor or, after recreation, from the arguments bundle. Requests go to
 * /Search/search_notes with the stored oauth tokens. Each response is parsed by Gson into the
 * shared noteList field and posted to the handler, which builds or extends the ChoiceAdapter on
 * the main thread. Pull-down repeats the first query and replaces the rows; pull-up sends since_id
 * and appends. Most handler branches end in onload, which closes the indicators on the layout last
 * passed to a listener callback.
 */
package com.example.qebb.search.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.adapter.ChoiceAdapter;
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.choiceness.bean.recomment.DRData;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMSocialService;

import java.util.ArrayList;
import java.util.List;

/**
 * 随处记Fragment
 */
@SuppressLint("HandlerLeak")
public class PlayRememberFragment extends BaseFragment implements View.OnClickListener,
		PullToRefreshLayout.OnRefreshListener, AdapterView.OnItemClickListener {

	/** Fragment当前状态将要保存到的键。 */
	public static final String ARG = "arg";
	// 颁布状态值
	private final int SUCCESS = 1;// 请求成功
	private final int SUCCESS_MORE = 2;
	private final int FAIL = 3;// 请求失败
	private final int MORE_FAIL = 4;// 加载更多失败
	/**
	 * Sent for a parsed response whose code is neither "1" nor "4036"; the handler reads its code.
	 */
	private final int OTHER_CODE = 5;
	/**
	 * Only load-more sends this when parsing fails; the first load sends FAIL instead, which shows
	 * no toast.
	 */
	private final int NOT_DATA = 6;// 解析数据失败

	// 控件
	private PullableListView listView;
	// Adapter
	private List<Data> listData;
	/**
	 * Page returned by the latest load-more; it is appended to listData rather than replacing it.
	 */
	private List<Data> moreListData;
	private DRAdapter drAdapter;
	/**
	 * Created only when a SUCCESS message carries at least one row; SUCCESS_MORE appends through
	 * this same instance.
	 */
	private ChoiceAdapter adapter;
	// Bean
	private NoteList noteList;
	// share
	private PreferenceUtil preferenceUtil;

	/** 通过唯一的ID标识 */
	private int flag = 10;

	/**
	 * notes_id of the last row shown, set in onLoadMore and sent as since_id.
	 */
	private String nextId = "";
	private String searchStr;
	private String area_id;
	private String cid;
	/**
	 * Stays null until the first onRefresh or onLoadMore, so onload does nothing after the initial
	 * load.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	private LinearLayout linear_search_prompt;
	private List<DRData> push_data;

	/**
	 * 分享控制器
	 */
	private UMSocialService mController;

	/**
	 * The values go into both the fields and the arguments, so the no-arg constructor can restore
	 * them later; mController is not put in the bundle.
	 */
	public PlayRememberFragment(String searchStr, String area_id, String cid,
			UMSocialService mController) {
		this.area_id = area_id;
		this.searchStr = searchStr;
		this.cid = cid;
		this.mController = mController;
		Bundle args = new Bundle();
		args.putString("searchStr", searchStr);
		args.putString("area_id", area_id);
		args.putString("cid", cid);
		setArguments(args);
	}
	/**
	 * The framework recreates fragments through this constructor; searchStr, area_id and cid then
	 * come back from the arguments, and mController stays null.
	 */
	public PlayRememberFragment(){}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.activity_ambitus, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mActivity = getActivity();
		// Arguments take priority over the fields, since after recreation only the bundle holds
		// the search values.
		if (getArguments() != null) {
			searchStr = getArguments().getString("searchStr");
			area_id = getArguments().getString("area_id");
			cid = getArguments().getString("cid");
		}
		// Must run before initView: the request callbacks use listView and linear_search_prompt.
		findViewById();
		initView();
	}

	@Override
	protected void initView() {
		getNotesInfo();
	}

	/**
	 * 获取便签数据
	 */
	private void getNotesInfo() {
		// preferenceUtil is first assigned here, and getMoreNotesInfo relies on it, so a load-more
		// only works after this method has run once.
		preferenceUtil = PreferenceUtil.getInstance(mContext);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("keywords", searchStr);
		param.put("area_id", area_id);
		param.put("cid", cid);
		// 访问服务器
		RequstClient.get(
				new BaseApplication().getUri("/Search/search_notes"), param,
				new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						String result = getResult.toString();
						// json解析
						getNotesListByGson(result);
						if (noteList != null) {

							// Code "1" hides the prompt, and "4036" shows it. Both still send
							// SUCCESS, so the list is rebuilt from whatever data the response
							// holds.
							if ("1".equals(noteList.getCode())) {
								linear_search_prompt.setVisibility(View.GONE);
								handler.obtainMessage(SUCCESS, noteList).sendToTarget();
							} else if ("4036".equals(noteList.getCode())) {
								// 设置搜索提示
								linear_search_prompt.setVisibility(View.VISIBLE);
								handler.obtainMessage(SUCCESS, noteList).sendToTarget();
							} else {
								// 其他返回码
								handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
							}
						} else {
							// Reached only when parsing fails; the handler just closes the
							// indicators.
							handler.sendEmptyMessage(FAIL);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						//服务器连接失败
						PlayRememberFragment.this.showShortToast(R.string.network_not_well);
						// A network failure closes the indicators directly here, without going
						// through the handler.
						onload();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));
	}
	/**
	 * 更多note数据
	 */
	private void getMoreNotesInfo() {
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(mContext,
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// Paging key: the server is asked for notes after the last row already shown.
		param.put("since_id", nextId);
		param.put("keywords", searchStr);
		param.put("area_id", area_id);
		param.put("cid", cid);
		RequstClient.get(
				new BaseApplication().getUri("/Search/search_notes"), param,
				new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						String result = getResult.toString();
						// json解析
						getNotesListByGson(result);
						if (noteList != null) {

							if ("1".equals(noteList.getCode())) {
								handler.obtainMessage(SUCCESS_MORE, noteList).sendToTarget();
							}else if ("4036".equals(noteList.getCode())) {
								// Code 4036 on a load-more goes through SUCCESS_MORE, so the rows
								// already loaded are kept.
								handler.obtainMessage(SUCCESS_MORE, noteList).sendToTarget();
							} else {
								// 其他返回码
								handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
							}
						} else {

							handler.sendEmptyMessage(NOT_DATA);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						//服务器连接失败
						PlayRememberFragment.this.showShortToast(R.string.network_not_well);
						onload();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}

				}));
	}

	/**
	 * Overwrites the shared noteList field on every response. A JSON error sets it to null, which
	 * the callers treat as a parse failure.
	 */
	private void getNotesListByGson(String result) {
		// 1:创建 Gson
		Gson gson = new Gson();
		try {
			// 2.生成实体对象
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			noteList = null;
			Log.e("AttentionFragment", "result is not parse");
		}
	}

	/**
	 * 各种Handler的处理
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// This local copy shadows the noteList field, so a later parse cannot change the
			// message being handled.
			NoteList noteList = (NoteList) msg.obj;
			switch (msg.what) {

			//有值时。展示
			case SUCCESS:
				if (noteList!=null) {
					// Detaches the old adapter first. If the new data is empty, the list stays
					// blank, and the adapter field keeps the old instance.
					listView.setAdapter(null);
					listData = noteList.getData();
					if(listData != null && listData.size() > 0){
						adapter = new ChoiceAdapter(listData, mContext,
								getActivity(), listView, flag,mController);
						listView.setAdapter(adapter);
					}
				} 
				onload();
				break;
				//追加
			case SUCCESS_MORE:
				if (noteList != null) {
					moreListData = noteList.getData();
					if (moreListData != null && moreListData.size() > 0
							&& !listData.containsAll(moreListData)) {
						listData.addAll(moreListData);
						adapter.setListData(listData);
						adapter.notifyDataSetChanged();
					}else if(moreListData == null || moreListData.size() == 0){
						//展示没有更多
						PlayRememberFragment.this.showShortToast(R.string.no_more);
					}
				}
				onload();
				break;
				//请求失败（onload）
			case FAIL:
				onload();
				break;
				//加载更多失败时重新请求
			case MORE_FAIL:
				getMoreNotesInfo();
				break;
			case OTHER_CODE:
				// Among the other codes, only "2029" gets a toast; all of them still close the
				// indicators.
				if("2029".equals(noteList.getCode())){
					showShortToast("没有更多数据");
				}
				onload();
				break;
			case NOT_DATA:
				showShortToast("解析数据失败！！");
				onload();
				break;
			default:
				break;
			}
		}

	};

	/**
	 * 控件初始化
	 */
	@Override
	protected void findViewById() {
		((PullToRefreshLayout) findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		// Starts with an empty list, so onLoadMore sends no request until a first page has
		// arrived.
		listData = new ArrayList<Data>();
		// 加载提示
		linear_search_prompt = (LinearLayout) findViewById(R.id.linear_search_prompt);
		listView = (PullableListView) findViewById(R.id.xlistview_ambitus);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
	}
	
	public void stop(View v){
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// datalist 只要大于0，就有这个值
		if (listData != null && listData.size() > 0) {
			// The tapped position is used directly as the index. The bundle carries that row's id
			// as since_id, position minus one, and flag as method_click.
			Data data = listData.get(position);
			String id_str = data.getId();
			Bundle bun = new Bundle();
			bun.putString("since_id", id_str);
			bun.putInt("position", position - 1);
			bun.putInt("method_click", flag);
			openActivity(DetailsActivity.class,bun);
		}	
	}

	
	
	/**
	 * 状态栏高度
	 * 
	 * @return
	 */
	public int getStatusBarHeight() {
		// Looks up the platform's status_bar_height dimension and returns 0 when the resource id
		// is not found.
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// A refresh repeats the first query without since_id, so the SUCCESS branch replaces every
		// row.
		getNotesInfo();
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		//没有连接网络的时候返回
		if(!NetWorks.isNetworkConnected(mContext)){
			onload();
			return;
		}
		if (listData != null && listData.size() > 0) {
			// For example, with 20 rows, the 20th row's notes_id becomes since_id for the next
			// page.
			nextId = listData.get(listData.size() - 1).getNotes_id();
			getMoreNotesInfo();
		}else{
			// An empty list has no last id to page from, so the load-more indicator is simply
			// closed.
			onload();
		}
	}
	private void onload() {
		// Both finish calls run together because the same helper ends a refresh and a load-more
		// alike.
		if(pullToRefreshLayout != null){
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
}
