/*
 * Shows a pull-to-refresh list with a header that holds an auto-scrolling banner pager, its page
 * dots and two menu images. At start a worker thread reads cached JSON from the SD card. Worker
 * threads parse JSON with Gson and post the result to the main-thread handler, which stores it in
 * objectGson and redraws. A cached result is drawn first and then page 1 is fetched from the
 * network; a good network reply is written back to the cache before it is drawn. Load-more asks
 * for the next page and appends it to pushlist, and the page counter is rolled back when that
 * request or its parse fails.
 */
package com.example.qebb.playmodule;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.ZDetailActivity;
import com.example.qebb.choiceness.activity.ZDetailNotesActivity;
import com.example.qebb.choiceness.adapter.ImagePagerAdapter;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.playmodule.activity.ActiveDetailActivity;
import com.example.qebb.playmodule.activity.MotherLookActivity;
import com.example.qebb.playmodule.adapter.PlayAdapter;
import com.example.qebb.playmodule.bean.Banner;
import com.example.qebb.playmodule.bean.ObjectGson;
import com.example.qebb.playmodule.bean.PushList;
import com.example.qebb.playmodule.bean.TypeList;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.tools.Util;
import com.example.qebb.views.scroll.AutoScrollViewPager;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

@SuppressLint({ "HandlerLeak", "SimpleDateFormat" })
public class PlayActivity extends BaseActivity implements View.OnClickListener,
		XListView.IXListViewListener {

	private Context mContext;

	// The handler also reads message code 55, which the 300 ms timers send to hide the full-screen
	// loading overlay.
	private final int GET_DATA = 1; // 缓存数据解析成功
	private final int OTHER_DATA = 2; // 请求成功，返回错误信息
	private final int NOT_DATA = 3; // 解析失败
	private final int GET_SDCARD_DATA = 5; // 网络数据解析成功
	private final int SDCARD_NOT_DATA = 6; // 无SD卡缓存数据
	private final int MORE_DATA = 7; // 更多数据

	private ImageView play_button_menu_img_1;// 妈妈看了又看
	private ImageView play_button_menu_img_2;// 节日活动
	private AutoScrollViewPager myPager;// 小广告轮播控件
	private LinearLayout ovalLayout;// 圆点容器
	private XListView noscrollList_play;// 景点展示列表
	private RelativeLayout relative_loading;// 加载中动画的RelativeLayout
	private LinearLayout linear_loading_top;// 头部加载中动画的LinearLayout
	private ProgressBar imageView_loading;// 加载中进度条

	private String result;
	private ObjectGson objectGson;// object模型
	private List<PushList> pushlist;// 列表活动数据
	private List<TypeList> typelist;// 按钮数据
	private List<Banner> banner;// 广告数据
	private PlayAdapter playAdapter;// 适配器
	private TypeList typeObj;// 按钮对象
	private List<PushList> morePushList;// 多页时更多的数据
	private int page = 1;// 页下标

	// Worker threads attach the parsed result to the message they post with one of these codes. It
	// is stored in objectGson on the main thread before the case reads that field.
	@SuppressLint("ShowToast")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if (msg.obj instanceof ObjectGson) {
				objectGson = (ObjectGson) msg.obj;
			}
			switch(msg.what){
				case GET_DATA:
	                // 延时300毫秒隐藏加载动画
            		final Timer mtimer = new Timer();
                    TimerTask mTask = new TimerTask() {
						@SuppressLint("HandlerLeak")
						@Override
						public void run() {
							// The timer runs on its own thread, so it posts 55 back to the handler
							// instead of touching the view, then cancels itself so its thread
							// ends.
							handler.sendEmptyMessage(55);
							mtimer.cancel();
						}
					};
					mtimer.schedule(mTask, 300);
					// setData also starts the network fetch, so cached content is drawn first and
					// then replaced by fresh page-1 data.
					setData();
					onload();
					break;
				case GET_SDCARD_DATA:
					// Network results go through setNetData, which does not fetch again; this
					// keeps the reply from starting another request.
					setNetData();
					onload();
					break;
				case OTHER_DATA:
					showShortToast(objectGson.getMessage()+"");
					onload();
					break;
				case NOT_DATA:
					onload();
					break;
				// Sent when the cache file is empty, unreadable or holds JSON that fails to parse,
				// so the screen falls back to the network.
				case SDCARD_NOT_DATA:
					// 延时300毫秒隐藏加载动画
            		final Timer timer = new Timer();
                    TimerTask task = new TimerTask() {
						@SuppressLint("HandlerLeak")
						@Override
						public void run() {
							handler.sendEmptyMessage(55);
							timer.cancel();
						}
					};
					timer.schedule(task, 300);
					getDataByNet();
					onload();
					break;
				case MORE_DATA:
					// The reply must carry a data object. For example, 10 shown items plus 10 new
					// ones gives 20 in pushlist, and the existing adapter is told to refresh.
					morePushList = objectGson.getData().getPushlist();
					if (morePushList == null || morePushList.size() <= 0) {
						showShortToast(R.string.no_more);
					} else {
						if (pushlist == null) {
							pushlist = new ArrayList<PushList>();
						}
						pushlist.addAll(morePushList);
						if (playAdapter != null) {
							playAdapter.setDataList(pushlist);
							playAdapter.notifyDataSetChanged();
						} else {
							playAdapter = new PlayAdapter(mContext, pushlist);
							noscrollList_play.setAdapter(playAdapter);
						}
					}
					onload();
					break;
				// Only the full-screen overlay is hidden here; the list header and footer
				// animations are stopped by onload.
				case 55:
					relative_loading.setVisibility(View.GONE);
					onload();
					break;
				}	
			}
		};
		
	// 赋值，并重新获取网络数据
	@SuppressLint("NewApi")
	@SuppressWarnings("static-access")
	private void setData() {
		// typelist is kept for the two menu images, and banner is kept for startIntentActivity,
		// which indexes it by pager position.
		pushlist = objectGson.getData().getPushlist();
		typelist = objectGson.getData().getTypelist();
		banner = objectGson.getData().getBanner();

		if (pushlist != null && pushlist.size() > 0) {
			if (playAdapter == null) {
				playAdapter = new PlayAdapter(mContext, pushlist);
				noscrollList_play.setAdapter(playAdapter);
			} else {
				playAdapter.setDataList(pushlist);
				playAdapter.notifyDataSetChanged();
			}
		}else{
			// An empty list replaces a missing one, so MORE_DATA can append to it later.
			pushlist = new ArrayList<PushList>();
		}
		
		// A null banner list leaves the current pager as it is, but an empty list rebuilds the
		// pager with no pages.
		if(banner != null){
			initViewPager(banner);
		}
		
		getDataByNet();
	}
	
	// 赋值
	private void setNetData() {
		// Same assignments as setData, but a missing pushlist stays null, and no further request
		// is made.
		pushlist = objectGson.getData().getPushlist();
		typelist = objectGson.getData().getTypelist();
		banner = objectGson.getData().getBanner();
		
		if (pushlist != null && pushlist.size() > 0) {
			if (playAdapter == null) {
				playAdapter = new PlayAdapter(mContext, pushlist);
				noscrollList_play.setAdapter(playAdapter);
			} else {
				playAdapter.setDataList(pushlist);
				playAdapter.notifyDataSetChanged();
			}
		}
		
		if(banner != null){
			initViewPager(banner);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_play_layout);
		// mContext must be set before findViewById, which inflates the header with it and starts
		// the cache read.
		mContext = PlayActivity.this;
		findViewById();
		// The worker threads post to the handler while onCreate is still running on the main
		// thread, so their messages are handled only after these listeners are set.
		initView();
	}
	
	@Override
	public void onClick(View arg0) {
		Bundle bun;
		switch (arg0.getId()) {
		case R.id.play_button_menu_img_1:
			bun = new Bundle();
			// Each menu image needs its own entry in typelist: the first image uses index 0 and
			// the second uses index 1. Without that entry the click does nothing.
			if (typelist != null && typelist.size() > 0) {
				typeObj = typelist.get(0);
				bun.putSerializable("typeObj", typeObj);
				openActivity(MotherLookActivity.class,bun);
				transitionLeft();
			}
			break;
		case R.id.play_button_menu_img_2:
			bun = new Bundle();
			if (typelist != null && typelist.size() > 1) {
				typeObj = typelist.get(1);
				bun.putSerializable("typeObj", typeObj);
				openActivity(MotherLookActivity.class,bun);
				transitionLeft();
			}
			break;

		default:
			break;
		}
	}

	/**
	 * 绑定控件id
	 */
	@Override
	protected void findViewById() {
		imageView_loading = (ProgressBar) this
				.findViewById(R.id.imageView_loading);
		relative_loading = (RelativeLayout) this
				.findViewById(R.id.relative_loading);
		linear_loading_top = (LinearLayout) this
				.findViewById(R.id.linear_loading_top);
		// Only the full-screen overlay is used as the loading indicator here, so the top one is
		// hidden.
		linear_loading_top.setVisibility(View.GONE);

		// 通过LayoutInflater把头部加载在一个View里
		View headerView = LayoutInflater.from(mContext).inflate(
				R.layout.choicebess_header_layout, null);

		myPager = (AutoScrollViewPager) headerView.findViewById(R.id.myvp);// 广播控件
		ovalLayout = (LinearLayout) headerView.findViewById(R.id.vb);// 圆点控件
		noscrollList_play = (XListView) this
				.findViewById(R.id.noscrollList_play);
		noscrollList_play.setPullLoadEnable(true);
		noscrollList_play.setXListViewListener(this);
		// The header is added before the handler first calls setAdapter, which ListView requires
		// on older platform versions.
		noscrollList_play.addHeaderView(headerView);// 把头部加载到XListView中
		play_button_menu_img_1 = (ImageView) headerView
				.findViewById(R.id.play_button_menu_img_1);// 妈妈看了又看
		play_button_menu_img_2 = (ImageView) headerView
				.findViewById(R.id.play_button_menu_img_2);

		// The cache read starts only after every view field is bound, because the handler touches
		// them.
		getSdcardData();
	}

	/**
	 * 获取SD卡缓存数据(若SD卡存在)
	 */
	private void getSdcardData() {
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				try {
					// The cache file name is the MD5 of a fixed key, the same key
					// parseDataAndHandler writes under.
					result = SDcardRW.initSDcardRW().readSdcard(
							new File(FileUtils.PHOTO_DIR, Util
									.stringToMD5("play_well_list")));
					if(result != null && !"".equals(result)){
						parseSDDataAndHandler(result);
					}else{
						handler.sendEmptyMessage(SDCARD_NOT_DATA);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(SDCARD_NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 获取数据
	 */
	private void getDataByNet() {
		RequestParams param = new RequestParams();
		// Always page 1, whatever the page field holds; onRefresh resets page to 1 to match.
		param.put("page", "1");
		RequstClient.get(new BaseApplication().getUri("/Favourable/get_main"),
				param, new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseDataAndHandler(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// A failed refresh only stops the list animations; any data
								// already shown stays on screen.
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * 获取更多数据
	 */
	private void getMoreDataByNet(int page) {
		RequestParams param = new RequestParams();
		// The page was already raised by onLoadMore before this call.
		param.put("page", page + "");
		RequstClient.get(new BaseApplication().getUri("/Favourable/get_main"),
				param, new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parseMoreDataAndHandler(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								// Rolls back the increment from onLoadMore. For example, page 2
								// fails, page returns to 1, and the next load-more asks for page 2
								// again.
								PlayActivity.this.page -= 1;
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * 解析数据
	 */
	private ObjectGson parseData(String getResult) {
		// Returns null on any parse exception, and each caller turns null into a failure message.
		ObjectGson objectGson = null;
		try {
			Gson gson = new Gson();
			objectGson = gson.fromJson(getResult, ObjectGson.class);
		} catch (Exception e) {
			showShortToast("解析数据出错");
			objectGson = null;
		}

		return objectGson;
	}

	/**
	 * 解析更多数据
	 */
	private void parseMoreDataAndHandler(final String getResult) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				ObjectGson parsed = parseData(getResult);
				if (parsed != null) {
					// A code of "1" marks a good reply. Any other code, or a parse failure, rolls
					// page back just like a network failure.
					if ("1".equals(parsed.getCode())) {
						handler.obtainMessage(MORE_DATA, parsed).sendToTarget();
					} else {
						page -= 1;
						handler.obtainMessage(OTHER_DATA, parsed).sendToTarget();
					}
				} else {
					page -= 1;
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}


	/**
	 * 解析网络请求数据
	 */
	private void parseDataAndHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ObjectGson parsed = parseData(getResult);
				if (parsed != null) {
					if ("1".equals(parsed.getCode())) {
						// The raw JSON is cached before the UI update, so the next launch can show
						// it at once. A write failure is only logged and does not stop the update.
						try {
							SDcardRW.initSDcardRW().writeSdcard(
									getResult,
									FileUtils.PHOTO_DIR,
									"/" + Util.stringToMD5("play_well_list"));
						} catch (Exception e) {
							e.printStackTrace();
						}
						handler.obtainMessage(GET_SDCARD_DATA, parsed).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_DATA, parsed).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * 解析缓存中的数据
	 */
	private void parseSDDataAndHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				ObjectGson parsed = parseData(getResult);
				// A cache that no longer parses triggers the network fetch, but a cached reply
				// whose code is not "1" only shows its message.
				if (parsed != null) {
					if ("1".equals(parsed.getCode())) {
						handler.obtainMessage(GET_DATA, parsed).sendToTarget();
					} else {
						handler.obtainMessage(OTHER_DATA, parsed).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(SDCARD_NOT_DATA);
				}
			}
		}).start();
	}
	
	/**
	 * 初始化事件
	 */
	@Override
	protected void initView() {
		play_button_menu_img_1.setOnClickListener(this);
		play_button_menu_img_2.setOnClickListener(this);

		noscrollList_play.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				if (pushlist != null && pushlist.size() > 0) {
					try{
						// 列表前有刷新头和广告头两项
						String activeId = pushlist.get(arg2 - 2).getCtype();
						Bundle bun = new Bundle();
						bun.putString("aim_id", pushlist.get(arg2 - 2)
								.getAim_id());
						// ctype "1" opens the activity detail and "2" opens the MotherLook list;
						// other values do nothing.
						if ("1".equals(activeId)) {
							openActivity(ActiveDetailActivity.class, bun);
							transitionLeft();
						} else if ("2".equals(activeId)) {
							openActivity(MotherLookActivity.class, bun);
							transitionLeft();
						}
					}catch(Exception e){
						
					}
				}
			}
		});
	}
	
	/**
	 * Banner图片点击对应事件
	 */
	private void startIntentActivity(int p) {
		// p is a pager position and must be a valid index into the banner field, which setData or
		// setNetData fills.
		String stype = banner.get(p).getData().getStype();
		String tid = banner.get(p).getTid();

		String url_share = banner.get(p).getData().getFenxiang_url();
		String url = banner.get(p).getData().getUrl();
		
		Bundle bun = new Bundle();
		// The banner's stype picks the target screen, and tid is passed under the extra key that
		// screen reads. Type "6" passes the page URL with title, description, share URL and
		// picture instead.
		if ("1".equals(stype)) {
			bun.putString("since_id", "" + tid);
			openActivity(DetailsActivity.class, bun);
		} else if ("2".equals(stype)) {
			bun.putString("pid", "" + tid);
			openActivity(PlayPlaceActivity.class, bun);
		} else if ("3".equals(stype)) {
			bun.putString("id", "" + tid);
			openActivity(ZDetailActivity.class, bun);
		} else if ("4".equals(stype)) {
			bun.putString("aim_id", "" + tid);
			openActivity(MotherLookActivity.class, bun);
		} else if ("5".equals(stype)) {
			bun.putString("aim_id", "" + tid);
			openActivity(ActiveDetailActivity.class, bun);
		} else if ("6".equals(stype)) {
			bun.putString("contentValue", url);
			bun.putString("title", banner.get(p).getTitle());
			bun.putString("content", banner.get(p).getDesn());
			bun.putString("url", url_share);
			bun.putString("picpath",new BaseApplication().getImageUri(banner.get(p).getData().getPic().getPicpath()));
			openActivity(PlaceDetailActivity.class, bun);
		} else if ("7".equals(stype)) {
			bun.putString("id", "" + tid);
			openActivity(ZDetailNotesActivity.class, bun);
		}

		// The transition runs even when no stype matched and nothing was opened.
		transitionLeft();
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private void initViewPager(List<Banner> banner) {
		RelativeLayout r;
		ImageView mImageView;

		List<View> list = new ArrayList<View>();
		String imgPath = "";
		if (banner != null && banner.size() > 0) {
			for (int i = 0; i < banner.size(); i++) {
				// Each banner becomes a full-size RelativeLayout holding one center-cropped image,
				// so pages and dots match banner indexes one to one.
				r = new RelativeLayout(mContext);
				r.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

				mImageView = new ImageView(mContext);
				mImageView.setLayoutParams(new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				mImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
				imgPath = new BaseApplication().getImageUri(banner.get(i)
						.getData().getPic().getPicpath());
				ImageDownLoader.displayImageView(imgPath, mImageView, null, null,
						0, 0, 0);

				r.addView(mImageView);

				list.add(r);
			}
		}
		ImagePagerAdapter imageAdapter = new ImagePagerAdapter(list, mContext);
		myPager.setAdapter(imageAdapter);
		oldIndex = 0; // setAdapter goes back to page 0 and setOvalLayout lights dot 0
		// Pages advance every 2500 ms, cycle past the last page and stop while the user touches
		// the pager.
		myPager.setInterval(2500l);
		myPager.setDirection(1);
		myPager.setCycle(true);
		myPager.setAutoScrollDurationFactor(3);
		myPager.setStopScrollWhenTouch(true);
		myPager.setBorderAnimation(true);
		myPager.startAutoScroll();

		if (list.size() > 0) {
			// Only the current page, page 0 after setAdapter, gets a click listener here. Each
			// other page gets one from onPageSelected when it is first shown.
			list.get(myPager.getCurrentItem()).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							startIntentActivity(myPager.getCurrentItem());
						}
					});
		}

		setOvalLayout(ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v,
				R.drawable.dot_focused, R.drawable.dot_normal, list);
	}

	// Dot indexes shared between initViewPager and the page listener; oldIndex is the dot
	// currently lit.
	int oldIndex = 0;
	int curIndex = 0;

	/**
	 * 设置小圆点
	 * 
	 * @param ovalLayout
	 *            存放小圆点容器
	 * @param ovalLayoutId
	 *            小圆点layout
	 * @param ovalLayoutItemId
	 *            小圆点内控件iD
	 * @param focusedId
	 *            选中时图片
	 * @param normalId
	 *            未选中时图片
	 * @param list
	 *            界面集合
	 */
	private void setOvalLayout(final LinearLayout ovalLayout, int ovalLayoutId,
			final int ovalLayoutItemId, final int focusedId,
			final int normalId, final List<View> list) {
		// With no dot container the method returns early, and no page listener is installed.
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
		} else {
			return;
		}

		final LayoutInflater inflater = LayoutInflater.from(mContext);
		for (int i = 0; i < list.size(); i++) {
			ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
		}

		// The first dot starts focused to match page 0.
		if (list.size() > 0) {
			ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId)
					.setBackgroundResource(focusedId);
		}

		myPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int i) {
				// For example, with 3 pages and a move from 0 to 1, dot 0 is dimmed, dot 1 is lit,
				// and oldIndex becomes 1.
				curIndex = i % list.size();
				ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId)
						.setBackgroundResource(normalId);
				ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId)
						.setBackgroundResource(focusedId);
				oldIndex = curIndex;
				// Each selected page gets a listener bound to its own position, so a banner tap
				// opens the banner shown on that page.
				list.get(i).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						startIntentActivity(i);
					}
				});
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	// The hh pattern gives a 12-hour time without AM/PM.
	private SimpleDateFormat sdf = new SimpleDateFormat("hh:mm");

	// Called at the end of every handler case and on refresh failure, so both pull animations stop
	// and the refresh time is updated whatever the outcome.
	private void onload() {
		noscrollList_play.stopLoadMore();
		noscrollList_play.stopRefresh();
		noscrollList_play.setRefreshTime(sdf.format(new Date()));
	}
	
	@Override
	public void onRefresh() {
		// Resetting the page lets the next load-more ask for page 2 again after a refresh.
		page = 1;
		getDataByNet();
	}

	@Override
	public void onLoadMore() {
		// The page is raised before the request; failure paths lower it again.
		page += 1;
		getMoreDataByNet(page);
	}
	
	Button userOption;
}
