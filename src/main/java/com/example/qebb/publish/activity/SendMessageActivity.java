/*
 * Runs the compose-and-publish screen for a photo note. The picture paths come from the static
 * Bimp.drr list, and the title, description, date, place, theme, companions and visibility choices
 * gather in the shared pinfo object. Theme and companion lists are fetched from the server, parsed
 * on worker threads and handed back to the main-thread handler, which builds their dialogs in the
 * single mydialog slot. Pressing publish posts the note to add_notes. On success handler message
 * 11 writes JSON files, inserts a row in bbqn_user, starts the upload polling service and clears
 * Bimp's static state. The calls run in order: getDatas fills pinfo, sendBaseMessage sets notes_id
 * and publishInfo, and message 11 then reads both.
 */
package com.example.qebb.publish.activity;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapFactory.Options;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.DatePicker.OnDateChangedListener;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.CateList;
import com.example.qebb.bean.RelativeList;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.bean.PhotoList;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.publish.ShowImageActivity;
import com.example.qebb.publish.adapter.FriendParentAdapter;
import com.example.qebb.publish.adapter.PlayMethodAdapter;
import com.example.qebb.publish.been.PublishInfo;
import com.example.qebb.publish.service.UpLoadingIntentService;
import com.example.qebb.publish.tools.PollingUtils;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.SDcardRW;
import com.example.qebb.usercenter.activity.ParentChildTimeActivity;
import com.example.qebb.views.dialog.Dialog;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * The lint warning is silenced for the anonymous Handler fields below, which keep a reference to
 * this activity for as long as their queued messages live.
 */
@SuppressLint("HandlerLeak")
public class SendMessageActivity extends BaseActivity implements
		OnClickListener {
	// 相册公告 发布 页面
	public static final String INTENT_STEP1 = "com.novoda.STEP1";
	public String infoPhoto;
	private double latitude;
	private double longitude;
	/**
	 * locationTitle and locationId are read by getRetrievalHandler when it receives arg1 520: the
	 * title goes on the place button and the id becomes pinfo's area.
	 */
	private String locationAddress;
	private String locationId;
	private String locationTitle;
	private boolean isFirstLoc = true;
	/**
	 * Holds what getDatas returned at the last publish; handler case 11 reads its photo list, so
	 * it must be set before message 11 is sent, which sendBaseMessage does.
	 */
	private PublishInfo publishInfo;
	private GridView noScrollgridview;
	private String title;
	private ArrayList<String> pathList;
	private Button button_calendar, publishButton, add_place;
	private GridAdapter mAdapter;
	private int count;
	private EditText edittext_message_title, editText_desc;
	/**
	 * Stream and bitmap for the add tile's image; GridAdapter.getView decodes them the first time
	 * it needs them, reuses them for every later redraw, and onDestroy releases them.
	 */
	private InputStream is;
	private Bitmap bm;
	/**
	 * Set when the user confirms leaving with the back key; the GridAdapter.loading worker checks
	 * it on each loop pass and exits once it is true.
	 */
	private boolean flag;
	/**
	 * Characters left out of the 1000 allowed in the description, recomputed by cWatcher; it is
	 * negative while the text is over the limit.
	 */
	private int sizeText;
	// 剩余可输入字数
	private TextView textView_can;
	/**
	 * In the code shown this is used only as a log tag.
	 */
	private final String PREFERENCE_NAME = "SendMessageActivity";
	/**
	 * Re-fetched with getInstance before each use rather than held from onCreate.
	 */
	private PreferenceUtil preferenceUtil;
	private Context context;
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	/**
	 * Copy of the "check" preference read in handler case 11; when it is true and the device is
	 * off WiFi, the user is asked before the upload starts.
	 */
	private boolean isUp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_selectimg);
		context = this;
		// initView must run first because findViewById attaches listeners to the views and buttons
		// that initView looks up; in the other order those fields would still be null.
		initView();
		findViewById();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Redraws the picture grid each time the activity becomes visible, so changes to Bimp.drr
		// made while another screen was on top show up here.
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(final View v) {
		int id = v.getId();
		switch (id) {
		case R.id.button_fb:
			// Publishing needs a connection. The button is made unclickable before sending so a
			// second tap cannot post twice, and several outcomes in sendBaseMessage's callbacks
			// make it clickable again.
			if (NetWorks.isNetworkConnected(context)) {
				publishButton.setClickable(false);
				sendBaseMessage();
			} else {
				showShortToast(R.string.network_no);
				// Above API level 10 the WiFi settings screen is opened; on older systems the
				// general wireless settings screen opens instead.
				if (Build.VERSION.SDK_INT > 10) {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIFI_SETTINGS));
				} else {
					startActivity(new Intent(
							android.provider.Settings.ACTION_WIRELESS_SETTINGS));
				}
			}
			break;
		case R.id.button_calendars:
			showDateDialog();
			break;
		case R.id.button_positions:
			// Request code 1000 is matched in onActivityResult, which reads the chosen place name
			// and id from the returned intent.
			Intent intent = new Intent(this, LocationPlaceActivity.class);
			startActivityForResult(intent, 1000);
			break;
		case R.id.linear_friendparent:
			getFriendParentInfos();
			break;
		case R.id.linear_playmethod:
			getPlayMethodInfo();
			break;
		// The visibility dialog is built inline. pinfo's permit_type code "1" goes with the public
		// label, "3" with the friend label and "4" with the lock label, as each option's click
		// writes them.
		case R.id.linear_publicor:
			// 点击可见范围
			linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
			linear_publicor.setBackgroundColor(getResources().getColor(
					R.color.small_gray));
			linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
			setDrawableLeft(R.drawable.icon_wfa_3_h, textView_publicor);
			final Resources res = getResources();
			textView_publicor.setTextColor(getResources().getColor(
					R.color.title_layout_bg));
			View publicView = getLayoutInflater().inflate(
					R.layout.dialog_public_layout, null);
			textView_public = (TextView) publicView
					.findViewById(R.id.textView_public);
			textView_friend = (TextView) publicView
					.findViewById(R.id.textView_friend);
			textView_lock = (TextView) publicView
					.findViewById(R.id.textView_lock);
			// Gives the border to the option that matches the current permit_type; for any other
			// value none of the three options gets the border.
			if ("1".equals(pinfo.getPermit_type())) {
				textView_public.setBackgroundResource(R.drawable.text_border);
				textView_public.setTextColor(getResources().getColor(
						R.color.title_layout_bg));
				textView_friend.setBackgroundColor(res
						.getColor(R.color.small_gray));
				textView_lock.setBackgroundColor(res
						.getColor(R.color.small_gray));
			} else if ("3".equals(pinfo.getPermit_type())) {
				textView_public.setBackgroundColor(res
						.getColor(R.color.small_gray));
				textView_friend.setBackgroundResource(R.drawable.text_border);
				textView_friend.setTextColor(getResources().getColor(
						R.color.title_layout_bg));
				textView_lock.setBackgroundColor(res
						.getColor(R.color.small_gray));
			} else if ("4".equals(pinfo.getPermit_type())) {
				textView_public.setBackgroundColor(res
						.getColor(R.color.small_gray));
				textView_friend.setBackgroundColor(res
						.getColor(R.color.small_gray));
				textView_lock.setBackgroundResource(R.drawable.text_border);
				textView_lock.setTextColor(getResources().getColor(
						R.color.title_layout_bg));
			}
			// Each option click borders itself, greys the other two, writes its code into pinfo,
			// sets the row label and closes the dialog. The null check covers a click after
			// mydialog was already dismissed and cleared.
			textView_public.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					textView_public.setBackgroundResource(R.drawable.text_border);
					textView_public.setTextColor(getResources().getColor(
							R.color.title_layout_bg));
					textView_friend.setBackgroundColor(res
							.getColor(R.color.small_gray));
					textView_lock.setBackgroundColor(res
							.getColor(R.color.small_gray));
					// 并且将这里的数据让pinfo对象同步
					pinfo.setPermit_type("1");
					textView_publicor.setText(R.string.public_string);
					if (mydialog != null) {
						linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
						linear_publicor.setBackgroundColor(Color.TRANSPARENT);
						linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
						mydialog.dismiss();
						mydialog = null;
					}
				}
			});
			textView_friend.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					textView_public.setBackgroundColor(res
							.getColor(R.color.small_gray));
					textView_friend.setBackgroundResource(R.drawable.text_border);
					textView_friend.setTextColor(getResources().getColor(
							R.color.title_layout_bg));
					textView_lock.setBackgroundColor(res
							.getColor(R.color.small_gray));
					pinfo.setPermit_type("3");
					textView_publicor.setText(R.string.friend_string);
					if (mydialog != null) {
						linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
						linear_publicor.setBackgroundColor(Color.TRANSPARENT);
						linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
						mydialog.dismiss();
						mydialog = null;
					}
				}
			});
			textView_lock.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					textView_public.setBackgroundColor(res
							.getColor(R.color.small_gray));
					textView_friend.setBackgroundColor(res
							.getColor(R.color.small_gray));
					textView_lock.setBackgroundResource(R.drawable.text_border);
					textView_lock.setTextColor(getResources().getColor(
							R.color.title_layout_bg));
					pinfo.setPermit_type("4");
					textView_publicor.setText(R.string.lock_string);
					if (mydialog != null) {
						linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
						linear_publicor.setBackgroundColor(Color.TRANSPARENT);
						linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
						mydialog.dismiss();
						mydialog = null;
					}
				}
			});
			// This replaces whatever dialog mydialog held before; the three option listeners above
			// close and clear this same field.
			mydialog = new Dialog(context, "可见范围", publicView, true, true,
					linear_publicor, textView_publicor, R.drawable.icon_wfa_3);
			if (!mydialog.isShowing()) {
				mydialog.show();
			}
			break;
		}
	}

	/**
	 * Opens a date picker seeded from the text on button_calendar and writes the chosen day back
	 * to that button when the dialog's button is pressed.
	 */
	@SuppressLint("SimpleDateFormat")
	private void showDateDialog() {
		try {
			final DatePicker view = (DatePicker) getLayoutInflater().inflate(
					R.layout.date, null);
			Calendar cal = Calendar.getInstance();
			Date setDate = null;
			// The button text is parsed as yyyy-MM-dd, and initView fills it with today's date, so
			// the first opening starts at today. If parsing throws ParseException, the catch below
			// skips the whole dialog.
			String textDate = button_calendar.getText().toString();
			if (textDate != null && !"".equals(textDate)) {
				setDate = new SimpleDateFormat("yyyy-MM-dd").parse(textDate);
			}
			if (setDate != null) {
				cal.setTime(setDate);
			} else {
				cal.setTime(new java.util.Date());
			}
			// Calendar.MONTH and DatePicker months are both zero-based, so no adjustment is needed
			// here. The change listener is empty because the value is only read when the confirm
			// button is pressed.
			view.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH),
					new OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker arg0, int arg1,
								int arg2, int arg3) {
						}
					});
			android.app.Dialog dialog = MyDialog.initDialog(context, "设置发布时间",
					view, "设定", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// getMonth is zero-based, hence the +1, and nothing is zero-padded:
							// month index 2 and day 5 give "-3-5". The yyyy-MM-dd parse above
							// still reads that form back on the next opening.
							String date = "" + view.getYear() + "-"
									+ (view.getMonth() + 1) + "-"
									+ view.getDayOfMonth();
							button_calendar.setText("" + date);
						}
					});
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fetches the theme list using the stored tokens, which default to "" when absent. A reply
	 * goes through parsePalyMethodData to handler message 10011, where the single-choice dialog is
	 * built.
	 */
	private void getPlayMethodInfo() {
		preferenceUtil = PreferenceUtil.getInstance(context);
		oauth_token = preferenceUtil
				.getString(context, "oauth_token", "");
		oauth_token_secret = preferenceUtil.getString(context,
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		RequstClient.get(new BaseApplication().getUri("/Publish/get_cate_list"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parsePalyMethodData(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Any exception thrown by the toast is swallowed so it cannot
								// escape the network callback.
								try {
									showShortToast(R.string.network_not_well);
								} catch (Exception e) {
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/*
	 * 给 TextView 设置左侧的小icon
	 */
	private void setDrawableLeft(int drawable_icon, TextView textView) {
		// setCompoundDrawables draws nothing unless the drawable already has bounds, so they are
		// set to its minimum width and height first.
		Drawable drawable = getResources().getDrawable(drawable_icon);
		drawable.setBounds(0, 0, drawable.getMinimumWidth(),
				drawable.getMinimumHeight());
		textView.setCompoundDrawables(drawable, null, null, null);
	}

	/**
	 * 玩法信息弹窗，单选
	 * 
	 * @param view
	 *            设置好数据的 view
	 * @param title
	 *            dialog 的标题
	 * @param layout
	 *            标题背景的变化
	 * @param tv
	 *            标题
	 * @param drawable_icon
	 *            变灰的 icon
	 */
	private void showDialog(View view, TextView textView, String title,
			List<String> playPositionList, int count, LinearLayout layout,
			TextView tv, int drawable_icon) {
		// Only one popup lives in mydialog. A new one is built only when there is none or the last
		// one is no longer showing, so a tap while a dialog is open does nothing.
		if (mydialog == null || !mydialog.isShowing()) {
			mydialog = new Dialog(context, title, view, true, true, layout, tv,
					drawable_icon);
			if (!mydialog.isShowing()) {
				mydialog.show();
			}
		}
	}

	/**
	 * 陪同亲友弹窗，多选，关闭时同步选中亲友的 id
	 * 
	 * @param view
	 *            设置好数据的 view
	 * @param title
	 *            dialog 的标题
	 * @param positionList
	 *            选中亲友的下标
	 * @param layout
	 *            标题背景的变化
	 * @param tv
	 *            标题
	 * @param drawable_icon
	 *            变灰的 icon
	 */

	private void showgridDialog(View view, final TextView textView,
			String title, final List<Integer> positionList,
			LinearLayout layout, final TextView tv, final int drawable_icon) {
		// Uses the same single-slot guard as showDialog, but also adds a close listener that
		// settles the companion ids.
		if (mydialog == null || !mydialog.isShowing()) {
			mydialog = new Dialog(context, title, view, true, false, layout,
					tv, drawable_icon);
			// On close, each checked index in positionList is mapped through listFriend to an id
			// string. The id is added only when it is absent, so closing again does not duplicate
			// ids, and pinfo then receives the list.
			mydialog.setOnCloseButtonClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Unlike the other dialogs, closing this one sets the companion row to white
					// rather than transparent.
					linear_friendparent.setBackgroundColor(getResources()
							.getColor(R.color.white));
					linear_publicor.setBackgroundColor(Color.TRANSPARENT);
					linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
					if (listFriend != null && listFriend.size() > 0) {
						if (positionList != null && positionList.size() > 0) {
							for (int i = 0; i < positionList.size(); i++) {
								int position = positionList.get(i);
								if (!accompany_ids
										.contains(listFriend.get(position).getId()
												+ "")) {
									accompany_ids.add(listFriend.get(position).getId()
											+ "");
								}
								pinfo.setAccompany_ids(accompany_ids);
							}
						}
					}
				}
			});
			if (!mydialog.isShowing()) {
				mydialog.show();
			}
		}
	}

	/**
	 * Same request pattern as getPlayMethodInfo, against the relative list endpoint; the reply
	 * goes through parsefriendData to handler message 1001.
	 */
	private void getFriendParentInfos() {
		preferenceUtil = PreferenceUtil.getInstance(context);
		oauth_token = preferenceUtil
				.getString(context, "oauth_token", "");
		oauth_token_secret = preferenceUtil.getString(context,
				"oauth_token_secret", "");
		// 请求
		final RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		RequstClient.get(
				new BaseApplication().getUri("/Publish/get_relative_list"),
				param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								parsefriendData(getResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								try {
									showShortToast(R.string.network_not_well);
								} catch (Exception e) {
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/*
	 * 玩法方式Data
	 */
	private void parsePalyMethodData(final String result) {
		// Parsing runs on a worker thread, and the result crosses back through handler because
		// views may only be touched on the main thread. Code "1" becomes message 10011, "4004"
		// becomes the login message, and any other code becomes 9999, which toasts the server
		// text; a null parse result sends nothing.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReturnInfo info = ParseByGson.initParseByGson().getInfoByGson(
						result, context);
				if (info != null) {
					if ("1".equals(info.getCode())) {
						handler.obtainMessage(10011, info).sendToTarget();
					} else if ("4004".equals(info.getCode())) {
						handler.obtainMessage(4004, info).sendToTarget();
					} else {
						handler.obtainMessage(9999, info).sendToTarget();
					}
				}
			}
		}).start();
	}

	/*
	 * 陪同亲友Data
	 */
	private void parsefriendData(final String jsonStr) {
		// Works the same as parsePalyMethodData, except that a success becomes message 1001, the
		// companion dialog.
		new Thread(new Runnable() {
			@Override
			public void run() {
				ReturnInfo info = ParseByGson.initParseByGson().getInfoByGson(
						jsonStr, context);
				if (info != null) {
					if ("1".equals(info.getCode())) {
						handler.obtainMessage(1001, info).sendToTarget();
					} else if ("4004".equals(info.getCode())) {
						handler.obtainMessage(4004, info).sendToTarget();
					} else {
						handler.obtainMessage(9999, info).sendToTarget();
					}
				}
			}
		}).start();
	}

	// 设置点击监听
	@Override
	protected void findViewById() {
		// This overrides the base class hook rather than looking up views: it wires click
		// listeners onto views initView already found, and creates the empty cate_list that
		// message 10011 may replace.
		publishButton.setOnClickListener(this);
		add_place.setOnClickListener(this);
		button_calendar.setOnClickListener(this);
		linear_friendparent.setOnClickListener(this);
		linear_playmethod.setOnClickListener(this);
		linear_publicor.setOnClickListener(this);
		cate_list = new ArrayList<CateList>();
	}

	private LocationClient mLocClient;
	/**
	 * Maps the arg1 status of a location message onto the place button. 520 shows locationTitle
	 * and stores locationId as pinfo's area; any other code restores the default label, and 4004
	 * also toasts the string carried in obj.
	 */
	private Handler getRetrievalHandler = new Handler() {
		public void handleMessage(Message msg) {
			int code = msg.arg1;
			if (code == 520) {
				add_place.setText(locationTitle);
				pinfo.setArea(locationId);
			} else if (code == 4011) {
				add_place.setText(R.string.position_string);
			} else {
				add_place.setText(R.string.position_string);
			}
			if (code == 4004) {
				showShortToast((String) msg.obj);
			}
		}
	};

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initView() {
		// pinfo and every selection list are created here, before any listener can use them.
		// accompany_ids is the same list object that is later handed to pinfo.setAccompany_ids.
		pinfo = new PublishInfo();
		accompany_ids = new ArrayList<String>();
		positionList = new ArrayList<Integer>();
		playPositionList = new ArrayList<String>();
		pathList = new ArrayList<String>();
		textView_can = (TextView) findViewById(R.id.textView_can);
		linear_friendparent = (LinearLayout) findViewById(R.id.linear_friendparent);
		linear_playmethod = (LinearLayout) findViewById(R.id.linear_playmethod);
		linear_publicor = (LinearLayout) findViewById(R.id.linear_publicor);
		textView_friendparent = (TextView) findViewById(R.id.textView_friendparent);
		textView_playmethod = (TextView) findViewById(R.id.textView_playmethod);
		textView_publicor = (TextView) findViewById(R.id.textView_publicor);
		noScrollgridview = (GridView) findViewById(R.id.noScrollgridview);
		add_place = (Button) findViewById(R.id.button_positions);
		edittext_message_title = (EditText) findViewById(R.id.edittext_message_title);
		editText_desc = (EditText) findViewById(R.id.editText_desc);
		// The description watcher counts down the characters left; the title watcher only warns at
		// 30.
		editText_desc.addTextChangedListener(cWatcher);
		edittext_message_title.addTextChangedListener(watcher);
		button_calendar = (Button) findViewById(R.id.button_calendars);
		// Today's date in yyyy-MM-dd is the default publish date; getDatas later sends this button
		// text as ctime.
		button_calendar.setText("" + new SimpleDateFormat("yyyy-MM-dd")
				.format(new Date()));
		publishButton = (Button) findViewById(R.id.button_fb);
		publishButton.setText(R.string.publish_string);
		noScrollgridview.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// GridAdapter
		mAdapter = new GridAdapter(this);
		noScrollgridview.setAdapter(mAdapter);
		// The tile at index Bimp.drr.size() is GridAdapter's add tile and opens the picture
		// picker; a lower index opens PhotoActivity for that picture. With 3 pictures, positions 0
		// to 2 open PhotoActivity and position 3 opens ShowImageActivity. Positions 20 and above
		// are ignored, which matches the add tile that getView hides at 20.
		noScrollgridview.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Log.i(PREFERENCE_NAME, "arg2  :" + position);
				if (position < 20) {
					if (position == Bimp.drr.size()) {
						openActivity(ShowImageActivity.class);
						transitionTop();
					} else {
						Intent intent = new Intent(SendMessageActivity.this,
								PhotoActivity.class);
						intent.putExtra("ID", position);
						startActivityForResult(intent, 2000);
						transitionLeft();
					}
				}
			}
		});
	}

	private final static int STEP1 = 1;
	private StringBuilder sb;
	/**
	 * Main-thread dispatcher for the worker threads and the publish callback. Any ReturnInfo in
	 * obj first replaces the shared returnInfo field, which the cases below then read. Message 11
	 * carries no obj and relies on the publishInfo and notes_id set earlier.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.obj instanceof ReturnInfo) {
				returnInfo = (ReturnInfo) msg.obj;
			}
			switch (msg.what) {
			// Builds the single-choice theme dialog. The adapter's map is keyed by theme id, so an
			// earlier choice stored in playPositionList is restored by setting every entry false
			// and that one id true.
			case 10011: // 主题返回
				if (returnInfo.getCate_list() != null) {
					cate_list = returnInfo.getCate_list();
				}
				linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
				linear_publicor.setBackgroundColor(Color.TRANSPARENT);
				linear_playmethod.setBackgroundColor(getResources().getColor(
						R.color.small_gray));
				setDrawableLeft(R.drawable.icon_wfa_2_h, textView_playmethod);
				textView_playmethod.setTextColor(getResources().getColor(
						R.color.title_layout_bg));
				View methodView = getLayoutInflater().inflate(
						R.layout.dialog_playmethod_layout, null);
				GridView gridView_PlayMethod = (GridView) methodView
						.findViewById(R.id.gridView_playmethodParent);
				final PlayMethodAdapter playMethodAdapter = new PlayMethodAdapter(
						cate_list, context);
				gridView_PlayMethod.setAdapter(playMethodAdapter);
				if (playPositionList != null && playPositionList.size() > 0) {
					for (String in : playMethodAdapter.getHashMap().keySet()) {
						playMethodAdapter.getHashMap().put(in, false);
					}
					playMethodAdapter.getHashMap().put(playPositionList.get(0),
							true);
				}
				// A tap makes the tapped theme the only true entry and stores its id as the one
				// element of playPositionList and as pinfo's cid. It then closes the dialog and
				// shows the theme name on the row.
				gridView_PlayMethod.setOnItemClickListener(new OnItemClickListener() {
							@Override
							public void onItemClick(AdapterView<?> parent,
									View view, int position, long id) {
								PlayMethodAdapter.ViewHolder holder = (PlayMethodAdapter.ViewHolder) view
										.getTag();
								Set<String> set = playMethodAdapter
										.getHashMap().keySet();
								Iterator<String> it = set.iterator();
								while (it.hasNext()) {
									String in = it.next();
									playMethodAdapter.getHashMap().put(in,
											false);
								}
								playMethodAdapter
										.getHashMap()
										.put(cate_list.get(position).getId(),
												true);
								if (playPositionList != null) {
									if (playPositionList.size() > 0) {
										playPositionList.set(0, cate_list.get(
												position).getId());
									} else {
										playPositionList.add(cate_list.get(
												position).getId());
									}
								}
								pinfo.setCid(playPositionList.get(0) + "");
								playMethodAdapter.notifyDataSetChanged();
								if (mydialog != null) {
									linear_friendparent.setBackgroundColor(Color.TRANSPARENT);
									linear_publicor.setBackgroundColor(Color.TRANSPARENT);
									linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
									mydialog.dismiss();
									mydialog = null;
								}
								textView_playmethod.setText(cate_list.get(
										position).getCname());
							}
						});
				showDialog(methodView, textView_playmethod, "主题",
						playPositionList, 1, linear_playmethod,
						textView_playmethod, R.drawable.icon_wfa_2);
				break;
			case 1001:
				if (returnInfo != null) {
					linear_friendparent.setBackgroundColor(getResources()
							.getColor(R.color.small_gray));
					linear_publicor.setBackgroundColor(Color.TRANSPARENT);
					linear_playmethod.setBackgroundColor(Color.TRANSPARENT);
					setDrawableLeft(R.drawable.icon_wfa_1_h,
							textView_friendparent);
					textView_friendparent.setTextColor(getResources().getColor(
							R.color.title_layout_bg));
					listFriend = returnInfo.getRelative_list();
					View gridView_FriendParent = getLayoutInflater().inflate(
							R.layout.dialog_friendparent_layout, null);
					GridView gridview = (GridView) gridView_FriendParent
							.findViewById(R.id.gridView_friendParent);
					final FriendParentAdapter adapter = new FriendParentAdapter(
							listFriend, context);
					gridview.setAdapter(adapter);
					Log.e("TAG", "size :" + positionList.toString());
					// positionList holds indexes into listFriend, not ids; each saved index is set
					// true in the adapter's map, so earlier picks show as checked when the dialog
					// reopens.
					if (positionList != null && positionList.size() > 0) {
						for (int i = 0; i < positionList.size(); i++) {
							adapter.getHashMap().put(positionList.get(i), true);
							adapter.notifyDataSetChanged();
						}
					}
					gridview.setOnItemClickListener(new OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							FriendParentAdapter.ViewHolder holder = (FriendParentAdapter.ViewHolder) view
									.getTag();
							// Toggles the checkbox and keeps positionList in step. Unchecking
							// removes the index by value: for position 2, the Integer cast calls
							// remove(Object) and drops the value 2, where remove(2) would drop the
							// third element instead.
							boolean check = holder.checkBox.isChecked();
							if (check) {
								holder.checkBox.setChecked(false);
								if (positionList.contains(position)) {
									positionList.remove((Integer) position);
								}
							} else {
								positionList.add(position);
								holder.checkBox.setChecked(true);
							}
							check = holder.checkBox.isChecked();
							adapter.getHashMap().put(position, check);
							// the ids sent are those checked now, however the dialog is closed
							accompany_ids.clear();
							for (int p : positionList) {
								accompany_ids.add(listFriend.get(p).getId() + "");
							}
							pinfo.setAccompany_ids(accompany_ids);
						}
					});
					showgridDialog(gridView_FriendParent, textView_friendparent,
							"陪同亲友", positionList, linear_friendparent,
							textView_friendparent, R.drawable.icon_wfa_1);
				}
				break;
			case 9999 :
				if (returnInfo != null) {
					showShortToast(returnInfo.getMessage());
				}else{
					Log.e(PREFERENCE_NAME, "reutnrInfo is null");
				}
				break;
			// Runs after a successful add_notes reply. It saves the photo list JSON under
			// notes_id, inserts notes_id as uid into bbqn_user, starts the upload polling service
			// and moves on to ParentChildTimeActivity. If the insert returns false or notes_id is
			// empty, nothing after the insert happens.
			case 11:
				if (publishInfo != null) {
					preferenceUtil = PreferenceUtil.getInstance(context);
					List<PhotoList> info = publishInfo.getPhotoList();
					// The file name begins with notes_id: note id 57 gives "/57img_json.txt" in
					// the image-info folder, while sendBaseMessage has already written
					// "/57fb_json.txt" in the note folder.
					String listJson = getJson(info);
					writeSdcard(listJson, "/" + notes_id + "img_json.txt",
							FileUtils.PHOTO_DIR_FB_IMGINFO);
					ContentValues cv = new ContentValues();
					cv.put("uid", notes_id);
					oauth_token = preferenceUtil
							.getString("oauth_token", "");
					oauth_token_secret = preferenceUtil.getString(
							"oauth_token_secret", "");
					mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
					boolean boop = mySQLiteOpenHelper.insertData(cv,
							"bbqn_user");
					// Read after the tokens so that the branch below can decide whether the user
					// must be asked first.
					isUp = preferenceUtil.getBoolean("check", false);
					if (boop) {
						if(notes_id!=null&&!"".equals(notes_id)){
							// On WiFi the service starts at once with true as the last argument.
							// Off WiFi the same happens when the "check" preference is false;
							// otherwise a confirm dialog decides.
							if (NetWorks.isWifiConnected(context)) {
								PollingUtils.startPollingService(context, 40,UpLoadingIntentService.class, "com.bbqn.intentservice", true, oauth_token, oauth_token_secret);
								openActivity(ParentChildTimeActivity.class);// 相册
								finish();
								transitionBottom();
								// After the service starts, the static picture state is cleared so
								// the next compose screen begins empty. Bimp.max is reset together
								// with drr so the loading counter matches the empty list.
								if (Bimp.bmp != null) {
									Bimp.bmp.clear();
								}
								if (Bimp.drr != null) {
									Bimp.drr.clear();
									Bimp.max = 0;
								}
								if (Bimp.desn != null) {
									Bimp.desn.clear(); // 清除描述内容
								}
							} else {
								if (!isUp) {
									PollingUtils.startPollingService(context, 40,UpLoadingIntentService.class, "com.bbqn.intentservice", true, oauth_token, oauth_token_secret);
									openActivity(ParentChildTimeActivity.class);// 相册
									finish();
									transitionBottom();
									if (Bimp.bmp != null) {
										Bimp.bmp.clear();
									}
									if (Bimp.drr != null) {
										Bimp.drr.clear();
										Bimp.max = 0;
									}
									if (Bimp.desn != null) {
										Bimp.desn.clear(); // 清除描述内容
									}
								} else {
									// The confirm dialog is built only while the activity is not
									// already finishing.
									if(!isFinishing()){
										// The first listener starts the service with false as the
										// last argument and saves 5 under "isfabu"; the second
										// does the same as the WiFi path. Touching outside and
										// cancelling are both disabled, so one of the two must be
										// chosen.
										android.app.Dialog dialog =MyDialog.createConfirmDialog(context,"提示","您当前不在WiFi网络下，是否立即发布？","暂不","立即发布",new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												PollingUtils.startPollingService(context, 40,UpLoadingIntentService.class, "com.bbqn.intentservice", false, oauth_token, oauth_token_secret);
												preferenceUtil.saveInt("isfabu", 5);
												openActivity(ParentChildTimeActivity.class);// 相册
												finish();
												transitionBottom();
												if (Bimp.bmp != null) {
													Bimp.bmp.clear();
												}
												if (Bimp.drr != null) {
													Bimp.drr.clear();
													Bimp.max = 0;
												}
												if (Bimp.desn != null) {
													Bimp.desn.clear(); // 清除描述内容
												}
											}
										}, new DialogInterface.OnClickListener() {

											@Override
											public void onClick(DialogInterface dialogInterface, int which) {
												PollingUtils.startPollingService(context, 40,UpLoadingIntentService.class, "com.bbqn.intentservice", true, oauth_token, oauth_token_secret);
												openActivity(ParentChildTimeActivity.class);// 相册
												finish();
												transitionBottom();
												if (Bimp.bmp != null) {
													Bimp.bmp.clear();
												}
												if (Bimp.drr != null) {
													Bimp.drr.clear();
													Bimp.max = 0;
												}
												if (Bimp.desn != null) {
													Bimp.desn.clear(); // 清除描述内容
												}
											}
										}, 0);
										dialog.setCanceledOnTouchOutside(false);
										dialog.setCancelable(false);}
								}
							}
						}
					}
				}
				break;
			case 4004:
				openActivity(loginActivity.class);
				transitionLeft();
				break;
			}
		};
	};
	private TextView textView_friendparent, textView_playmethod,
			textView_publicor, textView_public, textView_friend, textView_lock;
	private LinearLayout linear_friendparent, linear_playmethod,
			linear_publicor;
	/**
	 * Theme entries from the last 10011 reply; item positions in the theme grid index into this
	 * list.
	 */
	private List<CateList> cate_list;
	/**
	 * Companion entries from the last 1001 reply; positionList holds indexes into this list.
	 */
	private List<RelativeList> listFriend;
	/**
	 * playPositionList holds at most one theme id, since a tap either sets element 0 or adds the
	 * first element. accompany_ids holds companion ids as strings and is the same list pinfo
	 * receives.
	 */
	private List<String> playPositionList, accompany_ids;
	/**
	 * Empty until add_notes succeeds, then holds the server's note id. getDatas copies it into
	 * pinfo as the id, and message 11 uses it in file names and the uid column.
	 */
	private String notes_id = "";
	/**
	 * Gathers every choice made on this screen. getDatas adds the text fields and returns this
	 * same object, so publishInfo and pinfo refer to one instance.
	 */
	private PublishInfo pinfo;
	private String oauth_token, oauth_token_secret;
	/**
	 * The last parsed server reply. It is overwritten both by handler and by getInfoByGson in the
	 * publish callback.
	 */
	private ReturnInfo returnInfo;
	private List<Integer> positionList;
	/**
	 * The one popup slot shared by every dialog on this screen. The close paths here set it back
	 * to null so that showDialog and showgridDialog can build the next one.
	 */
	private Dialog mydialog;
	public int page = -100;
	/**
	 * Shows how many of the 1000 description characters remain: 1003 typed characters give -3 in
	 * red. The label's prior colors are saved the first time the count goes negative and restored
	 * once it is back to zero or more.
	 */
	TextWatcher cWatcher = new TextWatcher() {
		private CharSequence temp;
		private ColorStateList defaultColors;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			// afterTextChanged relies on temp, which works because TextWatcher calls onTextChanged
			// before afterTextChanged for the same edit.
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			sizeText = 1000 - temp.length();
			if (sizeText >= 0) {
				textView_can.setText((1000 - temp.length()) + "");
				if (defaultColors != null) {
					textView_can.setTextColor(defaultColors);
				}
			} else {
				textView_can.setText((1000 - temp.length()) + "");
				if (defaultColors == null) {
					defaultColors = textView_can.getTextColors();
				}
				textView_can.setTextColor(Color.RED);
			}
		}
	};
	// 标题
	TextWatcher watcher = new TextWatcher() {
		private CharSequence temp;

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			temp = s;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		// Warns only when the title length is exactly 30; the watcher itself does not shorten
		// longer text.
		@Override
		public void afterTextChanged(Editable s) {
			if (temp.length() == 30) {
				showShortToast("您最多只能输入30个字");
			}
		}
	};

	/**
	 * Shows a progress dialog, takes a snapshot of the form with getDatas and posts it to
	 * add_notes. On code "1" the reply's note id is stored, the whole note is written as JSON to a
	 * file named after that id, and message 11 continues on handler. "4004" opens login, and any
	 * other code toasts the server message and re-enables the button.
	 */
	private void sendBaseMessage() {
		progressDialog = MyDialog.showProgressBarDialog(context);
		if (progressDialog != null) {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
		publishInfo = getDatas();
		preferenceUtil = PreferenceUtil.getInstance(context);
		final String oauth_token = preferenceUtil.getString(
				"oauth_token", "");
		final String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// id is notes_id, which is empty on a first publish; ctime is read from pinfo, the same
		// object as publishInfo.
		param.put("id", publishInfo.getId());
		param.put("title", publishInfo.getTitle());
		param.put("desn", publishInfo.getDesn());
		param.put("scenic_id", publishInfo.getArea());
		param.put("ctime", pinfo.getCtime());
		param.put("permit_type", publishInfo.getPermit_type());
		// The list is sent in List.toString form, so ids 7 and 9 go as "[7, 9]".
		if (publishInfo.getAccompany_ids() != null) {
			param.put("accompany_ids", publishInfo.getAccompany_ids().toString());
		}
		param.put("cid", publishInfo.getCid());
		RequstClient.post(new BaseApplication().getUri("/Publish/add_notes"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// The progress dialog is closed before parsing, so it is gone
								// whichever code the reply carries.
								if (progressDialog != null) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
										progressDialog = null;
									}
								}
								getInfoByGson(getResult.toString());
								if (returnInfo != null) {
									if ("1".equals(returnInfo.getCode())) {
										notes_id = returnInfo.getNotes_id();
										// getDatas is called again after notes_id is set, so the
										// saved JSON carries the new id rather than the empty one
										// sent in the request.
										String publishJson = getJson(getDatas());
										writeSdcard(publishJson,
												"/" + notes_id + "fb_json.txt",
												FileUtils.PHOTO_DIR_FB);
										handler.sendEmptyMessage(11);
									} else if ("4004"
											.equals(returnInfo.getCode())) {
										openActivity(loginActivity.class);
										transitionLeft();
										publishButton.setClickable(true);
									} else {
										showShortToast(returnInfo.getMessage());
										publishButton.setClickable(true);
									}
								} else {
									publishButton.setClickable(true);
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								Log.e("TAG", message);
								// Here the button is made clickable again only if the progress
								// dialog was still showing.
								if (progressDialog != null) {
									if (progressDialog.isShowing()) {
										progressDialog.dismiss();
										publishButton.setClickable(true);
									}
								}
								try {
									showShortToast(R.string.network_not_well);
								} catch (Exception e) {
								}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	private android.app.Dialog progressDialog;

	/**
	 * If the JSON cannot be parsed, returnInfo is cleared and a network toast is shown.
	 */
	private void getInfoByGson(final String jsonStr) {
		Gson gson = new Gson();
		try {
			returnInfo = gson.fromJson(jsonStr, ReturnInfo.class);
		} catch (Exception e) {
			returnInfo = null;
			showShortToast(R.string.network_not_well);
		}
	}

	/**
	 * Parses a saved note back into publishInfo and returns it. If parsing throws, publishInfo
	 * keeps its previous value, a toast is shown and null is returned.
	 */
	private PublishInfo getSDCardInfoByGson(final String jsonStr) {
		Gson gson = new Gson();
		PublishInfo info = null;
		try {
			publishInfo = gson.fromJson(jsonStr, PublishInfo.class);
			info = publishInfo;
		} catch (Exception e) {
			showShortToast("获取资料失败 !!");
		}
		return info;
	}

	/**
	 * Builds one PhotoList per path in Bimp.drr, in order, with ids left empty. Each picture's
	 * caption is looked up in Bimp.desn by its path, and "" is used when there is none.
	 */
	private PublishInfo getDatas() {
		PhotoList info;
		List<PhotoList> info1 = new ArrayList<PhotoList>();
		String title, desn, dateStr;
		for (int i = 0; i < Bimp.drr.size(); i++) {
			String desn1 = Bimp.desn.get(Bimp.drr.get(i));
			if (desn1 == null) {
				desn1 = "";
			}
			info = new PhotoList();
			info.setId(""); // id
			info.setNote_id("");
			info.setDesn(desn1); // 图片描述
			info.setLpicpath(Bimp.drr.get(i)); // 图片路径
			info1.add(info);
		}
		title = edittext_message_title.getText().toString().trim(); // 标题
		desn = editText_desc.getText().toString().trim(); // 描述
		// 用于设置相册发布的时间
		dateStr = button_calendar.getText().toString().trim();
		pinfo.setId(notes_id);
		pinfo.setTitle(title);
		pinfo.setDesn(desn);
		// ctime gets the untrimmed button text and dateStr the trimmed one; pinfo itself is
		// returned, so each call overwrites the previous snapshot.
		pinfo.setCtime(button_calendar.getText().toString());
		pinfo.setPhotoList(info1);
		pinfo.setDateStr(dateStr);
		return pinfo;
	}

	/*
	 * Bean 层 by GSON
	 */
	private String getJson(PublishInfo publish) {
		// The two overloads serialize either the whole note or just its photo list;
		// sendBaseMessage uses the note form and handler case 11 uses the list form.
		Gson gson = new Gson();
		return gson.toJson(publish);
	}

	private String getJson(List<PhotoList> info) {
		Gson gson = new Gson();
		return gson.toJson(info);
	}

	/**
	 * The write is done before returning, since the upload service reads the files as soon as it
	 * starts. A failure is only printed and never reaches the caller.
	 */
	private void writeSdcard(final String json, final String path,
			final File dir) {
		try {
			// The argument order changes here: writeFile takes the folder before the file name,
			// which starts with a slash.
			SDcardRW.initSDcardRW().writeFile(json, dir, path);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		imageLoader.clearMemoryCache();
		mAdapter.notifyDataSetChanged();
		// If every picture was removed while this screen was away, the picker opens and this
		// screen finishes instead of showing a grid with only the add tile.
		if (Bimp.drr.size() == 0) {
			openActivity(ShowImageActivity.class);
			finish();
			transitionRight();
		}
		super.onRestart();
	}

	/**
	 * Shows one tile per path in Bimp.drr followed by one add tile. 3 pictures give 4 tiles:
	 * positions 0 to 2 are pictures and 3 is the add tile.
	 */
	public class GridAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private int selectedPosition = -1;
		private String is_cover;
		private boolean shape;

		public GridAdapter(Context context) {
			inflater = LayoutInflater.from(context);
		}

		public String getIs_cover() {
			return is_cover;
		}

		public void setIs_cover(String is_cover) {
			this.is_cover = is_cover;
		}

		public boolean isShape() {
			return shape;
		}

		public void setShape(boolean shape) {
			this.shape = shape;
		}

		/**
		 * The extra 1 is the add tile, which is always the last position.
		 */
		public int getCount() {
			return (Bimp.drr.size() + 1);
		}

		public Object getItem(int arg0) {
			return null;
		}

		public long getItemId(int arg0) {
			return 0;
		}

		public void update() {
			loading();
		}

		public void setSelectedPosition(int position) {
			selectedPosition = position;
		}

		public int getSelectedPosition() {
			return selectedPosition;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final int p = position;
			final ViewHolder holder;
			// Views are recycled through the holder tag, so every branch below must reset each
			// visibility it changes; image is set visible first for that reason.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.item_published_grida, parent, false);
				holder = new ViewHolder();
				holder.image = (ImageView) convertView
						.findViewById(R.id.item_grida_image);
				holder.textView_fm = (TextView) convertView
						.findViewById(R.id.textView_fm);
				holder.imageview_write = (ImageView) convertView
						.findViewById(R.id.imageview_write);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			holder.image.setVisibility(View.VISIBLE);
			// The add tile has no cover label and no edit icon.
			if (position == Bimp.drr.size()) {
				Log.e("TAG", Bimp.drr.size() + "");
				holder.textView_fm.setVisibility(View.GONE);
				// RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4. The purgeable flags let
				// the system drop the pixels and decode them again from the shared input when
				// needed.
				Options opt = new Options();
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				// The add tile image is decoded only once and kept in bm across every redraw until
				// onDestroy recycles it.
				if (bm == null) {
					is = getResources().openRawResource(R.drawable.tianjia);
					bm = BitmapFactory.decodeStream(is, null, opt);
				}
				Drawable drawable = new BitmapDrawable(getResources(), bm);
				holder.image.setImageDrawable(drawable);
				holder.imageview_write.setVisibility(View.GONE);
				// At 20 pictures the add tile stays in the grid but its image is hidden, and the
				// item click listener ignores positions 20 and above.
				if (position >= 20) {
					holder.image.setVisibility(View.GONE);
				}
			} else {
				holder.imageview_write.setVisibility(View.VISIBLE);
				// Picture tiles load their image from the stored path, with default_1 shown
				// meanwhile.
				ImageDownLoader.showLocationImage(Bimp.drr.get(p),
						holder.image, R.drawable.default_1, context);
			}
			return convertView;
		}

		/**
		 * A worker loop that decodes each path in Bimp.drr from index Bimp.max onward into
		 * Bimp.bmp, adds one to Bimp.max per picture and asks the inner handler to redraw after
		 * each. With max 1 and three paths, indexes 1 and 2 are decoded, max becomes 3 and the
		 * loop stops; it also stops once flag is set.
		 */
		public void loading() {
			new Thread(new Runnable() {
				@SuppressLint("NewApi")
				@Override
				public void run() {
					while (true) {
						if (flag) {
							break;
						}
						if (Bimp.max == Bimp.drr.size()) {
							Message message = new Message();
							message.what = 1;
							handler.sendMessage(message);
							break;
						} else {
							if (Bimp.drr.size() > Bimp.max) {
								String path = Bimp.drr.get(Bimp.max);
								Bitmap bm = Bimp.getmessageImage(path);
								Log.e("TAG", "byte  :" + bm.getByteCount());
								Bimp.bmp.add(bm);
								Bimp.max += 1;
								Message message = new Message();
								message.what = 1;
								handler.sendMessage(message);
							}
						}
					}
				}
			}).start();
		}

		class ViewHolder {
			public ImageView image, imageview_write;
			private TextView textView_fm;
		}

		/**
		 * Receives messages from the loading thread on the main thread and redraws through the
		 * outer mAdapter field, which is this adapter once initView has run.
		 */
		@SuppressLint("HandlerLeak")
		Handler handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case 1:
					mAdapter.notifyDataSetChanged();
					break;
				}
				super.handleMessage(msg);
			};
		};
	}

	/**
	 * Back is handled on key release with a confirm dialog, and only the first event of a repeat
	 * opens it; back always returns true. Any exception while building the dialog is dropped.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean onKeyUp = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getRepeatCount() == 0) {
				try {
					mydialog = new Dialog(context,
							getResources().getString(R.string.app_name),
							"确定退出当前编辑？", false, true);
					mydialog.setOnAcceptButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							// Confirming sets flag so a running loading thread exits, clears the
							// static picture state, deletes the picture folder and finishes.
							flag = true;
							if (Bimp.bmp != null) {
								Bimp.bmp.clear();
							}
							if (Bimp.drr != null) {
								Bimp.drr.clear();
								Bimp.max = 0;
							}
							if (Bimp.desn != null) {
								Bimp.desn.clear(); // 清除描述内容
							}
							FileUtils.deleteDir(FileUtils.PHOTO_DIR_FB_IMG.getAbsolutePath());
							finish();
							transitionBottom();
						}
					});
					mydialog.setOnCancelButtonClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							mydialog.dismiss();
							mydialog = null;
						}
					});
					mydialog.show();
				} catch (Exception e) {
				}
			}
			return true;
		} else {
			onKeyUp = super.onKeyUp(keyCode, event);
		}
		return onKeyUp;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the place picker's result, request code 1000, is read: its "result" extra becomes
		// the place button's label and its "id" extra becomes pinfo's area.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 1000:
				String result_value = data.getStringExtra("result");
				String areaid = data.getStringExtra("id");
				pinfo.setArea(areaid);
				add_place.setText(result_value.trim());
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the progress dialog, the add tile's stream and bitmap, and the shared popup.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
		try {
			if (is != null) {
				is.close();
				is = null;
			}
			// After recycling, bm is set to null so no later getView draws the recycled bitmap.
			if (bm != null) {
				bm.recycle();
				bm = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		if (mydialog != null) {
			mydialog.dismiss();
			mydialog = null;
		}
	}

}
