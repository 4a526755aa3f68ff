/*
 * Runs the login screen, which offers an account login that posts a user name and password, plus
 * QQ, Weibo and WeChat logins that collect a third-party identity and profile and post them to the
 * server. Network callbacks hand each JSON reply to a short worker thread. That thread parses the
 * reply into loginResult, saves the tokens through JsonUtils and posts a message code to the
 * handler, so every screen change runs on the main thread. The third-party path first calls the
 * register endpoint; if the server rejects it, the handler retries through the third-login
 * endpoint with the saved openid and access_token. Views, listeners, context and the QQ and Weibo
 * helpers are set up in onResume rather than onCreate, so they stay null until the first resume.
 */
package com.example.qebb.login;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.login.bean.login.LoginResult;
import com.example.qebb.login.sina.SinaWeiboUtil;
import com.example.qebb.login.sina.Sinas;
import com.example.qebb.login.tencent.TencentUtil;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.RequstClient;
import com.example.qebb.tools.JsonUtils;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The QQ and Weibo helpers report back through the overridden send, sendid and sendtoken methods,
 * which fill the shared profile fields below.
 */
@SuppressLint("HandlerLeak")
public class loginActivity extends BaseActivity implements Handler.Callback,
		View.OnClickListener, TencentUtil.QqInFocCallBack, SinaWeiboUtil.wbDataCallBack {
	
	public WeiboAuth weibo;
	/**
	 * Handler message codes: GET_LOCATION_DATA after an account login succeeds, OTHER_MESSAGE on a
	 * non-success server code, NOT_DATA when the reply cannot be parsed, THIRD_DATA after a
	 * third-party registration succeeds and GET_THIRD_DATA after a third-party login succeeds.
	 */
	final private int GET_LOCATION_DATA = 1;
	final private int OTHER_MESSAGE = 2;
	final private int NOT_DATA = 3;
	final private int THIRD_DATA = 4;
	final private int GET_THIRD_DATA = 5;

	/**
	 * Preference name passed to PreferenceUtil.getInstance when a Weibo profile arrives.
	 */
	public static final String FIELD = "userName";

	private ImageView qqImageView,wbImageView,imageView_wx,imageview_bg,imageView_back_begin;
	private AutoCompleteTextView ed_pass, ed_name;
	private Button bt_login;
	private TextView tv_forgot_pass_login;
	private TextView tv_cancel_login;
	private Map<String, String> loginOrRegisterJson = new HashMap<String, String>();
	private Map<String, String> loginOrRegisterMsg = new HashMap<String, String>();
	Button button_login, button_register;
	private String responsesString;

	private TextView registerbut_navigation;
	private Button registerbut_login;
	private String userName;
	private String passWord;
	/**
	 * openid and access_token are set by the QQ, Weibo or WeChat callbacks. Both
	 * ThirdRegistToService and the handler's OTHER_MESSAGE retry read them, so they must stay set
	 * until that retry has run.
	 */
	private String access_token;
	private String openid;
	/**
	 * Server tokens, written on a worker thread by the parse methods and later passed on to
	 * CompleteInfoActivity.
	 */
	private String oauth_token;
	private String oauth_token_secret;
	private String url;
	/**
	 * Profile fields filled by the most recent third-party callback. The QQ and Weibo paths map
	 * gender to "1" or "2"; WeChat sends its raw sex value.
	 */
	private String nickname;
	private String photo;
	private String address;
	private String gender;
	private ArrayAdapter<String> adapter;
	private TencentUtil tencentUtil;
	private SinaWeiboUtil weiboUtil;
	private Dialog dialog;
	private Context context;
	private BaseApplication application;
	/**
	 * The decoded background and its source stream are kept in fields so onDestroy can recycle and
	 * close them.
	 */
	private Bitmap bm;
    private InputStream is;
	/**
	 * is_full holds the server's "true" or "false" text, which the handler uses to choose between
	 * ending the login and opening CompleteInfoActivity.
	 */
	public String is_full;
	public String uid;
	public String token;
	public String code;
	public String ExpiresTime;
	public String friendCode;
	public String spCode;

	private MySQLiteOpenHelper mySQLiteOpenHelper;
	/**
	 * Last parsed reply, written by a worker thread before it posts to the handler; the
	 * OTHER_MESSAGE and THIRD_DATA cases read it after that post.
	 */
	private LoginResult loginResult;
	

	public String getResponsesString() {
		return responsesString;
	}

	public void setResponsesString(String responsesString) {
		this.responsesString = responsesString;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_begin);
		   imageview_bg=(ImageView)findViewById(R.id.imageview_bg);
	        // RGB_565 uses 2 bytes per pixel instead of the 4 of ARGB_8888, which halves the
	        // memory taken by the full-screen background.
	        BitmapFactory.Options opt = new BitmapFactory.Options();
	        opt.inPreferredConfig = Bitmap.Config.RGB_565;  
	        opt.inPurgeable = true;  
	        opt.inInputShareable = true;   
	        is = this.getResources().openRawResource(R.drawable.login_bg);
	        // The stream is not closed after decoding; onDestroy closes it.
	        bm = BitmapFactory.decodeStream(is,null,opt);
	        BitmapDrawable bd = new BitmapDrawable(getResources(), bm);
			imageview_bg.setBackgroundDrawable(bd); 
	}

	/**
	 * 方法描述：设置点击监听
	 */
	private void setOnListener() {
		// Each view is dereferenced here, so initView must run first; onResume calls the two in
		// that order.
		tv_cancel_login.setOnClickListener(this);
		qqImageView.setOnClickListener(this);
		wbImageView.setOnClickListener(this);
		bt_login.setOnClickListener(this);
		tv_forgot_pass_login.setOnClickListener(this);
		registerbut_navigation.setOnClickListener(this);
		registerbut_login.setOnClickListener(this);
		imageView_wx.setOnClickListener(this);
	}

	/**
	 * 方法描述：初始化布局
	 */
	@Override
	protected void initView() {
		// Runs on every onResume, so the views are looked up again after onStop has cleared
		// ed_name.
		ed_name = (AutoCompleteTextView) findViewById(R.id.ed_username_login1);
		ed_pass = (AutoCompleteTextView) findViewById(R.id.ed_password_login1);

		wbImageView = (ImageView) findViewById(R.id.imageView_wb);
		qqImageView = (ImageView) findViewById(R.id.imageView_qq);
		tv_cancel_login = (TextView) findViewById(R.id.tv_cancel_navigation);
		tv_forgot_pass_login = (TextView) findViewById(R.id.tv_forgot_pass_login1);
		registerbut_login = (Button) findViewById(R.id.registerbut_login);
		imageView_wx = (ImageView) findViewById(R.id.imageView_wx);
		bt_login = (Button) findViewById(R.id.bt_login);
		registerbut_navigation = (TextView) findViewById(R.id.registerbut_navigation);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// dismissDropDown closes any open suggestion list; the cleared reference is restored by
		// initView on the next onResume.
		if (ed_name != null) {
			ed_name.dismissDropDown();
			ed_name = null;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Nulling bm after recycling keeps a second pass from touching the recycled bitmap.
		if (bm != null && !bm.isRecycled()){  
			bm.recycle();  
			bm= null;  
		}  

		// Drops any messages still queued by the parse threads, so handleMessage cannot open
		// screens or show toasts after destroy.
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
		
		// Closes the raw resource stream opened in onCreate; a close failure is only logged.
		try {
	           if(is != null){
			is.close();
			is = null;
	        	   }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// All clickable views share this listener and are told apart by id. The three third-party
		// buttons check connectivity first and show a network toast when offline.
		switch (v.getId()) {
		case R.id.tv_forgot_pass_login1:
			openActivity(FindPassWordActivity.class);
			transitionLeft();
			break;
		case R.id.registerbut_login:
			this.openActivity(RegisterActivity.class);
			transitionLeft();
			break;
		case R.id.bt_login:

			this.getData();
			break;
		case R.id.tv_cancel_navigation:
			PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
			// index_page is removed only when it holds 3; any other stored value is kept.
			if (preferenceUtil.getInt("index_page",0)==3 ) {
				preferenceUtil.remove("index_page");
			}
			// The keyboard is hidden first; finish and the right transition run 100 ms later
			// through a new main-thread Handler.
			View view = getWindow().peekDecorView();
			InputMethodManager inputmanger = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
			inputmanger.hideSoftInputFromWindow(view.getWindowToken(), 0);

			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					finish();
					transitionRight();
				}
			}, 100);
			break;
		case R.id.imageView_qq:
			if(NetWorks.isNetworkConnected(context)){
			Util.showShortToast(R.string.qq_login,context);
			// 进入QQ登录界面
			tencentUtil.onClickLogin();
			}else{
				showShortToast(R.string.network_not_well);
			}
			break;
		case R.id.imageView_wb:
			if(NetWorks.isNetworkConnected(context)){
			// sendtoken, once called with the Weibo id and token, fetches the profile and posts it
			// with login type "2".
			weiboUtil.authoToWb();
			}else{
			   showShortToast(R.string.network_not_well);
			}
			break;
		case R.id.imageView_wx:
			if(NetWorks.isNetworkConnected(context)){
			wechatLogin();
			}else{
				showShortToast(R.string.network_not_well);
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 方法描述：QQ登陆的授权
	 */
	private void qqLogin() {
		// Works in two stages: doOauthVerify yields access_token and openid, then getPlatformInfo
		// fetches the profile. The profile's fields are copied into the shared fields and posted
		// to ThirdRegistToService with login type "1".
		mController.doOauthVerify(context, SHARE_MEDIA.QQ, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
				showShortToast(R.string.qq_login);
			}

			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				showShortToast(R.string.login_nomal_fail);
			}

			@Override
			public void onComplete(Bundle value, SHARE_MEDIA platform) {
				access_token = value.getString("access_token");
				openid = value.getString("openid");
				mController.getPlatformInfo(loginActivity.this,SHARE_MEDIA.QQ, new SocializeListeners.UMDataListener() {
					@Override
					public void onStart() {
						showShortToast(R.string.start_qqlogin);
					}

					@Override
					public void onComplete(int status,
							Map<String, Object> info) {
						// Only status 200 with a non-null map is used; any other result is just
						// logged.
						if (status == 200 && info != null) {
							StringBuilder sb = new StringBuilder();
							Set<String> keys = info.keySet();
							for (String key : keys) {
								sb.append(key + "=" + info.get(key).toString()
										+ "\r\n");
								nickname = (String) info.get("screen_name");
								gender = (String) info.get("gender");
								String province = (String) info.get("province");
								String city = (String) info.get("city");
								photo = (String) info.get("profile_image_url");
								address = province + " " + city;

								ThirdRegistToService(info.toString(),"1");

							}
							Log.d("TestData",
									sb.toString());
							Log.d("TestData",
									info.toString());
						} else {
							Log.d("TestData",
									"发生错误：" + status);
						}
					}
				});
			}

			@Override
			public void onCancel(SHARE_MEDIA platform) {
				showShortToast(R.string.login_nomal_cancel);
			}
		});

	}

	/**
	 * 方法描述：微信登录
	 */
	private void wechatLogin() {
		// The progress dialog is shown before authorization and dismissed on error, completion or
		// cancel. If showing it fails, the error is ignored and authorization still starts.
		try {
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		} catch (Exception e1) {
		}
		mController.doOauthVerify(context, SHARE_MEDIA.WEIXIN,
				new SocializeListeners.UMAuthListener() {
					@Override
					public void onStart(SHARE_MEDIA platform) {
					}

					@Override
					public void onError(SocializeException e,
							SHARE_MEDIA platform) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					}

					@Override
					public void onComplete(Bundle value, SHARE_MEDIA platform) {
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}

						// Only the token comes from the authorization bundle; openid is read later
						// from the profile map.
						access_token = (String) value.get("access_token");
						mController.getPlatformInfo(loginActivity.this,
								SHARE_MEDIA.WEIXIN, new SocializeListeners.UMDataListener() {
									@Override
									public void onStart() {

									}

									@Override
									public void onComplete(int status,
											Map<String, Object> info) {
										if (status == 200 && info != null) {

											// Each value is joined to an empty string, so a
											// missing key becomes the text "null" rather than a
											// null reference. address joins province and city with
											// no separator.
											openid = info.get("openid") + "";
											nickname = info.get("nickname")
													+ "";
											String province = info.get("province") + "";
											String city = info.get("city") + "";
											address = province + city;
											photo = info.get("headimgurl") + "";
											gender = info.get("sex") + "";

											ThirdRegistToService(info.toString(),"5");
										} else {
											Log.d("TestData", "发生错误：" + status);
										}
									}
								});

					}

					@Override
					public void onCancel(SHARE_MEDIA platform) {
						showShortToast("授权取消");
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					}
				});
	}

	@Override
	public void onResume() {
		super.onResume();
		// Runs on every resume, so context, application and the views are null until the first
		// resume and are rebuilt each time the screen returns.
		context =this;
		application = (BaseApplication) getApplication();
		application.addActivity(this);
		initView();
		setOnListener();
		registerbut_navigation.setVisibility(View.GONE);
		// Both helpers take this activity as their callback target and are fetched through
		// getInstance on each resume.
		weiboUtil =SinaWeiboUtil.getInstance(this, this);
		tencentUtil = TencentUtil.getInstance(this, this);

	}

	@Override
	public void onPause() {
		super.onPause();
		// weiboUtil is assigned in onResume, which always comes before onPause in the lifecycle.
		weiboUtil.onPause();
	}

	@Override
	public boolean handleMessage(Message msg) {
		return false;
	}

	public void getData() {
		try {
			// Input is trimmed before validation, so leading and trailing spaces never count
			// toward the length limits.
			this.userName = ed_name.getText().toString().trim();
			this.passWord = ed_pass.getText().toString().trim();

			char[] p_array = this.passWord.toCharArray();
			char[] n_array = this.userName.toCharArray();

			// Checks run in this order: empty name; then email format if the name contains @,
			// otherwise a 16-character limit; then empty password; then a 6-character minimum.
			// Only input that passes all of them is posted. For example, name "alice" with
			// password "12345" stops at the minimum with a toast and sends nothing.
			if (!this.userName.equals("")) {
				if (this.userName.contains("@")) {
					if (!Util.isValidEmail(userName)) {
						this.showShortToast("邮箱格式不正确!");
						return;
					}
				} else {
					if (n_array.length > 16) {
						this.showShortToast("邮箱过长··");
						return;
					}
				}
				if (!this.passWord.equals("")) {
					if (p_array.length < 6) {
						this.showShortToast("密码应为6-15位");
					} else {
						this.postDataToService();
					}
				} else if (this.passWord.equals("")) {
					this.showShortToast("密码不能为空！！！");
				}

			} else {
				this.showShortToast("邮箱不能为空！！！");
			}
		} catch (Exception e) {
			this.showShortToast("请重新输入");
			this.openActivity(loginActivity.class);
			finish();
		}
	}

	/**
	 * 方法描述：将用户名和密码上传到服务器
	 */
	public void postDataToService() {
			// The dialog shown here is dismissed later by the handler or by onFailure. The request
			// posts user, password and the UmengRegistrar registration id as machine_code to
			// UserOauth/authorize.
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
		RequestParams param = new RequestParams();
		param.put("user", userName);
		param.put("password", passWord);
		String device_token = UmengRegistrar.getRegistrationId(this);
		param.put("machine_code", device_token);
		RequstClient.post(new BaseApplication().getUri("UserOauth/authorize"),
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
								parseDataOrResult(strResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error,message);
								try {
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							} catch (Exception e) {
							}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * Parses the third_register reply on a worker thread and saves the returned tokens before
	 * checking the code. Code "1" posts THIRD_DATA, any other code posts OTHER_MESSAGE carrying
	 * loginType, and a parse failure posts NOT_DATA. For example, a rejected WeChat registration
	 * posts OTHER_MESSAGE with obj 5, and the handler then retries through third_login with type
	 * "5".
	 */
	private void parseDataThirdResult(String strResult,final int loginType) {
		new Thread(new Runnable() {
			public void run() {
				
				loginResult = parseData(strResult);
				
				if (loginResult != null) {
					is_full = loginResult.getIs_full();
					oauth_token = loginResult.getOauth_token();
					oauth_token_secret = loginResult.getOauth_token_secret();
					uid = loginResult.getUid() ;
					friendCode=loginResult.getFriend_code() ;
					spCode=loginResult.getSpouse_code() ;
					JsonUtils.svaeToken(context, oauth_token,
							oauth_token_secret, is_full,uid,friendCode,spCode);
							
					if ("1".equals(loginResult.getCode() )) {
						handler.sendEmptyMessage(THIRD_DATA);

					} else {
						Message msg = handler.obtainMessage(OTHER_MESSAGE, loginType);
						handler.sendMessage(msg);
						
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * Created on the main thread with no explicit Looper, so it is bound to the main looper. Every
	 * case below therefore runs on the UI thread even though the parse methods post from worker
	 * threads. Each handled code dismisses the progress dialog.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
			switch (msg.what) {
			case GET_LOCATION_DATA:
				// is_full is saved before the user table is cleared and the next screen is chosen.
				preferenceUtil.saveString("is_full", is_full);
				// 创建数据库
				mySQLiteOpenHelper = new MySQLiteOpenHelper(context);
				// 清空数据库表
				mySQLiteOpenHelper.deleteUser("user_info");
				// "false" opens CompleteInfoActivity in normal mode, and "true" shows success,
				// finishes, calls application.exitActivity and slides right. Any other value only
				// dismisses the dialog.
				if ("false".equals(is_full)) {
					preferenceUtil.saveBoolean("third_login", false);
					openCompelteActivity("nomal");
				} else if ("true".equals(is_full)) {
					showShortToast(R.string.login_nomal_success);
					finish();
					application.exitActivity();
					transitionRight();
				}
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			case OTHER_MESSAGE:
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				// obj is null for account logins, which use sendEmptyMessage, and holds the boxed
				// login type for third-party registrations. Code 0 shows the server's message; 1,
				// 2 or 5 retries through third_login for that platform; any other number does
				// nothing.
				int code = 0;
				if (msg.obj!=null) {
					code = (Integer) msg.obj;
				}
				if (0 == code) {
					showShortToast(loginResult.getMessage());
				} else {
					switch (code) {
					case 1:
						thirdLoginToService(openid, access_token, "1");
						break;
					case 2:
						thirdLoginToService(openid, access_token, "2");
						break;
					case 5:
						thirdLoginToService(openid, access_token, "5");
						break;
					default:
						break;
					}
				}
				break;
			case NOT_DATA:
				showShortToast("结果不能解析 !!");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			// A successful third-party registration always goes to CompleteInfoActivity in third
			// mode, whatever is_full holds.
			case THIRD_DATA:
				nickname = loginResult.getNickname();
				oauth_token = loginResult.getOauth_token();
				oauth_token_secret = loginResult.getOauth_token_secret();
				is_full = loginResult.getIs_full();
				preferenceUtil.saveBoolean("third_login", true);
				openCompelteActivity("third");
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
					dialog = null;
				}
				break;
			// Follows the same is_full rule as GET_LOCATION_DATA, but sets third_login to true,
			// leaves the user table alone and opens the completion screen in third mode.
			case GET_THIRD_DATA:
				try {
					if (ed_name != null) {
						ed_name.getText().toString().trim();
					}
					if ("false".equals(is_full)) {
						preferenceUtil.saveBoolean("third_login", true);
						openCompelteActivity("third");
					} else if ("true".equals(is_full)) {
						showShortToast(R.string.login_nomal_success);
						finish();
						application.exitActivity();
						transitionRight();
					}
					if (dialog != null && dialog.isShowing()) {
						dialog.dismiss();
						dialog = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
			}
		}
	};
	private ArrayList<String> nameList = new ArrayList<String>();

	/**
	 * Same worker-thread parse as parseDataThirdResult, but for the authorize reply. Success posts
	 * GET_LOCATION_DATA; failure posts OTHER_MESSAGE with no obj, which the handler turns into a
	 * toast of the server message.
	 */
	private void parseDataOrResult(String strResult) {
		new Thread(new Runnable() {
			public void run() {

				loginResult = parseData(strResult);

				if (loginResult != null) {
					is_full = loginResult.getIs_full();
					oauth_token = loginResult.getOauth_token();
					oauth_token_secret = loginResult.getOauth_token_secret();
					uid = loginResult.getUid();
					friendCode = loginResult.getFriend_code();
					spCode = loginResult.getSpouse_code();
					JsonUtils.svaeToken(context, oauth_token,
							oauth_token_secret, is_full, uid,friendCode,spCode);

					if ("1".equals(loginResult.getCode())) {
						Message msg = handler.obtainMessage(GET_LOCATION_DATA);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(OTHER_MESSAGE);
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * Parses the third_login reply. Success posts GET_THIRD_DATA; failure posts OTHER_MESSAGE with
	 * no login type, so it ends in a message toast instead of another retry.
	 */
	private void parsethirdDataOrResult(String strResult) {
		new Thread(new Runnable() {
			public void run() {

				loginResult = parseData(strResult);

				if (loginResult != null) {
					is_full = loginResult.getIs_full();
					oauth_token = loginResult.getOauth_token();
					oauth_token_secret = loginResult.getOauth_token_secret();
					uid = loginResult.getUid();
					friendCode = loginResult.getFriend_code();
					spCode = loginResult.getSpouse_code();
					JsonUtils.svaeToken(context, oauth_token,
							oauth_token_secret, is_full, uid,friendCode,spCode);
							
					if ("1".equals(loginResult.getCode() )) {
						Message msg = handler.obtainMessage(GET_THIRD_DATA);
						handler.sendMessage(msg);
					} else {
						handler.sendEmptyMessage(OTHER_MESSAGE);
					}
				} else {
					handler.sendEmptyMessage(NOT_DATA);
				}
			}
		}).start();
	}

	/**
	 * Any Gson failure is logged and yields null, which every caller turns into NOT_DATA.
	 */
	private LoginResult parseData(String strResult) {
		LoginResult loginResult = null;
		try {
			Gson gson = new Gson();
			loginResult = gson.fromJson(strResult, LoginResult.class);

		} catch (Exception e) {
			Log.e("TAG", "result is not parse");
		}
		return loginResult;
	}

	@Override
	protected void findViewById() {
	}

	/**
	 * 回调函数
	 * 
	 * @param response
	 */
	@Override
	public void send(String response) {
		// Reads the QQ profile JSON. getString throws on any missing key, and the catch only logs
		// it, so no registration is posted in that case. Male and female map to "1" and "2"; any
		// other gender text is sent unchanged.
		try {
			if ((response != null) && (!TextUtils.isEmpty(response))) {
				JSONObject jsonObject = new JSONObject(response);
				nickname = jsonObject.getString("nickname");
				gender = jsonObject.getString("gender");
				String province = jsonObject.getString("province");
				String city = jsonObject.getString("city");
				photo = jsonObject.getString("figureurl_qq_2");

				setResponsesString(response);
				address = province + " " + city;
				if (gender.equals("男")) {
					gender = "1";
				} else if (gender.equals("女")) {
					gender = "2";
				}
				 ThirdRegistToService(response,"1");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 回调函数
	 */
	@Override
	public void sendid(String response) {
		// Stores openid and access_token for the later ThirdRegistToService call; if parsing
		// fails, the previous values stay in place.
		try {
			JSONObject jsonObject = new JSONObject(response);
			openid = jsonObject.getString("openid");
			access_token = jsonObject.getString("access_token");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 方法描述：上传第三方登录信息
	 */
	public void thirdLoginToService(String id,String token,String loginType) {
			// Called by the handler after a rejected third-party registration. It posts openId,
			// accessToken, loginType and machine_code to UserOauth/third_login, and
			// parsethirdDataOrResult handles the reply.
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
		RequestParams param = new RequestParams();
		param.put("openId", id);
		param.put("accessToken", token);
		param.put("loginType", loginType);
		String device_token = UmengRegistrar.getRegistrationId(this);
		param.put("machine_code", device_token);
		RequstClient.post(new BaseApplication().getUri("UserOauth/third_login"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								String strResult = getResult.toString();
								parsethirdDataOrResult(strResult);
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error,message);
								try {
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							} catch (Exception e) {
							}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	/**
	 * 回调函数
	 */
	@Override
	public void sendtoken(Map<String, String> map) {

		// Builds the profile URL by joining the id and token with the Sinas constants, then
		// fetches it; queryStringForGet posts the registration once the profile arrives.
		openid = map.get("id");
		access_token = map.get("token");

		url = Sinas.USERINFO + openid + Sinas.UID + access_token;
		queryStringForGet(url);
	}

	/**
	 * 方法描述：使用第三方登录后，上传第三方登录信息
	 * 
	 * @param callback_data 第三方登录信息
	 */
	public void ThirdRegistToService(String callback_data,final String loginType) {
		// Sends the shared profile fields, so the caller must fill openid, access_token, nickname,
		// photo, gender and address first; callback_data carries the provider's raw reply.
		// loginType must be a numeric string, because onSuccess parses it with Integer.parseInt to
		// tag a later OTHER_MESSAGE.
		RequestParams param = new RequestParams();
		param.put("openId", openid);
		param.put("accessToken", access_token);
		param.put("loginType", loginType);
		param.put("nickname", nickname);
		param.put("register_type", "2");
		param.put("photo", photo);
		param.put("callback_data", callback_data);
		param.put("sex", gender);
		param.put("address", address);
		String device_token = UmengRegistrar.getRegistrationId(this);
		param.put("machine_code", device_token);
		RequstClient.post(new BaseApplication().getUri("UserOauth/third_register"), param,
				new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
								// The dialog is dismissed here, before parsing, so the handler
								// later finds it already null.
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
								String strResult = getResult;
								parseDataThirdResult(strResult,Integer.parseInt(loginType));
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error,message);
								try {
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							} catch (Exception e) {
							}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));

	}

	/**
	 * Fetches the Weibo profile with a GET, maps gender "m" to "1" and "f" to "2", then registers
	 * with type "2". A missing name, gender or profile_image_url key throws JSONException, which
	 * is only logged, so nothing is posted.
	 */
	public void queryStringForGet(String url) {
		RequestParams param = new RequestParams();
		RequstClient.get(url, param, new LoadCacheResponseLoginouthandler(context,
						new LoadDatahandler() {
							@Override
							public void onStart() {
								super.onStart();
							}

							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);

								try {
									String s =getResult;
									JSONObject jsonObject = new JSONObject(s);
									PreferenceUtil.getInstance(context,FIELD);
									nickname = jsonObject.getString("name");
									gender = jsonObject.getString("gender");
									photo = jsonObject.getString("profile_image_url");
									
									if ("m".equals(gender)) {
										gender = "1";
									} else if ("f".equals(gender)) {
										gender = "2";
									}
									
									ThirdRegistToService(s,"2");

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}

							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error,message);
								try {
								showShortToast(R.string.network_not_well);
								if (dialog != null && dialog.isShowing()) {
									dialog.dismiss();
									dialog = null;
								}
							} catch (Exception e) {
							}
							}

							@Override
							public void onFinish() {
								super.onFinish();
							}
						}));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every result is forwarded to both helpers, so whichever one started an authorization
		// receives it.
		weiboUtil.onActivityResult(requestCode, resultCode, data);
		tencentUtil.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Third-party mode also saves nickname and gender to preferences. Both modes pass the flag,
	 * profile and tokens in a Bundle to CompleteInfoActivity and finish this screen with a left
	 * transition.
	 */
	public void openCompelteActivity(String method) {
		if ("third".equals(method)) {
			PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
			preferenceUtil.saveString("third_name", nickname);
			preferenceUtil.saveString("third_sex", gender);
		}

		Bundle bundle = new Bundle();
		bundle.putString("flag", method);
		bundle.putString("nickname", nickname);
		bundle.putString("gender", gender);
		bundle.putString("oauth_token", oauth_token);
		bundle.putString("oauth_token_secret", oauth_token_secret);

		openActivity(CompleteInfoActivity.class, bundle);
		finish();
		transitionLeft();
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		
        // Back on key-up clears index_page only when it holds 3, as the cancel button does, then
        // finishes; the event is still passed on to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	
    		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
			if (preferenceUtil.getInt("index_page",0)==3 ) {
				preferenceUtil.remove("index_page");
			}
        	
			finish();
			transitionRight();
        }
		return super.onKeyUp(keyCode, event);
	}
	
}
