/*
 * Shows a paged list of places for one category, fetched from the "/Search/search_scenic" endpoint
 * using stored OAuth tokens, the saved location and the cid passed in the launching intent's
 * extras. Each network success hands the JSON body to a new worker thread, which parses it with
 * Gson and posts a code to the main-thread handler. The handler then replaces or extends the
 * shared scenicLists and its adapter. Pull-to-refresh resets page to 1 and reloads, while pull-up
 * raises page and asks for the items after the last shown id. A failed request retries after ten
 * seconds, and onDestroy empties the handler's queue.
 */
package com.example.qebb.placemodule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.adapter.AmbitusAdapter;
import com.example.qebb.placemodule.bean.ambitus.AmbitusData;
import com.example.qebb.placemodule.bean.ambitus.AmbitusScenicList;
import com.example.qebb.search.CreatePlayPlaceActivity;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;

/**
 * 排序
 */
@SuppressLint("HandlerLeak")
public class SortPlaceActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener {
	
	private Context mContext;
	
	/**
	 * Re-read from the "position_my" preferences before every request and sent as pos_num, so a
	 * moved position applies on the next load.
	 */
	private String location;
	
	private Intent intent;
	/**
	 * Message codes for handler. MORE_DATA also serves as arg1 on OTHER_MESSAGE and NOT_DATA to
	 * mark a failed load-more, which tells the handler to undo the page increment.
	 */
	private final int GET_DATA=1;
	private final int OTHER_MESSAGE=2;
	private final int NOT_DATA=3;
	private final int MORE_DATA=4;
	private final int SEARCH_NOT_RESULT=5;
	
	private LinearLayout linear_top_ok;
	private Button leftButton;
	private Button rightButton;
	private Button button_create_playarea;
	private RelativeLayout relative_search_prompt;
	private PullableListView xlistview_ambitus;
	private TextView say_1;
	private SpannableString msp;
	
	
	private String cate_name;
	private String cid;
	/**
	 * Nothing in this class reassigns it, so the request always sends an empty keywords value and
	 * the create screen receives an empty string.
	 */
	private String searchStr = ""; // 分类列表没有搜索词
	/**
	 * Page of the latest load-more request. onLoadMore raises it before sending, and the handler
	 * lowers it again when that request brings nothing back.
	 */
	private int page=1;
	/**
	 * Backs the adapter. It stays null until the first successful load, which is why onLoadMore
	 * and the item click depend on it being filled.
	 */
	private List<AmbitusScenicList> scenicLists;
	private List<AmbitusScenicList> morelist;
	private AmbitusAdapter ambitusAdapter;
	private AmbitusData ambitusData;
	private PullToRefreshLayout pullToRefreshLayout;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ambitus);
		mContext=this;
		findViewById();
		initView();
	}
	
	@Override
	protected void findViewById() {
		// The layout itself is only stored once a refresh or load-more callback fires, so the
		// automatic first load has no spinner to stop.
		PullToRefreshLayout ptrl = (PullToRefreshLayout) findViewById(R.id.refresh_view);
		ptrl.setOnRefreshListener(this);
		
		
		intent=getIntent();
		// The launching intent must carry extras; cid and cate_name may still be missing and then
		// stay null.
		Bundle bun=intent.getExtras();
		cid=bun.getString("cid");
		cate_name=bun.getString("cate_name");
		
		linear_top_ok = (LinearLayout) findViewById(R.id.linear_top_ok);
		linear_top_ok.setVisibility(View.VISIBLE);
		leftButton = (Button)findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button)findViewById(R.id.registerbut_navigation);
		rightButton.setVisibility(View.GONE);
		// A missing or empty category name falls back to the default title string.
		if(cate_name==null||"".equals(cate_name)){
			leftButton.setText(R.string.ambitus_string);
		}else{
			leftButton.setText(cate_name);
		}
		
		relative_search_prompt= (RelativeLayout) findViewById(R.id.relative_search_prompt);
		say_1=(TextView) findViewById(R.id.say_1);
		
		button_create_playarea= (Button) findViewById(R.id.button_create_playarea);
		
		xlistview_ambitus= (PullableListView) findViewById(R.id.xlistview_ambitus);
		// The first load starts here, before initView attaches click listeners. The result arrives
		// asynchronously, so the listeners are in place by then.
		getDataByNet();
	}
	
	/**
	 * 数据请求
	 * 
	 */
	private void getDataByNet(){
		//GET参数
		location=PreferenceUtil.getInstance(mContext, "position_my").getString("location", "");
		// Tokens come from the default preference file, and missing ones are sent as empty
		// strings.
		PreferenceUtil preferenceUtil=PreferenceUtil.getInstance(mContext);
		String oauth_token=preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret=preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param=new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("keywords",searchStr);
		param.put("pos_num", location);
		param.put("cid", cid);
		// Always asks for page 1 regardless of the page field, and onRefresh resets that field to
		// match.
		param.put("page", "1");
		RequstClient.get(new BaseApplication().getUri("/Search/search_scenic"), param, new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
			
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
				//自动请求数据
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A request still running at destroy fails after onDestroy cleared the
						// handler, so the retry it posts stops here.
						if (!isFinishing()) {
							getDataByNet();
						}
					}
				}, 10000);
				// Stops any running spinner right away. Every further failure schedules another
				// retry ten seconds later.
				onload();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	
	/**
	 * 数据请求
	 * 
	 * @param since_id
	 * @param page
	 */
	private void getMoreDataByNet(final String since_id,final int page){
		//GET参数
		location=PreferenceUtil.getInstance(mContext, "position_my").getString("location", "");
		PreferenceUtil preferenceUtil=PreferenceUtil.getInstance(mContext);
		String oauth_token=preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret=preferenceUtil.getString("oauth_token_secret", "");
		RequestParams param=new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("keywords", searchStr);
		// The id of the last item currently shown, so the server can continue after it.
		param.put("since_id", since_id);
		param.put("pos_num", location);
		param.put("cid", cid);
		param.put("page", page+"");
		RequstClient.get(new BaseApplication().getUri("/Search/search_scenic"), param, new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
			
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
				showShortToast(R.string.network_not_well);
				//自动请求数据
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						// A request still running at destroy fails after onDestroy cleared the
						// handler, so the retry it posts stops here.
						if (!isFinishing()) {
							// The retry reuses the captured since_id and page, so the page number
							// is not raised a second time.
							getMoreDataByNet(since_id, page);
						}
					}
				}, 10000);
				onload();
			}
			@Override
			public void onFinish() {
				super.onFinish();
			}
		}));
	}
	
	
	/**
	 * Runs on the main thread because it is created while the activity is built. Worker threads
	 * send a code with their own parse result attached, and each case reads that result.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			// obj is null for NOT_DATA, and the SEARCH_NOT_RESULT branch does not read it. Only
			// the other cases use the parsed result.
			AmbitusData ambitusData = (AmbitusData) msg.obj;
			
			switch (msg.what) {
			case GET_DATA:
				relative_search_prompt.setVisibility(View.GONE);
				List<AmbitusScenicList> newList = ambitusData.getScenic_list();
				// An empty result keeps the old list and adapter, so a refresh that returns
				// nothing leaves the previous places on screen.
				if (newList != null && newList.size() > 0) {
					scenicLists = newList;
					ambitusAdapter = new AmbitusAdapter(scenicLists,mContext);
					xlistview_ambitus.setAdapter(ambitusAdapter);
				}else{// 该分类下没有数据
					Log.e("TAG", "list is null");
				}
				
				onload();
				break;
			case OTHER_MESSAGE:
				// A load-more that brought nothing gives its page number back.
				if (msg.arg1 == MORE_DATA) {
					page--;
				}
				SortPlaceActivity.this.showShortToast(ambitusData.getMessage());
				onload();
				break;
			case NOT_DATA:
				// Only the load-more parser sets arg1 to MORE_DATA. The first-load parser sends an
				// empty message, so arg1 is 0 and page is left alone.
				if (msg.arg1 == MORE_DATA) {
					page--;
				}
				SortPlaceActivity.this.showShortToast("结果不能解析  !!");
				onload();
				break;
			case MORE_DATA:
				
				// Appends to the same list the adapter shows. For example, after a page 2 request
				// returns 10 items, 10 rows become 20. If it returns none, page drops from 2 back
				// to 1.
				morelist = ambitusData.getScenic_list();
				if (morelist != null && morelist.size() > 0) {
					scenicLists.addAll(morelist);
					ambitusAdapter.setScenicLists(scenicLists);
					ambitusAdapter.notifyDataSetChanged();
				} else {// 没有数据 不做处理
					page--;
					SortPlaceActivity.this.showShortToast(R.string.no_more);
				}

				onload();
				break;
			// Sent when the server answers with code "4037". The empty-result prompt is shown over
			// the list.
			case SEARCH_NOT_RESULT:
					onload();
					relative_search_prompt.setVisibility(View.VISIBLE);
					try {
						msp = new SpannableString(getResources().getString(R.string.search_play_area_say)); // 设置字体大小 true表示单位是sp
						// Sets the first 9 characters of the resource string to 16sp. setSpan
						// throws if the string is shorter than that, and the catch below absorbs
						// it.
						msp.setSpan(new AbsoluteSizeSpan(16,true), 0, 9,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						say_1.setText(msp);

					} catch (Exception e) {
							Log.e("PlayAreaFragment",e.getMessage()+"");
					}
				break;

			default:
				break;
			}
		}
	};
	
	
	
	/**
	 * Parses the body off the main thread. Code "1" gives GET_DATA, "4037" gives
	 * SEARCH_NOT_RESULT, any other code gives OTHER_MESSAGE, and an unparsable body gives
	 * NOT_DATA.
	 */
	private void parseDataOrHandler(final String getResult){
		new Thread(new Runnable() {
			@Override
			public void run() {
				AmbitusData ambitusData=SortPlaceActivity.this.parseData(getResult);
				if(ambitusData!=null){
					if("1".equals(ambitusData.getCode())){
						//结果获取成功
						handler.obtainMessage(GET_DATA, ambitusData).sendToTarget();
					}else if("4037".equals(ambitusData.getCode())){
						//没有搜索结果
						handler.obtainMessage(SEARCH_NOT_RESULT, ambitusData).sendToTarget();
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
	 * Unlike the first-load parser, it has no "4037" branch. Every non-"1" code and every parse
	 * failure carries arg1 MORE_DATA, so the handler rolls page back.
	 */
	private void parseMoreDataOrHandler(final String getResult){
		new Thread(new Runnable() {
			@Override
			public void run() {
				AmbitusData ambitusData=SortPlaceActivity.this.parseData(getResult);
				if(ambitusData!=null){
					if("1".equals(ambitusData.getCode())){
						//结果获取成功
						handler.obtainMessage(MORE_DATA, ambitusData).sendToTarget();
					}else{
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
	 * @param getResult
	 */
	private AmbitusData parseData(String getResult) {
		// Stays null when Gson throws, and Gson also returns null for an empty body. Both cases
		// become NOT_DATA in the callers.
		AmbitusData ambitusData=null;
		try {
			Gson gson=new Gson();
			ambitusData=gson.fromJson(getResult, AmbitusData.class);
		} catch (Exception e) {
			Log.e("AmbitusActivity", "结果不能解析");
		}
		return ambitusData;
	}
	
	@Override
	protected void initView() {
		xlistview_ambitus.setOnItemClickListener(listener);
		button_create_playarea.setOnClickListener(this);
		leftButton.setOnClickListener(this);
	}
	
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			// The click position indexes directly into scenicLists, and the chosen item's id is
			// passed on as "pid".
			String pid=scenicLists.get(arg2).getId();
			Bundle bun=new Bundle();
			bun.putString("pid", pid);
			SortPlaceActivity.this.openActivity(PlayPlaceActivity.class, bun);
			SortPlaceActivity.this.transitionLeft();
		}
	};
	
	
	/**
	 * 停止刷新控件
	 */
	private void onload() {
		// Stays null until the user's first pull gesture.
		if (pullToRefreshLayout != null) {
			// Both gestures are finished because the same helper ends whichever one started the
			// request.
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		page = 1;
		getDataByNet();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout = pullToRefreshLayout;
		// With no list yet, there is no last id to continue from, so it only stops the spinner and
		// leaves page unchanged.
		if(scenicLists!=null&&scenicLists.size()>0){
			String since_id=scenicLists.get(scenicLists.size()-1).getId();
			// For example, page goes from 1 to 2, and that value is sent along with the last
			// item's id.
			page+=1;
			getMoreDataByNet(since_id,page);
		}else{
			onload();
		}
	}
	
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		// The left title button acts as back: it finishes with the rightward transition.
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.button_create_playarea:
			Bundle bun=new Bundle();
			bun.putString("searchStr", searchStr);
			openActivity(CreatePlayPlaceActivity.class, bun);
			transitionLeft();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key finishes with the same transition as the title button. The event is still
		// passed on to super.onKeyUp.
		if (keyCode == KeyEvent.KEYCODE_BACK) {//监听返回键
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued result messages and pending retries so neither runs after destroy.
		if(handler!=null){
			handler.removeCallbacksAndMessages(null);
		}
	}
}
