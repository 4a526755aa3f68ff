/*
 * Screen for editing an existing place: the fields are filled in from intent extras and the saved
 * address, and the edited data is posted back to the server as an update. On creation it requests
 * the category list. The response is parsed on a worker thread, and the outcome reaches the
 * main-thread handler as a message code; the handler fills the type list and the name-to-id map.
 * The commit button reads the fields, requires six text fields to be non-empty, and sends the
 * chosen category's id with the place id from the extras. Server code 1 means success and 4004
 * sends the user to login.
 */
package com.example.qebb.search;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.CateList;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * @文件 QebBTravel CreateOldPlaceActivity.java
 * @描述 将旧地点修改后的界面
 */
public class CreateOldPlaceActivity extends BaseActivity implements View.OnClickListener  {
	private Context context;
	private Intent intent;
	private EditText edittext_message_title, editText_desc,edittext_message_area,edittext_message_age,
			edittext_message_time,edittext_message_phone;
	private LinearLayout linear_include_create;
	private Button rightButton,leftButton,typeButton;
	private TextView textView_can;
	private ArrayAdapter<String> adapter;
	private Dialog listDialog;
	private PreferenceUtil preferenceUtil;
	/**
	 * Written by the parsing thread and read by the handler only after that thread posts a
	 * message.
	 */
	private ReturnInfo returnInfo;
	private String place_id;
	/**
	 * Category names in server order; they back the list in the type-picker dialog.
	 */
	private List<String> spinnerTypeArr;
	/**
	 * Maps a category name to its server id. createPlace looks up the type button's text here, so
	 * text that is not a category name gives null for cid.
	 */
	private Map<String, String> idmap;
	private List<CateList> cate_list;
	private int sizeText;// 剩余可输入字数
	/**
	 * The type button's text at commit time, used as the idmap key.
	 */
	private String item;
	/**
	 * Message codes for the handler. The parser maps server code 1 to GET_DATA, 4004 to LOGIN_NOT
	 * and any other code to OTHER_MESSAGE.
	 */
	private final int GET_DATA = 1, NOT_DATA = 2,OTHER_MESSAGE=3,LOGIN_NOT=4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_create_place);
		context=this;
		// Must run before initView, because initView attaches listeners to the buttons this call
		// looks up.
		findViewById();
		initView();
    }
	/**
	 * Looks up the views, fills them in and starts the category request. Intent extras are
	 * required: with none, getExtras returns null and reading the first extra throws.
	 */
	protected void findViewById() {
		// The saved address comes from the "position_my" preference file and defaults to empty.
		preferenceUtil = PreferenceUtil.getInstance(context, "position_my");
		String address = preferenceUtil.getString("address", "");
		spinnerTypeArr = new ArrayList<String>();
		idmap = new HashMap<String, String>();
		intent = getIntent();
		Bundle bun = intent.getExtras();
		String searchStr = bun.getString("searchStr");
		String ageStr = bun.getString("ageStr");
		String timeStr = bun.getString("timeStr");
		String phoneStr = bun.getString("phoneStr");
		String desnStr = bun.getString("desnStr");
		place_id=bun.getString("place_id");
		typeButton = (Button) findViewById(R.id.spinner_types);
		edittext_message_title = (EditText) findViewById(R.id.edittext_message_title);
		if(searchStr!=null&&!"".equals(searchStr))
		edittext_message_title.setText(searchStr+"");
		editText_desc = (EditText) findViewById(R.id.editText_desc);
		// The description is left blank when it is empty, equals the noplace_info resource text,
		// or is the literal string "null".
		if(desnStr!=null&&!"".equals(desnStr)&&!getString(R.string.noplace_info).equals(desnStr)&&!"null".equals(desnStr))
		editText_desc.setText(desnStr);
		edittext_message_area = (EditText) findViewById(R.id.edittext_message_area);
		linear_include_create=(LinearLayout) findViewById(R.id.linear_include_create);
		edittext_message_age=(EditText) findViewById(R.id.edittext_message_age);
		// Empty text and the literal text "null" both count as absent; for example, an ageStr of
		// "null" leaves the field blank.
		if(ageStr!=null&&!"".equals(ageStr)&&!"null".equals(ageStr))
		edittext_message_age.setText(ageStr);
		edittext_message_time=(EditText) findViewById(R.id.edittext_message_time);
		if(timeStr!=null&&!"".equals(timeStr)&&!"null".equals(timeStr))
		edittext_message_time.setText(timeStr);
		edittext_message_phone=(EditText) findViewById(R.id.edittext_message_phone);
		if(phoneStr!=null&&!"".equals(phoneStr)&&!"null".equals(phoneStr))
		edittext_message_phone.setText(phoneStr);
		linear_include_create.setVisibility(View.VISIBLE);
		edittext_message_area.setText(address+"");
		textView_can = (TextView) findViewById(R.id.textView_can);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);
		leftButton.setText(R.string.create_place);
		rightButton.setText(R.string.commit);
		// The description counts down from 150 through cWatcher, while title and area share
		// watcher.
		editText_desc.addTextChangedListener(cWatcher);
		edittext_message_title.addTextChangedListener(watcher);
		edittext_message_area.addTextChangedListener(watcher);
		// Started only after the views exist, because the handler writes to typeButton when the
		// data arrives.
		getPlayMethodInfo();
	}
	/**
	 * Requests categories with the OAuth token pair from the default preference file, which is
	 * empty if not saved. On success the raw body goes to the parser thread; on failure a network
	 * toast is shown and the screen closes.
	 */
	private void getPlayMethodInfo() {
		preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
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
								showShortToast(R.string.network_not_well);
								finish();
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * Parses off the main thread and reports through the handler, so views are changed only on the
	 * main thread. A null parse result sends no message, and the screen stays as it is.
	 */
	private void parsePalyMethodData(final String result) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				returnInfo = ParseByGson.initParseByGson().getInfoByGson(
						result, context);
				if (returnInfo != null) {
					// For example, a code of "2" goes to OTHER_MESSAGE, which shows the server's
					// message as a toast.
					if ("1".equals(returnInfo.getCode())) {
						handler.sendEmptyMessage(GET_DATA);
					} else if ("4004".equals(returnInfo.getCode())) {
						handler.sendEmptyMessage(LOGIN_NOT);
					} else {
						handler.sendEmptyMessage(OTHER_MESSAGE);
					}
				}
			}
		}).start();
	}
	@Override
	protected void initView() {
		rightButton.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		typeButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.spinner_types:// 类型
			showTypeDialog();
			break;
		case R.id.registerbut_navigation:// 发布
			createPlace();
			break;
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds a new dialog on every call. If categories have not loaded yet, the list gets no
	 * adapter and shows empty.
	 */
	private void showTypeDialog() {
		View dialogView = getLayoutInflater().inflate(R.layout.dialog_listview, null);
		ListView dialogListView = (ListView) dialogView.findViewById(R.id.listView_dialog);
		if (spinnerTypeArr != null && spinnerTypeArr.size() > 0) {
			adapter = new ArrayAdapter<String>(context,
					android.R.layout.simple_list_item_1, spinnerTypeArr);
			dialogListView.setAdapter(adapter);
		}
		listDialog = MyDialog.initDialog(context,
				getString(R.string.please_choice_type), dialogView);
		listDialog.show();
		dialogListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				try {
					listDialog.dismiss();
					// Clearing the reference lets the next call build a new dialog. Position arg2
					// indexes spinnerTypeArr directly because that list backs the adapter.
					listDialog = null;
					typeButton.setText(spinnerTypeArr.get(arg2));
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}
	/**
	 * Collects the trimmed fields and posts them to /Map/update_scenic. If any of the six text
	 * fields is empty after trimming, a prompt asks the user to complete the data; the type is not
	 * checked here.
	 */
	private void createPlace() {
	try {
		String title = edittext_message_title.getText().toString().trim();
		String groom_reason = editText_desc.getText().toString().trim();
		String pos=edittext_message_area.getText().toString().trim();
		String age=edittext_message_age.getText().toString().trim();
		String time=edittext_message_time.getText().toString().trim();
		String phone=edittext_message_phone.getText().toString().trim();
		item = typeButton.getText().toString();
		if(!"".equals(title)&&!"".equals(groom_reason)&&!"".equals(pos)
				&&!"".equals(age)&&!"".equals(time)&&!"".equals(phone)){
				preferenceUtil = PreferenceUtil.getInstance(context);
				String oauth_token = preferenceUtil.getString("oauth_token", "");
				String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
				RequestParams param = new RequestParams();
				param.put("oauth_token", oauth_token);
				param.put("oauth_token_secret",oauth_token_secret);
				param.put("title", title);
				param.put("groom_reason", groom_reason);
				param.put("pos", pos);
				// cid is looked up from the type button's current text; if that text is not a
				// category name, idmap.get returns null.
				param.put("cid", idmap.get(item));
				param.put("fit_age", age+"");
				param.put("open_time", time+"");
				param.put("phone", phone+"");
				// place_id from the extras identifies the place to update; a missing extra becomes
				// the text "null" through concatenation.
				param.put("id", place_id+"");
				RequstClient.post(new BaseApplication()
						.getUri("/Map/update_scenic"), param,
						new LoadCacheResponseLoginouthandler(context,
								new LoadDatahandler() {
									@Override
									public void onStart() {
										super.onStart();
									}
									@Override
									public void onSuccess(String result) {
										super.onSuccess(result);
										try {
											Log.e("TAG", result);
											// The response must be a JSON object with both code
											// and message; a missing key throws JSONException,
											// which shows the network toast.
											JSONObject jsonObject = new JSONObject(result);
											String code = jsonObject.getString("code");
											String message = jsonObject.getString("message");
											// 4004 opens login and keeps this screen on the stack;
											// 1 opens SayActivity and closes this screen.
											if ("4004".equals(code)) {
												openActivity(loginActivity.class);
												transitionLeft();
											} else if("1".equals(code)){
												openActivity(SayActivity.class);
												transitionLeft();
												finish();
											}else {
												showShortToast(message + "");
											}
										} catch (JSONException e) {
											e.printStackTrace();
											showShortToast(R.string.network_not_well);
										}
									}
								@Override
								public void onFailure(String error,String message) {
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
		}else{
		showShortToast("请填写完整资料");
					}
		} catch (Exception e) {
		}
	}

	/**
	 * A no-argument Handler binds to the looper of the thread that creates it. This field is set
	 * while the activity is built, on the main thread, so it may update views.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case GET_DATA:
				// Appends to spinnerTypeArr and idmap without clearing them. If a category name
				// appears twice, the list shows it twice and idmap keeps the id of the later one.
				cate_list = returnInfo.getCate_list();
				if (cate_list != null && cate_list.size() > 0) {
					for (int i = 0; i < cate_list.size(); i++) {
						spinnerTypeArr.add(cate_list.get(i).getCname());
						idmap.put(cate_list.get(i).getCname(),
								cate_list.get(i).getId());
						// The button ends up showing the first category's name as the default
						// choice.
						typeButton.setText(cate_list.get(0).getCname());
					}
				}
				break;
			case OTHER_MESSAGE:
				// The concatenation shows "null" instead of failing when the message is missing.
				showShortToast(returnInfo.getMessage() + "");
				break;
			case LOGIN_NOT:
				openActivity(loginActivity.class);
				transitionLeft();
				break;
			default:
				break;
			}
		};
	};
	/**
	 * On release, the back key finishes with the same right transition as the cancel button and
	 * consumes the event; other keys get the default handling.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			finish();
			transitionRight();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}
	  /**
	   * Shows how many description characters remain out of 150. temp holds the text from
	   * onTextChanged, which runs before afterTextChanged. Past the limit the count goes negative
	   * and turns red; for example, 153 characters shows -3. The original colors are saved at the
	   * first overflow and restored once the text is back within 150.
	   */
	  TextWatcher cWatcher = new TextWatcher() {
		   private CharSequence temp;
		   private ColorStateList defaultColors;
		  @Override
		  public void onTextChanged(CharSequence s, int start, int before, int count) {
		   temp = s;
		  }
		  @Override
		  public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
		  @Override
		  public void afterTextChanged(Editable s) {
		  sizeText = 150 - temp.length();
		  if(sizeText >= 0) {
			  textView_can.setText(150 - temp.length()+"");
			  if (defaultColors != null) textView_can.setTextColor(defaultColors);
			 }else {
			  textView_can.setText(150 - temp.length()+"");
			  if (defaultColors == null) defaultColors = textView_can.getTextColors();
			  textView_can.setTextColor(Color.RED);
			 }
		 }
	  };
	  /**
	   * Shared by title and area, so temp is the text of whichever field changed last. The toast
	   * appears only when the length is exactly 50, for example on typing the 50th character.
	   */
	  TextWatcher watcher = new TextWatcher(){
			private CharSequence temp;
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				temp=s;
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { 
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				if(temp.length()==50)
				{
					showShortToast("您最多只能输入50个字");
				}
			}
		  };
	/**
	 * Shows a date picker whose latest date is today. It starts at the date in the time field when
	 * that text parses as yyyy-MM-dd, and at today otherwise.
	 */
	private void showDateDialog() {
		try {
		final DatePicker view = (DatePicker)getLayoutInflater().inflate(R.layout.date, null);
		Calendar cal = Calendar.getInstance();
		String textDate = edittext_message_time.getText().toString();
		SimpleDateFormat formatter=new SimpleDateFormat("yyyy-MM-dd");
		Date setDate = null;
		if(textDate != null && !"".equals(textDate)) {
			setDate = formatter.parse(textDate);
		}
		//设置可以选的最大时间
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DATE),0,0,0);
		long time = cal.getTimeInMillis();
		view.setMaxDate(time);
		if(setDate != null) {
			cal.setTime(setDate);
		} else {
			cal.setTime(new Date());
		}
		// Calendar months are zero-based, as DatePicker expects; the OK handler adds 1 when it
		// writes the text.
		view.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
				cal.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {
		  public void onDateChanged(DatePicker arg0, int arg1,
				int arg2, int arg3) {
		  }
		});
		Dialog dialog = MyDialog.initDialog(context, getString(R.string.time_ok_string), view, getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface arg0, int arg1) {
			// Month and day are not zero-padded; for example, month index 2 and day 5 are written
			// as "-3-5".
			String date = view.getYear()+"-"+(view.getMonth()+1)+"-"+view.getDayOfMonth();
			edittext_message_time.setText(date+"");
			}
		});
		if(!dialog.isShowing())
		dialog.show();
		} catch (ParseException e) {
		e.printStackTrace();
		}
	}
	
}
