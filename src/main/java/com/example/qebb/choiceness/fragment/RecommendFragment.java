/*
 * Shows a recommendation page of three lists (topics, questionnaire notes, expert users) and an
 * auto-scrolling picture banner, all filled from one ZTResult. At start a worker thread reads the
 * cached JSON file zt.txt. If that cache parses with code "1", it is shown and a network request
 * to /Choice/get_choice_index refreshes it 500 ms later; otherwise the network is used directly. A
 * network reply is parsed off the main thread, written back to zt.txt when its code is "1", and
 * handed to the shared handler, which fills the adapters and hides the loading view. The shared
 * ztResult field carries parsed data from worker threads to the handler, and pull-to-refresh
 * reruns the same request.
 */
package com.example.qebb.choiceness.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.choiceness.activity.DdrActivity;
import com.example.qebb.choiceness.activity.DetailsActivity;
import com.example.qebb.choiceness.activity.WnotesActivity;
import com.example.qebb.choiceness.activity.ZDetailActivity;
import com.example.qebb.choiceness.activity.ZDetailNotesActivity;
import com.example.qebb.choiceness.activity.ZprojectActivity;
import com.example.qebb.choiceness.adapter.ChioceNoteAdapter;
import com.example.qebb.choiceness.adapter.DRAdapter;
import com.example.qebb.choiceness.adapter.ReCommendAdapter;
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
import com.example.qebb.views.pullable.PullToRefreshLayout;
import com.example.qebb.views.pullable.PullToRefreshLayout.OnRefreshListener;
import com.example.qebb.views.scroll.AutoScrollViewPager;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 推荐界面fragment
 * 
 */
@SuppressLint("HandlerLeak")
public class RecommendFragment extends BaseFragment implements OnClickListener, OnRefreshListener {
	/**
	 * Message codes for the handler; the handler also uses 55, 123 and 456 as bare numbers, so new
	 * codes must not collide with any of these.
	 */
	private final int GET_DATA = 1;
	private final int OTHER_MESSAGE = 2;
	private final int NOT_DATA = 3;
	private final int SD_OTHER_MESSAGE = 6;
	private final int SD_NOT_DATA = 7;
	public static final String ARG = "arg";
	private int position;// 当前的位置
	private ListView noscrollList_zt;// 专题
	private ListView noscrollList_wj;// 问卷
	private ListView noscrollList_dr;// 达人
	private ImageView imageView_loading;
	private LinearLayout linear_loading_top;
	/** 轮播图 */
	private AutoScrollViewPager myPager;
	/** 轮播图的小圆点 */
	private LinearLayout ovalLayout;

	private TextView textView_loading;
	private RelativeLayout relative_loading, relative_myPager;

	private TextView imageview_dr_more, imageview_wj_more, imageview_zt_more;
	private Animation anim;

	private ReCommendAdapter recommendAdapter;
	private List<ZtObj> ztdata;
	private ChioceNoteAdapter chioceNoteAdapter;//问卷
	private List<ZtObj> return_data;
	private DRAdapter drAdapter;// 达人
	private List<ZtObj> drDataList;
	private ZTResult ztResult;
	private List<TopList> choice_pics;
	private PullToRefreshLayout pullToRefreshLayout;
	/**
	 * Set true when the view is inflated and cleared after the first visible hint, so
	 * setUserVisibleHint schedules initView at most once per view creation.
	 */
	private boolean isVisibility;
	private int index = 0;

	public RecommendFragment() {
	}
	
	/**
	 * Only newInstance uses this constructor; a fragment the system recreates goes through the
	 * public no-argument constructor, so position is then 0.
	 */
	private RecommendFragment(int position) {
		this.position = position;
	}

	/**
	 * 获取fragment实例 可以传入需要的内容
	 * 
	 * @param position
	 * @return
	 */
	public static RecommendFragment newInstance(int position) {
		return new RecommendFragment(position);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Marks that a view now exists, so the next visible hint may schedule initView.
		isVisibility = true;
		return mView = inflater.inflate(R.layout.fragment_recommend, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		mActivity = getActivity();
		((PullToRefreshLayout)findViewById(R.id.refresh_view)).setOnRefreshListener(this);
		// The refresh layout above is looked up directly; the pullToRefreshLayout field stays null
		// until onRefresh stores it. findViewById must run before initView, because initView
		// registers listeners on the views bound here, and findViewById also starts the cache
		// read.
		findViewById();
		initView();
	}

	// 初始化布局
	@Override
	protected void findViewById() {
		relative_loading = (RelativeLayout) findViewById(R.id.relative_loading);
		linear_loading_top = (LinearLayout) findViewById(R.id.linear_loading_top);
		textView_loading = (TextView) findViewById(R.id.textView_loading);
		// The top loading bar is hidden; only the centered relative_loading with its spinning
		// image shows, until handler case 55 hides it.
		linear_loading_top.setVisibility(View.GONE);
		imageView_loading = (ImageView) findViewById(R.id.imageView_loading);
		anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
		LinearInterpolator lin = new LinearInterpolator();
		anim.setInterpolator(lin);
		imageView_loading.startAnimation(anim);
		noscrollList_zt = (ListView) findViewById(R.id.noscrollList_zt);
		noscrollList_wj = (ListView) findViewById(R.id.noscrollList_wj);
		noscrollList_dr = (ListView) findViewById(R.id.noscrollList_dr);
		
		ovalLayout = (LinearLayout) findViewById(R.id.vb);
		myPager = (AutoScrollViewPager) findViewById(R.id.myPager);
		relative_myPager = (RelativeLayout) findViewById(R.id.relative_myPager);
		imageview_dr_more = (TextView) findViewById(R.id.imageview_dr_more);
		imageview_wj_more = (TextView) findViewById(R.id.imageview_wj_more);
		imageview_zt_more = (TextView) findViewById(R.id.imageview_zt_more);

		// Starts the load chain with the cache read; its result arrives later in handler case 123.
		getSdCardData();
	}

	// 从SD卡读取数据
	private void getSdCardData() {
		// The file read runs on a worker thread. Its text goes to the handler as message 123, so
		// the choice between parsing and fetching is made on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// 从SD中读数据
					String fname = "zt.txt";
					String data = SDcardRW.initSDcardRW().readDate(fname, mContext);
					Message msg = handler.obtainMessage(123, data);
					handler.sendMessage(msg);					
				} catch (Exception e) {
					e.printStackTrace();
					// If reading throws, the network request starts directly from this worker
					// thread, and message 123 is never sent.
					getDataByNetZT();// 网络请求数据
				}
			}
		}).start();
	}

	// / 初始化 视图
	@Override
	protected void initView() {
		imageview_dr_more.setOnClickListener(this);
		imageview_wj_more.setOnClickListener(this);
		imageview_zt_more.setOnClickListener(this);

		// The loading text doubles as a retry button: tapping it restarts the spinner and repeats
		// the network request. onFailure sets the retry wording.
		textView_loading.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				textView_loading.setText(R.string.loading_point);
				imageView_loading.setVisibility(View.VISIBLE);
				anim = AnimationUtils.loadAnimation(mContext, R.anim.loading_anim);
				LinearInterpolator lin = new LinearInterpolator();
				anim.setInterpolator(lin);
				imageView_loading.startAnimation(anim);
				getDataByNetZT();// 网络请求数据
			}
		});
		// 专题
		noscrollList_zt.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Exceptions such as an index beyond ztdata are caught here, so a bad row opens
				// nothing.
				try {
					Topic topic = ztdata.get(index).getTopic();
					String atype = ztdata.get(index).getAtype();
					Bundle bun = new Bundle();
					// An atype of "1" means a topic with its own id; a ctype of "1" then picks
					// ZDetailActivity, and any other ctype picks ZDetailNotesActivity. Any other
					// atype opens PlaceDetailActivity with the row's title, description, link,
					// share link and picture.
					if("1".equals(atype)){
						bun.putString("id", topic.getId());
						if("1".equals(topic.getCtype())){
							openActivity(ZDetailActivity.class, bun);
						}else{
							openActivity(ZDetailNotesActivity.class, bun);
						}
						
					}else{
						String title=ztdata.get(index).getTitle();
						String content=ztdata.get(index).getDesn();
						String url=ztdata.get(index).getUrl();
						String fenxiang_url=ztdata.get(index).getFenxiang_url();
						String picpath=new BaseApplication().getImageUri(ztdata.get(index).getPicpath());
						// Appending "" turns a null field into the text "null" instead of a null
						// extra.
						bun.putString("title", title+"");
						bun.putString("content", content+"");
						bun.putString("contentValue", url+"");
						bun.putString("url", fenxiang_url+"");
						bun.putString("picpath", picpath+"");
						openActivity(PlaceDetailActivity.class, bun);
					}
					transitionLeft();
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		// 问卷
		noscrollList_wj.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				Bundle bun = new Bundle();
				bun.putString("since_id", return_data.get(index).getNote().getId());
				openActivity(DetailsActivity.class, bun);
			}
		});
		// 达人
		noscrollList_dr.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int index, long id) {
				// Rows without a user are ignored, so no user center opens for them.
				if (drDataList.get(index).getUser() == null) {
					return;
				}
				Bundle bun = new Bundle();
				bun.putString("uid", drDataList.get(index).getUser().getId());
				openActivity(OtherUserCenterActivity.class, bun);
			}
		});
	}

	/**
	 * 网络请求专题、问卷、达人的数据
	 */
	private void getDataByNetZT() {
		// The request carries the stored oauth_token and oauth_token_secret, each an empty string
		// when nothing is stored.
		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(mContext);
		RequestParams param = new RequestParams();
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(mContext, "oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		param.put("pass", "YOUR_API_PASS");
		// onSuccess, onFailure and onFinish below each call onload, so the refresh state and
		// banner scrolling are reset whatever the outcome.
		RequstClient.get(new BaseApplication().getUri("/Choice/get_choice_index"), param, new LoadCacheResponseLoginouthandler(mContext, new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String data) {
				super.onSuccess(data);
				// Parsing and the cache write run on worker threads, so the views update later
				// through message 456, not here.
				parseDataOrNetHandler(data);// 解析
				onload();
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// On failure, the data already on screen stays. Only the spinner stops, and the
				// text switches to the tap-to-retry prompt handled in initView.
				onload();
				try {
					if (anim != null) {
						anim.cancel();
					}
					imageView_loading.clearAnimation();
					imageView_loading.setVisibility(View.GONE);
					textView_loading.setText("加载失败，点击重试");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onFinish() {
				super.onFinish();
				onload();
			}
		}));
	}

	// 解析网络请求后的数据
	private void parseDataOrNetHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The flag is passed as false, so a parse failure only returns null here; the null
				// case becomes a NOT_DATA toast.
				ZTResult result = parseData(getResult, false);
				if (result != null) {
					// Stored in the shared field before writeData runs, so both the file write and
					// handler case 456 read this result.
					ztResult = result;
					writeData();
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	// 写数据
	private void writeData() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// getJsonString returns an empty string if serialization throws.
				String resultZT = getJsonString(ztResult);
				try {
					String fname = "zt.txt";
					// Only a result with code "1" replaces the cache, so error replies never
					// overwrite the last zt.txt written. Message 456 is sent afterwards whether or
					// not the write happened.
					if ("1".equals(ztResult.getCode())) {
						SDcardRW.initSDcardRW().writeDate(resultZT, fname, mContext);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// 显示数据，稍后隐藏loading
				handler.sendEmptyMessage(456);
			}
		}).start();
	}

	// 解析从SD中读取的数据
	private void parseDataOrSDHandler(final String getResult) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// For cached text, a null result sends SD_NOT_DATA and a code other than "1" sends
				// SD_OTHER_MESSAGE; the handler answers both with a network fetch. A code of "1"
				// shows the cache through GET_DATA.
				ZTResult result = parseData(getResult, false);
				if (result != null) {
					ztResult = result;
					if ("1".equals(ztResult.getCode())) {
						handler.sendEmptyMessage(GET_DATA);// 从SD中读取的数据
					} else {
						handler.sendEmptyMessage(SD_OTHER_MESSAGE);// 返回码不为1，网络获取
					}
				} else {
					handler.sendEmptyMessage(SD_NOT_DATA); // 直接网络获取
				}
			}
		}).start();
	}

	/**
	 * 解析数据
	 * 
	 * @param getResult
	 * @param sd 是否为SD卡中读取的数据，解析失败时改为网络获取
	 * @return
	 */
	private ZTResult parseData(String getResult, boolean sd) {
		// Returns null when Gson throws on malformed text; with sd true, the failure also starts a
		// network request.
		ZTResult ztResult = null;
		try {
			Gson gson = new Gson();
			ztResult = gson.fromJson(getResult, ZTResult.class);
		} catch (Exception e) {
			Log.e("RecommendFragment", "result is not parse");
			if (sd) {
				getDataByNetZT();
			}
		}
		return ztResult;
	}

	@Override
	public void onClick(View view) {
		// The three "more" links open the full lists. The questionnaire list slides in with
		// transitionRight, the other two with transitionLeft.
		switch (view.getId()) {
		case R.id.imageview_zt_more:
			openActivity(ZprojectActivity.class);
			transitionLeft();
			break;
		case R.id.imageview_wj_more:
			openActivity(WnotesActivity.class);
			transitionRight();
			break;
		case R.id.imageview_dr_more:
			openActivity(DdrActivity.class);
			transitionLeft();
			break;
		default:
			break;
		}
	}

	/**
	 * Handler() binds to the looper of the thread that constructs the fragment. Every case touches
	 * views, so that must be the main thread; worker threads only send messages here.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// Cached data: the four lists are taken from ztResult. Each list view is updated only
			// when its list is non-empty, so an empty section keeps its previous rows.
			case GET_DATA:
				/** 专题 */
				ztdata = ztResult.getChoice_zhuanti();
				/** 达人 */
				drDataList = ztResult.getChoice_user();
				/** 问卷 */
				return_data = ztResult.getChoice_notes();
				/** 图片 */
				choice_pics = ztResult.getChoice_pics();
				
				if (ztdata != null && ztdata.size() > 0) {
					// The adapter is created with the first data and then reused with new data, so
					// each list keeps one adapter across cache display and network refresh.
					if (recommendAdapter == null) {
						recommendAdapter = new ReCommendAdapter(ztdata, mContext);
						noscrollList_zt.setAdapter(recommendAdapter);
					} else {
						recommendAdapter.setData(ztdata);
						recommendAdapter.notifyDataSetChanged();
					}
				}

				if (return_data != null && return_data.size() > 0) {
					if (chioceNoteAdapter == null) {
						chioceNoteAdapter = new ChioceNoteAdapter(return_data, mContext);
						noscrollList_wj.setAdapter(chioceNoteAdapter);
					} else {
						chioceNoteAdapter.setReturn_data(return_data);
						chioceNoteAdapter.notifyDataSetChanged();
					}
				}

				if (drDataList != null && drDataList.size() > 0) {
					if (drAdapter == null) {
						drAdapter = new DRAdapter(drDataList, mContext, mActivity);
						noscrollList_dr.setAdapter(drAdapter);
					} else {
						drAdapter.setDrDataList(drDataList);
						drAdapter.notifyDataSetChanged();
					}
				}

				// The banner shows only with at least one picture. The adapter and the dot
				// listener reduce page numbers modulo the picture count, so initViewPager must not
				// run on an empty list.
				if (choice_pics != null && choice_pics.size() > 0) {
					relative_myPager.setVisibility(View.VISIBLE);
					initViewPager();
				} else {
					relative_myPager.setVisibility(View.GONE);
				}
				// Message 55 hides the loading view at once for cached data; 500 ms later a
				// network request refreshes it.
				handler.sendEmptyMessage(55);
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						getDataByNetZT();
					}
				}, 500);
				
				break;
			// Shows the server's message; appending "" prints "null" when the reply has none.
			case OTHER_MESSAGE:
				 showShortToast(ztResult.getMessage()+"");//提示服务器返回的信息
				break;
			case NOT_DATA:
				showShortToast(R.string.network_not_well);
				break;
			// Both cache failure cases fall back to a network request.
			case SD_OTHER_MESSAGE:// 直接进行网络获取数据
				getDataByNetZT();
				break;
			case SD_NOT_DATA:// 直接进行网络获取数据
				getDataByNetZT();
				break;

			case 55:// 隐藏loading视图
				if (anim != null) {
					anim.cancel();
				}
				imageView_loading.clearAnimation();
				relative_loading.setVisibility(View.GONE);
				break;
			// Network data: a one-shot Timer sends 55 after 300 ms to hide the loading view, and
			// its task cancels the Timer. The Timer thread only sends the message; the view change
			// happens on the handler. A code of "1" then fills the views as in GET_DATA; other
			// codes go to OTHER_MESSAGE.
			case 456:// 300毫秒后隐藏loading
				final Timer timer2 = new Timer();
				TimerTask task2 = new TimerTask() {
					@Override
					public void run() {
						timer2.cancel();
						handler.sendEmptyMessage(55);
					}
				};
				timer2.schedule(task2, 300);
				
				//将解析后的数据显示到界面
				if ("1".equals(ztResult.getCode())) {
					/** 专题 */
					ztdata = ztResult.getChoice_zhuanti();
					/** 达人 */
					drDataList = ztResult.getChoice_user();
					/** 问卷 */
					return_data = ztResult.getChoice_notes();
					/** 图片 */
					choice_pics = ztResult.getChoice_pics();
					
					if (ztdata != null && ztdata.size() > 0) {
						if (recommendAdapter == null) {
							recommendAdapter = new ReCommendAdapter(ztdata, mContext);
							noscrollList_zt.setAdapter(recommendAdapter);
						} else {
							recommendAdapter.setData(ztdata);
							recommendAdapter.notifyDataSetChanged();
						}
					}

					if (return_data != null && return_data.size() > 0) {
						if (chioceNoteAdapter == null) {
							chioceNoteAdapter = new ChioceNoteAdapter(return_data, mContext);
							noscrollList_wj.setAdapter(chioceNoteAdapter);
						} else {
							chioceNoteAdapter.setReturn_data(return_data);
							chioceNoteAdapter.notifyDataSetChanged();
						}
					}

					if (drDataList != null && drDataList.size() > 0) {
						if (drAdapter == null) {
							drAdapter = new DRAdapter(drDataList, mContext, mActivity);
							noscrollList_dr.setAdapter(drAdapter);
						} else {
							drAdapter.setDrDataList(drDataList);
							drAdapter.notifyDataSetChanged();
						}
					}
					if (choice_pics != null && choice_pics.size() > 0) {
						relative_myPager.setVisibility(View.VISIBLE);
						initViewPager();
					} else {
						relative_myPager.setVisibility(View.GONE);
					}
					
				}else{
					handler.sendEmptyMessage(OTHER_MESSAGE);
				}
				break;
			// Cache text from getSdCardData: a null or empty string goes straight to the network,
			// and anything else is parsed on a worker thread.
			case 123:
				String data = (String) msg.obj;
				if (!"".equals(data) && data != null) {
					parseDataOrSDHandler(data);// 解析数据
				} else {
					getDataByNetZT();// 直接进行网络获取数据
				}
				break;
			default:
				break;
			}

		};
	};

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Runs initView once, 200 ms after the first visible hint that follows view creation. A
		// hint before onCreateView finds isVisibility false and does nothing. initView sets the
		// listeners again, replacing the ones set in onActivityCreated.
		if (isVisibleToUser && isVisibility) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					initView();
				}
			},200);
			isVisibility = false;
		}
			super.setUserVisibleHint(isVisibleToUser);
	}

	/**
	 * Banner adapter over choice_pics that reports Integer.MAX_VALUE pages, so paging never
	 * reaches an end. Each page position is reduced modulo the picture count to pick a picture.
	 */
	class ImageBunnerAdapter extends PagerAdapter {
		private LayoutInflater inflater;
		private Context context;
		private List<TopList> choice_pics;

		public ImageBunnerAdapter(LayoutInflater inflater, Context context, List<TopList> choice_pics) {
			this.inflater = inflater;
			this.context = context;
			this.choice_pics = choice_pics;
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
			View imageLayout = inflater.inflate(R.layout.item_homepager_image, container, false);

			ImageView imageView = (ImageView) imageLayout.findViewById(R.id.image);
			// With 3 pictures, page 7 maps to picture 7 % 3 = 1, both for the image shown and for
			// the index passed to MyItemListener.
			imageView.setOnClickListener(new MyItemListener(position % choice_pics.size()));
			ProgressBar bar = (ProgressBar) imageLayout.findViewById(R.id.loading);
			String tempImgUrl = new BaseApplication().getImageUri(choice_pics.get(position % choice_pics.size()).getPicpath());
			ImageDownLoader.displayImageView(tempImgUrl, imageView, null, null, 0, 0, 0);

			try {
				// The layout is inflated with attachToRoot false, so it starts without a parent
				// and is added here; the check keeps a view from being added twice.
				if (imageLayout.getParent() == null) {
					container.addView(imageLayout);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return imageLayout;
		}

		/**
		 * Removes the page view that instantiateItem returned as its key, matching the identity
		 * check in isViewFromObject.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			((ViewPager) container).removeView((View) object);
		}
	}

	// 初始化轮播图控件
	private void initViewPager() {
		// A new adapter is built each time data arrives, so the pager always shows the current
		// choice_pics.
		ImageBunnerAdapter imageAdapter = new ImageBunnerAdapter(LayoutInflater.from(mContext), mContext, choice_pics);
		myPager.setAdapter(imageAdapter);
		myPager.setCurrentItem(0);
		// Reset together with the pager's move to page 0, matching the first dot that
		// setOvalLayout highlights.
		oldIndex = 0;
		// The scroll settings are applied on a worker thread: 2000 ms interval, direction 1,
		// cycling, scroll duration factor 3, stop on touch and border animation. Then scrolling
		// starts.
		new Thread(new Runnable() {
			@Override
			public void run() {
				myPager.setInterval(2000);
				myPager.setDirection(1);
				myPager.setCycle(true);
				myPager.setAutoScrollDurationFactor(3);
				myPager.setStopScrollWhenTouch(true);
				myPager.setBorderAnimation(true);
				myPager.startAutoScroll();
			}
		}).start();

		// 点点点
		setOvalLayout(ovalLayout, R.layout.ad_bottom_item, R.id.ad_item_v, R.drawable.dot_focused, R.drawable.dot_normal, choice_pics);
	}

	/**
	 * Click handler bound to a picture index already reduced modulo the picture count.
	 */
	private class MyItemListener implements OnClickListener {
		private int position;

		public MyItemListener(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View view) {
			startIntentActivity(position);
		}

	}

	/**
	 * 进入其他Activity
	 * 
	 * @param p
	 *            ：position
	 */
	private void startIntentActivity(int p) {
		try {
			// dtype picks the destination: "1" opens questionnaire details by since_id, "2" a play
			// place by pid and "3" topic details by id. "4" and "5" pass aim_id, and "6" opens a
			// link page with title, description, link, share link and picture. "7" opens long
			// topic details and "8" second-hand play details. Any other dtype opens nothing.
			String dtype = choice_pics.get(p).getDtype();
			String tid = choice_pics.get(p).getTid();//图片跳转的id
			String url_share = choice_pics.get(p).getFenxiang_url();
			String url=choice_pics.get(p).getUrl();
			Bundle bun = new Bundle();
			if ("1".equals(dtype)) {
				bun.putString("since_id", "" + tid);
				openActivity(DetailsActivity.class, bun);// 问卷详情
			} else if ("2".equals(dtype)) {
				bun.putString("pid", "" + tid);
				openActivity(PlayPlaceActivity.class, bun);// 玩乐地
			} else if ("3".equals(dtype)) {
				bun.putString("id", "" + tid);
				openActivity(ZDetailActivity.class, bun);// 专题详情
			} else if ("4".equals(dtype)) {
				bun.putString("aim_id", "" + tid);
				openActivity(MotherLookActivity.class, bun);// 妈妈帮
			} else if ("5".equals(dtype)) {
				bun.putString("aim_id", "" + tid);
				openActivity(ActiveDetailActivity.class, bun);// 活动详情
			} else if ("6".equals(dtype)) {
				bun.putString("contentValue", url);
				bun.putString("title", choice_pics.get(p).getTitle());
				bun.putString("content", choice_pics.get(p).getDesn());
				bun.putString("url", url_share);
				bun.putString("picpath", new BaseApplication().getImageUri(choice_pics.get(p).getPicpath()));
				openActivity(PlaceDetailActivity.class, bun);// 广告链接
			}else if("7".equals(dtype)){
				bun.putString("id", "" + tid);
				openActivity(ZDetailNotesActivity.class, bun);//长图专题详情
			}else if("8".equals(dtype)){
				bun.putString("id", tid);
				openActivity(SecPlayDetailActivity.class, bun);//二手玩乐
			}
			// The transition runs for every dtype, including ones that opened nothing. An
			// exception before it, such as an index outside choice_pics, is caught and skips both.
			transitionLeft();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 点点点
	 */
	int oldIndex = 0, curIndex = 0;

	/**
	 * Rebuilds the dot row: one inflated dot per picture, with the first one highlighted, plus a
	 * page listener that moves the highlight.
	 */
	private void setOvalLayout(final LinearLayout ovalLayout, final int ovalLayoutId, final int ovalLayoutItemId, final int focusedId, final int normalId,
			final List<TopList> list) {
		if (ovalLayout != null) {
			ovalLayout.removeAllViews();
			LayoutInflater inflater = LayoutInflater.from(mActivity);
			// One dot is added per picture, so the dot count always equals list.size(), which the
			// modulo in onPageSelected relies on.
			for (int i = 0; i < list.size(); i++) {
				ovalLayout.addView(inflater.inflate(ovalLayoutId, null));
			}
			// Assumes the list is non-empty; it is called from initViewPager, which the handler
			// reaches only after checking that.
			ovalLayout.getChildAt(0).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
			myPager.setOnPageChangeListener(new OnPageChangeListener() {
				@Override
				public void onPageSelected(int i) {
					// Pager pages run past the picture count, so the page is reduced: with 4
					// pictures, page 9 lights dot 1, and the dot at oldIndex is reset to normal.
					curIndex = i % list.size();
					ovalLayout.getChildAt(oldIndex).findViewById(ovalLayoutItemId).setBackgroundResource(normalId);
					ovalLayout.getChildAt(curIndex).findViewById(ovalLayoutItemId).setBackgroundResource(focusedId);
					oldIndex = curIndex;
				}

				@Override
				public void onPageScrolled(int positiion, float positionOffset, int positionOffsetPixels) {

				}

				@Override
				public void onPageScrollStateChanged(int state) {

				}
			});
		}
	}

	/**
	 * Called from every request callback. It ends the pull-to-refresh and load-more states if a
	 * pull started them, and restarts the banner stopped in onRefresh when pictures exist.
	 */
	private void onload() {
		if (pullToRefreshLayout != null) {
			pullToRefreshLayout.refreshFinish(0);
			pullToRefreshLayout.loadmoreFinish(0);
		}
		if (myPager != null && choice_pics != null && choice_pics.size() > 0) {
			myPager.startAutoScroll();
		}
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// Kept so onload can end this layout's refresh animation once the request returns.
		this.pullToRefreshLayout = pullToRefreshLayout;
		if (myPager != null) {
			// Auto-scroll is stopped during the refresh. onload restarts it when the request ends,
			// and initViewPager when the new data has pictures.
			myPager.stopAutoScroll();
		}
		getDataByNetZT();
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {

	}

	/**
	 * Serializes with Gson and returns an empty string when serialization throws.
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

}
