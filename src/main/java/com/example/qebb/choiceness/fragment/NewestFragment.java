/*
 * Shows the newest notes in a pull-to-refresh XListView, first from a copy cached in storage and
 * then from the network. The first time the page becomes visible, a worker thread reads
 * note_list.txt and posts a message to the handler. The handler binds an adapter to that data and
 * then calls getNotesInfo. Network replies are parsed into the shared noteList field, written back
 * to the cache and shown. Loading more sends the last item's id as since_id when online; offline,
 * it reads the page cached under that id, and the result is appended through SUCCESS_MORE.
 */
package com.example.qebb.choiceness.fragment;

import android.annotation.SuppressLint;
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
import com.example.qebb.choiceness.bean.Data;
import com.example.qebb.choiceness.bean.NoteList;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.socialize.controller.UMSocialService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @ClassName: NewestFragment
 * @Description: 主要展示最新的文章数据..
 */
@SuppressLint({ "SimpleDateFormat", "HandlerLeak" })
public class NewestFragment extends BaseFragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, XListView.IXListViewListener {
	/*
	 * popupWindow
	 */
	private static PopupWindow popupWindow;
	// Message codes for the handler. SUCCESS carries a cached first page and SUCCESS_MORE carries
	// a page to append. FAIL and MORE_FAIL fall back to the network, and OTHER_CODE carries a
	// NoteList whose code was not "1".
	private final int SUCCESS = 0x001;
	private final int SUCCESS_MORE = 0x002;
	private final int FAIL = 0x003;
	private final int MORE_FAIL = 0x004;
	private final int OTHER_CODE = 0x005;
	/*
	 * listView
	 */
	private XListView listView;
	/*
	 * adapter
	 */
	private ChoiceAdapter adapter;
	/*
	 * listData
	 */
	private List<Data> listData;
	/*
	 * moreListData
	 */
	private List<Data> moreListData;
	/*
	 * position
	 */
	private int position;
	public static final String ARG = "arg";

	private RelativeLayout login_div;
	private ImageButton button_delete;

	private PreferenceUtil preferenceUtil;
	// Id of the last loaded item, used both as since_id and as the prefix of the cache file name.
	// When it is empty the file is plain "note_list.txt"; after loading more below id "57", that
	// page is stored as "57note_list.txt".
	private String nextId = "";
	/*
	 * isVisibility
	 */
	private boolean isVisibility;
	/*
	 * is_divPage
	 */
	private boolean is_divPage;
	// Copy of the "reflush_flag" preference, read in onResume.
	private int flag = 0;
	private String cityName = "北京市";
	/**
	 * 资料实体类
	 */
	private NoteList noteList;
	/**
	 * 全文转发..
	 */
	private UMSocialService mController;

	public NewestFragment() {
	}

	// The controller and position are kept only in fields, so an instance made through the
	// no-argument constructor has a null mController and position 0.
	public NewestFragment(UMSocialService mController, int position) {
		this.mController = mController;
		this.position = position;
	}

	public static NewestFragment newInstance(int position,
			UMSocialService mController) {
		return new NewestFragment(mController,
				position);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_chonice_layout, container,
				false);
		// Arms the one-time initialization in setUserVisibleHint; each new view creation arms it
		// again.
		isVisibility = true;
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mContext = getActivity();
		// findViewById sets preferenceUtil and listView, which onResume and every load path use.
		if (mContext != null) {
			findViewById();
		}
	}

	/**
	 * 首次可见时延迟初始化View
	 */
	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		// Only acts after onCreateView has set isVisibility, so a hint that arrives before the
		// view exists schedules nothing. The flag is cleared at once, so later hints don't reload
		// the cache.
		if (isVisibleToUser && isVisibility) {
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					// 初次初始化View
					initView();
				}
			}, 100);
			isVisibility = false;
		}
		super.setUserVisibleHint(isVisibleToUser);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * 解析SDcard的json数据...
	 * 
	 * @param jsonStr
	 */
	private Data parseSDcardJson(String jsonStr) {
		Gson gson = new Gson();
		Data data = null;
		try {
			// A malformed string leaves data null, which is returned.
			data = gson.fromJson(jsonStr, Data.class);
		} catch (Exception e) {

		}
		return data;
	}

	@Override
	public void onResume() {
		// A nonzero flag skips exactly one network fetch and resets the flag to 0, so the next
		// resume fetches again. With the default of 0, every resume fetches.
		flag = preferenceUtil.getInt("reflush_flag", 0);
		if (flag == 0) {
			getNotesInfo();
		} else {
			preferenceUtil.saveInt("reflush_flag", 0);
		}

		super.onResume();

	}

	@Override
	protected void initView() {
		// getDataBySD...
		getDataBySD();
	}

	/*
	 * 从SDcard里获取数据..
	 */
	private void getDataBySD() {
		// The file is read off the main thread, and the result reaches the UI only as a handler
		// message.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SDcardRW sDcardRW;
				boolean flag = false;
				// 获取内容....
				String notes_info;
				try {
					sDcardRW = SDcardRW.initSDcardRW();
					// With nextId still empty on first display, this reads "note_list.txt".
					notes_info = sDcardRW.readDate(nextId + "note_list.txt",
							mContext);
					// Empty content, null content and a failed parse all end as FAIL, which the
					// handler turns into a network fetch.
					if (!"".equals(notes_info) && notes_info != null) {
						NoteList cachedList = getInfoByGson(notes_info);
						if (cachedList != null) {
							flag = true;
						}
						if (flag) {
							handler.obtainMessage(SUCCESS, cachedList).sendToTarget();
						} else {
							handler.sendEmptyMessage(FAIL);
						}
					} else {
						handler.sendEmptyMessage(FAIL);
					}

				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(FAIL);
				}
			}
		}).start();
	}

	/**
	 * 获取最新文章的json数据...
	 */
	private void getNotesInfo() {
		// 网络请求..
		RequestParams param = new RequestParams();
		// 1: 添加请求参数..
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token",
				"");
		// Tokens that were never stored are sent as empty strings.
		String oauth_token_secret = preferenceUtil.getString(mContext,
				"oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// 2: 网络请求..
		RequstClient.get(new BaseApplication().getUri("/Notes/get_notes_list"),
				param,
				new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								// A null or empty body does nothing here; onFinish still stops the
								// spinners. Code "1" is success: the parsed list is turned back
								// into JSON for the cache and shown. Any other code goes to
								// OTHER_CODE with the server's message.
								if (data != null && !"".equals(data)) {
									String result = data.toString();
									getNotesListByGson(result);
									if (noteList != null) {
										if ("1".equals(noteList.getCode())) {
											String datastr = getJsonString(noteList);
											setDataByNet(datastr);
										} else {
											handler.obtainMessage(OTHER_CODE, noteList).sendToTarget();
										}
									}
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								Log.e("TAG", "错误的数据" + message);
								// Both failure and finish call onload, so the spinners stop on
								// either outcome.
								onload();
								showShortToast(R.string.network_not_well);
							}

							@Override
							public void onFinish() {
								super.onFinish();
								onload();
							}
						}));
	}

	/*
	 * 保存网络获取的数据..
	 */
	private void setDataByNet(final String data) {
		// The disk write runs in the background while the list is updated at once from noteList.
		// If serialization failed, getJsonString gives "", and the next cache read treats that
		// empty file as FAIL.
		new Thread(new Runnable() {
			@Override
			public void run() {
				SDcardRW sDcardRW;
				try {
					sDcardRW = SDcardRW.initSDcardRW();
					sDcardRW.writeDate(data, "note_list.txt", mContext);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		}).start();
		// 网络获取成功..
		listData = noteList.getData();
		if (listData != null) {
			listView.setHasNext(noteList.isHas_next());
			if (adapter != null) {
				adapter.setListData(listData);
				adapter.notifyDataSetChanged();
			} else {
				adapter = new ChoiceAdapter(listData, mContext,
						getActivity(), listView, mController);
				listView.setAdapter(adapter);
			}
		}
		onload();
	}

	/**
	 * 获取更多的数据...
	 */
	private void getMoreNotesInfo() {
		RequestParams param = new RequestParams();
		// 1: 添加请求参数..
		String oauth_token = preferenceUtil.getString(mContext, "oauth_token",
				"");
		String oauth_token_secret = preferenceUtil.getString(mContext,
				"oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// nextId was set in onLoadMore from the last item in the list.
		param.put("since_id", nextId);
		// 网络请求..
		RequstClient.get(new BaseApplication().getUri("/Notes/get_notes_list"),
				param,
				new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {

							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String data) {
								super.onSuccess(data);
								// The page is written to the nextId-keyed cache file on the
								// callback thread before posting, so an offline onLoadMore with
								// the same last id can replay it.
								String result = data.toString();
								getNotesListByGson(result);
								if (noteList != null) {
									if ("1".equals(noteList.getCode())) {
										String dataStr = getJsonString(noteList);
										try {
											SDcardRW.initSDcardRW().writeDate(
													dataStr,
													nextId + "note_list.txt",
													mContext);
										} catch (Exception e) {
											e.printStackTrace();
										}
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
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
								onload();
							}
						}));
	}

	// Returns "" if serialization throws.
	private String getJsonString(Object obj) {
		String jsonInfo = "";
		Gson gson = new Gson();
		try {
			jsonInfo = gson.toJson(obj);
		} catch (Exception e) {
			Log.e("TAG", "result is not null");
		}
		return jsonInfo;
	}

	private void getNotesListByGson(String result) {
		try {
			Gson gson = new Gson();
			// If parsing fails, noteList is set to null.
			noteList = gson.fromJson(result, NoteList.class);
		} catch (Exception e) {
			noteList = null;
			Log.e("TAG", "result is not parse");
		}
	}

	public void stop(View v) {
	}

	@Override
	protected void findViewById() {
		if (mContext != null) {
			preferenceUtil = PreferenceUtil.getInstance(mContext);
		}
		// listData starts empty, so a load-more before any data arrives only calls onload.
		listData = new ArrayList<Data>();
		listView = (XListView) findViewById(R.id.choice_xListView);
		listView.setOnItemClickListener(this);
		// Pull-up loading is enabled; refresh and load-more gestures arrive at onRefresh and
		// onLoadMore.
		listView.setPullLoadEnable(true);
		listView.setXListViewListener(this);
	}

	// Stops whichever indicator was active and stamps the time as hours and minutes, e.g. "14:05".
	private void onload() {
		listView.stopRefresh();
		listView.stopLoadMore();
		listView.setRefreshTime(new SimpleDateFormat("HH:mm").format(new Date()));
	}

	@Override
	public void onClick(View view) {

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (listData != null && listData.size() > 0) {
			try {
				// The clicked position is shifted by one, so row 1 opens listData[0]. Row 0 gives
				// index -1, and the exception is swallowed, so nothing opens.
				Data data = listData.get(position - 1);
				String id2 = data.getId();
				Bundle bun = new Bundle();
				// The note id travels to DetailsActivity under the key "since_id".
				bun.putString("since_id", id2);
				bun.putInt("position", position);
				openActivity(DetailsActivity.class, bun);
			} catch (Exception e) {

			}

		}
	}

	public int getStatusBarHeight() {
		int result = 0;
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		// getIdentifier returns 0 when the resource is absent, and the method then returns 0.
		if (resourceId > 0) {
			result = getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}

	// Called from worker threads, so the result is returned rather than written to noteList,
	// which the main-thread network callbacks read. Returns null if parsing fails.
	private NoteList getInfoByGson(String jsonStr) {
		Gson gson = new Gson();
		try {
			return gson.fromJson(jsonStr, NoteList.class);
		} catch (Exception e) {
			showLongToast("获取资料失败 !");
		}
		return null;
	}

	// The no-argument Handler binds to the Looper of the thread that constructs the fragment.
	// handleMessage runs there, so worker threads and the Timer post here rather than touching
	// views themselves.
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// obj is null for FAIL and MORE_FAIL, which only send empty messages.
			NoteList noteList = (NoteList) msg.obj;
			switch (msg.what) {
			case SUCCESS:
				if (noteList != null) {
					listData = noteList.getData();
					listView.setHasNext(noteList.isHas_next());
					// SUCCESS builds a fresh adapter from the cache, then always requests the
					// network, so cached notes show until the fetch replaces them.
					if (listData != null && listData.size() > 0) {
						adapter = new ChoiceAdapter(listData, mContext,
								getActivity(), listView, mController);
						listView.setAdapter(adapter);
						onload();
					} else {
						onload();
					}

				}
				getNotesInfo();
				break;
			case SUCCESS_MORE:
				if (noteList != null) {
					listView.setHasNext(noteList.isHas_next());
					moreListData = noteList.getData();
					if (moreListData != null && moreListData.size() > 0) {
						// Appends to listData and hands the same list back; this relies on an
						// adapter already made for the first page.
						listData.addAll(moreListData);
						adapter.setListData(listData);
						adapter.notifyDataSetChanged();
					} else {
						showShortToast(R.string.no_more);
					}
					onload();
				}
				break;
			case FAIL:
				// FAIL loads from the network and stops the spinners.
				getNotesInfo();
				onload();
				break;
			case MORE_FAIL:
				// MORE_FAIL requests the network with the current nextId, whatever the
				// connectivity.
				getMoreNotesInfo();
				break;
			case OTHER_CODE:
				// Shows the server's message prefixed with "..".
				showLongToast(".." + noteList.getMessage());
				onload();
				break;
			default:
				break;
			}
		};
	};

	@Override
	public void onRefresh() {
		getNotesInfo();
	}

	@Override
	public void onLoadMore() {
		// Online, it waits one second, then takes the last item's id and requests the page after
		// it.
		if (NetWorks.isNetworkConnected(mContext)) {
			// 网络的加载更多...
			if (listData != null && listData.size() > 0) {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						nextId = listData.get(listData.size() - 1).getId();
						getMoreNotesInfo();
					}
				}, 1000);
			} else {
				onload();
			}
		} else {
			// 本地的加载更多...
			if (listData != null && listData.size() > 0) {
				if (listData != null) {
					nextId = listData.get(listData.size() - 1).getId();
					// A last item without an id ends the load at once.
					if (nextId == null || "".equals(nextId)) {
						onload();
					} else {
						new Thread(new Runnable() {

							@Override
							public void run() {
								try {
									SDcardRW sDcardRW;
									boolean flag = false;
									// 获取内容....
									String next_notes;
									sDcardRW = SDcardRW.initSDcardRW();
									next_notes = sDcardRW.readDate(nextId
											+ "note_list.txt", mContext);
									if (!"".equals(next_notes)
											&& next_notes != null) {
										final NoteList cached = getInfoByGson(next_notes);
										if (cached != null) {
											flag = true;
										}
										if (flag) {
											// The cached page is delivered after two seconds, and
											// the Timer cancels itself once the message is sent.
											final Timer timer = new Timer();
											TimerTask task = new TimerTask() {
												@Override
												public void run() {
													handler.obtainMessage(SUCCESS_MORE, cached).sendToTarget();
													timer.cancel();
												}
											};
											timer.schedule(task, 2000);
										} else {
											handler.sendEmptyMessage(MORE_FAIL);
										}
									} else {
										handler.sendEmptyMessage(MORE_FAIL);
									}

								} catch (Exception e) {
									e.printStackTrace();
									handler.sendEmptyMessage(MORE_FAIL);
								}
							}
						}).start();
					}
				} else {
					onload();
				}
			} else {
				onload();
			}
		}

	}
}
