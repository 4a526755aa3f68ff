/*
 * A booking selection screen: the user picks a date slot and a price option, sets a head count
 * within an allowed limit, sees the unit and total price, and is forwarded to SignUpActivity with
 * the chosen ids. onCreate runs findViewById, then initView, then addPlace, so extras are read and
 * views are bound before any listener is attached. The date grid, price grid, the plus and minus
 * buttons and the count field's TextWatcher all share person_num, person_num_max and price_a. Each
 * handler re-reads price_a from the unit-price label by stripping the "￥" sign before computing
 * the total.
 */
package com.example.qebb.secplaymodule.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.secplaymodule.adapter.SelectAdapter;
import com.example.qebb.secplaymodule.adapter.SelectDateAdapter;
import com.example.qebb.secplaymodule.bean.secDetail.SortList;
import com.example.qebb.secplaymodule.bean.sort.PriceList;
import com.example.qebb.secplaymodule.bean.sort.TimeList;
import com.example.qebb.tools.Util;
import com.example.qebb.views.NoScrollGridView;
import com.example.qebb.views.RippleView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

/**
 * Clicks on the back button, the date row, the pay view and the two stepper buttons all arrive in
 * onClick, which tells them apart by view id.
 */
public class SecSelectActivity extends BaseActivity implements OnClickListener {
	private LinearLayout lin_top;
	private Button leftButton, rightButton;
	private Context context;
	private EditText edittext_person_num;
	private RippleView rippleView_pay;
	private TextView textView_amount, text_date, textView_price_a,
			textView_price_all, text_goods_say, textView_dw_n;
	private Intent intent;
	String date = null;
	private ImageButton cutButton, addButton;
	private RelativeLayout relative_date, relative_sort;
	private NoScrollGridView grid_date, grid_select;
	String jsonstr = "[{'sort_name':'两大一下','price_time':[{'price':'12','time':'2015-05-11'},{'price':'12','time':'2015-04-12'},{'price':'12','time':'2015-04-13'}]},{'sort_name':'一大一小','price_time':[{'price':'12','time':'2015-04-11'},{'price':'12','time':'2015-04-11'}]}]";
	/**
	 * person_num_max is the head-count limit, taken from allow_num of the selected date and capped
	 * at 3 when price_num is "0". While it is 0, the stepper and text-watcher logic is skipped.
	 * person_num starts at 1.
	 */
	private int person_num_max, person_num = 1;
	/**
	 * Holds the unit price used for totals. It is not updated when the label changes; each handler
	 * re-parses it from textView_price_a first.
	 */
	private double price_a;

	private String aid;// 赛事id
	private String tid;// 时间id
	private String pid;// 信息organ
	private String title;
	private String uname;
	private String phone;
	private String price_num;// 判断信息

	private List<PriceList> price_list;// 信息组别
	private List<TimeList> time_list;// 场地时间组
	private SelectDateAdapter dateAdapter;
	private SelectAdapter adapter;
	private String dtype;

	private BaseApplication application;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activeselect_layout);
		context = SecSelectActivity.this;
		findViewById();
		initView();
		addPlace();
	}

	@Override
	protected void findViewById() {
		application = (BaseApplication) getApplication();
		application.addActivity(this);

		// If there are no extras, bun is null and the first getString throws. The exception is
		// swallowed, so every field stays null and the list null-checks below skip the setup.
		try {
			intent = getIntent();
			Bundle bun = intent.getExtras();
			price_num = bun.getString("price_num");
			aid = bun.getString("aid");
			uname = bun.getString("uname");
			phone = bun.getString("phone");
			title = bun.getString("title");
			dtype = bun.getString("dtype");
			price_list = (List<PriceList>) bun.getSerializable("price_list");
			time_list = (List<TimeList>) bun.getSerializable("time_list");
		} catch (Exception e) {
		}

		if (time_list != null && time_list.size() > 0) {
			// The first date entry is the one preselected below, so its allow_num sets the initial
			// limit. For example, allow_num "5" with price_num "0" becomes 3.
			person_num_max = Integer.parseInt(time_list.get(0).getAllow_num());
		}
		if ("0".equals(price_num)) {
			if (person_num_max >= 3) {// 最多3个人
				person_num_max = 3;
			}
		}
		textView_dw_n = (TextView) findViewById(R.id.textView_dw_n);
		textView_dw_n.setText(dtype);
		grid_select = (NoScrollGridView) findViewById(R.id.grid_select);
		relative_date = (RelativeLayout) findViewById(R.id.relative_date);
		grid_date = (NoScrollGridView) findViewById(R.id.grid_date);
		lin_top = (LinearLayout) findViewById(R.id.lin_top);
		textView_price_a = (TextView) findViewById(R.id.textView_price_a);
		textView_price_all = (TextView) findViewById(R.id.textView_price_all);
		textView_amount = (TextView) findViewById(R.id.textView_amount);
		cutButton = (ImageButton) findViewById(R.id.button_cut);
		addButton = (ImageButton) findViewById(R.id.button_add);
		edittext_person_num = (EditText) findViewById(R.id.edittext_person_num);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		text_goods_say = (TextView) findViewById(R.id.text_goods_say);
		relative_sort = (RelativeLayout) findViewById(R.id.relative_sort);

		rightButton.setVisibility(View.GONE);
		addButton.setOnClickListener(this);
		cutButton.setOnClickListener(this);
		// This label shows the limit, not the current count.
		textView_amount.setText(person_num_max + "");

		leftButton.setText(R.string.signup_invitation_activity);
		rippleView_pay = (RippleView) findViewById(R.id.rippleView_pay);

		// The first price option is preselected and person_num is 1, so the total starts equal to
		// the unit price.
		if (price_list != null && price_list.size() > 0) {
			textView_price_a.setText("￥" + price_list.get(0).getPrice());
			textView_price_all.setText("￥" + price_list.get(0).getPrice());
		}

		if (time_list != null && time_list.size() > 0) {// 日期选择适配器
			dateAdapter = new SelectDateAdapter(time_list, context, grid_date);
			grid_date.setAdapter(dateAdapter);
			// Selecting index 0 in both grids fills tid and pid, so the pay button can proceed
			// without any tap.
			dateAdapter.setMySelection(0);
			tid = time_list.get(0).getId();
		}

		if (price_list != null && price_list.size() > 0) {// 信息选择适配器
			adapter = new SelectAdapter(price_list, context, grid_select);
			grid_select.setAdapter(adapter);
			adapter.setMySelection(0);
			pid = price_list.get(0).getId();
			text_goods_say.setVisibility(View.VISIBLE);
			grid_select.setVisibility(View.VISIBLE);
		} else {
			text_goods_say.setVisibility(View.GONE);
			grid_select.setVisibility(View.GONE);
		}
	}

	@Override
	protected void initView() {
		relative_date.setOnClickListener(this);
		rippleView_pay.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		// A date tap adopts that slot's allow_num as the new limit. Example: limit 5, count 4, new
		// slot allows 2. The count drops to 2, the add button is disabled and the total becomes
		// price_a*2. If the new limit exceeds the old one and is above 1, both buttons are
		// re-enabled. A parse failure leaves the limit unchanged, though tid has already been
		// updated.
		grid_date.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				dateAdapter.setMySelection(position);
				tid = time_list.get(position).getId();
				try {
					int num = Integer.parseInt(time_list.get(position)
							.getAllow_num());
					if ("0".equals(price_num) && num >= 3) {// 最多3个人
						num = 3;
					}
					price_a = Double.parseDouble(textView_price_a.getText()
							.toString().replace("￥", ""));
					if (person_num_max > 0) {
						if (num < person_num_max && num >= 1) {
							if (person_num > num) {
								person_num = num;
								addButton.setClickable(false);
								addButton.setEnabled(false);
								cutButton.setClickable(num > 1);
								cutButton.setEnabled(num > 1);
								textView_price_all.setText("￥"
										+ (Util.roundDouble(price_a * num, 3)));
								// This setText runs the addPlace TextWatcher synchronously, before
								// person_num_max is updated below.
								edittext_person_num.setText(person_num + "");
							}

						} else if (num > person_num_max && num > 1) {
							addButton.setClickable(true);
							addButton.setEnabled(true);
							cutButton.setClickable(true);
							cutButton.setEnabled(true);
						}

					}
					// The limit is always replaced, even when the old one was 0 and no clamping
					// ran.
					person_num_max = num;
					textView_amount.setText(person_num_max + "");
				} catch (Exception e) {
				}
			}
		});

		// A price-option tap updates pid and the unit label, then reprices the current count.
		// Example: price "12" with 3 people gives 12*3 passed through Util.roundDouble with 3.
		grid_select.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				pid = price_list.get(arg2).getId();
				textView_price_a.setText("￥" + price_list.get(arg2).getPrice());
				textView_price_all.setText("￥"
						+ Util.roundDouble(Double.parseDouble(price_list.get(
								arg2).getPrice())
								* person_num, 3));
				adapter.setMySelection(arg2);
			}
		});

	}

	@Override
	public void onClick(View arg0) {
		Bundle bun = new Bundle();
		switch (arg0.getId()) {
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.rippleView_pay:

			// The date and price ids are checked before the event id, so a missing selection shows
			// the date_select message first.
			if (tid == null || TextUtils.equals("", tid) || pid == null
					|| TextUtils.equals("", pid)) {
				showShortToast(R.string.date_select);
			} else if (aid == null || "".equals(aid)) {
				showShortToast(R.string.active_id_no);
			} else {
				// Only an empty string is skipped. A null uname or phone fails the equals test and
				// is put into the bundle as null.
				if (!("").equals(uname)) {
					bun.putString("uname", uname);
				}
				if (!("").equals(phone)) {
					bun.putString("phone", phone);
				}

				bun.putString("pid", pid);
				bun.putString("tid", tid);
				bun.putString("aid", aid);
				bun.putString("title", title);
				// The count comes from the text field, and the price is the total label text with
				// its "￥" sign included.
				bun.putString("num", edittext_person_num.getText().toString());
				bun.putString("price", textView_price_all.getText().toString());
				openActivity(SignUpActivity.class, bun);
				transitionLeft();
			}

			break;
		// The minus button decrements person_num whether or not the price parse succeeds. If the
		// parse fails, price_a keeps its previous value. Unlike the plus button, it does not
		// re-read the typed count first.
		case R.id.button_cut:

			if (person_num_max > 0) {
				try {
					price_a = Double.parseDouble(textView_price_a.getText()
							.toString().replace("￥", ""));
					person_num--;
				} catch (Exception e) {
					person_num--;
				}
				if (person_num < person_num_max) {
					addButton.setClickable(true);
					addButton.setEnabled(true);
				}
				cutButton.setClickable(true);
				cutButton.setEnabled(true);
				edittext_person_num.setText(person_num + "");
				// The minus button stays disabled at 1 or below so the count cannot reach 0 by
				// tapping.
				if (person_num <= 1) {
					cutButton.setClickable(false);
					cutButton.setEnabled(false);
				}

				textView_price_all.setText("￥"
						+ (Util.roundDouble(price_a * person_num, 3)));
			}
			break;
		case R.id.button_add:
			// The plus button re-reads the typed count before incrementing, so a hand-edited value
			// is respected. If parsing fails, the stored person_num is incremented instead.
			// Example: limit 3, field "2", gives 3, and add is disabled because 3 >= 3.
			if (person_num_max > 0) {
				try {
					price_a = Double.parseDouble(textView_price_a.getText()
							.toString().replace("￥", ""));
					person_num = Integer.parseInt(edittext_person_num.getText()
							.toString());
					person_num++;
				} catch (Exception e) {
					person_num++;
				}
				if (person_num > 1) {
					cutButton.setClickable(true);
					cutButton.setEnabled(true);
				}
				addButton.setClickable(true);
				addButton.setEnabled(true);
				edittext_person_num.setText(person_num + "");
				if (person_num >= person_num_max) {
					addButton.setClickable(false);
					addButton.setEnabled(false);
				}

				textView_price_all.setText("￥"
						+ (Util.roundDouble(price_a * person_num, 3)));
			}

			break;
		}
	}

	public void addPlace() {
		// This watcher keeps a typed count within 1..person_num_max and reprices the total. temp
		// holds the latest text from onTextChanged, and afterTextChanged tests it for emptiness.
		// Cleared text therefore leaves person_num and the total unchanged.
		edittext_person_num.addTextChangedListener(new TextWatcher() {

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

			@Override
			public void afterTextChanged(Editable s) {
				boolean isEmpty = TextUtils.isEmpty(temp.toString());

				try {
					if (!isEmpty) {
						int num = Integer.parseInt(s.toString());
						price_a = Double.parseDouble(textView_price_a.getText()
								.toString().replace("￥", ""));
						if (person_num_max > 0) {
							// Example: limit 3, typed "7". The field is rewritten to "3",
							// person_num becomes 3 and the total becomes price_a*3. The rewrite
							// re-enters this watcher with "3", which lands in the in-range branch.
							if (num > person_num_max) {
								edittext_person_num.setText(person_num_max + "");
								person_num = person_num_max;
								addButton.setClickable(false);
								addButton.setEnabled(false);
								cutButton.setClickable(true);
								cutButton.setEnabled(true);
								textView_price_all
										.setText("￥"
												+ Util.roundDouble(price_a
														* person_num_max, 3));
							} else if (num <= 0) {
								edittext_person_num.setText("1");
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
					}
				} catch (Exception e) {
				}
			}
		});

		// Returning true for the send action or the Enter key consumes the event, so neither
		// triggers any further default handling.
		edittext_person_num.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {

				if (actionId == EditorInfo.IME_ACTION_SEND
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					return true;
				}
				return false;
			}

		});
	}

	private List<SortList> parseData(String data) {
		// The anonymous TypeToken subclass keeps the generic element type, letting Gson build a
		// List of SortList instead of untyped maps.
		Type listType = new TypeToken<List<SortList>>() {
		}.getType();
		Gson gson = new Gson();
		return gson.fromJson(data, listType);
	}

	/** 实现类似安卓监听物理返回键 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Only the first back event, with repeat count 0, finishes the screen with the right
		// transition and returns true. Every other key goes to the superclass.
		boolean flag = false;
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			finish();
			transitionRight();
			flag = true;
		} else {
			flag = super.onKeyUp(keyCode, event);
		}
		return flag;
	}

	/** 监听 onResume() */
	@Override
	public void onResume() {
		super.onResume();
		// Both grids are resized through Util.setListViewHeightBasedOnChildren on every resume,
		// after findViewById has attached their adapters.
		Util.setListViewHeightBasedOnChildren(grid_date);
		Util.setListViewHeightBasedOnChildren(grid_select);
	}

}
