/*
 * Shows a pull-to-refresh, page-by-page list of activities from the server, with a header list of
 * activity types and two dropdowns (category and sort order) that filter the list. Taps, lifecycle
 * callbacks and list gestures call getSecListData or getSecListMoreData, which send the current
 * page and filter fields as GET parameters. A successful reply goes to a parse method that runs
 * Gson on a new thread and posts a message code to handler, and handler updates listResult,
 * activityLists and the adapters on the main thread. The fields page, cid and the three sort_*
 * values are the shared query state. islist decides whether a pick in the dropdown panel sets a
 * category or a sort key.
 */
package com.example.qebb.secplaymodule;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.CateList;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.playmodule.bean.TypeList;
import com.example.qebb.secplaymodule.activity.ApplyActiveActivity;
import com.example.qebb.secplaymodule.activity.HotActiveActivity;
import com.example.qebb.secplaymodule.activity.SecPlayDetailActivity;
import com.example.qebb.secplaymodule.adapter.HotAvtivityAdapter;
import com.example.qebb.secplaymodule.adapter.SecPlayAdapter;
import com.example.qebb.secplaymodule.bean.SecActivityList;
import com.example.qebb.secplaymodule.bean.SecListResult;
import com.example.qebb.secplaymodule.bean.SortResult;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.NoScrollListView;
import com.example.qebb.views.xlistview.XListView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The activity implements IXListViewListener so the list's pull-down and pull-up gestures reach
 * onRefresh and onLoadMore; the lint suppression covers the anonymous Handler subclass held in a
 * field.
 */
@SuppressLint("HandlerLeak")
public class SecPlayActivity extends BaseActivity implements XListView.IXListViewListener {
	private XListView choice_xListView;// 精彩活动
	private Context context;
	private ListView listview_popwindow;
	/**
	 * linear_pop is the inline dropdown panel holding listview_popwindow, and linear_load is the
	 * loading container that message 55 hides once data is shown.
	 */
	private LinearLayout linear_load, linear_pop, linear_loading_top,
			linear_poptop, linear_popsort, linear_popPrice;
	private TextView register_e_signup, textView_popsort,
			textView_popPrice;
	private ProgressBar imageView_loading;
	private TextView textView_loading;
	private RelativeLayout relativeLayout2;
	/**
	 * Holds the result from the most recent handler message that carried one; messages without a
	 * SecListResult leave it as it was.
	 */
	private SecListResult listResult;
	/**
	 * activityLists is the list behind the adapter: a first-page reply replaces it and each
	 * load-more reply appends to it; moreLists holds only the last extra page.
	 */
	private List<SecActivityList> activityLists, moreLists;
	private SecPlayAdapter adapter;
	private HotAvtivityAdapter hotAvtivityAdapter;
	/**
	 * Message codes for handler, next to the plain literals 2, 3, 5, 7 and 55 that the parse
	 * threads also post.
	 */
	private static final int GET_NET_DATA = 102, GET_LOC_DATA = 101;
	private Dialog dialog;
	private ArrayAdapter<String> arrayAdapter;
	private SortAdapter sortAdapter;
	/**
	 * Categories from the category endpoint, kept after the first successful fetch so later
	 * category-tab taps reuse them without a new request.
	 */
	private List<CateList> cateLists;
	private NoScrollListView grid_HotActivity;
	/**
	 * The four sort labels, rebuilt each time the sort-order dropdown opens; item clicks match a
	 * picked label against the same string resources.
	 */
	private List<String> priceList;
	/**
	 * islist is true while the panel lists categories and false while it lists sort options;
	 * sortPop and pricePop record which dropdown is open; isflush is set by onRestart so the next
	 * onResume keeps the current list.
	 */
	private boolean islist = true, sortPop, pricePop, isflush, isClick = true;
	/**
	 * One-based page index: onLoadMore raises it before requesting, and a failed or rejected
	 * load-more lowers it again.
	 */
	private int page = 1;
	private SortResult sortResult;
	private PopupWindow popwindow;
	private PreferenceUtil preferenceUtil;
	/**
	 * Filter values sent as request parameters, where an empty string leaves that filter out; a
	 * sort-option pick leaves at most one sort_* value non-empty.
	 */
	private String cid = "", sort_price = "", sort_distance = "", sort_new = "";
	private List<TypeList> typeLists;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secplay);
		context = this;
		// findViewById must run first because initView sets listeners on views that it looks up.
		findViewById();
		initView();
	}

	@Override
	protected void findViewById() {
		activityLists = new ArrayList<SecActivityList>();
		preferenceUtil = PreferenceUtil.getInstance(context);
		register_e_signup = (TextView) findViewById(R.id.register_e_signup);// 我要报名
		choice_xListView = (XListView) findViewById(R.id.choice_xListView);// 精彩活动
		linear_load = (LinearLayout) findViewById(R.id.linear_load);// 加载数据view
		// Stays visible until handler receives message 55 after the first data has been shown.
		linear_load.setVisibility(View.VISIBLE);
		linear_pop = (LinearLayout) findViewById(R.id.linear_pop);
		listview_popwindow = (ListView) findViewById(R.id.listview_popwindow);
		textView_loading = (TextView) findViewById(R.id.textView_loading);
		linear_loading_top = (LinearLayout) findViewById(R.id.linear_loading_top);
		linear_loading_top.setVisibility(View.GONE);
		imageView_loading = (ProgressBar) findViewById(R.id.imageView_loading);
		relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
		textView_popsort = (TextView) findViewById(R.id.textView_popsort);
		textView_popPrice = (TextView) findViewById(R.id.textView_popPrice);
		linear_poptop = (LinearLayout) findViewById(R.id.linear_poptop);
		linear_popsort = (LinearLayout) findViewById(R.id.linear_popsort);
		linear_popPrice = (LinearLayout) findViewById(R.id.linear_popPrice);
		// 添加ListView的头文件
		View headView = getLayoutInflater().inflate(R.layout.listhead_layout,
				null);
		grid_HotActivity = (NoScrollListView) headView
				.findViewById(R.id.grid_HotActivity);
		choice_xListView.setPullLoadEnable(true);
		// Adding this header shifts the data rows down, which is why the row click handler in
		// initView subtracts 2 from the position.
		choice_xListView.addHeaderView(headView);// 添加头布局
		choice_xListView.setXListViewListener(this);// 动态加载
		// 监听
		linear_pop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				checkAndClear();
			}
		});
		// Retry tap on the failure text: it asks for the current page with every filter empty,
		// ignoring the stored cid and sort fields.
		textView_loading.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				textView_loading.setText(R.string.loading_point);
				imageView_loading.setVisibility(View.VISIBLE);
				getSecListData(page, "", "", "", "");
			}
		});
		// 监听排序
		listview_popwindow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				sortPop = false;
				pricePop =false;
				dialog = MyDialog.showProgressBarDialog(context);
				dialog.show();
				page = 1;
				checkAndClear();
				if (islist) {
					textView_popsort.setText(cateLists.get(arg2).getCname());
					//全部时，设置参数为”“，代表返回全部活动
					if ("0".equals(cateLists.get(arg2).getId())) {
						sort_price = "";
						sort_distance = "";
						sort_new = "";
						textView_popsort.setText(R.string.sorts);
						textView_popPrice.setText(R.string.paixu);
					}
					// cid takes the picked id even for the "0" entry, so that pick sends cid "0"
					// along with the empty sort fields it set just above.
					cid = cateLists.get(arg2).getId();
				} else {
					textView_popPrice.setText(priceList.get(arg2));
					// Each option sets one sort key and clears the other two: price sends
					// sort_price "2", distance sends sort_distance "1", newest sends sort_new
					// "new", and default clears all three; cid stays as it was, so a category and
					// a sort order combine.
					if (TextUtils.equals(getString(R.string.price_string), priceList.get(arg2))) {
						sort_price = "2";
						sort_new = "";
						sort_distance = "";
					} else if (TextUtils.equals(getString(R.string.ambitus_a), priceList.get(arg2))) {
						sort_distance = "1";
						sort_new = "";
						sort_price = "";
					} else if (TextUtils.equals(getString(R.string.newest_sort), priceList.get(arg2))) {
						sort_new = "new";
						sort_distance = "";
						sort_price = "";
					} else if (TextUtils.equals(getString(R.string.default_sort), priceList.get(arg2))) {
						sort_new = "";
						sort_distance = "";
						sort_price = "";
					}
				}
				getSecListData(page, cid, sort_price, sort_distance, sort_new);
				linear_pop.setVisibility(View.GONE);
			}
		});
		// Category tab: toggles the category dropdown, and when the sort-order dropdown is open it
		// switches the panel straight to categories.
		linear_popsort.setOnClickListener(new View.OnClickListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View arg0) {
				sortAdapter = null;
				// 重置右侧图标
				setDrawableRight(R.drawable.select_a, textView_popsort);
				setDrawableRight(R.drawable.select_a, textView_popPrice);
				pricePop =false;
				// Example: with the sort-order list open the panel is visible and sortPop is
				// false, so the panel is hidden and the open branch below shows categories; with
				// the panel hidden, sortPop is forced false so the tap always opens.
				if (linear_pop.getVisibility() == View.VISIBLE) {
					linear_pop.setVisibility(View.GONE);
				} else {
					sortPop = false;
				}
				if (sortPop) {
					sortPop = false;
					if (linear_pop.getVisibility() == View.VISIBLE) {
						linear_pop.setVisibility(View.GONE);
					}
					textView_popsort.setTextColor(getResources().getColor(
							R.color.black_3));
					textView_popPrice.setTextColor(getResources().getColor(
							R.color.black_3));

				} else {
					setDrawableRight(R.drawable.select_act, textView_popsort);
					textView_popsort.setTextColor(getResources().getColor(
							R.color.title_layout_bg));
					textView_popPrice.setTextColor(getResources().getColor(
							R.color.black_3));
					sortPop = true;
					// Cached categories open at once; otherwise getSorts makes the panel visible
					// only after a successful reply, so a failed fetch leaves the tab highlighted
					// with no panel.
					if (cateLists != null && cateLists.size() > 0) {
						linear_pop.setVisibility(View.VISIBLE);
						// 分类列表
						islist = true;
						arrayAdapter = null;
						listview_popwindow.setAdapter(null);
						sortAdapter = new SortAdapter(cateLists);
						listview_popwindow.setAdapter(sortAdapter);
					} else {
						getSorts(listview_popwindow);// 获取排序
					}
				}
			}
		});
		// Sort-order tab: mirrors the category tab, toggling the option list or replacing the
		// category list when that one is open.
		linear_popPrice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				priceList = null;
				arrayAdapter = null;
				setDrawableRight(R.drawable.select_a, textView_popsort);
				setDrawableRight(R.drawable.select_a, textView_popPrice);
				sortPop =false;
				// A panel closed elsewhere can leave pricePop true, so the flag is cleared here to
				// make the next tap open the list instead of closing it.
				if (linear_pop.getVisibility() != View.VISIBLE) {
					pricePop =false;
				} 
				if (pricePop) {
					pricePop = false;
					linear_pop.setVisibility(View.GONE);
					textView_popPrice.setTextColor(getResources().getColor(
							R.color.black_3));
					textView_popsort.setTextColor(getResources().getColor(
							R.color.black_3));

				} else {
					linear_pop.setVisibility(View.VISIBLE);
					setDrawableRight(R.drawable.select_act, textView_popPrice);
					textView_popPrice.setTextColor(getResources().getColor(
							R.color.title_layout_bg));
					textView_popsort.setTextColor(getResources().getColor(
							R.color.black_3));
					pricePop = true;
					// The order of the four labels is the order of the rows; picks are matched by
					// text, not by position.
					priceList = new ArrayList<String>();
					priceList.add(getString(R.string.default_sort));
					priceList.add(getString(R.string.newest_sort));
					priceList.add(getString(R.string.price_string));
					priceList.add(getString(R.string.ambitus_a));
					textView_popPrice.setTextColor(getResources().getColor(
							R.color.title_layout_bg));
					textView_popsort.setTextColor(getResources().getColor(
							R.color.black_3));
					// The shared ListView gets its adapter replaced, and islist false makes the
					// item click handler read priceList.
					islist = false;
					sortAdapter = null;
					listview_popwindow.setAdapter(null);
					arrayAdapter = new ArrayAdapter<String>(context,
							R.layout.item_textview_layout, priceList);
					listview_popwindow.setAdapter(arrayAdapter);
				}
			}
		});
	}

	@SuppressLint("SimpleDateFormat")
	private void onload() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
			dialog = null;
		}
		// 停止刷新，刷新时间
		choice_xListView.stopRefresh();
		// 停止加载
		choice_xListView.stopLoadMore();
		choice_xListView.setRefreshTime(new SimpleDateFormat("HH:mm")
				.format(new Date()));
	}

	@Override
	protected void initView() {
		// 精彩活动
		choice_xListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					Bundle bun = new Bundle();
					bun.putString("id", activityLists.get(arg2 - 2).getId());
					openActivity(SecPlayDetailActivity.class, bun);
					transitionLeft();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The type's id and title go to the next screen as strings under "qid" and "cname";
		// concatenating with "" converts the id, and a null title becomes the text "null".
		grid_HotActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					Bundle bun = new Bundle();
					bun.putString("qid", typeLists.get(arg2).getId()+"");
					bun.putString("cname", typeLists.get(arg2).getTitle()+"");
					openActivity(HotActiveActivity.class, bun);
				} catch (Exception e) {
				}
			}
		});
		// 我要报名
		register_e_signup.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				openActivity(ApplyActiveActivity.class);
			}
		});
	}

	/**
	 * Resets dropdown state in one place: both open flags false, panel hidden, both tabs back to
	 * the plain icon and grey text.
	 */
	private void checkAndClear() {
		sortPop = false;
		pricePop = false;
		if (linear_pop.getVisibility() == View.VISIBLE) {
			linear_pop.setVisibility(View.GONE);
		}
		setDrawableRight(R.drawable.select_a, textView_popsort);
		setDrawableRight(R.drawable.select_a, textView_popPrice);
		textView_popsort.setTextColor(getResources().getColor(R.color.black_3));
		textView_popPrice
				.setTextColor(getResources().getColor(R.color.black_3));
	}

	/**
	 * Fetches the category list; a reply with code "1" caches cateLists and opens the panel with a
	 * SortAdapter, another code shows the server message, and unparsable JSON shows nothing.
	 */
	private void getSorts(final ListView listView) {
		RequestParams param = new RequestParams();
		param.put("pass", "YOUR_API_PASS");
		RequstClient.get(new BaseApplication().getUri("/Newactivity/get_act_category"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
					
					@Override
					public void onStart() {
						super.onStart();
					}
					
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						if (!"".equals(getResult) && null != getResult) {
							sortResult = parseSortData(getResult);
							if (sortResult != null) {
								if ("1".equals(sortResult.getCode())) {
									linear_pop.setVisibility(View.VISIBLE);
									cateLists = sortResult.getCate_list();
									isClick = true;
									textView_popsort.setTextColor(getResources().getColor(R.color.title_layout_bg));
									textView_popPrice.setTextColor(getResources().getColor(R.color.black_3));
									// 分类列表
									islist = true;
									arrayAdapter = null;
									listView.setAdapter(null);
									sortAdapter = new SortAdapter(cateLists);
									listView.setAdapter(sortAdapter);
								} else {
									showShortToast(""+sortResult.getMessage());
								}
							}
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						isClick = true;
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Marks a return from the stopped state so onResume keeps the current list and filters.
		isflush = true;
	}

	/**
	 * Closes any dropdown, then, unless onRestart ran first, resets both tab labels and every
	 * filter and loads page 1; this covers the first start after onCreate and any resume that was
	 * not preceded by a stop.
	 */
	@Override
	public void onResume() {
		super.onResume();
		checkAndClear();
		if (isflush) {
			isflush = false;
		} else {
			textView_popsort.setText(R.string.sorts);
			textView_popPrice.setText(R.string.paixu);
			sort_price = "";
			cid = "";
			sort_distance = "";
			sort_new = "";
			page = 1;
			getSecListData(page, "", "", "", "");
		}
	}

	@Override
	public void onRefresh() {
		// Pull-down reloads page 1 with the current filters, so the handler replaces the list
		// instead of appending.
		page = 1;
		getSecListData(page, cid, sort_price, sort_distance, sort_new);
	}

	@Override
	public void onLoadMore() {
		// Example: on page 2 this asks for page 3; if that fails, page drops back to 2 and the
		// next pull-up asks for 3 again.
		page++;
		getSecListMoreData(page, cid, sort_price, sort_distance, sort_new);
	}

	/**
	 * The parameters shadow the fields of the same names, so this method never changes the stored
	 * filters; callers pass either the fields or empty strings. Tokens come from the default
	 * preferences and the location from the "position_my" preferences, and missing values are sent
	 * as "".
	 */
	private void getSecListData(int page, String cid, String sort_price,
			String sort_distance, String sort_new) {
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		// pos_num 经纬度
		String pos_num = PreferenceUtil.getInstance(context,
				"position_my").getString("location", "");
		RequestParams param = new RequestParams();
		param.put("page", page + "");
		param.put("oauth_token", oauth_token + "");
		param.put("oauth_token_secret", oauth_token_secret + "");
		param.put("pos_num", pos_num + "");
		param.put("sort_price", sort_price+"");
		param.put("cid", cid+"");
		param.put("sort_distance", sort_distance+"");
		param.put("sort_new", sort_new+"");
		RequstClient.get(new BaseApplication().getUri("/Newactivity/get_activity_list"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
						Log.e("TAG", "start");
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						Log.e("TAG", "onSuccess");
						// onload runs before parsing, so the indicators stop even when the body is
						// empty or fails to parse; an empty body leaves the list and loading view
						// unchanged.
						onload();
						if (null != getResult) {
							try {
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
						Log.e("TAG", "onFailure");
						onload();
						imageView_loading.setVisibility(View.GONE);
						// Puts the tappable retry text on the loading view, whose click listener
						// repeats the request.
						textView_loading.setText(R.string.loadfail_click);
					}

					@Override
					public void onFinish() {
						super.onFinish();
						Log.e("TAG", "onFinish");
					}
				}));
	}

	/**
	 * Same request as getSecListData, but its reply is parsed for appending and a failure lowers
	 * page again.
	 */
	private void getSecListMoreData(int page, String cid, String sort_price,
			String sort_distance, String sort_new) {
		if (preferenceUtil == null) {
			preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		// pos_num 经纬度
		String pos_num = PreferenceUtil.getInstance(context,
				"position_my").getString("location", "");
		RequestParams param = new RequestParams();
		param.put("pos_num", pos_num+"");
		param.put("page", page + "");
		param.put("cid", cid+"");
		param.put("sort_distance", sort_distance+"");
		param.put("sort_price", sort_price+"");
		param.put("sort_new", sort_new+"");
		param.put("oauth_token", oauth_token + "");
		param.put("oauth_token_secret", oauth_token_secret + "");
		RequstClient.get(new BaseApplication().getUri("/Newactivity/get_activity_list"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						onload();
						if (null != getResult) {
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
						// The field must be qualified here because the page parameter hides it
						// inside this method.
						SecPlayActivity.this.page--;
						onload();
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
				}));
	}

	/**
	 * Parses on a new thread and reports through handler: code "1" posts GET_NET_DATA, any other
	 * code posts 2 so the server message is toasted, and a null parse posts 3 to show the retry
	 * text.
	 */
	private void parseDataOrHandler(final String result) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SecListResult parsed = parseData(result);
				if (parsed != null) {
					if ("1".equals(parsed.getCode())) {
						handler.obtainMessage(GET_NET_DATA, parsed).sendToTarget();
					} else if("2054".equals(parsed.getCode())){
						// Code "2054" clears cid from this worker thread, so later refresh and
						// load-more requests drop the category filter while the category label
						// stays as it is.
						cid = "";
						handler.obtainMessage(2, parsed).sendToTarget();
					}else{
						handler.obtainMessage(2, parsed).sendToTarget();
					}
				} else {
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Parses stored data: code "1" shows it through GET_LOC_DATA, and any other code or a failed
	 * parse posts 7, which requests page 1 from the network instead.
	 */
	private void parseSDcardDataOrHandler(final String result) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SecListResult parsed = parseData(result);
				if (parsed != null) {
					if ("1".equals(parsed.getCode())) {
						handler.obtainMessage(GET_LOC_DATA, parsed).sendToTarget();
					} else {
						handler.sendEmptyMessage(7);
					}
				} else {
					handler.sendEmptyMessage(7);
				}
			}
		}).start();
	}

	/**
	 * Results other than code "1" carry arg1 1, which tells handler to lower page so the failed
	 * page is asked for again.
	 */
	private void parseMoreDataOrHandler(final String result) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				SecListResult parsed = parseData(result);
				if (parsed != null) {
					if ("1".equals(parsed.getCode())) {
						handler.obtainMessage(5, parsed).sendToTarget();
					} else {
						handler.obtainMessage(2, 1, 0, parsed).sendToTarget();
					}
				} else {
					handler.obtainMessage(3, 1, 0, null).sendToTarget();
				}
			}
		}).start();
	}

	/**
	 * Returns null when Gson throws on malformed JSON; getSorts then shows nothing.
	 */
	private SortResult parseSortData(String result) {
		SortResult sortResult = null;
		try {
			Gson gson = new Gson();
			sortResult = gson.fromJson(result, SortResult.class);
		} catch (Exception e) {
			Log.e("TAG", "result is not parse");
		}
		return sortResult;
	}
	
	/**
	 * Returns null when Gson throws; the callers turn null into message 3 or 7.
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
	 * Parse threads only post message codes here, and the UI work runs in handleMessage.
	 * GET_NET_DATA means page 1 parsed, 5 means a later page parsed, 2 means the server sent a
	 * non-"1" code, 3 means the parse failed and shows the retry text, GET_LOC_DATA and 7 belong to cached
	 * data, and 55 hides the loading view.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Only messages carrying a SecListResult replace listResult; case 2 reads the value
			// set just above from the same message.
			if (msg.obj instanceof SecListResult) {
				listResult = (SecListResult) msg.obj;
			}
			// arg1 1 comes only from parseMoreDataOrHandler, for a rejected or unparsable extra
			// page.
			if (msg.arg1 == 1) {
				page--;
			}
			switch (msg.what) {
			case 2:
				// 获取新数据失败
				showShortToast(listResult.getMessage()+"");
				break;
			case 3:
				// 解析失败
				imageView_loading.setVisibility(View.GONE);
				textView_loading.setText(R.string.loadfail_click);
				break;
			case 5:
				// 加载更多数据
				moreLists = listResult.getActivity_list();
				// has_next from the server tells the list whether more pages exist; an empty page
				// shows the no-more toast and leaves the rows unchanged.
				choice_xListView.setHasNext(listResult.isHas_next());
				if (null!= moreLists && moreLists.size() > 0) {
					if (activityLists == null) {
						activityLists = new ArrayList<SecActivityList>();
					}
					activityLists.addAll(moreLists);
					if (adapter == null) {
						adapter = new SecPlayAdapter(context, activityLists,
								SecPlayActivity.this, choice_xListView);
						choice_xListView.setAdapter(adapter);
					} else {
						// After addAll, the adapter is handed the grown list and redrawn.
						adapter.setActivityLists(activityLists);
						adapter.notifyDataSetChanged();
					}
				} else {
					showShortToast(R.string.no_more);
				}
				break;
			case GET_LOC_DATA:
				// 获取SDcard数据成功
				activityLists = listResult.getActivity_list();
				choice_xListView.setHasNext(listResult.isHas_next());
				if (activityLists != null && activityLists.size() > 0) {
					if (adapter == null) {
						// 动态listview新适配器
						adapter = new SecPlayAdapter(context, activityLists,
								SecPlayActivity.this, choice_xListView);
						choice_xListView.setAdapter(adapter);
					} else {
						adapter.setActivityLists(activityLists);
						adapter.notifyDataSetChanged();
					}
				} else {
					Log.e("TAG", "not data");
				}
				// The Timer posts message 55 after 300 ms to hide the loading view and then
				// cancels itself; handler still runs that message on the main thread.
				final Timer timer = new Timer();
				TimerTask task = new TimerTask() {
					@Override
					public void run() {
						handler.sendEmptyMessage(55);
						timer.cancel();
					}
				};
				timer.schedule(task, 300);
				// One second later the same category is requested from the network with no sort
				// keys, so the stored rows are replaced by fresh ones.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						getSecListData(1, cid, "", "", "");
					}
				}, 1000);
				break;
			case GET_NET_DATA:
				// A first-page reply replaces the rows; when it is empty and an adapter exists,
				// the adapter gets a new empty list so old rows disappear.
				activityLists = listResult.getActivity_list();
				choice_xListView.setHasNext(listResult.isHas_next());
				if (null != activityLists && activityLists.size() > 0) {
					if (adapter == null) {
						// 动态listview新适配器
						adapter = new SecPlayAdapter(context, activityLists,
								SecPlayActivity.this, choice_xListView);
						choice_xListView.setAdapter(adapter);
					} else {
						adapter.setActivityLists(activityLists);
						adapter.notifyDataSetChanged();
					}
				} else {
					Log.e("TAG", "not data");
					if (adapter != null) {
						activityLists = new ArrayList<SecActivityList>();
						adapter.setActivityLists(activityLists);
						adapter.notifyDataSetChanged();
					}
				}
				// The header type list is rebuilt from each first-page reply and its adapter
				// removed when the reply has none.
				typeLists = listResult.getType_list();
				if (null != typeLists && typeLists.size() > 0) {
					hotAvtivityAdapter = new HotAvtivityAdapter(typeLists, context);
					grid_HotActivity.setAdapter(hotAvtivityAdapter);
				} else {
					Log.e("TAG", "type_list = = null");
					grid_HotActivity.setAdapter(null);
				}
				// 延迟判断数据显示
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(55);
					}
				}, 300);
				break;
			case 55:
				imageView_loading.setVisibility(View.GONE);
				linear_load.setVisibility(View.GONE);
				break;
			case 7:
				// 再次获取网络数据
				getSecListData(1, cid, "", "", "");
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops queued messages so delayed codes such as 55 or 7 do not touch views after the
		// activity is gone.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);

		}
	}

	@SuppressWarnings("deprecation")
	private void setDrawableRight(int drawable_icon, TextView tv) {
		Drawable drawable = getResources().getDrawable(drawable_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		tv.setCompoundDrawables(null, null, drawable, null);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes any open dropdown and still goes on to the default handling, so the screen
		// also handles back as usual.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			checkAndClear();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return super.onKeyUp(keyCode, event);
	}

	/**
	 * Adapter for the category dropdown: each row shows a category's trimmed name and its image,
	 * loaded from picpath through BaseApplication.getImageUri.
	 */
	class SortAdapter extends BaseAdapter {
		private List<CateList> cateLists;
		private LayoutInflater inflater;

		public SortAdapter(List<CateList> cateLists) {
			this.cateLists = cateLists;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return cateLists.size();
		}

		@Override
		public Object getItem(int arg0) {
			return cateLists.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int arg0, View arg1, ViewGroup arg2) {
			View rootView = arg1;
			CateList cateList = cateLists.get(arg0);
			ViewHolder viewHolder;
				// A recycled row keeps its holder in the view tag, so lookups run only when a row
				// is first inflated.
				if (rootView == null) {
					viewHolder = new ViewHolder();
					rootView = inflater.inflate(R.layout.item_array_layout,
							null);
					viewHolder.text_content = (TextView) rootView
							.findViewById(R.id.text_content);
					viewHolder.image_sort = (ImageView) rootView
					.findViewById(R.id.image_sort);
					rootView.setTag(viewHolder);
				} else {
					viewHolder = (ViewHolder) rootView.getTag();
				}
				viewHolder.text_content.setText(cateList.getCname().trim() + "");
				String imgPath = new BaseApplication().getImageUri(cateList.getPicpath());
				ImageDownLoader.displayImageView(imgPath, viewHolder.image_sort, null, null,0,0,0);
			return rootView;
		}

		class ViewHolder {
			private ImageView image_sort;
			private TextView text_content;
		}
	}

}
