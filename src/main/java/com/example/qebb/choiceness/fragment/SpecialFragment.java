/*
 * Shows the chosen-content page: a looping picture banner above a sectioned list of topics, notes
 * and users, with each row or banner picture opening a matching detail screen. On start it reads
 * the cached response from "zt.txt" on a worker thread and hands it to the main-thread handler as
 * message 123. A cached result with code "1" is drawn at once, and a network fetch follows after
 * 500 ms. An empty, unreadable or unsuccessful cache goes straight to the network. A parsed
 * network reply is stored in ztResult, written back to the cache when its code is "1", and then
 * drawn through message 456. The worker threads and the handler share ztResult, choice_pics and
 * ztObjs, and each thread posts a message only after it has set ztResult.
 */
package com.example.qebb.choiceness.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.ZDetailActivity;
import com.example.qebb.choiceness.activity.ZDetailNotesActivity;
import com.example.qebb.choiceness.adapter.ChioceNoteAdapter;
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.choiceness.adapter.SpecialAdapter;
import com.example.qebb.choiceness.bean.recomment.TopList;
import com.example.qebb.choiceness.bean.recomment.Topic;
import com.example.qebb.choiceness.bean.recomment.ZTResult;
import com.example.qebb.choiceness.bean.recomment.ZtObj;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.playmodule.activity.ActiveDetailActivity;
import com.example.qebb.playmodule.activity.MotherLookActivity;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.views.scroll.AutoScrollViewPager;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SpecialFragment extends BaseFragment implements View.OnClickListener,XListView.IXListViewListener {
	
	public static final String ARG="arg";
	/**
	 * The handler's message codes. The handler also uses the bare numbers 55 (hide the loading
	 * view and stop the refresh), 123 (cached text has been read) and 456 (a network reply has
	 * been parsed and the cache write has been tried).
	 */
	private final int GET_DATA=1;
	private final int OTHER_MESSAGE=2;
	private final int NOT_DATA=3;
	private final int SD_OTHER_MESSAGE=6;
	private final int SD_NOT_DATA=7;
	private int position;
	private RelativeLayout relative_loading;				//网络错误时的加载失败界面
	private ProgressBar imageView_loading;
	private TextView textView_loading;
	private LinearLayout linear_loading_top;
	private Animation anim;
	
	private XListView choice_xListView;
	private RelativeLayout relative_myPager;
	private AutoScrollViewPager myPager;
	private LinearLayout ovalLayout;
	private List<ZtObj> ztdata;
	private List<ZtObj> ztObjs;
	private View headerView;
	
	//专题,专题图片,文集
	private SpecialAdapter adapter;
	private DRAdapter drAdapter;
	private ChioceNoteAdapter chioceNoteAdapter;
	
	private List<ZtObj> return_data;
	private List<ZtObj> drDataList;
	
	
	//大家向往的View
	private ListView noscrollList_dr;
	//文集的加载更多
	private ListView noscrollList_wj;
	//专题图片的加载更多
	private ListView noscrollList_zt;
	
	
	private SpecialFragment recommendAdapter;
	private List<TopList> choice_pics;
	/**
	 * Set to true by each onCreateView and cleared after the delayed initView is posted, so that
	 * delayed call is scheduled at most once per created view.
	 */
	private boolean isVisibility;
	/**
	 * Latest parsed response. Worker threads set it and then post a message, and the handler reads
	 * it on the main thread after that message arrives.
	 */
	private ZTResult ztResult;
	
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// The first time the page becomes visible after its view is created, initView runs again
		// 200 ms later on the handler's thread. This re-attaches the retry and row-click
		// listeners.
		if(isVisibleToUser&&isVisibility){
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					initView();
				}
			}, 200);
			
			isVisibility=false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	
	public static SpecialFragment newInstance() {
		return new SpecialFragment();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Re-armed for every new view, so a recreated view also gets the delayed initView from
		// setUserVisibleHint.
		isVisibility=true;
		
		mView = inflater.inflate(R.layout.fragment_special, container, false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Must be assigned before findViewById, because header inflation and the cache read there
		// use mContext.
		mContext = getActivity();
		mActivity=getActivity();
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		
		imageView_loading=(ProgressBar)findViewById(R.id.imageView_loading);
		relative_loading=(RelativeLayout)findViewById(R.id.relative_loading);
		linear_loading_top=(LinearLayout)findViewById(R.id.linear_loading_top);
		// The top loading strip is never shown on this page. Only relative_loading and its retry
		// text are used.
		linear_loading_top.setVisibility(View.GONE);
		textView_loading=(TextView)findViewById(R.id.textView_loading);
		
	
		
		//标签、文集
		ztObjs = new ArrayList<ZtObj>();
		choice_xListView=(XListView)findViewById(R.id.choice_xListView);
		
		// The banner header is added here, before the handler sets any adapter. List positions
		// therefore start with the pull-refresh header, then this banner, then the data rows.
		headerView=LayoutInflater.from(mContext).inflate(R.layout.special_header_layout, null);
		ovalLayout = (LinearLayout) headerView.findViewById(R.id.vb);
		myPager = (AutoScrollViewPager) headerView.findViewById(R.id.myPager);
		relative_myPager = (RelativeLayout) headerView.findViewById(R.id.relative_myPager);
		choice_xListView.setPullLoadEnable(true);
		choice_xListView.setXListViewListener(this);
		choice_xListView.addHeaderView(headerView);
		
		// 首先检测本地SD中有无数据 没有则网络请求,有则先显示数据不处理缓存
		getSdCardData();

	}
	/**
	 * 获取Sd卡中的数据
	 */
	private void getSdCardData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SDcardRW sdcardRW;
				try {
					// Any failure to open or read the cache skips the handler and starts the
					// network fetch directly from this worker thread.
					sdcardRW = SDcardRW.initSDcardRW();
					String data = sdcardRW.readDate("zt.txt",mContext);
					// The text may be null or empty. Message 123 decides between parsing it and
					// fetching from the network.
					Message msg = handler.obtainMessage(123,data);
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
					getDataByNetZT();
				}
				
			}
		}).start();
	}
	@Override
	protected void initView() {
		
		// The retry text is the error prompt. Tapping it shows the spinner again and repeats the
		// network fetch.
		textView_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				textView_loading.setText(R.string.loading_point);
				imageView_loading.setVisibility(View.VISIBLE);
				getDataByNetZT();
			}
		});
		
		//listview的点击事件
		choice_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// Subtracts the two header rows. For example, tapped position 3 maps to ztObjs
				// index 1, the first topic after the topic section's title row.
				int index = arg2-2;
				// the refresh header and the banner row map to no item
				if (index < 0 || index >= ztObjs.size()) return;
				ZtObj ztObj=  ztObjs.get(index);
				
				Bundle bun;
				String tid;
				
				// Section title rows built by initList have stype 10, which matches no case, so
				// tapping one does nothing.
				switch (ztObj.getStype()) {
				//专题
				case 1:
					Topic topic = ztObj.getTopic();					
					String atype=ztObj.getAtype();
					bun = new Bundle();
					//通过atype的值来判断 跳转到详情还是活动详情
					if("1".equals(atype))
					{
						bun.putString("id", topic.getId());
						if ("1".equals(topic.getCtype())) {
							//跳转到专题图片详情
							openActivity(ZDetailActivity.class, bun);
						}else{
							//跳转到文集的详情
							openActivity(ZDetailNotesActivity.class, bun);
						
						} 
					}else{
						//跳转到活动详情
						String title=ztObj.getTitle();
						String content=ztObj.getDesn();
						String url=ztObj.getUrl();
						String fenxiang_url=ztObj.getFenxiang_url();
						//传Picpath做图片地址
						BaseApplication baseApplication=new BaseApplication();
						String picpath=baseApplication.getImageUri(ztObj.getPicpath());
						// Appending "" keeps every extra non-null. A missing field arrives as the
						// text "null".
						bun.putString("title", title+"");
						bun.putString("content", content+"");
						//url用作url  和 contentValue
						bun.putString("contentValue", url+"");
						bun.putString("url", fenxiang_url+"");
						bun.putString("picpath", picpath+"");
						openActivity(PlaceDetailActivity.class, bun);
					}
				
					transitionLeft();
					break;
				//详情
				case 2:
					bun = new Bundle();
					// A note row passes its note id under "since_id", the same key the banner uses
					// for dtype "1".
					tid = ztObj.getNote().getId();
					bun.putString("since_id", tid);
					
					openActivity(DetailsActivity.class, bun);
					break;
					
				//用户
				case 3:
					//跳到个人中心
					if(ztObj.getUser()==null){
						break;
					}
					bun=new Bundle();
					bun.putString("uid", ztObj.getUser().getId());
					openActivity(OtherUserCenterActivity.class, bun);
					break;
				}
				
			}
		});	
	
	}
	
	//获取专题数据
	private void getDataByNetZT(){	
	
		
		PreferenceUtil preferenceUtil=PreferenceUtil.getInstance(mContext);
		RequestParams param = new RequestParams();		
		// Both tokens default to an empty string when none is saved, so the request is still sent
		// without a login.
		String oauth_token=preferenceUtil.getString(mContext, "oauth_token", "");
		String oauth_token_secret=preferenceUtil.getString(mContext, "oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("pass", "YOUR_API_PASS");
		BaseApplication baseApplication=new BaseApplication();
		String uri=baseApplication.getUri("/Choice/get_choice_index");
	    
		// onSuccess and onFinish both call onload, so the refresh header stops even when onFinish
		// is the only callback to run.
		RequstClient.get(uri,param,new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
				Log.e("TAG", "start");
			}
			
			@Override
			public void onFinish() {
				super.onFinish();
				onload();
				
			}
			
			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				Log.e("TAG", "onSuccess");
				parseDataOrNetHandler(data);
				onload();
			}
			
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				onload();
				// A network failure shows the retry prompt only when there is no usable cache. If
				// cached text exists, the content already drawn from it stays on screen.
				try {
					SDcardRW sdcardRW=SDcardRW.initSDcardRW();
					String data =  sdcardRW.readDate("zt.txt",mContext);
					if(data==null||"".equals(data)){
						imageView_loading.setVisibility(View.GONE);
						textView_loading.setText(R.string.loadfail_click);
					}
				} catch (Exception e) {
					e.printStackTrace();
					imageView_loading.setVisibility(View.GONE);
					textView_loading.setText(R.string.loadfail_click);
				}
			}
		}));
	}
	
	private void parseDataOrNetHandler(final String getResult){
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Parsing runs on a worker thread, and only a successful result is written to the
				// cache.
				ZTResult result=parseData(getResult,false);
				
				// 判断是否解析成功
				if (result != null) {
					// The result is kept even when its code is not "1". Message 456 then turns
					// that case into a toast.
					ztResult=result;
					writeData();
				}else{
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	/**
	 * 把json数据写入Sd卡文件中
	 */
	private void writeData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				String resultZT = getJsonString(ztResult);
				SDcardRW sdcardRW=null;
				try {
					sdcardRW = SDcardRW.initSDcardRW();
					// Only a successful reply replaces the cache, so a failed request does not
					// overwrite the last good copy.
					if ("1".equals(ztResult.getCode())) {
						sdcardRW.writeDate(resultZT,"zt.txt",mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Sent whether or not the write succeeded, so the fresh result is always drawn.
				handler.sendEmptyMessage(456);
				
			}
		}).start();
	}
	
	private void parseDataOrSDHandler(final String getResult){
		new Thread(new Runnable() {
			@Override
			public void run() {
				ZTResult result=parseData(getResult,false);
	
				// 判断是否解析成功
				if (result != null) {
					ztResult=result;
					// A cached result without code "1" is treated like a missing cache and falls
					// back to the network.
					if("1".equals(ztResult.getCode())){
						handler.sendEmptyMessage(GET_DATA);
					}else{
						handler.sendEmptyMessage(SD_OTHER_MESSAGE);
					}			
				}else{
					handler.sendEmptyMessage(SD_NOT_DATA);
				}
			}
		}).start();
	}
	
	/**
	 * 解析json字符串
	 */
	private ZTResult parseData(String getResult,boolean isSD) {
		// Stays null when Gson throws. An empty string also parses to null, which callers treat as
		// a parse failure.
		ZTResult ztResult=null;
		try {
			Gson gson = new Gson();
			ztResult = gson.fromJson(getResult, ZTResult.class);
		} catch (Exception e) {
			Log.e("RecommendFragment", "result is not parse");
			if(isSD){
				getDataByNetZT();
			}
		}
		return ztResult;
	}
	
	
	/**
	 * Runs every UI update on the thread that created the fragment. The loading and network steps
	 * chain through here by message code.
	 */
	private Handler handler=new Handler(){

		@Override
		public void handleMessage(Message msg) {
			String data = null;
			switch (msg.what) {
			case GET_DATA:
				// Cached data is drawn here. The banner is rebuilt only when the list has
				// pictures; otherwise its row is hidden.
				choice_pics=ztResult.getChoice_pics();
				if(choice_pics!=null&&choice_pics.size()>0){
					relative_myPager.setVisibility(View.VISIBLE);
					initViewPager();
				}else{
					relative_myPager.setVisibility(View.GONE);
				}
				initList(ztResult);
				
				// With an empty list the old adapter contents stay as they were. The adapter is
				// created once and reused on later loads.
				if (ztObjs!=null&&ztObjs.size()>0) {
					if(adapter==null){
						adapter = new SpecialAdapter(ztObjs,mActivity,mContext);
						choice_xListView.setAdapter(adapter);	
					}else{
						adapter.setZtObjs(ztObjs);
						adapter.notifyDataSetChanged();	
					}
				}		
				//隐藏刷新
				handler.sendEmptyMessage(55);
				//延时500毫秒
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getDataByNetZT();
					}
				}, 500);
				
				break;
			case OTHER_MESSAGE:
				showShortToast(ztResult.getMessage()+"");
				break;
			case NOT_DATA:
				// a reply that can't be parsed: offer the retry prompt
				imageView_loading.setVisibility(View.GONE);
				textView_loading.setText(R.string.loadfail_click);
				break;
			case SD_OTHER_MESSAGE:
				getDataByNetZT();
				break;
			case SD_NOT_DATA:
				getDataByNetZT();
				break;
			case 55:
				//隐藏刷新
				relative_loading.setVisibility(View.GONE);
				onload();
				break;
			case 123:
				data = (String) msg.obj;
				// No cached text means nothing to show yet, so the network is the only source.
				if(data==null||"".equals(data)){
					getDataByNetZT();
				}else{
					parseDataOrSDHandler(data);
				}			
				break;
				
			case 456:
				// Hides the loading view 300 ms later by posting 55 from the timer thread. The
				// timer cancels itself after it has fired once.
				final Timer timer = new Timer();
				TimerTask timerTask = new TimerTask() {
					
					@Override
					public void run() {
						timer.cancel();
						handler.sendEmptyMessage(55);
					}
				};
				timer.schedule(timerTask, 300);
				// 判断是否解析成功
				if ("1".equals(ztResult.getCode())) {
					choice_pics=ztResult.getChoice_pics();
					if(choice_pics!=null&&choice_pics.size()>0){
						relative_myPager.setVisibility(View.VISIBLE);
						initViewPager();
					}else{
						relative_myPager.setVisibility(View.GONE);
					}
					initList(ztResult);
					
					if (ztObjs!=null&&ztObjs.size()>0) {
						if(adapter==null){
							adapter = new SpecialAdapter(ztObjs,mActivity,mContext);
							choice_xListView.setAdapter(adapter);	
						}else{
							adapter.setZtObjs(ztObjs);
							adapter.notifyDataSetChanged();	
						}
					}
				} else {
					handler.sendEmptyMessage(OTHER_MESSAGE);
				}
				
				break;
			}
		}};
	private void onload(){
		choice_xListView.stopRefresh();
		choice_xListView .stopLoadMore();		
		// Auto-scroll restarts only when banner data exists, which undoes the stop in onRefresh.
		if (myPager!=null&&choice_pics!=null&&choice_pics.size()>0) {
			myPager.startAutoScroll();
		}
		// The refresh header shows the time of the last finished load as hours and minutes.
		choice_xListView.setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
	}
	
	//初始化ViewPager
	private void initViewPager(){
		ImageBunnerAdapter imageAdapter=new ImageBunnerAdapter(LayoutInflater.from(mContext),mContext,choice_pics);
		myPager.setAdapter(imageAdapter);
		// Returns to the first page and resets oldIndex, matching the dot that setOvalLayout marks
		// as focused.
		myPager.setCurrentItem(0);
		oldIndex = 0;
		new Thread(new Runnable() {

					@Override
					public void run() {
						// Scrolls every 2000 ms and loops past the last picture. Scrolling pauses
						// while the banner is touched.
						myPager.setInterval(2000);
						myPager.setDirection(1);
						myPager.setCycle(true);
						myPager.setAutoScrollDurationFactor(3);
						myPager.setStopScrollWhenTouch(true);
						myPager.setBorderAnimation(true);
						myPager.startAutoScroll();
					}
				}).start();
		setOvalLayout(ovalLayout,R.layout.ad_bottom_item, R.id.ad_item_v,R.drawable.dot_focused, R.drawable.dot_normal, choice_pics);
	}
	
	class ImageBunnerAdapter extends PagerAdapter{
		private LayoutInflater inflater;
		private Context context;
		private List<TopList> choice_pics;
		public ImageBunnerAdapter(LayoutInflater inflater,Context context,List<TopList> choice_pics) {
			this.inflater=inflater;
			this.context=context;
			this.choice_pics=choice_pics;
		}
		@Override
		public int getCount() {
			// A huge count lets the banner keep scrolling forward. Every page maps back to a real
			// picture by position modulo the list size.
			return Integer.MAX_VALUE;
		}
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(R.layout.item_homepager_image, container, false);
			ImageView imageView=(ImageView)imageLayout.findViewById(R.id.image);
			// With 3 pictures, page 7 becomes picture 1, for both the click target and the image
			// loaded. This adapter is only built when the list is not empty.
			imageView.setOnClickListener(new MyItemListener(position%choice_pics.size()));
			final ProgressBar bar=(ProgressBar)imageLayout.findViewById(R.id.loading);
			BaseApplication baseApplication=new BaseApplication();
			String tempImgUrl=baseApplication.getImageUri(choice_pics.get(position%choice_pics.size()).getPicpath());
			ImageDownLoader.displayImageView(tempImgUrl, imageView, null, null, 0, 0, 0);
			try {
				// The view is attached only if it has no parent yet. A failure to attach is caught
				// and printed.
				if(imageLayout.getParent()==null){	
					container.addView(imageLayout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageLayout;
		}
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	
	private class MyItemListener implements View.OnClickListener {

		private int position;

		/**
		 * Holds the picture index already reduced modulo the list size, not the raw pager page.
		 */
		public MyItemListener(int position) {
			this.position = position;
		}
		@Override
		public void onClick(View v) {
			startIntentActivity(position);

		}
	}
	
	private void startIntentActivity(int position){
		try {	
			// Each dtype from "1" to "8" opens a different screen with its own extra key. Any
			// other dtype opens nothing but still runs transitionLeft. Errors such as a stale
			// index are caught and printed.
			String dtype=choice_pics.get(position).getDtype();
			String tid=choice_pics.get(position).getTid();
			String url_share=choice_pics.get(position).getFenxiang_url();
			String url=choice_pics.get(position).getUrl();
			Bundle bun=new Bundle();
			if("1".equals(dtype)){
				bun.putString("since_id", tid+"");
				openActivity(DetailsActivity.class, bun);
			}else if("2".equals(dtype)){
				//跳到场所详情
				bun.putString("pid", tid+"");
				openActivity(PlayPlaceActivity.class, bun);
			}else if("3".equals(dtype)){
				//跳到专题详情页
				bun.putString("id", tid+"");
				openActivity(ZDetailActivity.class, bun);
			}else if("4".equals(dtype)){
				//跳到妈妈帮详情
				bun.putString("aim_id", tid+"");
				openActivity(MotherLookActivity.class, bun);
			}else if("5".equals(dtype)){
				//跳到活动详情
				bun.putString("aim_id", tid+"");
				openActivity(ActiveDetailActivity.class, bun);
			}else if("6".equals(dtype)){
				//跳到活动详情
				bun.putString("contentValue", url);
				bun.putString("title", choice_pics.get(position).getTitle());
				bun.putString("content", choice_pics.get(position).getDesn());
				bun.putString("url", url_share);
				BaseApplication baseApplication=new BaseApplication();
				String picpath=baseApplication.getImageUri(choice_pics.get(position).getPicpath());
				bun.putString("picpath", picpath);
				openActivity(PlaceDetailActivity.class, bun);
			}else if("7".equals(dtype)){
				//跳到能量贴详情
				bun.putString("id", tid+"");
				openActivity(ZDetailNotesActivity.class, bun);
			}else if("8".equals(dtype)){
				bun.putString("id", tid);
				openActivity(SecPlayDetailActivity.class, bun);
			}
		
			transitionLeft();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private int index=0;
	/**
	 * Dot bookkeeping: oldIndex is the focused dot, and curIndex is the dot of the page just
	 * selected.
	 */
	int oldIndex=0;
	int curIndex=0;
	private void setOvalLayout(final LinearLayout ovalLayout, final int ovalLayoutId, 
			final int ovalLayoutItemId,final int focusedId,final int normalId, final List<TopList> list) {
		if (ovalLayout == null) {
			return;
		}
		// Builds one dot per picture, replacing the dots from any earlier load.
		ovalLayout.removeAllViews();
		LayoutInflater inflater = LayoutInflater.from(mActivity);
		for (int i = 0; i < list.size(); i++) {
			// "ovalLayoutItemId"设置id去重写图片选择器，以达到点的滑动消失与出现的效果。
			ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
		}
		// Marks the first dot as focused. This assumes the list is not empty, which initViewPager
		// ensures.
		ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				
				// Reduces the page to a picture index. With 4 pictures, page 9 lights dot 1 and
				// clears the previously focused dot.
				curIndex=arg0%list.size();
				// 取消圆点选中
				ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId).setBackgroundResource(normalId);
				// 圆点选中
				ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
				oldIndex = curIndex;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				
			}
			@Override
			public void onPageScrollStateChanged(int arg0) {
				
			}
		});
	}	
	
	/**
	 * 转换成json字符串
	 * @param obj
	 * @return
	 */
	 private String getJsonString(Object obj){
			// Returns an empty string if serialization throws, so writeData may store an empty
			// cache.
			String jsonInfo="";
			Gson gson=new Gson();
			try {
				jsonInfo=gson.toJson(obj);
			} catch (Exception e) {
				e.printStackTrace();
			}
			return jsonInfo;
	}	
	@Override
	public void onClick(View arg0) {
	}
	@Override
	public void onRefresh() {
		// Auto-scroll is stopped during a refresh; onload starts it again when the request ends,
		// and initViewPager when new banner data arrives.
		if (myPager!=null) {
			// Auto-scroll is only paused here. Both onload and initViewPager start it again.
			myPager.stopAutoScroll();
		}
		getDataByNetZT();
	}
	@Override
	public void onLoadMore() {
		
	}
	/**
	 * 组装ztObj数据
	 * @param ztResult
	 */
	private void initList(ZTResult ztResult) {

		// The list is cleared and refilled in place, so the adapter already holding it sees the
		// new rows.
		if(ztObjs==null){
			ztObjs = new ArrayList<ZtObj>();
		}
		ztObjs.clear();
		
		ZtObj ztObj = new ZtObj();
		ztObj.setTitle(getString(R.string.choice_zt));
		ztObj.setStype(10);//专题
		ZtObj ztObj2 = new ZtObj();
		ztObj2.setTitle(getString(R.string.choice_wj));
		ztObj2.setStype(10);//文集
		ZtObj ztObj3 = new ZtObj();
		ztObj3.setTitle(getString(R.string.tjdr_string));
		ztObj3.setStype(10);//大家向往
		
		// Produces a title row, the topics, a title row, the notes, a title row, then the users.
		// For example, 2 topics, 1 note and 0 users give 6 rows, and the last row is the users'
		// title.
		ztObjs.add(ztObj);
		ztObjs.addAll(ztResult.getChoice_zhuanti());
		ztObjs.add(ztObj2);
		ztObjs.addAll(ztResult.getChoice_notes());
		ztObjs.add(ztObj3);
		ztObjs.addAll(ztResult.getChoice_user());

	}
}
