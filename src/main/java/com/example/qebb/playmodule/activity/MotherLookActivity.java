/*
 * Shows a paged list of offers for one type id, with an optional auto-scrolling banner above it,
 * and opens a detail screen when a row is tapped. The id comes from the intent, and the first page
 * is fetched as soon as the views are bound. Each network reply is parsed with Gson on a worker
 * thread, then sent as a message code to the main-thread handler, which fills the adapter and
 * banner. Pull-to-refresh reloads page 1, and load-more asks for the next page. Every outcome ends
 * in onload, which closes the pull gesture and the progress dialog.
 */
package com.example.qebb.playmodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.adapter.ImagePagerAdapter;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.playmodule.adapter.LookAdapter;
import com.example.qebb.playmodule.bean.TypeList;
import com.example.qebb.playmodule.bean.mbean.Bannerlist;
import com.example.qebb.playmodule.bean.mbean.Favoulist;
import com.example.qebb.playmodule.bean.mbean.MReturnObj;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullableListView;
import com.example.qebb.views.scroll.AutoScrollViewPager;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

/**
 * Suppresses the lint warning for the anonymous Handler subclass assigned to the handler field.
 */
@SuppressLint("HandlerLeak")
public class MotherLookActivity extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener {
	private Context context;
	private PullableListView listview_mother;
	private LookAdapter lookAdapter;
	private AutoScrollViewPager myPager;
	private LinearLayout ovalLayout;
	private Button registerbut_navigation,tv_cancel_navigation;
	private PullToRefreshLayout pullToRefreshLayout;//下拉刷新
	private RelativeLayout relatice_header;
	private Intent intent;
	private TypeList typeObj;
	private Dialog dialog;
	/**
	 * Message codes: GET_DATA is a first page with code "1", OTHER_DATA is a reply with any other
	 * code, NOT_DATA means the JSON did not parse, and MORE_DATA is a next page with code "1".
	 */
	private final int GET_DATA = 1;
	private final int OTHER_DATA = 2;
	private final int NOT_DATA = 3;
	private final int MORE_DATA=4;
	private String id="";
	/**
	 * Page number sent as "page", starting at 1; onRefresh resets it to 1, onLoadMore raises it
	 * before the request, and a failed load-more lowers it again, never below 1.
	 */
	private int page=1;
	private String location;
	private MReturnObj mReturnObj;
	/**
	 * Rows currently backing lookAdapter; GET_DATA replaces the list, MORE_DATA appends to it.
	 */
	private List<Favoulist> mdata;
	private List<Favoulist> moreData;
	@SuppressWarnings("deprecation")
	private void initViewPager(List<Bannerlist> banner) {
		List<View> list = new ArrayList<View>();
		if(banner!=null&&banner.size()>0){
			for (int i = 0; i < banner.size(); i++) {
				RelativeLayout r=new RelativeLayout(context);
				r.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				ImageView mImageView = new ImageView(context);
				mImageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT));
				mImageView.setScaleType(ImageView.ScaleType.FIT_XY);
				String imgPath=banner.get(i).getPicpath();
				mImageView.setTag(imgPath);
				ImageDownLoader.displayImageView(imgPath, mImageView, null, null,
						0, 0, 0);
				r.addView(mImageView);
				list.add(r);			
			}
		}
		ImagePagerAdapter imageAdapter = new ImagePagerAdapter(list, context);
		myPager.setAdapter(imageAdapter);
		oldIndex = 0; // setAdapter goes back to page 0 and setOvalLayout lights dot 0
		myPager.setInterval(2500);
		myPager.setDirection(1);
		myPager.setCycle(true);
		myPager.setAutoScrollDurationFactor(3);
		myPager.setStopScrollWhenTouch(true);
		myPager.setBorderAnimation(true);
		myPager.startAutoScroll();
		setOvalLayout(ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal, list);

	}
	
	/**
	 * Inflates one dot per page and highlights the first; the page listener then moves the
	 * highlight from oldIndex to the newly selected dot.
	 */
	private void setOvalLayout(final LinearLayout ovalLayout,
			final int ovalLayoutId, final int ovalLayoutItemId,
			final int focusedId, final int normalId, final List<View> list) {
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(context);
			for (int i = 0; i < list.size(); i++) {
				ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
			}
			ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId)
					.setBackgroundResource(focusedId);
			myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageSelected(int i) {
					// Taking the modulo keeps the index within the dot count, e.g. position 4 with
					// 3 banners lights dot 1.
					curIndex = i % list.size();
					ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId).setBackgroundResource(normalId);
					ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);

					// Remembered so that the next selection un-highlights this dot.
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
	}
	/**
	 * Dot state shared between the page listener and initViewPager, which resets oldIndex for a
	 * new adapter.
	 */
	int oldIndex = 0;
	int curIndex = 0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_motherlook);
		context=this;
		findViewById();
		initView();
	}
	@Override
	protected void findViewById() {
		((PullToRefreshLayout)findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		View headerView=LayoutInflater.from(context).inflate(R.layout.header_mother_layout, null);
		listview_mother=(PullableListView)findViewById(R.id.listview_mother);
		listview_mother.addHeaderView(headerView);
		relatice_header=(RelativeLayout)headerView.findViewById(R.id.relatice_header);
		myPager = (AutoScrollViewPager)headerView.findViewById(R.id.myvp);
		ovalLayout = (LinearLayout)headerView.findViewById(R.id.vb);
		registerbut_navigation=(Button)findViewById(R.id.registerbut_navigation);
		tv_cancel_navigation=(Button)findViewById(R.id.tv_cancel_navigation);
		intent=getIntent();
		typeObj=(TypeList) intent.getSerializableExtra("typeObj");
		id=intent.getStringExtra("aim_id");
		if(typeObj!=null){
			id=typeObj.getId();
		}
		if(id!=null&&!"".equals(id)){
			getDatabyNet(id);
		}
	}

	@Override
	protected void initView() {
		registerbut_navigation.setVisibility(View.GONE);
		// Placeholder title until GET_DATA replaces it with the category name.
		tv_cancel_navigation.setText(R.string.loading);
		tv_cancel_navigation.setOnClickListener(this);
		listview_mother.setOnItemClickListener(listener);
	}
	/**
	 * Shows a progress dialog and sends stype, the stored location (empty if none is saved) and
	 * the current page. On success the reply goes to the parsing thread. On failure only the
	 * dialog and gesture are closed, because this path is always page 1.
	 */
	private void getDatabyNet(String id) {
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		location=PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		RequestParams param=new RequestParams();
		param.put("stype", id);
		param.put("now_pos", location);
		param.put("page", page+"");
		RequstClient.get(new BaseApplication().getUri("/Favourable/get_list"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){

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
				onload();
				showShortToast(R.string.network_not_well);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		}));
	}

	/**
	 * Same request as getDatabyNet but with no dialog. On failure the page is lowered so the same
	 * page is asked for again next time, e.g. a failed load-more from 2 to 3 returns page to 2.
	 */
	private void getMoreDatabyNet(String id) {
		location=PreferenceUtil.getInstance(context, "position_my").getString("location", "");
		RequestParams param=new RequestParams();
		param.put("stype", id);
		param.put("now_pos", location);
		param.put("page", page+"");
		RequstClient.get(new BaseApplication().getUri("/Favourable/get_list"), param, new LoadCacheResponseLoginouthandler(context,new LoadDatahandler(){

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
				if(page>1){
					page--;
				}
				onload();
				showShortToast(R.string.network_not_well);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}
			
		}));
	}
	/**
	 * Parses off the main thread and routes by code: "1" becomes GET_DATA, any other code becomes
	 * OTHER_DATA, and a parse failure becomes NOT_DATA.
	 */
	private void parseDataOrHandler(final String jsonStr) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mReturnObj = parseData(jsonStr);
				if (mReturnObj != null) {
					if ("1".equals(mReturnObj.getCode())) {
						Message msg = handler.obtainMessage(GET_DATA,
								mReturnObj);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(OTHER_DATA,
								mReturnObj);
						handler.sendMessage(msg);
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}
	/**
	 * Same routing as parseDataOrHandler, but failure messages carry arg1 = 1, so the handler
	 * knows to roll back the page raised by onLoadMore.
	 */
	private void parseMoreDataOrHandler(final String jsonStr) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				mReturnObj = parseData(jsonStr);
				if (mReturnObj != null) {
					if ("1".equals(mReturnObj.getCode())) {
						Message msg = handler.obtainMessage(MORE_DATA,
								mReturnObj);
						handler.sendMessage(msg);
					} else {
						Message msg = handler.obtainMessage(OTHER_DATA, 1, 0,
								mReturnObj);
						handler.sendMessage(msg);
					}
				} else {
					handler.sendMessage(handler.obtainMessage(NOT_DATA, 1, 0));
				}
			}
		}).start();
	}
	/**
	 * Returns null when Gson throws, after logging, so callers treat malformed replies as
	 * NOT_DATA.
	 */
	private MReturnObj parseData(String jsonStr) {
		MReturnObj mReturnObj = null;
		try {
			Gson gson = new Gson();
			mReturnObj = gson.fromJson(jsonStr, MReturnObj.class);
		} catch (Exception e) {
			Log.e("MotherLookActivity", "result is not parse");
		}
		return mReturnObj;
	}
	/**
	 * Created while the activity is constructed on the main thread, so all view updates from the
	 * worker threads run here.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA://获取数据成功
				mReturnObj=(MReturnObj)msg.obj;
				// An empty or missing row list leaves any rows already shown and their adapter in
				// place. The banner header is shown only when banners exist.
				if(mReturnObj.getData()!=null){
					String cname=mReturnObj.getData().getCname();
					tv_cancel_navigation.setText(cname+"");
					List<Favoulist> newData=mReturnObj.getData().getFavoulist();
					if(newData!=null&&newData.size()>0){
						mdata=newData;
						lookAdapter=new LookAdapter(mdata,context);
						listview_mother.setAdapter(lookAdapter);
					}
					
					if(mReturnObj.getData().getBannerlist()!=null&&mReturnObj.getData().getBannerlist().size()>0){
						Log.e("TAG", mReturnObj.getData().getBannerlist()+"");
						relatice_header.setVisibility(View.VISIBLE);
						initViewPager(mReturnObj.getData().getBannerlist());
					}else{
						relatice_header.setVisibility(View.GONE);
					}
				}
				onload();
				break;
			case OTHER_DATA://没有数据或获取数据失败
				mReturnObj=(MReturnObj)msg.obj;
				// arg1 is 1 only for load-more replies; first-page messages leave page untouched.
				if(msg.arg1==1&&page>1){
					page--;
				}
				showShortToast(mReturnObj.getMessage());
				onload();
				break;
			case NOT_DATA://没有数据或获取数据失败
				if(msg.arg1==1&&page>1){
					page--;
				}
				showShortToast("获取数据失败");
				onload();
				break;
			case MORE_DATA:
				mReturnObj=(MReturnObj)msg.obj;
				// Appends to the list and adapter set up by an earlier GET_DATA, creating them if
				// none was set up.
				moreData=mReturnObj.getData()!=null?mReturnObj.getData().getFavoulist():null;
				// An empty next page only shows a toast; page is not rolled back, so the next
				// load-more asks for the page after it.
				if(moreData!=null&&moreData.size()>0){
					if(mdata==null||lookAdapter==null){
						mdata=new ArrayList<Favoulist>();
						lookAdapter=new LookAdapter(mdata,context);
						listview_mother.setAdapter(lookAdapter);
					}
					mdata.addAll(moreData);
					lookAdapter.setMdata(mdata);
					lookAdapter.notifyDataSetChanged();
				}else{
					showShortToast(R.string.no_more);
				}
				onload();
				break;
			}
		}
	};
	/**
	 * Positions count the list header as row 0, so row arg2 maps to mdata[arg2-1]; e.g. tapping
	 * the first item gives arg2 = 1 and index 0. The item's url is passed as "contentValue".
	 */
	AdapterView.OnItemClickListener listener=new AdapterView.OnItemClickListener() {

		@Override
		public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
				long arg3) {
			if(mdata!=null){
				String url=mdata.get(arg2-1).getUrl();
				Bundle bun=new Bundle();
				bun.putString("contentValue", url);
				openActivity(PlaceDetailActivity.class, bun);
				transitionLeft();
			}
		}
	};


	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		}
	}
	/**
	 * Ends both refresh and load-more, since either may be pending. The layout is null until the
	 * first pull, so initial loads only close the dialog, which is also cleared here.
	 */
	private void onload() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
	}
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Kept so that onload can end this gesture when the reply arrives.
		this.pullToRefreshLayout=pullToRefreshLayout;
		page=1;
		getDatabyNet(id);
	}
	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
		this.pullToRefreshLayout=pullToRefreshLayout;
		++page;
		getMoreDatabyNet(id);
	}
}
