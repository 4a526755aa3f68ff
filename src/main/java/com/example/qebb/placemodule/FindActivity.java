/*
 * Shows the play screen: a list of chosen scenic spots, with a header that holds an auto-scrolling
 * picture banner, its dots and entry tiles, and a footer that holds a second scenic list. On
 * create it reads play_list.txt from storage. A non-empty cache is parsed on the UI thread and
 * posted as GET_DATA, which fills both lists and the banner and then requests
 * /Scenic/get_scenic_list 3 s later. With no cache, or on a retry tap or pull to refresh, the
 * request runs at once, and a good reply is parsed on a worker thread, written back to the cache
 * and posted as GET_SDCARD_DATA. Parsed data reaches the lists and banner only through the one
 * handler, and the fields returnInfo, scenic_list, choice_scenic and qn_pics keep the latest data
 * for the click handlers.
 */
package com.example.qebb.placemodule;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.ZDetailActivity;
import com.example.qebb.choiceness.activity.ZDetailNotesActivity;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.AblePlayActivity;
import com.example.qebb.placemodule.activity.AgePlayActivity;
import com.example.qebb.placemodule.activity.AmbitusActivity;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.placemodule.activity.PlaceMoreActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.placemodule.activity.ScenicMoreActivity;
import com.example.qebb.placemodule.adapter.ChoicesAdapter;
import com.example.qebb.placemodule.adapter.ScenicAdapter;
import com.example.qebb.placemodule.bean.ChoiceScenic;
import com.example.qebb.placemodule.bean.QnPics;
import com.example.qebb.placemodule.bean.ScenicList;
import com.example.qebb.playmodule.activity.ActiveDetailActivity;
import com.example.qebb.playmodule.activity.MotherLookActivity;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.views.NoScrollListView;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.example.qebb.views.scroll.AutoScrollViewPager;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 玩乐页面
 */
@SuppressLint("HandlerLeak")
public class FindActivity extends BaseActivity implements View.OnClickListener,PullToRefreshLayout.OnRefreshListener{
	private Context mContext;
	/**
	 * Set only by onRefresh, so it stays null until the first pull and onload then does nothing.
	 */
	private PullToRefreshLayout pullToRefreshLayout;
	private View headerView;
	private View footerView;
	private AutoScrollViewPager myPager;
	private LinearLayout ovalLayout;
	private LinearLayout linear_loading_top;
	private RelativeLayout relative_loading;
	private ProgressBar imageView_loading; //加载动画
	private TextView textView_loading; //加载提示 or 加载失败，点击刷新
	private  LinearLayout linear_play_place,play_center_main;
	private RelativeLayout relative_play_mothod;
	private  RelativeLayout yjyw_relative,relative_ambitus,relative_ageplay;
	Button userOption;
	private TextView imageView_place_more; //更多
	private TextView imageView_choice_more; //景点热线更多
	
	private List<ChoiceScenic> choice_scenic;
	private ChoicesAdapter choiceAdapter;
	private List<ScenicList> scenic_list;
	private  ScenicAdapter  scenicAdapter;
	private ReturnInfo returnInfo;
	private PullableListView noscrollList_choice;
	private ListView noScrolllistview_scince;
	
	/**
	 * Banner entries. initViewPager replaces them only with a non-empty list, and
	 * startIntentActivity reads them by position.
	 */
	private List<QnPics> qn_pics;
	private String result;
	/**
	 * What-codes for handler: GET_DATA comes from the cached file and GET_SDCARD_DATA from a
	 * network reply, while OTHER_MESSAGE and PARSE_ERROR report a bad code or an unparsable text.
	 */
	private final int GET_DATA = 1; //精选页面数据
	private final int OTHER_MESSAGE = 2;
	private final int PARSE_ERROR = 3;
	private final int BUNNER_IMG = 4; //加载轮播图片
	private final int GET_NET_DATA = 5; //更新精选页面数据
	private final int GET_SDCARD_DATA = 6; //存储带Sd卡
	private PreferenceUtil preferenceUtil; //取当前经纬度级城市
	private String location;
	
	/**页面跳转**/
	private void startIntentActivity(int position){
		// position has already been folded by modulo, so it lies within qn_pics as set by the
		// initViewPager call that built the current adapter.
		String dtype = qn_pics.get(position).getDtype();
		String tid = qn_pics.get(position).getTid();
		String url_share = qn_pics.get(position).getFenxiang_url();
		String url = qn_pics.get(position).getUrl();
		Bundle bun = new Bundle();
		// dtype picks the target screen. For example, dtype "3" with tid 42 opens ZDetailActivity
		// with id "42". Type "6" passes the page url, title, description, share url and full
		// picture URI instead of tid. Any other dtype opens nothing, but transitionLeft still
		// runs.
		if("1".equals(dtype)){
			bun.putString("since_id", ""+tid);
			openActivity(DetailsActivity.class,bun);
		}else if("2".equals(dtype)){
			bun.putString("pid", ""+tid);
			openActivity(PlayPlaceActivity.class,bun);
		}else if("3".equals(dtype)){
			bun.putString("id", ""+tid);
			openActivity(ZDetailActivity.class,bun);
		}else if("4".equals(dtype)){
			bun.putString("aim_id",""+tid);
			openActivity(MotherLookActivity.class, bun);
		}else if("5".equals(dtype)){
			bun.putString("aim_id",""+tid);
			openActivity(ActiveDetailActivity.class, bun);
		}else if("6".equals(dtype)){ //跳新闻详情 h5网页
			bun.putString("contentValue", url);
			bun.putString("title", qn_pics.get(position).getTitle());
			bun.putString("content", qn_pics.get(position).getDesn());
			bun.putString("url", url_share);
			bun.putString("picpath",new BaseApplication().getImageUri(qn_pics.get(position).getPicpath()));
			openActivity(PlaceDetailActivity.class, bun);
		}else if("7".equals(dtype)){
			bun.putString("id", ""+tid);
			openActivity(ZDetailNotesActivity.class, bun);
		}else if("8".equals(dtype)){ //二级页
			bun.putString("id", tid);
			openActivity(SecPlayDetailActivity.class, bun);
		}
		this.transitionLeft();
	}
	/**初始化轮播图片**/
	private void initViewPager() {
		List<QnPics> pics = returnInfo.getQn_pics();
		// With no pictures, the previous banner, dots and qn_pics are kept as they were. This also
		// keeps the modulo by qn_pics.size() in the adapter and page listener from dividing by
		// zero.
		if (pics == null || pics.isEmpty()) {
			return;
		}
		qn_pics = pics;
		ImageBunnerAdapter imageAdapter = new ImageBunnerAdapter(getLayoutInflater(),qn_pics);
		myPager.setAdapter(imageAdapter);
		myPager.setCurrentItem(0);
		// The dots are rebuilt with dot 0 focused, so the listener's previous index has to restart
		// at 0 as well.
		oldIndex = 0;
		myPager.setInterval(2000);
		myPager.setDirection(1);
		myPager.setCycle(true);
		myPager.setAutoScrollDurationFactor(2.0);
		myPager.setStopScrollWhenTouch(true);
		myPager.setBorderAnimation(false);
		myPager.startAutoScroll();
		setOvalLayout(ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal, qn_pics);
	}
	/**
	 * Banner pages over a fixed picture list with a near-endless page count. Every page position
	 * is folded onto the list by modulo, so with 3 pictures, page 7 shows picture 1.
	 */
	class ImageBunnerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private List<QnPics> qn_pics;
		  
		public ImageBunnerAdapter(LayoutInflater inflater,List<QnPics> qn_pics) {
			this.inflater = inflater;
			this.qn_pics = qn_pics;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			View imageLayout = inflater.inflate(
					R.layout.item_homepager_image, container, false);
			ImageView imageView = (ImageView) imageLayout
					.findViewById(R.id.image);
			// The listener keeps the folded index, so a tap on any repeat of a picture opens the
			// same target.
			imageView.setOnClickListener(new MyItemListener(position
					% qn_pics.size()));
			ProgressBar bar=(ProgressBar) imageLayout
					.findViewById(R.id.loading);
			
			// The stored picpath becomes a full URI through BaseApplication before it is loaded
			// into the page's ImageView.
			String tempImgUrl=new BaseApplication().getImageUri(qn_pics.get(position % qn_pics.size()).getPicpath());
			
			ImageDownLoader.displayImageView(tempImgUrl, imageView, null, null,
					0, 0, 0);
			try {
				 // The page is added only if it has no parent yet. An add that still throws is
				 // printed, and the page is returned anyway.
				 if(imageLayout.getParent() ==null){
					 container.addView(imageLayout);
				 }
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageLayout;
		}

		/**
		 * Removes the page view that instantiateItem returned as its key. isViewFromObject matches
		 * that key by identity.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}
	/**
	 * Holds the folded banner index of one page and forwards taps to startIntentActivity.
	 */
	private class MyItemListener implements View.OnClickListener {
		private int position;
	  
		public MyItemListener(int position) {
			this.position = position;
		}
	  
		@Override
		public void onClick(View v) {
			startIntentActivity(position);
		}
	}
	/**
	 * Index of the focused dot before and after a page change, shared by initViewPager and the
	 * page listener.
	 */
	int oldIndex = 0, curIndex = 0;
	/**
	 * Fills ovalLayout with one dot per picture, focuses the first, and installs a page listener
	 * that moves the focus. It relies on a non-empty list, which initViewPager checks before
	 * calling it.
	 */
	private void setOvalLayout(final LinearLayout ovalLayout,
	    int ovalLayoutId, final int ovalLayoutItemId,
	    final int focusedId, final int normalId,
			final List<QnPics> qn_pics) {
		if (ovalLayout != null) {
			// Old dots are cleared first, so the dot count matches the new list on every rebuild.
			ovalLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mContext);
			for (int i = 0; i < qn_pics.size(); i++) {
				ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
			}
			ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId)
					.setBackgroundResource(focusedId);

			myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int i) {
					// Folds the page number onto a dot. With 5 pictures, page 12 gives dot 2. The
					// old dot is set back to normal, the new one is focused, and it becomes the
					// old one.
					curIndex = i % qn_pics.size();
					ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId)
							.setBackgroundResource(normalId);
					ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId)
							.setBackgroundResource(focusedId);
					oldIndex = curIndex;
				}
	
				@Override
				public void onPageScrolled(int arg0, float arg1,
						int arg2) {
				}
	
				@Override
				public void onPageScrollStateChanged(int arg0) {
				}
			});
		}
	} 
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_find_layout);
        // mContext must be set before findViewById and initView, which inflate views with it and
        // start loading.
        mContext = this;
        this.findViewById();
        this.initView();
    }
	@Override
	public void onResume() {
		// Restarts the banner scrolling that onPause or onStop stopped.
		if(myPager!=null){
			myPager.startAutoScroll();
		}
		super.onResume();
	}
	
	@Override
	public void onClick(View arg0) {
		Bundle bun = new Bundle();
		// Each header or footer entry opens its screen with a left transition. The two
		// AblePlayActivity entries differ only in the what extra, 1 or 2.
		switch (arg0.getId()) {
			case R.id.imageView_place_more: //跳更多
				openActivity(PlaceMoreActivity.class);
				this.transitionLeft();
				break;
			case R.id.imageView_choice_more:
				openActivity(ScenicMoreActivity.class);
				this.transitionLeft();
				break;
			case R.id.relative_ageplay:
				// The preference instance is fetched on first use and kept. An empty oauth_token
				// means no login, so that entry opens the login screen instead.
				if (preferenceUtil == null) {
					preferenceUtil = PreferenceUtil.getInstance(mContext);
				}
				String oauth_token = preferenceUtil.getString("oauth_token", "");
	
				if (oauth_token == null || "".equals(oauth_token)) { // 没登录
					openActivity(loginActivity.class);
				} else {
					openActivity(AgePlayActivity.class);
				}
				this.transitionLeft();
				break;
			case R.id.relative_play_mothod:
				bun.putInt("what", 2);
				openActivity(AblePlayActivity.class,bun);
				this.transitionLeft();
				break;
			case R.id.relative_ambitus:
				openActivity(AmbitusActivity.class);
				this.transitionLeft();
				break;
			case R.id.yjyw_relative:
				bun.putInt("what", 1);
				openActivity(AblePlayActivity.class,bun);
				this.transitionLeft();
				break;
			default:
				break;
		}
	}
	
	/**
	 * Finds views in the activity layout and in the inflated header and footer, then attaches the
	 * header and footer to noscrollList_choice so the banner and tiles scroll with the chosen
	 * list. Everything sits in one try block, so a failure here is only printed.
	 */
	@Override
	protected void findViewById(){
		PullToRefreshLayout refresh_view = ((PullToRefreshLayout) findViewById(R.id.refresh_view));
		refresh_view.setOnRefreshListener(this);
		try {
			footerView =LayoutInflater.from(mContext).inflate(R.layout.choicebess_footer_layout, null);
			headerView = LayoutInflater.from(mContext).inflate(R.layout.choicebess_header_layout, null);

			imageView_place_more = (TextView)headerView.findViewById(R.id.imageView_place_more); //景点更多
			linear_play_place =(LinearLayout)headerView.findViewById(R.id.linear_play_place);
			relative_play_mothod =(RelativeLayout)headerView.findViewById(R.id.relative_play_mothod);
			linear_play_place.setVisibility(View.VISIBLE);
			yjyw_relative = (RelativeLayout)headerView.findViewById(R.id.yjyw_relative);
			textView_loading = (TextView)findViewById(R.id.textView_loading);
			relative_loading = (RelativeLayout)findViewById(R.id.relative_loading);
			linear_loading_top = (LinearLayout)findViewById(R.id.linear_loading_top);
			linear_loading_top.setVisibility(View.GONE);
			imageView_loading = (ProgressBar)findViewById(R.id.imageView_loading);
			myPager = (AutoScrollViewPager) headerView.findViewById(R.id.myvp);
			ovalLayout = (LinearLayout)headerView.findViewById(R.id.vb);
			play_center_main = (LinearLayout)headerView.findViewById(R.id.play_center_main);
			play_center_main.setVisibility(View.GONE);
			noscrollList_choice = (PullableListView) findViewById(R.id.noscrollList_choice);
			noscrollList_choice.setUp(false);
			noScrolllistview_scince = (NoScrollListView) footerView.findViewById(R.id.noScrolllistview_scince); //景点热线
			imageView_choice_more = (TextView)footerView.findViewById(R.id.imageView_choice_more);
			relative_ambitus = (RelativeLayout)headerView.findViewById(R.id.relative_ambitus);
			relative_ageplay = (RelativeLayout)headerView.findViewById(R.id.relative_ageplay);
			// The header and footer are added before the handler sets any adapter on this list.
			noscrollList_choice.addHeaderView(headerView);
			noscrollList_choice.addFooterView(footerView);
			
			// Tapping the load-fail text brings back the loading text and spinner and sends the
			// request again.
			textView_loading.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View arg0) {
					textView_loading.setText(R.string.loading_point);
					imageView_loading.setVisibility(View.VISIBLE);
					getNetData();
				}
			});
			
			noScrolllistview_scince.setOnItemClickListener(new AdapterView.OnItemClickListener(){
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1,
						int arg2, long arg3) {
					// The footer list has no header, so arg2 indexes scenic_list directly. Until
					// data arrives the list is null and a tap opens nothing.
					if(scenic_list!=null){
						String scenicId = scenic_list.get(arg2).getId();
						Bundle bun1 = new Bundle();
						bun1.putString("pid",scenicId);
						openActivity(PlayPlaceActivity.class,bun1);
						   	transitionLeft();
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void initView() {
		relative_ambitus.setOnClickListener(this);
		yjyw_relative.setOnClickListener(this);
		imageView_choice_more.setOnClickListener(this);
		imageView_place_more.setOnClickListener(this);
		relative_ageplay.setOnClickListener(this);
		relative_play_mothod.setOnClickListener(this);
		if(mContext!=null){
			getSdcardData();
		}
	}
	
	private void getSdcardData() {
		try {
			// A non-empty cache is parsed at once. An empty, null or unreadable one falls back to
			// the network.
			result = SDcardRW.initSDcardRW().readDate("play_list.txt",mContext);
			if(result!=null&&!"".equals(result)){
				parseSDData(result);
			}else{
				getNetData();
			}
		} catch (Exception e) {
			e.printStackTrace();
			getNetData();
		}
	}
	
	/**从网络取数据**/
	private void getNetData(){
		// 取坐标
		location = PreferenceUtil.getInstance(mContext, "position_my").getString("location", "");
		// The tokens may be empty strings and are sent as they are. pos_num carries the location
		// stored under "position_my".
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token","");
		String oauth_token_secret = preferenceUtil.getString(mContext,"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("pos_num", location);
		// Both outcomes first call onload, which stops a pull-refresh animation if there is one.
		RequstClient.get(new BaseApplication().getUri("/Scenic/get_scenic_list"),param,new LoadCacheResponseLoginouthandler(mContext,new LoadDatahandler() {
					  
					@Override
					public void onStart() {
						super.onStart();
					}
	
					@Override
					public void onSuccess(String data) {
						super.onSuccess(data);
						onload();
						// An empty reply is ignored, so the loading views stay as they were.
						if (data != null && !"".equals(data)) {
							parseNetData(data);
						}
					}
	
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						onload();
						try {
							// A failure shows the retry text only when no cache can be read. If a
							// cache exists, the content already on screen stays.
							result = SDcardRW.initSDcardRW().readDate("play_list.txt",mContext);
							if (result == null || "".equals(result)) {
								imageView_loading.setVisibility(View.GONE);
								textView_loading.setText(R.string.loadfail_click);
							}
						} catch (Exception e) {
							e.printStackTrace();
							imageView_loading.setVisibility(View.GONE);
							textView_loading.setText(R.string.loadfail_click);
						}
					}
	
					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}
	/**
	 * Parses the reply off the UI thread and hands the result to handler. A code other than "1"
	 * goes on as OTHER_MESSAGE for a toast, and an unparsable reply as PARSE_ERROR.
	 */
	private void parseNetData(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(
						getResult, mContext);
				if (returnInfo != null) {
					if ("1".equals(returnInfo.getCode())) {
						// The parsed object is serialized again with Gson and written as
						// play_list.txt, which getSdcardData reads on the next start. A write
						// failure is only printed, and the data is still sent on.
						String result = getJsonString(returnInfo);
						try {
							SDcardRW.initSDcardRW().writeDate(result,
									"play_list.txt", mContext);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// GET_SDCARD_DATA carries this thread's reply in msg.obj.
						Message done = handler.obtainMessage(GET_SDCARD_DATA, returnInfo);
						handler.sendMessage(done);
					} else {
						Message msg = handler.obtainMessage(OTHER_MESSAGE,returnInfo);
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(PARSE_ERROR);
				}
			}
		}).start();
	}
	
	/**
	 * Serializes obj with Gson, and returns an empty string if that throws.
	 */
	private String getJsonString(Object obj) {
		String jsonInfo = "";
		Gson gson = new Gson();
		try {
			jsonInfo = gson.toJson(obj);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonInfo;
	}
	
/**解析sdcard 数据**/
	private void parseSDData(final String getResult) {
				// Runs on the caller's thread, here the UI thread, and stores the result in the
				// field. handler receives it as GET_DATA only after the current UI work ends.
				returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult, mContext);
				if (returnInfo != null) {
					if ("1".equals(returnInfo.getCode())) {
						Message msg = handler.obtainMessage(GET_DATA,returnInfo);
						handler.sendMessage(msg);
	                } else {
						Message msg = handler.obtainMessage(OTHER_MESSAGE,returnInfo);
						handler.sendMessage(msg);
	                }
				} else {
					handler.sendEmptyMessage(PARSE_ERROR);
				}
	}

	/**
	 * Created with the activity on the UI thread, so every case runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unused")
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case GET_DATA: //
					// The TimerTask runs on the timer thread, posts message 55 and ends the timer,
					// so the loading views are hidden on the UI thread about 300 ms later.
					final Timer timer = new Timer();
					TimerTask task = new TimerTask() {
						public void run() {
							handler.sendEmptyMessage(55);
							timer.cancel();
						}
					};
					timer.schedule(task, 300);				
	
					returnInfo = (ReturnInfo) msg.obj;
					scenic_list = returnInfo.getScenic_list();
					choice_scenic = returnInfo.getChoice_scenic();
					// Each list keeps one adapter. The first data creates and sets it, later data
					// swaps the list in and notifies. A null or empty list leaves the old rows.
					if (choice_scenic != null && choice_scenic.size() > 0) {
						if (choiceAdapter == null) {
							choiceAdapter = new ChoicesAdapter(choice_scenic,mContext,FindActivity.this);
							noscrollList_choice.setAdapter(choiceAdapter);
						} else {
							choiceAdapter.setChoice_scenic(choice_scenic);
							choiceAdapter.notifyDataSetChanged();
						}
					}
					if (scenic_list != null && scenic_list.size() > 0) {
						if (scenicAdapter == null) {
							scenicAdapter = new ScenicAdapter(scenic_list,mContext,FindActivity.this);
							noScrolllistview_scince.setAdapter(scenicAdapter);
						} else {
							scenicAdapter.setScenic_list(scenic_list);
							scenicAdapter.notifyDataSetChanged();
						}
					}
					initViewPager();
					// The cached content is shown first, and the data is fetched again 3 s later.
					// Network success lands in GET_SDCARD_DATA, which schedules no further fetch, so
					// this does not loop.
					new Handler().postDelayed(new Runnable() { //3s后取数据
						@Override
						public void run() {
							getNetData();
						}
					}, 3000L);
					break;
				case GET_NET_DATA: // get_net   
					returnInfo = (ReturnInfo) msg.obj;
					choice_scenic = returnInfo.getChoice_scenic();
					if (choice_scenic != null && choice_scenic.size() > 0) {
						if (choiceAdapter != null) {
							choiceAdapter.setChoice_scenic(choice_scenic);
							choiceAdapter.notifyDataSetChanged();
						} else {
							choiceAdapter = new ChoicesAdapter(choice_scenic,mContext,FindActivity.this);
							noscrollList_choice.setAdapter(choiceAdapter);
						}
					}
					scenic_list = returnInfo.getScenic_list();
					if (scenic_list != null && scenic_list.size() > 0) {
						if (scenicAdapter != null) {
							scenicAdapter.setScenic_list(scenic_list);
							scenicAdapter.notifyDataSetChanged();
						} else {
							scenicAdapter = new ScenicAdapter(scenic_list,mContext,FindActivity.this);
							noScrolllistview_scince.setAdapter(scenicAdapter);
						}
					}
					initViewPager();
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							handler.sendEmptyMessage(55);
						}
					}, 300L);
					
					break;
			 // Hides the spinner and the loading cover. Both data cases send this about 300 ms
			 // after they show their data.
			 case 55:
					imageView_loading.setVisibility(View.GONE);
					relative_loading.setVisibility(View.GONE);
					break;
				case GET_SDCARD_DATA: // get_net   
					// This takes the reply sent by parseNetData in msg.obj. It rebuilds
					// the pager and dots with the fresh pictures.
					returnInfo = (ReturnInfo) msg.obj;
					scenic_list = returnInfo.getScenic_list();
					choice_scenic = returnInfo.getChoice_scenic();
					if (choice_scenic != null && choice_scenic.size() > 0) {
						if (choiceAdapter == null) {
							choiceAdapter = new ChoicesAdapter(choice_scenic,mContext,FindActivity.this);
							noscrollList_choice.setAdapter(choiceAdapter);
						} else {
							choiceAdapter.setChoice_scenic(choice_scenic);
							choiceAdapter.notifyDataSetChanged();
						}
					} else {
						// Unlike GET_DATA, this case logs an empty list but still leaves the old
						// rows in place.
						Log.e("TAG", "choice_scenic == null;");
					}
					if (scenic_list != null && scenic_list.size() > 0) {
						if (scenicAdapter == null) {
							scenicAdapter = new ScenicAdapter(scenic_list,mContext,FindActivity.this);
							noScrolllistview_scince.setAdapter(scenicAdapter);
						} else {
							scenicAdapter.setScenic_list(scenic_list);
							scenicAdapter.notifyDataSetChanged();
						}
					} else {
						Log.e("TAG", "scenic_list == null;");
					}
					initViewPager();
					// The new Handler belongs to the UI thread, so message 55 is sent from there
					// about 300 ms later.
					new Handler().postDelayed(new Runnable() {
						public void run() {
							handler.sendEmptyMessage(55);
						}
					}, 300);
					break;
				case OTHER_MESSAGE:
					returnInfo = (ReturnInfo) msg.obj;
					// Shows the server's message for a reply whose code is not "1".
					showShortToast(returnInfo.getMessage());
	
					break;
				case PARSE_ERROR:
					Log.e("TAG", "结果不能解析 !!");
					break;
				default:
					break;
			}
		};
	};

	@Override
	public void onStop() {
		// Stops banner scrolling while the screen is hidden. onResume starts it again.
		if(myPager!=null){
			myPager.stopAutoScroll();
		}
		super.onStop();
	}
	@Override
	protected void onRestart() {
		super.onRestart();
	}
	
	@Override
	public void onPause() {
		// Same stop as onStop, so scrolling also halts when the screen is only partly covered.
		if(myPager!=null){
			myPager.stopAutoScroll();
		}
		super.onPause();
	}
	
	/**停止刷新动画**/
	private void onload() {
		// Null until the first pull, so loads started from the cache or by a retry end here
		// without touching the layout.
		if(pullToRefreshLayout!=null){
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Kept so that the request callbacks can finish this layout's refresh animation.
		this.pullToRefreshLayout = pullToRefreshLayout;
		getNetData();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops messages and callbacks still queued on this handler, such as a pending 55 or a
		// data message.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

}
