/*
 * Gathers a baby profile for registration (parent role, birth date, area, sex and nickname) into
 * the completeinfo map and passes that map to a CompleteDataCallBack. onCreateView runs initData,
 * initView, setOnListener and getData in that order. initData reads the saved tokens and gender
 * and starts the area request. initView binds the views and fills in defaults, and getData turns
 * the shown labels into codes and sends the map. The birth and nickname dialogs write the picked
 * value to their TextView and into the same map, the role, sex and province dialogs receive that
 * map as well, and sendId stores the area id chosen in the province dialog.
 */
package com.example.qebb.login.fragment;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.BaseFragment;
import com.example.qebb.bean.Province;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.JsonUtils;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.loopj.android.http.RequestParams;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment for the first registration step; it is its own click, date-set and city-id listener, so
 * every row and both pickers report back into this instance.
 */
@SuppressLint("SimpleDateFormat")
public class CompleteRegisterFragment1 extends BaseFragment implements
		View.OnClickListener, DatePickerDialog.OnDateSetListener, MyDialog.CityIDCallCack {
	
	private View view;
	private RelativeLayout re_address_complete1, re_actor_complete1,
			baby_name, re_birth_complete1, re_sex_complete1;
	private TextView tv_birth_complete1, tv_address_complete1,
			tv_actor_complete1, tv_sex_complete1;
	private TextView textView_baby_name;
	private String gender;
	private Bundle bundle;
	private String nickName = "";
	private int length = 0;
	/**
	 * Area id sent with the profile until sendId replaces it with the id picked in the province
	 * dialog.
	 */
	private String address = "3";
	/**
	 * Filled asynchronously by the area request; while it is empty, tapping the address row sends
	 * the request again instead of opening the dialog.
	 */
	private List<Province> cityJsonFromService = new ArrayList<Province>();
	/**
	 * Static, so the tokens read by the last initData are shared by every instance of this
	 * fragment.
	 */
	private static String oauth_token;
	private static String oauth_token_secret;
	/**
	 * Single map that every handler here writes into; getData passes this same object to the
	 * callback rather than building a new one.
	 */
	private Map<String, String> completeinfo = new HashMap<String, String>();
	List<List<String>> cNameList;
	List<List<String>> IDlist;
	private Dialog cityDialog;
	private String cityName;
	public CompleteDataCallBack mcallBack;
	/**
	 * Leaves mcallBack null, so getData only logs an error and sends nothing.
	 */
	public CompleteRegisterFragment1() {
		super();
	}

	public CompleteRegisterFragment1(CompleteDataCallBack message_Callback) {
		super();
		this.mcallBack = message_Callback;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		bundle = this.getArguments();
		bundle.isEmpty();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated with no parent; the returned view is stored because initView looks up every
		// child through it.
		view = inflater.inflate(R.layout.complete_register_fragment1, null);
		mContext = getActivity();
		mActivity = getActivity();
		// initData must run before initView, because initView reads the gender that initData takes
		// from the arguments. getData must run last because it reads the text views that initView
		// binds.
		initData();
		initView();
		setOnListener();
		getData(mcallBack);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void initData() {
		// Tokens and gender are read, and the area request is sent, only when the arguments bundle
		// holds at least one entry.
		if (!bundle.isEmpty()) {
			PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(getActivity());
			oauth_token = preferenceUtil.getString("oauth_token", "");
			oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
			gender = bundle.getString("gender");
			// 获取数据
			postDataToService(tv_address_complete1, getActivity(), oauth_token,
					oauth_token_secret);
		}
	}

	/**
	 * 设置性别
	 */
	public void setSex(String gender) {
		// Gender "1" and "2" each set one of the two role labels; any other value leaves the role
		// text as laid out.
		if (gender.equals("1")) {
			tv_actor_complete1.setText("爸爸");
		}
		if (gender.equals("2")) {
			tv_actor_complete1.setText("妈妈");
		}
	}

	/**
	 * 第一个碎片中收集的数据 定义回调方法
	 * 
	 * @param callBack
	 */
	public void getData(CompleteDataCallBack callBack) {
		String birth = tv_birth_complete1.getText().toString();
		String actor = tv_actor_complete1.getText().toString();
		String sex = tv_sex_complete1.getText().toString();
		String babyName = textView_baby_name.getText().toString();
		// The two sex labels become codes "1" and "2", and the two role labels below become "1"
		// and "2" the same way. Any other text, such as a placeholder, is stored as shown.
		if ("小王子".equals(sex)) {
			sex = "1";
		} else if ("小公主".equals(sex)) {
			sex = "2";
		}
		if (actor.equals("爸爸")) {
			actor = "1";
		} else if (actor.equals("妈妈")) {
			actor = "2";
		}
		completeinfo.put("birth", birth);
		completeinfo.put("address", address);
		completeinfo.put("actor", actor);
		completeinfo.put("sex", sex);
		completeinfo.put("baby_name", babyName);
		// 传递给Activity
		if (callBack != null) {
			// Called once from onCreateView, so the receiver sees the values of that moment; later
			// edits reach it only through the shared map object.
			callBack.sendData(completeinfo);
		} else {
			Log.e("TAG", "callBack is null");
		}
	}

	/**
	 * 回调函数
	 * 
	 */
	public interface CompleteDataCallBack {
		public void sendData(Map<String, String> value);
	}

	@SuppressLint("SimpleDateFormat")
	@Override
	protected void initView() {
		re_address_complete1 = (RelativeLayout) view
				.findViewById(R.id.re_address_complete1);
		baby_name = (RelativeLayout) view.findViewById(R.id.baby_name);
		re_actor_complete1 = (RelativeLayout) view
				.findViewById(R.id.re_actor_complete1);
		re_birth_complete1 = (RelativeLayout) view
				.findViewById(R.id.re_birth_complete1);
		re_sex_complete1 = (RelativeLayout) view
				.findViewById(R.id.re_sex_complete1);

		tv_birth_complete1 = (TextView) view
				.findViewById(R.id.tv_birth_complete1);
		// The birth field starts as today's date in yyyy-MM-dd form, which showDateDialog later
		// parses with the same pattern.
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd"); // 初始化时间
		Date curDate = new Date(System.currentTimeMillis());
		tv_birth_complete1.setText(formatter.format(curDate) + "");
		tv_address_complete1 = (TextView) view
				.findViewById(R.id.tv_address_complete1);
		tv_actor_complete1 = (TextView) view
				.findViewById(R.id.tv_actor_complete1);
		tv_sex_complete1 = (TextView) view.findViewById(R.id.tv_sex_complete1);
		textView_baby_name = (TextView) view
				.findViewById(R.id.textView_baby_name);

		// Role label is preset only when the arguments supplied a non-empty gender.
		if (!TextUtils.isEmpty(gender)) {
			setSex(gender);
		}
	}

	private void setOnListener() {
		re_address_complete1.setOnClickListener(this);
		re_actor_complete1.setOnClickListener(this);
		re_birth_complete1.setOnClickListener(this);
		re_sex_complete1.setOnClickListener(this);
		baby_name.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 爸/妈
		case R.id.re_actor_complete1:
			Dialog actorDialog = MyDialog.initSingleChoiceDialog(getActivity(),
					getString(R.string.please_choice_actor), R.array.actor,
					tv_actor_complete1, completeinfo);
			if (!actorDialog.isShowing()) {
				actorDialog.show();
			}
			break;
		// 所在地
		case R.id.re_address_complete1:
			// The first tap after an empty or failed load only sends the request; once onSuccess
			// fills the list, a later tap opens the province dialog.
			if (cityJsonFromService.size() == 0) {
				// 获取数据
				postDataToService(tv_address_complete1, getActivity(),
						oauth_token, oauth_token_secret);
			} else {
				// Passing this makes sendId the receiver of the chosen city id.
				MyDialog dialog=new MyDialog(this);
				Dialog dialog3 = dialog.showProvinceDialog(getActivity(),
						tv_address_complete1, cityJsonFromService,
						completeinfo);
				if (!dialog3.isShowing()) {
					dialog3.show();
				}
			}
			break;
		// 宝贝小名
		case R.id.baby_name:
			LayoutInflater mInflater1 = LayoutInflater.from(getActivity());
			View view = mInflater1.inflate(R.layout.edit_dialog, null);
			final EditText editText = (EditText) view
					.findViewById(R.id.ed_nickname_dialog);
			String preSet = textView_baby_name.getText().toString();
			// An empty field or the placeholder text shows a hint; otherwise the current nickname
			// is loaded for editing.
			if (TextUtils.isEmpty(preSet) || preSet == null|| getString(R.string.please_write).equals(preSet)) {
				editText.setHint(R.string.please_write_babynickname);
			} else {
				editText.setText(preSet);
			}
			// Caps the nickname at 16 characters.
			editText.setFilters(new InputFilter[] { new InputFilter.LengthFilter(16) });
			String title=getResources().getString(R.string.baby_name_string);
			Dialog dialog = MyDialog.initDialog(getActivity(), title, view, "确定",
					"取消", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface arg0, int arg1) {

							// The trimmed text is stored only when it is non-empty and
							// Util.hasSpecialCharacter rejects it; in every other case a toast is
							// shown and the label and map stay unchanged.
							nickName = editText.getText().toString().trim();
							if (!TextUtils.isEmpty(nickName)) {
									if (Util.hasSpecialCharacter(nickName)) {
										showShortToast("宝贝小名不能含有特殊字符···");
									} else {
										textView_baby_name
												.setText(editText.getText()
														.toString().trim()+ "");
										completeinfo.put("baby_name",
												textView_baby_name.getText()
														.toString());
									}
							} else {
								showShortToast("请填写宝贝小名");
							}
						}
					}, null);
			if (!dialog.isShowing()) {
				dialog.show();
			}
			break;
		// 宝宝生日
		case R.id.re_birth_complete1:
			showDateDialog();
			break;
		// 宝宝性别
		case R.id.re_sex_complete1:
			Dialog sexDialog = MyDialog.initSingleChoiceDialog(getActivity(),
					getString(R.string.please_choice_sex), R.array.sex,
					tv_sex_complete1, completeinfo);
			if (!sexDialog.isShowing()) {
				sexDialog.show();
			}
			break;
		}
	}

	/**
	 * 描述：弹出日期时间选择器.
	 */

	private void showDateDialog() {
		try {
			final DatePicker view = (DatePicker) mActivity
					.getLayoutInflater().inflate(R.layout.date, null);
			Calendar cal = Calendar.getInstance();
			Date setDate = null;
			String textDate = tv_birth_complete1.getText().toString();
			// The field text is parsed as yyyy-MM-dd; text in another form throws ParseException,
			// the catch below prints it, and no dialog opens.
			if (textDate != null || !"".equals(textDate) || !getString(R.string.please_write).equals(textDate)) {
				SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
				setDate = format1.parse(textDate);
			}
			// Sets the calendar to midnight today and uses that instant as the picker's maximum,
			// so no later date can be chosen. The same calendar is then reset to the initial date.
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), 00, 00, 00);
			final long time = cal.getTimeInMillis();
			view.setMaxDate(time);// 可设置为当天
			if (setDate != null) {// 如果填过生日则显示
				cal.setTime(setDate);
			} else {// 没有填过则默认显示系统当天日期
				cal.setTime(new Date());
			}
			view.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DATE), new DatePicker.OnDateChangedListener() {
						@Override
						public void onDateChanged(DatePicker dp, int y, int m,
								int d) {
						}
					});
			Dialog dialog = MyDialog.initDialog(mContext,
					getString(R.string.bbbrith), view, "设定",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Built without zero padding: month index 2 and day 5 give "-3-5".
							// onDateSet pads these to "-03-05". Both forms parse with the
							// yyyy-MM-dd pattern when the dialog reopens.
							String date = view.getYear() + "-"
									+ (view.getMonth() + 1) + "-"
									+ view.getDayOfMonth();
							tv_birth_complete1.setText(date + "");
							completeinfo.put("birth", date);
						}
					});
			if (!dialog.isShowing()) {
				dialog.show();
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 获取所有市地数据的方法
	public void postDataToService(TextView textView, Context con,
			String oauth_token, String oauth_token_secret) {
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// Posts both tokens to the UserOauth/get_area path resolved by getUri; the response text
		// is parsed into the province list by JsonUtils.
		RequstClient.post(new BaseApplication().getUri("UserOauth/get_area"), param,
				new LoadCacheResponseLoginouthandler(mContext,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								String strResult = getResult.toString();
								Log.d("TAG", "str :" + strResult);
								// An empty response keeps the previous list, so the address row
								// goes on re-requesting while the list is empty.
								if (!TextUtils.isEmpty(strResult)) {
									cityJsonFromService = JsonUtils
											.cityJsonFromService(strResult,
													getActivity());
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Any exception thrown while showing the toast is swallowed, so
								// the failure callback never passes it on.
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

	@SuppressLint("DefaultLocale")
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear,
			int dayOfMonth) {
		// The picker's month is zero-based, so 1 is added; monthOfYear 0 and dayOfMonth 5 give
		// "-01-05", with the year padded to four digits.
		String data = String.format("%04d-%02d-%02d", year,
				monthOfYear + 1, dayOfMonth);
		tv_birth_complete1.setText(data);
		completeinfo.put("birth", data);
	}

	@Override
	public void sendId(String id) {
		// Both the field and the map are updated, so getData and the shared map report the same
		// area id.
		address = id;
		completeinfo.put("address", address);
	}

	@Override
	protected void findViewById() {
	}
	
}
