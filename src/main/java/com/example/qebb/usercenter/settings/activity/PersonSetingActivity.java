/*
 * Drives the user settings screen: a Wi-Fi switch and a push switch are saved to preferences, a
 * cache size is shown and cleared, and rows open profile, points, account binding, about,
 * feedback, rating and share actions. onCreate must run findViewById, initView, initData and
 * setOnListener in that order, because the later steps use the views and the preference helper the
 * earlier ones assign. Network actions (logout, version check, feedback, about) build
 * RequestParams, send them through RequstClient, and react in LoadDatahandler callbacks. A version
 * check can start and bind DownloadService; the isDestroy, isBinded and binder fields carry that
 * state into onDestroy.
 */
package com.example.qebb.usercenter.settings.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.qebb.HomeActivity;
import com.example.qebb.R;
import com.example.qebb.base.BaseActivity;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.activity.PlaceDetailActivity;
import com.example.qebb.service.DownloadService;
import com.example.qebb.service.ICallbackResult;
import com.example.qebb.tools.ClearCache;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.NetWorks;
import com.example.qebb.tools.PreferenceUtil;
import com.loopj.android.http.RequestParams;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

/** 个人中心设置界面 */
public class PersonSetingActivity extends BaseActivity implements View.OnClickListener
{
	/**
	 * Base address of the points page, read from the launching intent's extras; it stays null when
	 * the intent carries no extras.
	 */
	private String score_url ;
	private RelativeLayout personRelative;
	private RelativeLayout versionRelative;
	private RelativeLayout ticklingRelative;
	private RelativeLayout aboveRelative;
	private Button cancelTextView;
	private RelativeLayout relative_count;
	private CheckBox switchCheckBox;
	private CheckBox button_setting_system_say;
	private Button exitButton;
	private Button goneButton;
	private RelativeLayout relative_shareapp;
	private RelativeLayout relative_my_core;
	private RelativeLayout relative_clear_cache;
	private TextView textView_setting_cache_size;
	private PreferenceUtil preferenceUtil;

	private RelativeLayout goodRelative;
	private Context context;
	/**
	 * Installed app's versionCode, filled in findViewById and refreshed in versionUpdate before it
	 * is compared with the server's code.
	 */
	private int currentVersionCode;
	/**
	 * Login tokens read once in initView; exitLogin reads its own fresh copies from preferences
	 * instead of using these.
	 */
	private String oauth_token;
	private String oauth_token_secret;
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	private ReturnInfo returnInfo;
	private BaseApplication app;
	/**
	 * True between onStart and onStop, so the download service is started and bound only while the
	 * screen is started.
	 */
	private boolean isDestroy = true;
	private Dialog dialog;
	/**
	 * Web page for the app listing, opened when the market intent cannot be started.
	 */
	private static final String YYB = "http://android.myapp.com/myapp/detail.htm?apkName=com.example.qebb"; 
	/**
	 * Set in onServiceConnected; onDestroy asks it whether the download was canceled before it
	 * stops the service.
	 */
	private DownloadService.DownloadBinder binder;
	/**
	 * Tracks whether conn is bound, so onDestroy calls unbindService only after a successful
	 * connection.
	 */
	private boolean isBinded;

	private Intent intent;
	private TextView textView_setting_versions;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_personseting);

		context = this;
		// 初始化界面组件
		findViewById();
		initView();
		initData();
		setOnListener();

	}
	
	private void setOnListener()
	{
		// pushAgent is not declared in this class; it is created here only if it has not been set
		// yet.
		if (pushAgent == null)
		{
			pushAgent = PushAgent.getInstance(this);
		}
		// The push box is inverted: checked means push is disabled, so it shows the opposite of
		// isEnabled.
		button_setting_system_say.setChecked(!pushAgent.isEnabled());

		switchCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				// Saves the Wi-Fi switch under "check"; initView reads the same key to restore the
				// box.
				preferenceUtil.saveBoolean("check", arg1);
			}
		});
		
		button_setting_system_say.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			
			@Override
			public void onCheckedChanged(CompoundButton arg0, boolean arg1)
			{
				// Saves the box state under "tuisong", then turns push off when the box is checked
				// and on when it is cleared, matching the inverted display set above.
				preferenceUtil.saveBoolean("tuisong", arg1);
				if (arg1) {
					pushAgent.disable();
				} else {
					pushAgent.enable();
				}
			}
		});
	}
	
	
	/**
	 * 
	 * 监听器
	 * 
	 */
	private void initData()
	{
		// Every row and button routes to onClick, which tells them apart by view id.
		personRelative.setOnClickListener(this);
		versionRelative.setOnClickListener(this);
		ticklingRelative.setOnClickListener(this);
		aboveRelative.setOnClickListener(this);
		cancelTextView.setOnClickListener(this);
		exitButton.setOnClickListener(this);
		relative_clear_cache.setOnClickListener(this);
		goodRelative.setOnClickListener(this);
		relative_count.setOnClickListener(this);
		relative_my_core.setOnClickListener(this);
		relative_shareapp.setOnClickListener(this);
	}

	/**
	 * initView 初始化view
	 * 
	 * @see com.example.qebb.base.BaseActivity#initView()
	 */
	@Override
	protected void initView()
	{
		// The preference helper must be assigned here before setOnListener, whose listeners write
		// through it.
		preferenceUtil = PreferenceUtil.getInstance(context);
		oauth_token = preferenceUtil.getString(context,
				"oauth_token", "");
		oauth_token_secret = preferenceUtil.getString(context,
				"oauth_token_secret", "");
		 Boolean checkState = preferenceUtil.getBoolean("check",false);
		 switchCheckBox.setChecked(checkState);
		try
		{
			/** 设置界面缓存  缓存大小 */ 
			String cacheSize;
			// Total size is the internal cache directory plus the external one, formatted for
			// display; any exception thrown while measuring is only logged, and the size text is
			// left as it was.
			cacheSize = ClearCache.FormetFileSize(ClearCache.getFileSize(this.getCacheDir())+ClearCache.getFileSize(this.getExternalCacheDir()));
			textView_setting_cache_size.setText(cacheSize);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * findViewById 初始化界面
	 * 
	 * @see com.example.qebb.base.BaseActivity#findViewById()
	 */
	@Override
	protected void findViewById()
	{
		intent = getIntent();
		// getExtras returns null when the intent has no extras, hence the check before reading
		// score_url.
		Bundle bun = intent.getExtras();
		if (bun != null)
		{
			score_url = bun.getString("score_url");
		}
		/** 设置友盟 */
		BaseApplication application = new BaseApplication();
		String image_url = application.getImageUri("/share_logo.png");
		// Sets up the share content used later by the share row's openShare call.
		shareUmeng("", "http://www.share-site.example/index.html?", image_url + "", "", 8);
		app = (BaseApplication) getApplication();
		relative_my_core = (RelativeLayout) findViewById(R.id.relative_my_core);
		relative_clear_cache = (RelativeLayout) findViewById(R.id.relative_clear_cache);
		textView_setting_cache_size = (TextView) findViewById(R.id.textView_setting_cache_size);
		personRelative = (RelativeLayout) findViewById(R.id.relative_person_info);
		versionRelative = (RelativeLayout) findViewById(R.id.relative_versions);
		ticklingRelative = (RelativeLayout) findViewById(R.id.relative_tickling);
		aboveRelative = (RelativeLayout) findViewById(R.id.relative_above);
		relative_shareapp = (RelativeLayout) findViewById(R.id.relative_shareapp);
		cancelTextView = (Button) findViewById(R.id.tv_cancel_navigation);
		relative_count = (RelativeLayout) findViewById(R.id.relative_count);
		cancelTextView.setText(R.string.setting);
		goneButton = (Button) findViewById(R.id.registerbut_navigation);
		// The navigation bar's register button has no use on this screen, so it is hidden.
		goneButton.setVisibility(View.GONE);
		textView_setting_versions = (TextView) findViewById(R.id.textView_setting_versions);
		goodRelative = (RelativeLayout) findViewById(R.id.relative_good_comment);
		exitButton = (Button) findViewById(R.id.button_exitLogin);
		switchCheckBox = (CheckBox) findViewById(R.id.button_setting_switchwifi);

		button_setting_system_say = (CheckBox) findViewById(R.id.button_setting_system_say);
		
		
		
		PackageManager manager = getPackageManager();
		try
		{
			// Reads this app's own package info to show the version name as "v" plus the name, for
			// example "v2.1".
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String appVersion = info.versionName; // 版本名
			currentVersionCode = info.versionCode; // 版本号
			textView_setting_versions.setText("v"+appVersion);
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v)
	{
		// Only the points case fills a bundle; the other cases open screens without extras.
		Bundle bun = null;
		switch (v.getId())
		{
		// 返回按钮
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;

		// 个人信息
		case R.id.relative_person_info:
			// Offline, a dialog offers the Wi-Fi settings; its second button opens the profile
			// screen anyway.
			if (NetWorks.isNetworkConnected(context))
			{
				openActivity(PersonInfoActivity.class);
				transitionLeft();
			} else {
				MyDialog.createConfirmDialog(
						context
						, "提示",
						 "查看个人资料，需要连接网络",
						"设置", 
						"取消",
						new DialogInterface.OnClickListener()
						{

							@Override
							public void onClick(DialogInterface arg0,
									int arg1)
							{
								// SDK versions above 10 open the Wi-Fi settings page; older ones
								// open the general wireless settings page.
								if (Build.VERSION.SDK_INT > 10) {
									startActivity(new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS));
								} else {
									startActivity(new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS));
								}
							}
						}, 
						new DialogInterface.OnClickListener()
						{
							@Override
							public void onClick(DialogInterface arg0,
									int arg1)
							{
								openActivity(PersonInfoActivity.class);
								transitionLeft();
							}
						}, 0);

			}
			break;

		// 我的积分
		case R.id.relative_my_core:
			bun = new Bundle();
			// Appends the tokens as a query string: with score_url "S" and tokens A and B the
			// result is "S?oauth_token=A&oauth_token_secret=B".
			StringBuilder sb = new StringBuilder(score_url);
			sb.append("?oauth_token="+ oauth_token+"&oauth_token_secret="+ oauth_token_secret);
			bun.putString("contentValue",sb.toString());
			// The "eb" flag of 1 goes to PlaceDetailActivity along with the page address.
			bun.putInt("eb", 1);
			openActivity(PlaceDetailActivity.class, bun);
			transitionLeft();
			break;

			// 帐号绑定
		case R.id.relative_count:
			openActivity(AccountBindingActivity.class);
			transitionLeft();
			break;

		// 清除缓存
		case R.id.relative_clear_cache:
			MyDialog.createConfirmDialog(
					context, 
					getResources().getString(R.string.app_name),
					"您确定要清除所有缓存吗？", 
					"确定", 
					"取消",
					new DialogInterface.OnClickListener()
					{

						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							try
							{
								// Deletes internal and external cache files, measures both again
								// so the label shows what is left, then clears the image loader's
								// memory cache.
								ClearCache.trimCache(context);
								ClearCache.trimExternalCache(context);
								/** 设置界面缓存  缓存大小 */ 
								String cacheSize;
								cacheSize = ClearCache.FormetFileSize(ClearCache.getFileSize(PersonSetingActivity.this.getCacheDir())+ClearCache.getFileSize(PersonSetingActivity.this.getExternalCacheDir()));
								textView_setting_cache_size.setText(cacheSize);
								// 清除图片
								imageLoader.clearMemoryCache();
							} catch (Exception e)
							{
								e.printStackTrace();
							}
						}
					}, null, 0);
			break;

		// 好评加分
		case R.id.relative_good_comment:
			try
			{
			// Tries the installed app store first; startActivity throws if no app handles the
			// market scheme, and the catch then opens the web listing.
			Uri uri = Uri
			.parse("market://details?id=" + getPackageName());
			Intent intent2 = new Intent("android.intent.action.VIEW", uri);
			intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent2);
			}
			catch(Exception e)
			{
				e.printStackTrace();
				Intent intent=new Intent();        
	            intent.setAction("android.intent.action.VIEW");    
	            Uri content_url = Uri.parse(YYB);   
	            intent.setData(content_url);  
	            startActivity(intent);
			}
			break;
		// 版本更新处理
		case R.id.relative_versions:
			// The result arrives asynchronously; versionUpdate decides between the update dialog
			// and the "latest version" toast.
			putVersionsByXutils();
			break;

		// 意见反馈
		case R.id.relative_tickling:
			showTicklingDialog();
			break;

			// 多平台分享应用
		case R.id.relative_shareapp:
			/** 友盟分享 */
			mController.openShare(this, false);
			break;
		case R.id.relative_above:
			putAboutByXutils(oauth_token, oauth_token_secret);
			break;
		case R.id.button_exitLogin:
			MyDialog.createConfirmDialog(
					context, 
					getResources().getString(R.string.app_name), 
					"您确定要退出登录吗?", 
					"确定", 
					"取消",
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
							exitLogin();
						}
					}, 
					new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface arg0, int arg1)
						{
						}
					}, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 实现登出功能
	 */
	private void exitLogin()
	{
		// The progress dialog is kept in the shared dialog field so the success and failure
		// callbacks can dismiss it.
		dialog = MyDialog.showProgressBarDialog(context);
		dialog.show();
		
		preferenceUtil = PreferenceUtil.getInstance(context);
		// Tokens are reread from preferences here, shadowing the fields, so the logout request
		// uses the stored values.
		String oauth_token = preferenceUtil.getString(
				"oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString(
				"oauth_token_secret", "");
		RequestParams param = new RequestParams();
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);
		BaseApplication application = new BaseApplication();
		String uri = application.getUri("/UserOauth/logout");
		RequstClient.get(uri, param, new LoadCacheResponseLoginouthandler(
				context, new LoadDatahandler()
				{
					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult)
					{
						super.onSuccess(getResult);
						// The dialog is dismissed before parsing, so it closes even when the JSON
						// lacks "code" or "message" and parsing throws.
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
						try
						{
							JSONObject jsonObject = new JSONObject(getResult);
							String code = jsonObject.getString("code");
							String message = jsonObject.getString("message");
							// Code "1" clears the local user row and the four stored keys, then
							// returns to HomeActivity; code "4004" clears the same data but opens
							// the login screen; any other code only shows the server message.
							if("1".equals(code)) {
								// 删除本地保存的用户信息
								mySQLiteOpenHelper = new MySQLiteOpenHelper(
										context);
										mySQLiteOpenHelper.deleteUser("user_info");
								// 登出成功删除以前的数据 清空偏好设置存放的数据
								preferenceUtil.remove("oauth_token");
								preferenceUtil.remove("oauth_token_secret");
								preferenceUtil.remove("user_id");
								preferenceUtil.remove("index_page");
								// 登出成功
								openActivity(HomeActivity.class);
								finish();
								transitionRight();
							} else if ("4004".equals(code)) {
								// 删除本地保存的用户信息
								mySQLiteOpenHelper = new MySQLiteOpenHelper(
											context);
									mySQLiteOpenHelper.deleteUser("user_info");
								// 删除以前的数据 清空偏好设置存放的数据
								preferenceUtil.remove("oauth_token");
								preferenceUtil.remove("oauth_token_secret");
								preferenceUtil.remove("user_id");
								preferenceUtil.remove("index_page");
								// 跳转到登录界面
								openActivity(loginActivity.class);
								finish();
								transitionRight();
							} else {
								showShortToast(message);
							}
						} catch (JSONException e)
						{
							e.printStackTrace();
						}
					}

					/**
					 * onFailure 登出失败之后 Toast 提示
					 * 
					 * @see com.example.qebb.net.LoadDatahandler#onFailure(java.lang.String, java.lang.String)
					 */
					@Override
					public void onFailure(String error, String message)
					{
						super.onFailure(error, message);
						// A failed request leaves the stored login data untouched; only a toast is
						// shown and the dialog closed.
						showShortToast(R.string.exit_login_error);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
							dialog = null;
						}
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}
				}));
	}

	/**
	 * 请求版本信息 检测更新
	 */
	private void putVersionsByXutils()
	{
		// 请求参数
		RequestParams param = new RequestParams();
		// Fixed request parameter sent with every version check.
		param.put("pass", "ok2hl");
		BaseApplication application = new BaseApplication();
		String uri = application.getUri("/Settings/get_version");
		RequstClient.get(uri, param, new LoadCacheResponseLoginouthandler(
				context, new LoadDatahandler()
				{
					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult)
					{
						super.onSuccess(getResult);
						if (getResult != null)
						{
							String jsonStr = getResult.toString();
							ParseByGson Gson = ParseByGson.initParseByGson();
							// The parsed ReturnInfo is also stored in the shared returnInfo field,
							// which the feedback and about callbacks overwrite.
							returnInfo = Gson.getInfoByGson(jsonStr,context);
							if (returnInfo != null) versionUpdate(returnInfo.getVersion(),returnInfo.getVersion_code(),returnInfo.getUpdate_info());
						}
					}

					/**
					 * onFailure 网络错误
					 * 
					 * @see com.example.qebb.net.LoadDatahandler#onFailure(java.lang.String, java.lang.String)
					 */
					@Override
					public void onFailure(String error, String message)
					{
						super.onFailure(error, message);
						try
						{
							// The toast is wrapped so an exception thrown while showing it is
							// ignored.
							showShortToast(R.string.network_not_well);
						} catch (Exception e)
						{
						}
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}
				}));	
	}

	/**
	 * 版本更新检测
	 * 
	 * @param version
	 * @param versionCode
	 */
	private void versionUpdate(String version, int versionCode,String message)
	{
		/**
		 * versionCode 版本号
		 */
		PackageManager manager = getPackageManager();
		try
		{
			PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
			String versionName = info.versionName; // 版本名
			// An update is offered only when the server code is strictly greater: a server code of
			// 12 against an installed 11 shows the dialog, while 11 or lower shows the version_say
			// toast.
			currentVersionCode = info.versionCode; // 版本号
			if (versionCode > currentVersionCode)
			{
				// 实现版本更新
				showUpdateDialog(message);
			} else
			{
				showShortToast(R.string.version_say);
			}
		} catch (PackageManager.NameNotFoundException e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * 对话框
	 */
	private void showUpdateDialog(String message)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.versions_title_string);
		// A null or empty server message falls back to the default update text resource.
		if (message != null && !"".equals(message))
		{
			builder.setMessage(message);
		} else
		{
			builder.setMessage(R.string.versions_ts_string);
		}
		// 当点确定按钮时启动下载服务
		builder.setPositiveButton(R.string.ok_update_string,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						// The download flag lives on the Application object, so it outlives this
						// screen; onNewIntent reads it to start the download again.
						app.setDownload(true);
						if (isDestroy && app.isDownload())
						{
							Intent it = new Intent(context,DownloadService.class);
							// startService before bindService keeps the service running after
							// unbindService in onDestroy; BIND_AUTO_CREATE creates it if it is not
							// running yet.
							startService(it);
							bindService(it, conn, Context.BIND_AUTO_CREATE);
						}
					}
				});
		// 当点取消按钮时不做处理
		builder.setNegativeButton(R.string.cancel_update_string,
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
					}
				});
		builder.show();
	}


	/**
	 * Binding completes asynchronously; the download starts only once onServiceConnected receives
	 * the binder.
	 */
	ServiceConnection conn = new ServiceConnection()
	{
		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			isBinded = false;
		}

		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			binder = (DownloadService.DownloadBinder) service;
			System.out.println("服务启动!!!");
			isBinded = true;
			// The callback is registered before start so results from the download reach this
			// screen.
			binder.addCallback(callback);
			binder.start();
		}
	};

	private ICallbackResult callback = new ICallbackResult()
	{
		@Override
		public void OnBackResult(Object result)
		{
			// The service reports the string "finish" to close this screen; other results are
			// ignored.
			if ("finish".equals(result))
			{
				finish();
			}
		}
	};
	

	@Override
	protected void onNewIntent(Intent intent)
	{
		super.onNewIntent(intent);
		// Uses the same condition as the update dialog: the download flag is set and the screen is
		// started.
		if (isDestroy && app.isDownload())
		{
			Intent it = new Intent(context,DownloadService.class);
			startService(it);
			bindService(it, conn, Context.BIND_AUTO_CREATE);
		}
		System.out.println(" notification  onNewIntent");
	}

	/**
	 * 显示意见反馈对话框
	 */
	private void showTicklingDialog()
	{
		View view = getLayoutInflater().inflate(
				R.layout.edittext_dialog_talking, null);
		final EditText ticklingEdit = (EditText) view
				.findViewById(R.id.editText_dialog_talking);
		ticklingEdit.setHint(R.string.talking_edittext_string);
		
		dialog = MyDialog.initDialog(
				
				context,
				getResources().getString(R.string.tickling_string), view,
		 "提交", "取消",
				new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int which)
					{
						String back_message = ticklingEdit.getText().toString()
								.trim();
						// Counts UTF-16 chars of the trimmed text: an empty text closes the
						// dialog, fewer than 8 or more than 300 chars shows the range toast, and 8
						// to 300 chars submits.
						int length = back_message.toCharArray().length;
						if (length == 0)
						{
							// The outer dialog field is named explicitly because the callback
							// parameter called dialog hides it.
							PersonSetingActivity.this.dialog.dismiss();
						} else if (length > 300 || length < 8)
						{
							showShortToast("反馈内容在 8 ~ 300字之间");
						} else
						{
							putTicklingByXutils(back_message, oauth_token,
									oauth_token_secret);
						}
					}
				}, null);
		// Shows the dialog only if MyDialog.initDialog has not already shown it.
		if (!dialog.isShowing())
		{
			dialog.show();
		}
	}

	/**
	 * 提交意见反馈
	 * 
	 * @param oauth_token_secret
	 * @param oauth_token
	 */
	private void putTicklingByXutils(String back_message, String oauth_token,
			String oauth_token_secret)
	{
		// 请求参数
		RequestParams param = new RequestParams();
		// trim is called on the tokens, so they must not be null; initView gives them "" as the
		// default.
		param.put("oauth_token", oauth_token.trim());
		param.put("oauth_token_secret", oauth_token_secret.trim());
		param.put("back_message", back_message);
		BaseApplication application = new BaseApplication();
		String uri = application.getUri("/Settings/feedback");
		RequstClient.post(uri, param, new LoadCacheResponseLoginouthandler(
				context, new LoadDatahandler()
				{
					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult)
					{
						super.onSuccess(getResult);
						if (getResult != null)
						{
							String jsonStr = getResult.toString();
							ParseByGson Gson = ParseByGson.initParseByGson();
							returnInfo = Gson.getInfoByGson(jsonStr,context);
							// Shows whatever message the server returns for the feedback, whether
							// it succeeded or not.
							if (returnInfo != null) showShortToast(returnInfo.getMessage());
						}
					}

					/**
					 * onFailure 网络错误
					 * 
					 * @see com.example.qebb.net.LoadDatahandler#onFailure(java.lang.String, java.lang.String)
					 */
					@Override
					public void onFailure(String error, String message)
					{
						super.onFailure(error, message);
						try
						{
							showShortToast(R.string.network_not_well);
						} catch (Exception e)
						{
						}
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}
				}));
	}

	/**
	 * 请求关于我们页面地址
	 * 
	 * @param oauth_token_secret
	 * @param oauth_token
	 */
	private void putAboutByXutils(String oauth_token, String oauth_token_secret)
	{
		// 请求参数
		RequestParams param = new RequestParams();
		// Sends the tokens by POST; the response carries the address of the about page.
		param.put("oauth_token", oauth_token.trim());
		param.put("oauth_token_secret", oauth_token_secret.trim());
		BaseApplication application = new BaseApplication();
		String uri = application.getUri("/Settings/about_us");
		RequstClient.post(uri, param, new LoadCacheResponseLoginouthandler(
				context, new LoadDatahandler()
				{
					@Override
					public void onStart()
					{
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult)
					{
						super.onSuccess(getResult);
						if (getResult != null)
						{
							String jsonStr = getResult.toString();
							ParseByGson Gson = ParseByGson.initParseByGson();
							returnInfo = Gson.getInfoByGson(jsonStr,context);
							if (returnInfo != null)
							{
								// 数据在 returnInfo 里面
								Bundle pBundle = new Bundle();
								// The "about" value of "1" goes to PlaceDetailActivity along with
								// the about-page address.
								pBundle.putString("contentValue", returnInfo.getAboutus_url());
								pBundle.putString("about", "1");
								openActivity(PlaceDetailActivity.class, pBundle);
								transitionLeft();
							}
						}
					}

					/**
					 * onFailure 网络错误
					 * 
					 * @see com.example.qebb.net.LoadDatahandler#onFailure(java.lang.String, java.lang.String)
					 */
					@Override
					public void onFailure(String error, String message)
					{
						super.onFailure(error, message);
						try
						{
							showShortToast(R.string.network_not_well);
						} catch (Exception e)
						{
						}
					}

					@Override
					public void onFinish()
					{
						super.onFinish();
					}
				}));
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Unbinds only if the connection was made; the service itself keeps running because it was
		// started with startService.
		if (isBinded)
		{
			System.out.println(" onDestroy   unbindservice");
			unbindService(conn);
		}
		// The service is stopped only when the binder reports the download as canceled; otherwise
		// it keeps downloading after this screen is gone.
		if (binder != null && binder.isCanceled())
		{
			System.out.println(" onDestroy  stopservice");
			Intent it = new Intent(this, DownloadService.class);
			stopService(it);
		}
	}

	/**
	 * 捕获物理按键
	 */

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean returnValue;
		// 返回按钮
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0)
		{
			finish();
			transitionRight();
			returnValue = true;
		} else
		{
			returnValue = super.onKeyUp(keyCode, event);
		}
		return returnValue;
	}
	
	@Override
	protected void onStart()
	{
		super.onStart();
		// Marks the screen as started so update clicks and onNewIntent may start the download
		// service.
		isDestroy = true;
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Once stopped, the download service is no longer started or bound from this screen until
		// onStart runs again.
		isDestroy = false;
		System.out.println(" notification  onStop");
	}
}
