/*
 * Runs the email sign-up screen: it shows a background image, suggests email addresses while the
 * user types, checks the form and posts it to the registration endpoint. A tap on the register
 * button calls getData, which reads the fields, then getFlags, which checks them and shows the
 * progress dialog before postDataToService sends the request. A successful reply goes through
 * saveToken and parseData, which store the returned tokens in preferences and open
 * CompleteInfoActivity. The progress dialog is shared by these steps, and whichever step ends the
 * flow dismisses it. onDestroy releases the bitmap and stream that initView opened.
 */
package com.example.qebb.login;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.nUser;
import com.example.qebb.login.sina.SinaWeiboUtil;
import com.example.qebb.login.tencent.TencentUtil;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.umeng.message.UmengRegistrar;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 注册界面
 */
@SuppressLint("DefaultLocale")
public class RegisterActivity extends BaseActivity implements View.OnClickListener, DatePickerDialog.OnDateSetListener {
	protected static final String TAG = "RegisterActivity";
	private TextView tv_cancel_register;
	private AutoCompleteTextView ed_emailOrphone_register;
	private AutoCompleteTextView ed_password, ed_name;// 密码，昵称输入框
	/**
	 * Backs the email drop-down; the text watcher replaces it with a new adapter on every
	 * qualifying keystroke.
	 */
	private ArrayAdapter<String> adapter;
	private Button register_btn, bt_complet_register;
	private loginActivity login;
	private LinearLayout linear_user_argument;
	private BaseApplication application;
	private SinaWeiboUtil weiboUtil;
	private String access_token, openid;// 新浪微博相关
	private TencentUtil tencentUtil;
	private Dialog dialog;
	private Context context;
	private JSONObject json;
	private String oauth_token;
	private String oauth_token_secret;
	private String userName;// 用户输入
	private String passWord;
	private String EmailOrPhone;
	private String nickname;
	private String spouseCode, friendCode;
	private String gender;
	private String is_full;
	private String address;
	private String photo;
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	/**
	 * Set true only in the success branch of saveToken; together with a non-empty bundle it
	 * decides whether to leave for CompleteInfoActivity.
	 */
	private boolean flags = false;// 是否注册成功的标识
	private ImageView imageview_bg;
	/**
	 * Kept as a field so onDestroy can recycle the decoded background.
	 */
	private Bitmap bm;
	/**
	 * Kept open after decoding and closed in onDestroy.
	 */
	private InputStream is;
	@SuppressLint("DefaultLocale")
	private ArrayList<String> nameList = new ArrayList<>();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_register);
		// This adapter is not attached to any view here; only the watcher sets an adapter on the
		// email field.
		adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, nameList);
		context = this;
		/*
		 * 加载进度对话框
		 */
		dialog = MyDialog.showProgressBarDialog(RegisterActivity.this);
		// Must run before setOnListener and getEmail, because both use views that initView binds.
		initView();
		setOnListener();
		getEmail();
	}

	private void setOnListener() {
		tv_cancel_register.setOnClickListener(this);
		register_btn.setOnClickListener(this);
	}
	/**
	 * 邮箱自动补全
	 * @return
	 */
	@SuppressLint("DefaultLocale")
	public String getEmail() {
		Log.i(TAG, "=====RegisterActivity");
		ed_emailOrphone_register.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Clearing first makes the list reflect only the current text; once the text
				// contains '@', the list stays empty and no new drop-down is shown.
				nameList.clear();
				String[] emailList = {"@qq.com","@163.com","@126.com"};// 邮箱类型地址
				Log.i(TAG, "=====RegisterActivity" + s.toString());
				String email = s.toString();
				if (!email.contains("@")) {
					for (int i = 0; i < emailList.length; i++) {
						nameList.add(email + emailList[i]);
					}
					// 查出历史保存的用户名
					String longhistory = PreferenceUtil.getInstance(RegisterActivity.this, "userName").getString("userName", null);
					if (longhistory != null) {
						String[] hisArrays = longhistory.split(",");
						List<String> list = new ArrayList<String>();
						for (int i = 0; i < hisArrays.length; i++) {
							list.add(hisArrays[i]);// 放入历史登录用户名
						}
						nameList.addAll(list);// 放到自动搜索框
					}
					Log.i("onTextChanged", "=============onTextChanged");
					// A fresh adapter is set on every change and showDropDown forces the popup
					// open, even before the view's own threshold is reached.
					adapter = new ArrayAdapter<String>(RegisterActivity.this, android.R.layout.simple_list_item_1, nameList);
					ed_emailOrphone_register.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					ed_emailOrphone_register.showDropDown();
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				
			}
		});
		// userName is assigned only in getData, so it is null until the register button has been
		// tapped.
		return userName;
	}

	/**
	 * 获取 register界面 数据
	 */
	public void getData() {
		// All three values are trimmed, so surrounding spaces never count toward validation or the
		// password length.
		userName = ed_name.getText().toString().trim();// 用户昵称
		passWord = ed_password.getText().toString().trim();// 密码
		EmailOrPhone = ed_emailOrphone_register.getText().toString().trim();// 用户邮箱
	}

	/**
	 * 控件初始化
	 */
	@SuppressLint("CutPasteId")
	@Override
	protected void initView() {
		//注册界面背景图片
		imageview_bg = (ImageView) findViewById(R.id.imageview_bg);
		BitmapFactory.Options opt = new BitmapFactory.Options();  
		// RGB_565 stores 2 bytes per pixel instead of 4 for ARGB_8888, which halves the
		// background's memory; the two flags below let older platforms reclaim the pixel data.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;   
		opt.inPurgeable = true;  
		opt.inInputShareable = true;  
		//获取资源图片  
		is = getResources().openRawResource(R.drawable.login_bg);  
		bm =  BitmapFactory.decodeStream(is,null,opt); 
		BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
		imageview_bg.setBackgroundDrawable(bd);
		register_btn = (Button) findViewById(R.id.bt_register);
		linear_user_argument = (LinearLayout) findViewById(R.id.linear_user_argument);
		tv_cancel_register = (TextView) findViewById(R.id.tv_cancel_navigation);
		tv_cancel_register.setText(R.string.register);

		ed_emailOrphone_register = (AutoCompleteTextView) findViewById(R.id.ed_emailOrphone_register);
		ed_name = (AutoCompleteTextView) findViewById(R.id.ed_username_register);
		ed_password = (AutoCompleteTextView) findViewById(R.id.ed_password_register);
		bt_complet_register = (Button) findViewById(R.id.registerbut_navigation);
		// The navigation bar's right-hand button is not used on this screen.
		bt_complet_register.setVisibility(View.GONE);
		application = (BaseApplication) getApplication();
		// Registers this screen with the application so that exitActivity in saveToken closes it
		// along with the others.
		application.addActivity(this);
		linear_user_argument.setOnClickListener(this);
		getEmail();// 邮箱自动提示
	}

	@Override
	public void onClick(View v) {
		Bundle bun = new Bundle();
		switch (v.getId()) {

		case R.id.tv_cancel_navigation:// 取消动作
			openActivity(loginActivity.class);
			finish();
			transitionRight();
			break;
		case R.id.linear_user_argument:// 用户协议
			// The agreement page URL is passed under "contentValue" to PlaceDetailActivity.
			bun.putString("contentValue", new BaseApplication().getWebUri("/Settings/agreement"));
			openActivity(PlaceDetailActivity.class, bun);
			break;
		case R.id.bt_register:// 注册动作
			// getData has to come first, because getFlags checks the fields that getData fills.
			getData();// 获取用户输入的信息
			getFlags();
			break;
		case R.id.imageView_qq:// QQ登录接口
			tencentUtil.onClickLogin();// 此方法在TencentUtil里边
			break;

		case R.id.imageView_wb://微博登录接口
			weiboUtil.authoToWb();
			break;
		default:
			break;
		}
	}

	/**
	 * Runs the checks in a fixed order: email present, email valid, nickname present, no special
	 * characters, password present, then length. The first failure shows its own toast and stops;
	 * only a fully valid form shows the dialog and posts.
	 */
	public void getFlags() {
		if (!TextUtils.isEmpty(EmailOrPhone)) {
			if (Util.isValidEmail(EmailOrPhone)) {
				if (!TextUtils.isEmpty(userName)) {
					if (!Util.hasSpecialCharacter(userName)) {
						if (!TextUtils.isEmpty(passWord)) {
							// Counts UTF-16 chars: "abc12" (5) is rejected, "abc123" (6) is
							// accepted, and a 16-char password is rejected.
							int length = passWord.toCharArray().length;
							if (length >= 6 && length <= 15) {
								if (dialog != null) {
									dialog.show();
								}
								postDataToService();// 发送Post请求
							} else {
								showShortToast("密码长度应在6-15个字符之间！");
							}
						} else {
							showShortToast("密码不能为空···");
						}
					} else {
						showShortToast("昵称中不能含有特殊字符···");
					}
				} else {
					showShortToast("用户名不能为空···");
				}
			} else {
				showShortToast("邮箱格式不正确···");
			}
		} else {
			showShortToast("邮箱不能为空···");
		}
	}

	public void postDataToService() {
		RequestParams param = new RequestParams();
		param.put("email", EmailOrPhone);
		param.put("nickname", userName);
		param.put("password", passWord);
		//获取 设备标记码  devicetoken
		String device_token = UmengRegistrar.getRegistrationId(this);
		param.put("machine_code",device_token);
		param.put("register_type", "2");
		RequstClient.post(new BaseApplication().getUri("UserOauth/register"), param, new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			@Override
			public void onStart() {
				super.onStart();
			}
			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				// A non-null body goes to saveToken, which dismisses the dialog on both the
				// success and the error-code paths.
				if (getResult != null) {
					String strResult = getResult;
					Log.i("", "------------strResult-----------" + strResult);
					saveToken(strResult);
				}
			}

			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
				// Network failure closes the progress dialog before showing the generic network
				// toast.
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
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
	 * 显示所选日期
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear is zero-based, so the first month prints as "01"; %04d pads the year to four
		// digits.
		String data = String.format("%04d-%02d-%02d", year, (monthOfYear + 1), dayOfMonth);
		showShortToast(data);
	}

	/**
	 * 解析JSON数据
	 */
	private nUser parseData(String result) {
		nUser user = null;
		try {
			Gson gson = new Gson();
			user = gson.fromJson(result, nUser.class);
		} catch (Exception e) {
			Log.e(TAG, "result is not parse");
			showShortToast(R.string.network_not_well);
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}
		return user;
	}

	/**
	 * <pre>
	 * 功能描述：判断是否注册成功，并获取到相应的信息
	 *
	 * &#064;param strResult
	 * </pre>
	 */
	private void saveToken(String strResult) {
		nUser user = parseData(strResult);
		if (user != null) {
			String code = user.getCode();
			Bundle bundle = new Bundle();
			// "1" means the account was created; any other code shows the server's message.
			if (code.equals("1")) {
				oauth_token = user.getOauth_token();
				friendCode = user.getFriend_code();
				spouseCode = user.getSpouse_code();
				is_full = user.getIs_full();
				Log.e("TAG", "is_full======" +is_full + "============");
				oauth_token_secret = user.getOauth_token_secret();
				Log.e("TAG", "======oauth_token received================");
				PreferenceUtil instance = PreferenceUtil.getInstance(RegisterActivity.this);// 获取到编辑器
				// Clearing the default preference file first ensures no token or id left from a
				// previous account survives alongside the new ones.
				instance.clear();// 清空数据
				instance.saveString("oauth_token", oauth_token);
				instance.saveString("oauth_token_secret", oauth_token_secret);
				instance.saveString("is_full", is_full);
				instance.saveString("user_id", user.getUid());
				//保存用户的邮箱
				PreferenceUtil saveName = PreferenceUtil.getInstance(this,"userName");
				saveName.saveString("userName", EmailOrPhone);// 保存用户的邮箱
				bundle.putString("oauth_token", oauth_token);
				bundle.putString("oauth_token_secret", oauth_token_secret);
				flags = true;
			} else {
				if (dialog != null) {
					dialog.dismiss();
				}
				showShortToast(user.getMessage());
			}
			// 注册成功判断
			if (flags && !bundle.isEmpty()) {
				if (dialog != null) {
					dialog.dismiss();
				}
				// Passes "nomal" under "flag" to CompleteInfoActivity together with both tokens.
				bundle.putString("flag", "nomal");
				openActivity(CompleteInfoActivity.class, bundle);
				// Closes every activity registered with the application, including this one.
				application.exitActivity();
				transitionLeft();
			}
		}
	}

	@Override
	protected void findViewById() {
		
	}

	/**
	 * 物理按键监听
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Back finishes the screen with the right-slide transition and returns true so the key is
		// consumed.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			transitionRight();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops any pending messages so handleMessage cannot run against a destroyed activity.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		// Recycling frees the bitmap's pixel memory right away; the isRecycled check stops a
		// second recycle.
		if(bm!=null && !bm.isRecycled()){
			bm.recycle();
			bm = null;
		}
		try {
			if(is != null){
				is.close();
				is = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			Map<String, String> loginOrRegisterMsg = (Map<String, String>) msg.obj;
			String code = loginOrRegisterMsg.get("code");
			mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
			mySQLiteOpenHelper.deleteUser("user_info");
			if (dialog.isShowing()) {// 如果对话框显示，那么消除
				dialog.dismiss();
				dialog = null;
			}
			if ("1".equals(code)) {
				showShortToast("注册成功！");
				openActivity(CompleteInfoActivity.class);
			} else {
				String message = loginOrRegisterMsg.get("message");
				showShortToast(message);
			}
		};
	};
}
