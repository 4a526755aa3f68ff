/*
 * Lets the user pick a ticket type, a date from a calendar popup and a head count, then passes the
 * choice to SignUpActivity. The price list and session list from the intent are crossed by sorts()
 * into one group per ticket type, and map holds each group's entries under its type name. Tapping
 * a grid item swaps pirceTimes to that type's entries, which the popup reads when it opens to
 * colour dates and fill the date-keyed lookups. The minus and plus buttons and the text watcher
 * keep person_num between 1 and person_num_max and recompute the total as unit price times count.
 * Submitting looks up pid and tid by the shown date text.
 */
package com.example.qebb.secplaymodule.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.secplaymodule.adapter.SelectAdapter;
import com.example.qebb.secplaymodule.bean.secDetail.PirceTime;
import com.example.qebb.secplaymodule.bean.secDetail.SortList;
import com.example.qebb.secplaymodule.bean.sort.PriceList;
import com.example.qebb.secplaymodule.bean.sort.TimeList;
import com.example.qebb.tools.KCalendar;
import com.example.qebb.tools.Util;
import com.example.qebb.views.NoScrollGridView;
import com.example.qebb.views.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectActivity extends BaseActivity implements View.OnClickListener {


	private Button registerbut_navigation;
	private Button tv_cancel_navigation;
	private NoScrollGridView grid_select;
	private SelectAdapter adapter;
	private RelativeLayout relative_date;
	private LinearLayout lin_top;
	private BaseApplication application;
	private TextView text_date;
	private RippleView rippleView_pay;
	private Intent intent;
	private String aid;
	private String phone;
	private String uname;
	private String title;
	private String price_num;
	private String dtype;

	private Context context;
	/**
	 * Last chosen or last coloured date, read as year before the first "-" and month between the
	 * first and last "-"; it is used to reopen the calendar on that month.
	 */
	String date = null;
	private List<SortList> sortLists;
	private List<PriceList> priceLists;
	private List<String> activity_sorts;
	/**
	 * Ticket type name to its date entries, built once in findViewById.
	 */
	private  Map<String, List<PirceTime>> map;
	private EditText edittext_person_num;
	private ImageButton cutButton;
	private ImageButton addButton;
	/**
	 * Starts at 1, matching the initial total being one unit price.
	 */
	private int person_num = 1;
	private TextView textView_amount;
	private TextView textView_price_a;
	private TextView textView_price_all;
	/**
	 * Unit price parsed from textView_price_a with the "￥" removed, so it reads both the prefixed
	 * and the bare form.
	 */
	private double price_a;
	private TextView textView_dw_n;
	/**
	 * Entries of the selected type; the first type's entries until a grid item is tapped.
	 */
	private List<PirceTime> pirceTimes;
	/** 总个数 */
	private int person_num_max;
	/**
	 * Date to price, filled each time the popup opens; a date is only clickable in the calendar if
	 * it is a key here.
	 */
	private Map<String, String> dates;
	/**
	 * Date to allowed head count as text, parsed into person_num_max when that date is clicked.
	 */
	private Map<String, String> personNum;
	/** 日期pidMap */
	private Map<String, String> pidMap;
	/** 日期tidMap */
	private Map<String, String> tidMap;
	private TextView text_goods_say;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activeselect_layout);
		context = this;
		findViewById();
		initView();
		addPlace();
	}

	@Override
	protected void findViewById() {
		// Any exception while reading extras is swallowed, so fields not yet set keep their
		// defaults.
		application = (BaseApplication) getApplication();
		application.addActivity(this);
		try {
			intent = getIntent();
			Bundle bun = intent.getExtras();
			price_num = bun.getString("price_num");
			aid = bun.getString("aid");
			uname = bun.getString("uname");
			phone = bun.getString("phone");
			title = bun.getString("title");
			dtype = bun.getString("dtype");
			person_num_max = Integer.parseInt(bun.getString("person_num"));
			// Free activities are capped at three people, e.g. price_num "0" with person_num "5"
			// gives a max of 3.
			if ("0".equals(price_num)&&person_num_max>=3) {
				person_num_max = 3;
			}
			priceLists = (List<PriceList>) bun.getSerializable("price_list");
			sortLists = sorts(priceLists, (List<TimeList>) bun.getSerializable("time_list"));
		} catch (Exception e) {
		}
		Log.e("TAG", "person_num_max:" + person_num_max);
		dates = new HashMap<String, String>();
		map = new HashMap<String, List<PirceTime>>();
		personNum = new HashMap<String, String>();
		pidMap = new HashMap<String, String>();
		tidMap = new HashMap<String, String>();
		activity_sorts = new ArrayList<String>();
		// Concatenating "" turns a null type name into the key "null".
		for (SortList sortList : sortLists) {
			
				map.put(sortList.getSort_name() + "", sortList.getPrice_time());
				activity_sorts.add(sortList.getSort_name());
			
		}
		if (!activity_sorts.isEmpty()) {
			pirceTimes = map.get(activity_sorts.get(0));
		}
		grid_select = (NoScrollGridView) findViewById(R.id.grid_select);
		relative_date = (RelativeLayout) findViewById(R.id.relative_date);
		// 日期文字：relative_date 里的第一个 TextView
		text_date = (TextView) relative_date.getChildAt(0);
		lin_top = (LinearLayout) findViewById(R.id.lin_top);
		textView_price_a = (TextView) findViewById(R.id.textView_price_a);
		textView_price_all = (TextView) findViewById(R.id.textView_price_all);

		textView_amount = (TextView) findViewById(R.id.textView_amount);
		cutButton = (ImageButton) findViewById(R.id.button_cut);
		addButton = (ImageButton) findViewById(R.id.button_add);
		edittext_person_num = (EditText) findViewById(R.id.edittext_person_num);
		tv_cancel_navigation = (Button) findViewById(R.id.tv_cancel_navigation);
		registerbut_navigation = (Button) findViewById(R.id.registerbut_navigation);
		text_goods_say = (TextView) findViewById(R.id.text_goods_say);
		// The right button is hidden; the left one is relabelled but still only closes the screen.
		registerbut_navigation.setVisibility(View.GONE);
		addButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		textView_amount.setText(person_num_max + "");
		tv_cancel_navigation.setText(R.string.submit_info);
		rippleView_pay = (RippleView) findViewById(R.id.rippleView_pay);
			if (sortLists != null && sortLists.size() > 0) {
				// Unit and total start equal because the count starts at 1.
				textView_price_a.setText("￥" + sortLists.get(0).getPrice());
				textView_price_all.setText("￥" + sortLists.get(0).getPrice());
			}
			if (activity_sorts != null && activity_sorts.size() > 0) {
				// The grid uses priceLists while clicks index activity_sorts; sorts() adds one
				// name per price entry in the same order, so positions line up.
				adapter = new SelectAdapter(priceLists, context, grid_select);
				grid_select.setAdapter(adapter);
				// Selecting item 0 matches pirceTimes being set to the first type above.
				adapter.setMySelection(0);
				text_goods_say.setVisibility(View.VISIBLE);
				grid_select.setVisibility(View.VISIBLE);
			} else {
				text_goods_say.setVisibility(View.GONE);
				grid_select.setVisibility(View.GONE);
			}
		textView_dw_n = (TextView) findViewById(R.id.textView_dw_n);
		if (!TextUtils.isEmpty(dtype)) {
			textView_dw_n.setText(dtype);
		}

	}

	@Override
	protected void initView() {
		tv_cancel_navigation.setOnClickListener(this);
		relative_date.setOnClickListener(this);
		rippleView_pay.setOnClickListener(this);
		grid_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Resetting the date text to the prompt forces a new date pick, because submit
				// rejects that prompt text.
				text_date.setText(R.string.date_select);
				textView_price_a.setText(map.get(activity_sorts.get(position)).get(0).getPrice());
				// Total for the new type, e.g. price "25" with person_num 2 gives 50.0, passed
				// through Util.roundDouble with 3.
				textView_price_all.setText("￥"
						+ Util.roundDouble(Double.parseDouble(map.get(activity_sorts.get(position)).get(0).getPrice()) * person_num, 3));
				adapter.setMySelection(position);
				// The next popup colours this type's dates.
				pirceTimes=map.get(activity_sorts.get(position));
				
			}
		});

	}

	@Override
	public void onClick(View v) {
		Bundle bun;
		switch (v.getId()) {
		// 左上角的返回键
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		// 选择场次PopupWindows
		case R.id.relative_date:
			new PopupWindows(this, lin_top);
			break;
		// 报名界面
		case R.id.rippleView_pay:
			// Submit needs a real date, not empty text or the prompt.
			if ("".equals(text_date.getText().toString()) || text_date.getText().toString().equals(getResources().getString(R.string.date_select))) {
				showShortToast(R.string.date_select);
			} else {
				if (aid == null | "".equals(aid)) {
					showShortToast(R.string.active_id_no);
				} else {
					bun = new Bundle();
					if (!"".equals(uname)) {
						bun.putString("uname", uname);
					}
					if (!"".equals(phone)) {
						bun.putString("phone", phone);
					}
					// pid and tid come from maps filled when the popup was opened, keyed by the
					// same date text.
					bun.putString("pid", pidMap.get(text_date.getText().toString()));
					bun.putString("tid", tidMap.get(text_date.getText().toString()));
					bun.putString("aid", aid);
					bun.putString("title", title);
					bun.putString("num", edittext_person_num.getText() + "");
					// The price sent is the total text, including its "￥" prefix.
					bun.putString("price", textView_price_all.getText().toString());
					openActivity(SignUpActivity.class, bun);
					transitionLeft();
				}
			}

			break;
		case R.id.button_cut:
			// A failed price parse keeps the previous price_a but still decrements the count.
			try {
				price_a = Double.parseDouble(textView_price_a.getText()
					.toString().replace("￥", ""));
				person_num = person_num - 1;
			} catch (Exception e) {
				person_num = person_num - 1;
			}
			if (person_num < person_num_max) {
				addButton.setClickable(true);
				addButton.setEnabled(true);
			}
			cutButton.setClickable(true);
			cutButton.setEnabled(true);
			// setText fires the text watcher, which may re-enable both buttons; the check below
			// runs after it, so cut stays disabled at 1.
			edittext_person_num.setText(person_num + "");
			if (person_num <= 1) {
				cutButton.setClickable(false);
				cutButton.setEnabled(false);
			}
			// E.g. price_a 30 and person_num 2 after the decrement gives "￥60.0".
			textView_price_all.setText("￥"
					+ Util.roundDouble(price_a * person_num, 3));
			break;
		case R.id.button_add:
			try {
				price_a = Double.parseDouble(textView_price_a.getText()
						.toString().replace("￥", ""));
				// The count is re-read from the text box first, so typed edits are counted before
				// the increment.
				person_num = Integer
						.parseInt(edittext_person_num.getText().toString());
				person_num = person_num + 1;
			} catch (Exception e) {
				person_num = person_num + 1;
			}
			if (person_num > 1) {
				cutButton.setClickable(true);
				cutButton.setEnabled(true);
			}

			addButton.setClickable(true);
			addButton.setEnabled(true);
			// As with minus, the max check follows setText so it overrides the watcher's
			// re-enabling; e.g. max 3 with text "2" becomes 3 and plus is disabled.
			edittext_person_num.setText(person_num + "");
			if (person_num >= person_num_max) {
				addButton.setClickable(false);
				addButton.setEnabled(false);
			}
			Log.e("TAG", (price_a * person_num) + "");
			textView_price_all.setText("￥"
					+ Util.roundDouble(price_a * person_num, 3));
			break;
		default:
			break;
		}
	}

	/*
	 * 选择场次
	 */
	public class PopupWindows extends PopupWindow {
		/**
		 * Builds a full-screen calendar popup under lin_top, marks the selected type's dates, and
		 * wires month paging and date picks.
		 */
		@SuppressLint("NewApi")
		public PopupWindows(Context mContext, View parent) {
			View view = View.inflate(mContext,
					R.layout.popupwindow_calendar, null);
			view.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.fade_in));
			LinearLayout ll_popup = (LinearLayout) view
					.findViewById(R.id.ll_popup);
			ll_popup.startAnimation(AnimationUtils.loadAnimation(mContext,
					R.anim.push_bottom_in_1));
			setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
			setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
			// A background drawable with focus and outside touch lets a tap outside or the back
			// key dismiss the popup; the four-argument showAsDropDown needs API 19, hence NewApi.
			setBackgroundDrawable(new BitmapDrawable());
			setFocusable(true);
			setOutsideTouchable(true);
			setContentView(view);
			showAsDropDown(parent, 80, 0, 15);
			update();

			final TextView popupwindow_calendar_month = (TextView) view
					.findViewById(R.id.popupwindow_calendar_month);
			final KCalendar calendar = (KCalendar) view
					.findViewById(R.id.popupwindow_calendar);
			popupwindow_calendar_month.setText(calendar.getCalendarYear()
					+ "年" + calendar.getCalendarMonth() + "月");
			calendar.removeAllBgColor();
			// Reopens on the month of the last date instead of the calendar's default month.
			if (date != null) {
				int years = Integer.parseInt(date.substring(0,
						date.indexOf("-")));
				int month = Integer.parseInt(date.substring(date.indexOf("-")+1, date.lastIndexOf("-")));
				popupwindow_calendar_month.setText(years+"年"+month+"月");
				calendar.showCalendar(years, month);
				calendar.setCalendarDayBgColor(date, "321");
			}
		if (activity_sorts != null && pirceTimes != null
					&& pirceTimes.size() > 0) {
				// Each entry colours its day with its price and fills all four date-keyed maps;
				// date ends as the last entry's time.
				for (PirceTime pirceTime : pirceTimes) {
					Log.e("TAG", pirceTime.toString());
					calendar.setCalendarDayBgColor(pirceTime.getTime(),
							pirceTime.getPrice());
					date = pirceTime.getTime();
					dates.put(pirceTime.getTime(), pirceTime.getPrice());
					personNum.put(pirceTime.getTime(), pirceTime.getAllow_num());
					pidMap.put(pirceTime.getTime(), pirceTime.getPid());
					tidMap.put(pirceTime.getTime(), pirceTime.getId());
				}
			} 
			calendar.setOnCalendarClickListener(new KCalendar.OnCalendarClickListener() {

				@Override
				public void onCalendarClick(int row, int col, String dateFormat) {
					// Month of the clicked cell, taken between the first and last "-".
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));

					if (null != dates && dates.containsKey(dateFormat)) {

						// A clicked cell from the previous or next month only pages the calendar;
						// -11 covers the year wrap, e.g. shown month 1 and clicked month 12 gives
						// 1 - 12 = -11, so lastMonth.
						if (calendar.getCalendarMonth() - month == 1
								|| calendar.getCalendarMonth() - month == -11) {
							calendar.lastMonth();
						} else if ((month - calendar.getCalendarMonth() == 1)
								|| (month - calendar.getCalendarMonth() == -11)) {
							calendar.nextMonth();
						} else {
							try {
								// A pick in the shown month sets the date text, the unit price and
								// the new max for that date.
								text_date.setText(dateFormat);
								date = dateFormat;
								textView_price_a.setText("￥"
										+ dates.get(dateFormat));
								person_num_max = Integer.parseInt(personNum
										.get(dateFormat));
								if ("0".equals(price_num)&&person_num_max>=3) {
									person_num_max = 3;
								}
								// Lowering the text to the new max makes the watcher set
								// person_num and recompute the total; a max of 0 leaves the count
								// as is.
								if (person_num_max > 0 && person_num > person_num_max) {
									edittext_person_num.setText(person_num_max + "");
								}
								// If the allowed count is not a number, the exception skips this
								// dismiss and the popup stays open.
								PopupWindows.this.dismiss();
							} catch (Exception e) {
							}
						}
					} else {
						Log.e("TAG", dates.toString());
					}

				}
			});

			calendar
					.setOnCalendarDateChangedListener(new KCalendar.OnCalendarDateChangedListener() {
						@Override
						public void onCalendarDateChanged(int year, int month) {
							// Keeps the header in step when the calendar pages by arrow or by
							// clicking an adjacent month's cell.
							popupwindow_calendar_month.setText(year + "年"
									+ month + "月");
						}
					});

			RelativeLayout popupwindow_calendar_last_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_last_month);
			popupwindow_calendar_last_month
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							calendar.lastMonth();
						}
					});
			RelativeLayout popupwindow_calendar_next_month = (RelativeLayout) view
					.findViewById(R.id.popupwindow_calendar_next_month);
			popupwindow_calendar_next_month
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							calendar.nextMonth();
						}
					});

		}

	}

	/*
	 * 人数输入框的监听
	 */
	public void addPlace() {

		// Validates typed counts against 1..person_num_max and keeps buttons and total in step.
		edittext_person_num.addTextChangedListener(new TextWatcher() {
			private CharSequence temp;

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Kept so afterTextChanged can skip empty text, leaving the count and total
				// unchanged while the box is cleared.
				temp = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				boolean isEmpty = TextUtils.isEmpty(temp.toString());
				try {
					if (!isEmpty) {
						// A non-numeric entry throws here and is ignored.
						int num = Integer.parseInt(s.toString());
						price_a = Double.parseDouble(textView_price_a.getText()
								.toString().replace("￥", ""));
						if (num > person_num_max) {
							// Setting the max re-enters this watcher with num equal to the max, so
							// its else branch runs first; this branch then disables plus, e.g. max
							// 3 and typed 5 gives "3" and a total of 3 × price_a.
							edittext_person_num.setText(person_num_max + "");
							person_num = person_num_max;
							addButton.setClickable(false);
							addButton.setEnabled(false);
							cutButton.setClickable(true);
							cutButton.setEnabled(true);
							textView_price_all.setText("￥"
									+ Util.roundDouble(price_a * person_num_max,
											3));
						} else if (num <= 0 && num < person_num_max) {
							edittext_person_num.setText(1 + "");
							person_num = 1;
							addButton.setClickable(true);
							addButton.setEnabled(true);
							cutButton.setClickable(false);
							cutButton.setEnabled(false);
							textView_price_all.setText("￥"
									+ Util.roundDouble(price_a * 1, 3));
						} else {
							person_num = num;
							addButton.setClickable(true);
							addButton.setEnabled(true);
							cutButton.setClickable(true);
							cutButton.setEnabled(true);
							textView_price_all.setText("￥"
									+ Util.roundDouble(price_a * num, 3));
						}

					}
				} catch (Exception e) {
				}
			}
		});

		// Returning true for send or Enter consumes the action, so the key does nothing further in
		// this box.
		edittext_person_num.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// 修改回车键功能
				return actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER);
			}

		});
	}

	/** 详情页传来的票种和场次：每个票种一组，组内每个场次一个日期（价格为该票种价格） */
	private static List<SortList> sorts(List<PriceList> prices, List<TimeList> times) {
		// Crosses every price type with every session, e.g. 2 types and 3 sessions give 2 groups
		// of 3 entries; each entry has the type's id as pid, the session's id as tid, the type's
		// price and the session's allowed count. A null list throws, and findViewById swallows the
		// exception.
		List<SortList> out = new ArrayList<SortList>();
		for (PriceList p : prices) {
			SortList sort = new SortList();
			sort.setSort_name(p.getCname());
			sort.setPrice(p.getPrice());
			List<PirceTime> pts = new ArrayList<PirceTime>();
			for (TimeList t : times) {
				PirceTime pt = new PirceTime();
				pt.setId(t.getId());
				pt.setPid(p.getId());
				pt.setTime(t.getTime());
				pt.setPrice(p.getPrice());
				pt.setAllow_num(t.getAllow_num());
				pts.add(pt);
			}
			sort.setPrice_time(pts);
			out.add(sort);
		}
		return out;
	}

	private List<SortList> parseData(String result) {// Gson 解析
		// The TypeToken subclass keeps the generic type List<SortList> at runtime, so Gson builds
		// SortList objects rather than maps.
		Type listType = new TypeToken<List<SortList>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(result, listType);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result;
		// Only the first back press, not auto-repeats, closes the screen with the right-slide
		// transition, and the event is consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			transitionRight();
			result = true;
		} else {
			result = super.onKeyUp(keyCode, event);
		}
		return result;
	}
}
