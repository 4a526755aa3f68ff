/*
 * Shows and edits the signed-in user's profile. On start it fetches the profile with the stored
 * oauth tokens, and a Handler message then copies the parsed reply into the text views. Each row
 * opens an editor activity, a single-choice dialog, a date picker or a province dialog, and the
 * chosen values come back into those views through onActivityResult or dialog callbacks. A new
 * avatar goes from the camera or gallery to the system crop activity, then to a local PNG that is
 * uploaded, and the name the server returns is kept in imageName. Pressing back or the cancel text
 * reads the views, posts them all to the settings endpoint and closes the screen when that request
 * ends.
 */
package com.example.qebb.usercenter.settings.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.Province;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.bean.UserInfo;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.receiver.NetReceiver;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.JsonUtils;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.views.BorderCircleImageView;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**设置个人信息界面
 * <p>Title: PersonInfoActivity</p>
 */
@SuppressLint({"HandlerLeak", "SimpleDateFormat" })
public class PersonInfoActivity extends BaseActivity implements
		View.OnClickListener, MyDialog.CityIDCallCack{
	private RelativeLayout headPortraitRelative;// 头像
	private RelativeLayout nicknameRelative; // 昵称
	private BorderCircleImageView faceImage;// 头像设置
	private TextView nickNameTextView; // 昵称
	private TextView signTextView; // 签名
	private TextView fimallyRoleText; // 家庭角色
	private RelativeLayout signRelative; // 签名
	private RelativeLayout famillyRoleRelative; // 家庭角色
	private RelativeLayout areaRelative; // 哪个地方
	private RelativeLayout bithRelative; // 宝宝生日
	private RelativeLayout sexRelative; // 宝贝性别
	private Button saveDataButton; // 保存按钮
	private TextView cancelTextView; // 返回
    private TextView textViewsex; //宝贝性别

	private TextView textViewbirth;// 宝宝生日
	// Last parsed server reply. The profile, upload and save callbacks each overwrite it, and
	// setDatas reads the value stored by the profile fetch just before GET_DATA was posted.
	private ReturnInfo returnInfo;
	private Context context;
	// Progress dialog shared by the fetch, upload and save requests; each of their callbacks
	// dismisses it and sets the field back to null.
	private Dialog dialog;
	private NetReceiver receiver;
	private Dialog cityDialog; // 城市搜索弹出框
	// Created lazily by getDatas; once set, getDatas returns this same object.
	private UserInfo info;
	private PreferenceUtil preferenceUtil;
	private RelativeLayout relative_include_personInfo_babyname;
	private TextView textView_baby_name;
	private Intent intent;
	// Province list for the area dialog. It stays empty until the get_area request returns a
	// non-empty body, and the area row fetches only while it is empty.
	private List<Province> cityJsonFromService = new ArrayList<Province>();
	private TextView textViewAccount;
	// Area id picked in the province dialog and delivered through sendId; the save request sends
	// it once and then clears it to null.
	private String cityId;
	private TextView textViewArea;
	// Area id parsed from the profile reply in setDatas; it stays 0 if no numeric value has been
	// parsed yet.
	private int areaId; //区域id
	private List<String> cnameList;
	private List<String> idlist;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_person_info);
		// 创建文件夹
		if (!FileUtils.PHOTO_DIR_USER.exists()) {
			FileUtils.PHOTO_DIR_USER.mkdirs();
		}
		context = this;
		// Views are looked up before initView starts the fetch and before listeners are attached,
		// so later callbacks and setDatas find them set.
		findViewById();
		initView();
		setOnListener();
	}

	// 添加监听事件
	private void setOnListener() {
		headPortraitRelative.setOnClickListener(this);
		nicknameRelative.setOnClickListener(this);
		signRelative.setOnClickListener(this);
		famillyRoleRelative.setOnClickListener(this);
		areaRelative.setOnClickListener(this);
		bithRelative.setOnClickListener(this);
		sexRelative.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
		saveDataButton.setOnClickListener(this);
		relative_include_personInfo_babyname.setOnClickListener(this);
	}

	@Override
	protected void initView() {
		preferenceUtil = PreferenceUtil.getInstance(context);
		// Without a connection no fetch is made, so the views keep their layout defaults and
		// imageName stays empty until an upload sets it.
		if (NetWorks.isNetworkConnected(context)) {
			gerPersonInfo();  //获取个人信息
		}
	}
	/** 获取个人信息 */
	private void gerPersonInfo() {
		// Any exception from creating or showing the progress dialog is ignored, so the request is
		// still sent.
		try {
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
		} catch (Exception e) {
		}
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		RequstClient.post(new BaseApplication().getUri("/Settings/get_uinfo"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								String resultStr = getResult.toString();
								returnInfo = ParseByGson.initParseByGson()
										.getInfoByGson(resultStr, context);
								if (returnInfo != null) {
									// Code "1" means success: the Handler gets GET_DATA and
									// setDatas fills the views from returnInfo. Any other code
									// only shows the server message.
									if ("1".equals(returnInfo.getCode())) {
										handler.sendEmptyMessage(GET_DATA);
										showShortToast(returnInfo.getMessage());
									} else {
										showShortToast(returnInfo.getMessage());
									}
								}
								// The progress dialog is closed whether or not the reply parsed.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	// 初始化控件
	protected void findViewById() {
		headPortraitRelative = (RelativeLayout) findViewById(R.id.relative_include_personInfo_headPortrait);
		nicknameRelative = (RelativeLayout) findViewById(R.id.relative_include_personInfo_nickname);
		signRelative = (RelativeLayout) findViewById(R.id.relative_include_personInfo_sign);
		famillyRoleRelative = (RelativeLayout) findViewById(R.id.relative_include_personInfo_famillyRole);
		areaRelative = (RelativeLayout) findViewById(R.id.relative_include_personInfo_area);
		bithRelative = (RelativeLayout) findViewById(R.id.relative_include_personInfo_birth);
		sexRelative = (RelativeLayout) findViewById(R.id.relative_include_personInfo_sex);
		saveDataButton = (Button) findViewById(R.id.registerbut_navigation);
		// The save button stays hidden; saving happens through the back key or the cancel text
		// instead.
		saveDataButton.setVisibility(View.GONE);
		saveDataButton.setText(R.string.save_string);
		cancelTextView = (TextView) findViewById(R.id.tv_cancel_navigation);
		cancelTextView.setText(R.string.backs);
		relative_include_personInfo_babyname = (RelativeLayout) findViewById(R.id.relative_include_personInfo_babyname);
		textView_baby_name = (TextView) findViewById(R.id.textView_baby_name);
		fimallyRoleText = (TextView) findViewById(R.id.textView_fimally_role);
		textViewsex = (TextView) findViewById(R.id.textView_baby_sex);
		textViewbirth = (TextView) findViewById(R.id.textView_baby_birth);
		signTextView = (TextView) findViewById(R.id.textView_sign);
		nickNameTextView = (TextView) findViewById(R.id.textView_nickname);
		textViewAccount = (TextView) findViewById(R.id.textView_account);
		textViewArea = (TextView) findViewById(R.id.textView_person_area);
		faceImage = (BorderCircleImageView) findViewById(R.id.circleImageView);
	}

	// 获取改变之后的数据
	private UserInfo getDatas(String oauth_token, String oauth_token_secret) {
		String iconStr = ""; // 头像
		String nameStr = nickNameTextView.getText().toString().trim();
		String signStr = signTextView.getText().toString().trim();
		String fimallyStr = fimallyRoleText.getText().toString().trim();
		String babyName = textView_baby_name.getText().toString().trim();
		String areaStr;
		/* 获取区域id */
		if("".equals(address)){
			areaStr = areaId + ""; 
		}else {
			areaStr = address;
		}
		String birthstr = textViewbirth.getText().toString().trim();
		String sexStr = textViewsex.getText().toString().trim();
		// Only the first call builds the UserInfo from the views; later calls return the existing
		// object unchanged.
		if (info == null) {
			info = new UserInfo(oauth_token, oauth_token_secret, iconStr,
					nameStr, signStr, fimallyStr, areaStr, birthstr, sexStr,
					city_info,babyName);
		}
		return info;
	}

	/*
	 * 给控件设置数据
	 */
	private void setDatas() {
		returnInfo.getUinfo();
		// If area_id is null or not a number, areaId keeps its previous value and the rest of the
		// fields are still filled.
		try {
			areaId = Integer.parseInt(returnInfo.getUinfo().getArea_id());
		} catch (NumberFormatException e) {
			e.printStackTrace();
		}
		String imageUrl = returnInfo.getUinfo().getPhoto_url(); 
		// Kept so that a save without a new avatar sends the current photo name back.
		imageName = returnInfo.getUinfo().getPhoto();  //头像图片名称
		String name = returnInfo.getUinfo().getNickname();
		String mark = returnInfo.getUinfo().getMark();
		String sex = returnInfo.getUinfo().getSex();
		String areaName = returnInfo.getUinfo().getArea();  //地区(市)
		String province = returnInfo.getUinfo().getProvince(); //所在省
		String childBirth = returnInfo.getUinfo().getChild_birth(); //小孩出生日期
		String childSex = returnInfo.getUinfo().getChild_sex(); //小孩性别
		String babyName = returnInfo.getUinfo().getBaby_name(); //宝宝名称
		setPhoto(imageUrl);
		//设置账号信息
		textViewAccount.setText(returnInfo.getUinfo().getEmail());
		nickNameTextView.setText(name);
		signTextView.setText(mark);
		// Province and city are joined with one space for display.
		textViewArea.setText(province + " " + areaName);
		textViewbirth.setText(childBirth);
		textView_baby_name.setText(babyName);
		// Child sex codes map to labels: "1" shows 小王子, "2" shows 小公主, and any other value is
		// shown as received. setPersonInfoByXutils maps these labels back to codes.
		if("1".equals(childSex)){
			textViewsex.setText("小王子");
		}else if ("2".equals(childSex)) {
			textViewsex.setText("小公主");
		}else {
			textViewsex.setText(childSex);
		}
		/* 爸爸妈妈成员 */
		if("1".equals(sex)){
			fimallyRoleText.setText("爸爸");
		}else {
			fimallyRoleText.setText("妈妈");
		}
	}

	public void setPhoto(String imageUrl) {
		// The relative URL is turned into a full image address, which is also stored as the view's
		// tag; default_user is passed for all three drawable arguments.
		String imagePath = new BaseApplication().getImageUri(imageUrl);
		faceImage.setTag(imagePath);
		ImageDownLoader.displayImageView(imagePath, faceImage, null, null,
				R.drawable.default_user, R.drawable.default_user,
				R.drawable.default_user);
	}
	@Override
	public void onClick(View v) {	
		switch (v.getId()) {
		// The cancel text does not close the screen directly: it starts the save, and the save
		// callbacks finish the activity.
		case R.id.tv_cancel_navigation: // 返回并保存修改
			setPersonInfoByXutils();
			break;
		case R.id.relative_include_personInfo_headPortrait: // 头像设置
			showImageDialog();
			break;
		case R.id.relative_include_personInfo_nickname: // 昵称设置
			// Request codes 0, 1 and 2 tell onActivityResult which editor returned; the current
			// text is sent along as the signInfo extra.
			openClassActivity(NickNameActivity.class, nickNameTextView
					.getText().toString().trim(), 0);
			break;
		case R.id.relative_include_personInfo_sign: // 签名设置
			openClassActivity(SignActivity.class, signTextView.getText()
					.toString().trim(), 1);
			break;
		case R.id.relative_include_personInfo_famillyRole: // 家庭角色
			// fimallyRoleText is passed in; the save step reads this view and sends 1 only for 爸爸.
			Dialog dialog = MyDialog.initSingleChoiceDialog(context, "家庭角色",
					R.array.actor, fimallyRoleText, null);
			if(!dialog.isShowing()){
				dialog.show();
			}
			break;
		case R.id.relative_include_personInfo_area: // 地区选择
			String oauth_token = preferenceUtil.getString(context, "oauth_token", "");
			String oauth_token_secret = preferenceUtil.getString(context, "oauth_token_secret", "");
			// The province list is fetched only once. postDataToService shows the dialog itself
			// after a non-empty reply, and later clicks reuse the stored list.
			if(cityJsonFromService.size() == 0){ //每次显示之前判断之前是否有数据
				postDataToService(oauth_token, oauth_token_secret); // 从服务器获取信息
			}else {
				showCityDialog(); // 显示地区
			}
			
			break;
		case R.id.relative_include_personInfo_babyname: // 宝宝昵称
			openClassActivity(BabyNameActivity.class, textView_baby_name.getText()
					.toString().trim(), 2);
			break;
		case R.id.relative_include_personInfo_birth: // 宝宝生日
			showDateDialog();
			break;
		case R.id.relative_include_personInfo_sex: // 宝宝性别
			Dialog sexDialog = MyDialog.initSingleChoiceDialog(context, "宝贝性别",
					R.array.sex, textViewsex, null);
			if(!sexDialog.isShowing()){
				sexDialog.show();
			}
			break;
		}
	}

	// 显示日期选择器
	private void showDateDialog() {
		try {
			DatePicker view = (DatePicker) getLayoutInflater().inflate(
					R.layout.date, null);
			Calendar cal = Calendar.getInstance();
			Date setDate = null;
			String textDate = textViewbirth.getText().toString();
			//宝宝生日与系统的时间相比较，如果设置大于系统的时间，不给设置
			if ((textDate != null) && (!"".equals(textDate))) {
				setDate = new SimpleDateFormat("yyyy-MM-dd").parse(textDate);
			}
			// 初始化系统时间
			cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
			long time = cal.getTimeInMillis();
			view.setMaxDate(time);
			// The picker starts at the stored birthday if there is one, and at today otherwise.
			if (setDate != null) {
				cal.setTime(setDate);
			} else {
				cal.setTime(new Date());
			}
			view.init(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH),
					cal.get(Calendar.DAY_OF_MONTH),
					new DatePicker.OnDateChangedListener() {
						public void onDateChanged(DatePicker view,
								int year, int monthOfYear, int dayOfMonth) {
						}
					});
			Dialog dialog = MyDialog.initDialog(context,
					getString(R.string.bbbrith), view, "设定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface,
								int whichButton) {
							// DatePicker months are 0-based, hence the +1. The result is not
							// zero-padded, e.g. 7 March 2015 gives "2015-3-7", which the
							// yyyy-MM-dd parse above still reads back.
							String date = view.getYear() + "-"
									+ (view.getMonth() + 1) + "-"
									+ view.getDayOfMonth();
							textViewbirth.setText(date + "");
						}
					});
				if(!dialog.isShowing()){
					dialog.show();
				}
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	// 显示城市Dialog
	private void showCityDialog() {
		MyDialog dialog = new MyDialog(this);
		// This activity is passed in as a CityIDCallCack, whose sendId stores the chosen id in
		// cityId; textViewArea is the view handed to the dialog.
		Dialog provinceDialog = dialog.showProvinceDialog(this, textViewArea,cityJsonFromService,null);
		// Skipped while the activity is finishing, because the get_area reply can arrive after the
		// screen starts closing.
		if (!provinceDialog.isShowing()&&!isFinishing()) {
			provinceDialog.show();
		}
	}

	private void putImageByXutils(String srcPath,String uploadHost) {
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		RequestParams param = new RequestParams();
		// If the cropped file is missing, the exception is only printed and the request still goes
		// out without the file part.
		try {
			param.put("file", new File(srcPath));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		RequstClient.post(uploadHost,
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								returnInfo = ParseByGson.initParseByGson()
										.getInfoByGson(getResult, context);
								if (returnInfo != null) {
									if ("1" .equals(returnInfo.getCode())) {
										// On success the server message holds the stored image
										// name; it replaces imageName and is sent as photo on the
										// next save.
										imageName = returnInfo.getMessage();
									} else {
										showShortToast(returnInfo.getMessage());
									}
								}
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								showShortToast(R.string.network_not_well);
							}
							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * 获取解析的json数据
	 */
	public void postDataToService(String oauth_token,
			String oauth_token_secret) {
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		RequstClient.post(new BaseApplication().getUri("UserOauth/get_area"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								String strResult = getResult.toString();
								// 判断返回的数据是否为空
								if (!TextUtils.isEmpty(strResult)) {
									cityJsonFromService = JsonUtils
											.cityJsonFromService(strResult,context);	
									showCityDialog();
								}
							}
							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								// Any exception raised while showing the toast is swallowed.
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

	private void setPersonInfoByXutils() {
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		String oauth_token = preferenceUtil.getString(context, "oauth_token","");
		String oauth_token_secret = preferenceUtil.getString(context,"oauth_token_secret", "");
		final UserInfo info = getDatas(oauth_token, oauth_token_secret);
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		// imageName holds the profile's photo name, or the name returned by the latest upload.
		param.put("photo", imageName);
		param.put("nickname", info.getNickname().trim());
		param.put("mark", info.getMark().trim());
		param.put("baby_name", info.getBaby_Name().trim());
		// Role labels map back to codes: only 爸爸 sends 1, and anything else sends 2.
		if ("爸爸" .equals(info.getSex().trim())) {
			param.put("sex", "1");
		} else {
			param.put("sex", "2");
		}

		// 城市id由地区选择回调设置，未选择时使用原有区域
		if (cityId == null) {
			param.put("area_id", info.getArea_id());
		} else {
			param.put("area_id", cityId);
			info.setArea_id(cityId);
			// Clearing cityId means a later save without a new pick falls back to the id now
			// stored in info.
			cityId = null;
		}
		// Sent exactly as the view shows it, e.g. "2015-3-7" after a picker change, or the
		// server's own text if the birthday was never changed.
		String date = info.getChild_birth();
		param.put("child_birth", date);
		// Only 小王子 sends 1; 小公主 or any other text sends 2.
		if ("小王子" .equals(info.getChild_sex().trim())) {
			param.put("child_sex", "1");
		} else {
			param.put("child_sex", "2");
		}
		RequstClient.post(new BaseApplication().getUri("/Settings/set_info"),
				param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								String jsonStr = getResult.toString();
								returnInfo = ParseByGson.initParseByGson()
										.getInfoByGson(jsonStr, context);
								if (returnInfo != null) {
									if ("1" .equals(returnInfo.getCode())) {
										showShortToast(returnInfo.getMessage());
									} else {
										showShortToast(returnInfo.getMessage());
									}
								}
								/** 关闭本界面 */
								finish();
								/** 右滑动 */
								transitionRight();	
								// The screen is closed on success and on failure alike; the dialog
								// is dismissed after finish() has been called.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							}
							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								/** 关闭本界面 */ 
								finish();
								/** 右滑动 */
								transitionRight();
							}
							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	// Handler message code meaning that the profile reply has been parsed into returnInfo.
	private static final int GET_DATA = 1;

	// With new File(dir, name), the leading slash still resolves to dir/faceImage.jpg, the same
	// file that onActivityResult crops and onDestroy deletes.
	private static final String IMAGE_FILE_NAME = "/faceImage.jpg";
	private String[] items = new String[] { "拍照", "选择手机中的图片" }; // 显示更换头像的选择

	// Request codes 3 to 5 are for gallery pick, camera capture and crop; they stay apart from
	// codes 0 to 2 used by the editor activities.
	private static final int IMAGE_REQUEST_CODE = 3; // 上传本地图片的时候
	private static final int CAMERA_REQUEST_CODE = 4;  
	private static final int RESULT_REQUEST_CODE = 5;
	private  String  imageName = "";  //图片上传到服务器返回的图片名称
	private String address = "";
	private String city; // 市
	private String city_info; // 城市信息
	private String path;
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_DATA:
				Log.d("TAG", "this is sha !!!!");
				setDatas();
				break;
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Codes 0, 1 and 2 come from openClassActivity, and each editor returns its text under its
		// own extra key.
		if (resultCode == RESULT_OK) {
			if(requestCode == 0){
				String nickName = data.getStringExtra("nickName");
				nickNameTextView.setText(nickName);
			}
			if (requestCode == 1){
				String signInfo = data.getStringExtra("sign");
				signTextView.setText(signInfo);
			}
			if (requestCode == 2) {
				String nickName = data.getStringExtra("babyName");
				textView_baby_name.setText(nickName);
			}
		}
		
		 // A cancelled pick, capture or crop stops here. Past this point only codes 3 to 5 act,
		 // and 0 to 2 reach the default case.
		 if (resultCode == RESULT_CANCELED) 
		 return; 
		// 得到图片时的操作
		 getContentResolver();
			switch (requestCode){
				 case IMAGE_REQUEST_CODE:  //本地选择图片之后触发的事件
				 if (data != null && data.getData() != null) {
						startPhotoZoom(data.getData());  //截图图片
					}
					break;
				 case CAMERA_REQUEST_CODE:  //拍照之后触发的事件
				// The camera wrote to faceImage.jpg through EXTRA_OUTPUT, so the crop starts from
				// that file and not from the returned intent.
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					File tempFile = new File(FileUtils.PHOTO_DIR_USER
							+"/faceImage.jpg");
					 startPhotoZoom(Uri.fromFile(tempFile));
				} else {
					Toast.makeText(context, "未找到存储卡，无法存储照片！", Toast.LENGTH_LONG)
							.show();
				}
				break;
				 case RESULT_REQUEST_CODE:  //裁剪结束之后上传头像
					if (data != null) {
						// The crop bitmap is shown and saved as faceImage1.jpg first; then that
						// file is uploaded, with the tokens appended to the upload URL.
						getImageToView(data);
						String oauth_token = preferenceUtil.getString(context, "oauth_token", "");
						String oauth_token_secret = preferenceUtil.getString(context, "oauth_token_secret", "");
			    		putImageByXutils(FileUtils.PHOTO_DIR_USER + "/faceImage1.jpg",new BaseApplication().getUri("/File/uploadImg")+"oauth_token="+oauth_token+"&"+"oauth_token_secret="+oauth_token_secret);
					}else {
						Log.d("TAG", "data is null");
					}
					break;
				 default:
					 break;
			}
	}

	/**
	 * 调用系统的裁剪功能
	 * 
	 * @param uri
	 *            相片地址
	 */
	private void startPhotoZoom(Uri uri) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		// 设置裁剪
		intent.putExtra("crop", "true");
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// outputX outputY 是裁剪图片宽高
	     intent.putExtra("outputX", 100);
	     intent.putExtra("outputY", 100);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, RESULT_REQUEST_CODE);
	}

	/**
	 * 保存裁剪之后的图片数据
	 * 
	 * @param data
	 */
	private void getImageToView(Intent data) {
		Bundle extras = data.getExtras();
		if (extras != null) {
			Bitmap photo = extras.getParcelable("data");
			Drawable drawable = new BitmapDrawable(photo);
			/** 设置头像 */
			faceImage.setImageDrawable(drawable);
			FileOutputStream out = null;
			try {
				// 设置压缩格式和质量
				out = new FileOutputStream(
						FileUtils.PHOTO_DIR_USER + "/faceImage1.jpg");
				// PNG is lossless, so Bitmap.compress ignores the quality value 40.
				photo.compress(Bitmap.CompressFormat.PNG, 40, out);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (out != null) {
					try {
						out.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	private void showImageDialog() {
		new AlertDialog.Builder(this)
				// 设置标题
				.setTitle("更换头像")
				// 设置可用选项以及响应事件
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							Intent intentFromCapture = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可用，存储照片文件
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								// Removes an earlier capture before the camera writes the new one
								// to the same path.
								new File(FileUtils.PHOTO_DIR_USER, IMAGE_FILE_NAME).delete();
								intentFromCapture.putExtra(
										MediaStore.EXTRA_OUTPUT,
										Uri.fromFile(new File(
												FileUtils.PHOTO_DIR_USER,
												IMAGE_FILE_NAME)));
							} else {
								showShortToast("请检查内存卡是否可用!!");
							}
							// The capture starts in both branches; without mounted storage no
							// output file is set.
							startActivityForResult(intentFromCapture,
									CAMERA_REQUEST_CODE);
							break;
						case 1:
							Intent intent = new Intent(
									Intent.ACTION_PICK, null);
							intent.setDataAndType(
									MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									"image/*");
							startActivityForResult(intent,
									IMAGE_REQUEST_CODE);
							break;
						}

					}
				})
				// 设置反向按钮
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}

				}).show();
	}

	/** 启动一个activty
	 * @param cla : 跳转的class对象
	 * @param info : 中间界面显示的上次的信息
	 */
	private void openClassActivity(Class cla,String info,int flag) {
		// The intent is kept in a field and replaced on each call; flag becomes the request code
		// matched in onActivityResult.
		intent = new Intent();
		intent.setClass(context, cla);
		intent.putExtra("signInfo", info);
		startActivityForResult(intent, flag);
		transitionLeft(); // 左滑动
	}

	/** 捕获返回键的操作 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back is handled on key up and only when the event is not a repeat. Returning true blocks
		// the default close, so the save request closes the screen instead.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			setPersonInfoByXutils();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	/* 回调函数 */
	@Override
	public void sendId(String id) {
		// Only stored here; it is sent with the next save and then cleared.
		cityId = id;
		
	}

	@Override
	protected void onDestroy() {
		// After the base teardown, the receiver is unregistered if it was set, and the raw camera
		// photo faceImage.jpg is deleted; the cropped faceImage1.jpg stays in place.
		super.onDestroy();
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		/** 删除从摄像头获取的原始图片 */
		FileUtils.delFile(new File(FileUtils.PHOTO_DIR_USER + "/faceImage.jpg")); 
	}
}
