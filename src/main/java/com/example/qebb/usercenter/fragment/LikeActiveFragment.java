/*
 * Shows a paged, pull-to-refresh list of the activities one user has liked, fetched from the
 * server's liked-activities endpoint. findViewById starts the first page load. onRefresh reloads
 * page 1, and onLoadMore asks for the next page only while the last response said more exist. Each
 * response body is parsed into a SecListResult with Gson on a worker thread and posted to the
 * handler. On the handler's thread, the handler replaces or extends activityLists, drives the
 * adapter, and passes the liked count to the host through LikedActivityInterface. The page counter
 * and listResult are shared by the network callbacks, the handler and the load-more check.
 */
package com.example.qebb.usercenter.fragment;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.secplaymodule.adapter.SecPlayAdapter;
import com.example.qebb.secplaymodule.bean.SecActivityList;
import com.example.qebb.secplaymodule.bean.SecListResult;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 我的收藏/活动
 */
@SuppressLint("HandlerLeak")
public class LikeActiveFragment extends BaseFragment implements
		XListView.IXListViewListener {
	/**
	 * Rows the adapter shows; a first-page result replaces this list outright, and each extra page
	 * is appended to it.
	 */
	private List<SecActivityList> activityLists;
	private List<SecActivityList> moreLists;
	private PreferenceUtil preferenceUtil;
	/**
	 * 1-based number of the last page requested.
	 */
	private int page = 1;
	private SecPlayAdapter adapter;
	/**
	 * Last result the handler received, whatever the message kind; onLoadMore reads its has-next
	 * flag to decide whether to fetch another page.
	 */
	private SecListResult listResult;
	private ImageView textView_ts;
	private XListView choice_xListView;
	/**
	 * Message code for a good first page; 5 marks a good extra page, 2 a reply whose code is not
	 * "1", and 3 a body Gson could not parse.
	 */
	private static final int GET_NET_DATA = 102;
	/**
	 * Stream and bitmap of the empty-list placeholder, kept in fields so onDestroy can close and
	 * recycle them.
	 */
	private InputStream is;
	private Bitmap bm;
	private String uid;
	private LikedActivityInterface imageInterface;

	/**
	 * The system calls this no-argument constructor when it recreates the fragment; uid then comes
	 * back from the arguments and imageInterface from the host activity.
	 */
	public LikeActiveFragment() {
	}

	/**
	 * Also stores uid in the arguments, so an instance rebuilt through the no-argument constructor
	 * can read it back in onActivityCreated.
	 */
	public LikeActiveFragment(String uid, LikedActivityInterface imageInterface) {
		this.uid = uid;
		this.imageInterface = imageInterface;
		Bundle args = new Bundle();
		args.putString("uid", uid);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.fragment_chonice_layout, container,
				false);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mActivity = getActivity();
		mContext = getActivity();
		// When arguments exist, their uid replaces the one passed to the constructor.
		if (getArguments() != null) {
			uid = getArguments().getString("uid");
		}
		// A host activity that implements the interface replaces any listener given to the
		// constructor.
		if (getActivity() instanceof LikedActivityInterface) {
			imageInterface = (LikedActivityInterface) getActivity();
		}
		// findViewById must run first: it creates the list, sets the listener and starts the first
		// request before initView attaches the click handler.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		activityLists = new ArrayList<SecActivityList>();
		preferenceUtil = PreferenceUtil.getInstance(mContext);
		textView_ts = (ImageView) findViewById(R.id.textView_ts);
		choice_xListView = (XListView) findViewById(R.id.choice_xListView);
		choice_xListView.setPullLoadEnable(true);
		choice_xListView.setXListViewListener(this);
		getSecListData(page);
	}

	/**
	 * Ends both the refresh and the load-more indicators and stamps the time with a 12-hour
	 * "hh:mm" pattern, so 14:05 shows as 02:05.
	 */
	@SuppressLint("SimpleDateFormat")
	private void onload() {
		choice_xListView.stopRefresh();
		choice_xListView.stopLoadMore();
		choice_xListView.setRefreshTime(new java.text.SimpleDateFormat("hh:mm")
				.format(new Date()));
	}

	@Override
	protected void initView() {
		choice_xListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// XListView counts its header as position 0, so a tap on position 3 opens
						// activityLists index 2; the catch absorbs bad indexes such as taps on the
						// header or footer.
						try {
							Bundle bun = new Bundle();
							bun.putString("id",
									activityLists.get(position - 1).getId());
							openActivity(SecPlayDetailActivity.class, bun);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
	}

	@Override
	public void onRefresh() {
		// Resetting to page 1 routes the reply through GET_NET_DATA, which replaces the list
		// instead of appending.
		page = 1;
		getSecListData(page);
	}

	@Override
	public void onLoadMore() {
		// Before any reply, listResult is null, so a load-more only stops the indicator. Example:
		// after page 2 with has_next true, page becomes 3.
		if (listResult != null && listResult.isHas_next()) {
			page++;
			getSecListMoreData(page);
		} else {
			onload();
		}
	}

	/**
	 * Token values default to empty strings when absent; uid + "" sends the text "null" when no
	 * uid was set.
	 */
	private void getSecListData(int page) {
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(mContext);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");

		// pos_num comes from the position_my store; the field keeps the default store (tokens).
		String pos_num = PreferenceUtil.getInstance(mContext, "position_my").getString("location", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token + "");
		param.put("oauth_token_secret", oauth_token_secret + "");
		param.put("page", page + "");
		param.put("suid", uid + "");
		param.put("pos_num", pos_num + "");
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_likes_activity"), param,
				new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// The indicator stops before parsing, so it ends even when the
								// body is empty or unparsable.
								onload();
								if (getResult != null) {
									try {
										// An empty body posts nothing, so the shown list stays as
										// it was.
										if (!"".equals(getResult)) {
											parseDataOrHandler(getResult);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// A failed first-page load leaves page unchanged, since it was not
								// incremented.
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * Sends the same request as getSecListData, but hands the reply to parseMoreDataOrHandler, so
	 * its rows are appended.
	 */
	private void getSecListMoreData(int page) {
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(mContext);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		String pos_num = PreferenceUtil.getInstance(mContext, "position_my").getString("location", "");
		RequestParams param = new RequestParams();
		param.put("pos_num", pos_num + "");
		param.put("page", page + "");
		param.put("suid", uid + "");
		param.put("oauth_token", oauth_token + "");
		param.put("oauth_token_secret", oauth_token_secret + "");
		RequstClient.get(new BaseApplication().getUri("/UserCenter/get_likes_activity"), param,
				new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								onload();
								if (getResult != null) {
									try {
										if (!"".equals(getResult)) {
											parseMoreDataOrHandler(getResult);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Undoes the increment from onLoadMore: if page 3 fails, page
								// returns to 2, and the next load-more asks for page 3 again.
								LikeActiveFragment.this.page--;
								onload();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	private void parseDataOrHandler(final String result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// The result travels in the message; the handler copies it into listResult on
				// the main thread.
				SecListResult listResult = parseData(result);
				if (listResult != null) {
					if ("1".equals(listResult.getCode())) {
						handler.obtainMessage(GET_NET_DATA, listResult).sendToTarget();
					} else {
						handler.obtainMessage(2, listResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	private void parseMoreDataOrHandler(final String result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				SecListResult listResult = parseData(result);
				if (listResult != null) {
					if ("1".equals(listResult.getCode())) {
						handler.obtainMessage(5, listResult).sendToTarget();
					} else {
						handler.obtainMessage(2, listResult).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Returns null when Gson throws on a malformed body; the callers treat null as message 3.
	 */
	private SecListResult parseData(String result) {
		SecListResult listResult = null;
		try {
			Gson gson = new Gson();
			listResult = gson.fromJson(result, SecListResult.class);
		} catch (Exception e) {
			Log.e("TAG", "result is not parse");
		}
		return listResult;
	}

	/**
	 * The no-argument Handler binds to the looper of the thread that creates the fragment, so
	 * handleMessage runs there and may touch views.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 3 carries no object, so listResult becomes null here and later load-more
			// requests stop.
			listResult = (SecListResult) msg.obj;
			switch (msg.what) {
			case GET_NET_DATA: // 获取网络数据
				activityLists = listResult.getActivity_list();
				choice_xListView.setHasNext(listResult.isHas_next());
				if (activityLists != null && activityLists.size() > 0) {
					textView_ts.setVisibility(View.GONE);
					// The adapter is built once and then reused; later first pages only swap its
					// list and notify it.
					if (adapter == null) {
						adapter = new SecPlayAdapter(mContext, activityLists,
								mActivity, choice_xListView);
						choice_xListView.setAdapter(adapter);
					} else {
						adapter.setActivityLists(activityLists);
						adapter.notifyDataSetChanged();
					}
				} else {
					// An empty first page detaches the adapter and shows a placeholder image in
					// its place; the next page with rows then builds a new adapter.
					choice_xListView.setAdapter(null);
					adapter = null;
					textView_ts.setVisibility(View.VISIBLE);
					// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, and the
					// purgeable flags let older Android versions reclaim the decoded pixels.
					BitmapFactory.Options opt = new BitmapFactory.Options();
					opt.inPreferredConfig = Bitmap.Config.RGB_565;
					opt.inPurgeable = true;
					opt.inInputShareable = true;
					is = getResources().openRawResource(
							R.drawable.activity_collect_default);
					bm = BitmapFactory.decodeStream(is, null, opt);
					BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
					textView_ts.setBackgroundDrawable(bd);
				}
				// The liked count is passed even when the list is empty.
				if (imageInterface != null) {
					imageInterface.setLikeActivity(listResult.getActivity_likes_nums());
				}
				break;
			case 2:
				// Appending "" shows the text "null" when the server sent no message.
				showShortToast(listResult.getMessage() + "");
				break;
			case 5:
				moreLists = listResult.getActivity_list();
				choice_xListView.setHasNext(listResult.isHas_next());
				if (moreLists != null && moreLists.size() > 0) {
					// Rows are added to the same list the adapter already holds, then the adapter
					// is notified to redraw.
					activityLists.addAll(moreLists);
					adapter.setActivityLists(activityLists);
					adapter.notifyDataSetChanged();
				} else {
					showShortToast(R.string.no_more);
				}
				break;
			default:
				break;
			}
		}
	};
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (handler != null) {
			// Drops queued messages so none are handled after the fragment is destroyed.
			handler.removeCallbacksAndMessages(null);
		}
		try {
			if (is != null) {
				is.close();
				is = null;
			}
			if (bm != null) {
				// Frees the placeholder's pixel memory; bm is then cleared so it is not recycled
				// twice.
				bm.recycle();
				bm = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Implemented by the host activity to receive the liked-activity count as the string the
	 * server returned.
	 */
	public interface LikedActivityInterface {
		public void setLikeActivity(String images_num);
	}
}
