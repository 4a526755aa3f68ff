/*
 * Loads and shows the signed-in user's feed of followed notes in a pull-to-refresh, load-more
 * XListView. The first time the page becomes visible, it waits 200 ms and then calls initView,
 * which sends the first-page request. Every network callback parses the reply into the shared
 * noteList field and passes the result to the main-thread handler, which swaps adapters or appends
 * rows. Load-more uses the id of the last loaded item as the since_id cursor. onload is the common
 * exit that closes the progress dialog and stops the list's refresh and load indicators.
 */
package com.example.qebb.choiceness.fragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.adapter.ChoiceAdapter;
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class AttentionFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener, XListView.IXListViewListener{

	/** 列表控件 */
	private XListView listView;
	private RelativeLayout login_div;
	/** Handler 消息类型 */
	private final int SUCCESS = 1;
	private final int SUCCESS_MORE = 2;
	private final int FAIL = 3;
	// Carries a NoteList whose code was not accepted, so the handler can read its code.
	private final int OTHER_CODE = 5;
	// Carries a single Data rather than a NoteList, which is then put at the top of the list.
	private final int NOW_DATA = 6;
	/** 对话框 */
	private Dialog dialog;
	/** 滚动 id */
	private String nextId = "";
	/** 弹出Windows */
	private static PopupWindow popupWindow;
	// Set true in onCreateView and cleared on the first visibility, so each newly created view
	// loads once.
	private boolean isVisibility;
	private PreferenceUtil preferenceUtil;
	private ImageButton button_delete;
	private int flag = 0;
	private int position;

	public static final String ARG = "arg";
	
	// Replaced by the first page on refresh and grown by load-more; its last element's id is the
	// paging cursor.
	private List<Data> listData;
	private List<Data> moreListData;
	// Written by getNotesListByGson and read straight after it in the same callback.
	private NoteList noteList;
	/** 数据适配 */
	private ChoiceAdapter adapter;
	private UMSocialService mController;
	private List<ZtObj> push_data;
	private DRAdapter drAdapter;
	
	public AttentionFragment() {
			
	}
	
	public AttentionFragment(UMSocialService mController){
		this.mController=mController;
	}
	
	// The position goes into the arguments bundle, but the controller is only passed through the
	// constructor.
	public static AttentionFragment newInstance(int position,UMSocialService controller) {
		AttentionFragment fragment = new AttentionFragment(controller);
		Bundle args = new Bundle();
		args.putInt(ARG, position);
		fragment.setArguments(args);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Needs arguments to have been set, as newInstance does.
		position = getArguments().getInt(ARG, 0);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		isVisibility = true;
		mView = inflater.inflate(R.layout.fragment_chonice_layout, container, false);

		return mView;
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// getNotesInfo reads the tokens through this field, so it has to be set before the delayed
		// load runs.
		preferenceUtil = PreferenceUtil.getInstance(getActivity());
		preferenceUtil.saveInt("reflush_flag", 123);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext=getActivity();
		mActivity=getActivity();
		findViewById();
		// 页面在视图建好之前已可见（从第一个标签直接点第三个），在此补做首次加载
		if (getUserVisibleHint()) setUserVisibleHint(true);
	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// 首次可见时延迟加载数据
		if (isVisibleToUser) {
			if (isVisibility) {
				isVisibility = false;
				// The load runs on the fragment's main-thread handler 200 ms later, so the dialog
				// and list are touched on the UI thread.
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						initView();
					}
				}, 200);
			}
		}
		
		super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * 解析SD卡中的json
	 * 
	 * @param jsonStr
	 * @return
	 */
	private Data parseSDcardJson(String jsonStr) {
		// Stays null when the text can't be parsed; the user is shown a toast instead.
		Data data = null;
		Gson gson = new Gson();
		try {
			data = gson.fromJson(jsonStr, Data.class);
		} catch (Exception e) {
			showShortToast("结果不能解析");
		}
		
		return data;
	}

	@Override
	protected void initView() {
		// 显示网络数据
		getNotesInfo();
	}
	
	private void getNotesInfo() {
		// Closed by onload, which runs from the handler or from the request's finish and failure
		// callbacks.
		dialog = MyDialog.showProgressBarDialog(mContext);
		dialog.show();
		
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(mContext, "oauth_token_secret", "");
		
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		
		// First-page request: it has no since_id, unlike getMoreNotesInfo.
		RequstClient.get(new BaseApplication().getUri("/Scenic/get_follow_notes"), param, new LoadCacheResponseLoginouthandler(
				mContext, new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						String result = data.toString();
						getNotesListByGson(result);
						if (noteList != null) {
							// Codes 1 and 4031 both count as a first-page success. Any other
							// parsed code goes to OTHER_CODE, and an unparseable reply goes to
							// FAIL.
							if ("1".equals(noteList.getCode()) || "4031".equals(noteList.getCode())) {
								handler.obtainMessage(SUCCESS, noteList).sendToTarget();
							} else {
								handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
							}
						} else {
							handler.sendEmptyMessage(FAIL);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Log.e("TAG", "错误的数据" + message);
						// onload may run again from onFinish; this is harmless because it nulls
						// the dialog after closing it.
						onload();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onload();
					}
				}));
	}
	
	private void getMoreNotesInfo(String nextId) {
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(mContext, "oauth_token_secret", "");
		
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// Cursor: the id of the last item already shown, so the server returns what follows it.
		param.put("since_id", nextId);
		
		RequstClient.get(new BaseApplication().getUri("/Scenic/get_follow_notes"), param, new LoadCacheResponseLoginouthandler(
				mContext, new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						String result = data.toString();
						getNotesListByGson(result);
						// An unparseable reply sends no message here; onFinish still stops the
						// loading footer.
						if (noteList != null) {
							if ("1".equals(noteList.getCode())) {
								handler.obtainMessage(SUCCESS_MORE, noteList).sendToTarget();
							} else {
								handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
							}
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						Log.e("TAG", "错误的数据" + message);
						showShortToast(R.string.network_not_well);
						onload();
					}

					@Override
					public void onFinish() {
						super.onFinish();
						onload();
					}
				}));
	}
	
	private String getJsonString(Object obj) {
		// Returns an empty string if serialisation throws.
		String jsonInfo = "";
		Gson gson = new Gson();
		try {
			jsonInfo = gson.toJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return jsonInfo;
	}
	
	private void getNotesListByGson(String result) {
		Gson gson = new Gson();
		
		try {
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			// Setting null on failure is how callers tell a bad reply from a good one.
			noteList = null;
			Log.e("AttentionFragment", "result is not parse");
		}
	}

	public void stop(View v) {
	}

	@Override
	protected void findViewById() {
		// Starts empty rather than null, so load-more and taps before the first reply see a size
		// of zero.
		listData = new ArrayList<Data>();
		listView = (XListView) findViewById(R.id.choice_xListView);
		listView.setOnItemClickListener(this);
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	/**
	 * 加载完成
	 * 
	 */
	private void onload() {
		// Nulling the dialog lets onload be called several times for one request.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		listView.stopRefresh();
		listView.stopLoadMore();
		// The refresh label shows the current time in 24-hour form, for example "14:05".
		listView.setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// For NOW_DATA the object is a Data, so noteList is null in that case.
			NoteList noteList = msg.obj instanceof NoteList ? (NoteList) msg.obj : null;
			switch (msg.what) {
			case SUCCESS:
				if(noteList!=null){
					listView.setHasNext(noteList.isHas_next());
					// Clears the old adapter before one of the two new adapters is set.
					listView.setAdapter(null);
					listData = noteList.getData();
					push_data=noteList.getPush_data();
					if(listData!=null&&listData.size()>0){
					adapter = new ChoiceAdapter(listData,
							mContext, getActivity(), listView,mController);
					   listView.setAdapter(adapter);
					}
					// 有推荐达人时改为显示推荐列表
					if(push_data!=null&&push_data.size()>0){
						listView.setAdapter(null);
						drAdapter=new DRAdapter(push_data,
								mContext,mActivity);
						listView.setAdapter(drAdapter);
					}
				}
				onload();
				break;
			case SUCCESS_MORE:
				if(noteList!=null){
					listView.setHasNext(noteList.isHas_next());
					moreListData=noteList.getData();
					// A page is appended only if it brings at least one item not already listed. A
					// page that repeats only known items is dropped silently, and only an empty
					// page shows "no more".
					if(moreListData!=null&&moreListData.size()>0&&!listData.containsAll(moreListData)){
						listData.addAll(moreListData);
						adapter.setListData(listData);
						adapter.notifyDataSetChanged();
					}else if(moreListData==null||moreListData.size()==0){
						showShortToast(R.string.no_more);
					}
				}
				onload();
				break;
			case OTHER_CODE:
				// Safe to dereference because OTHER_CODE is always sent with a NoteList.
				if("2029".equals(noteList.getCode())){
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			case FAIL:
				onload();
				break;
			case NOW_DATA:
				Data data = (Data) msg.obj;
				if (listData != null) {
					// Added at index 0 only if it is not already in the list; the adapter is
					// refreshed either way.
					if (!listData.contains(data)) {
						listData.add(0, data);
					}
					adapter.setListData(listData);
					adapter.notifyDataSetChanged();
				}
				onload();
				break;
			// An unnamed message code that only stops the indicators.
			case 7:
				onload();
				break;
			}
		}
	};

	@Override
	public void onItemClick(final AdapterView<?> parent, final View view, final int index,
			final long rowId) {
		if (listData != null && listData.size() > 0) {
			try {
				// List positions are offset by one, so index 1 maps to listData[0]. The catch
				// swallows any index that falls outside the data, such as 0.
				Data data = listData.get(index - 1);
				String id=data.getId();
				Bundle bun = new Bundle();
				bun.putString("since_id", id);
				bun.putInt("position", index);
				openActivity(DetailsActivity.class, bun);
			} catch (Exception e) {
				
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		
	}
	
	public int getStatusBarHeight() {
		int result = 0;
		// Asks the platform for its status bar dimension; the method returns 0 if that resource id
		// is not found.
		int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	
	// Parses into the same shared noteList field and shows a toast on failure, but it leaves the
	// old value in place.
	private void getInfoByGson(String jsonStr) {
		Gson gson = new Gson();
		try {
			noteList = gson.fromJson(jsonStr, NoteList.class);
		} catch (Exception e) {
			showLongToast("获取资料失败 !");
		}
	}

	@Override
	public void onLoadMore() {
		// With no network or nothing loaded yet, this only stops the loading footer, because there
		// is no cursor to page from.
		if (NetWorks.isNetworkConnected(mContext)) {
			if (listData != null && listData.size() > 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						// The cursor is read when the delayed task runs, one second later, so it
						// reflects listData at that moment.
						nextId = listData.get(listData.size() - 1).getId();
						getMoreNotesInfo(nextId);
					}
				}, 1000);
			} else {
				onload();
			}
		} else {
			onload();
		}
	}

	@Override
	public void onRefresh() {
		  // Pull-to-refresh reloads the first page and shows a new progress dialog.
		  getNotesInfo();
	}


}
