/*
 * Hosts the app's four-tab home screen: a tab host whose tab is chosen by a bottom radio group,
 * with the choice saved under "index_page" so that initView can restore it on each resume. On
 * create it starts a background check of a local table and of the push setting, sends the push
 * registration id to the server, and asks the server for the latest version code; if the user
 * accepts an update, DownloadService is started and bound. Each resume fetches the index image
 * data, caching the image as a file, and the flag that shows the trends marker. A location client
 * feeds the map and stores the first fix in a "position_my" preference store. Worker threads
 * report back through the shared handler, using the message codes declared among the fields.
 */
package com.example.qebb;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MyLocationData;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.example.qebb.base.BaseApplication;
import com.example.qebb.base.HomeBaseActivity;
import com.example.qebb.bean.ReturnInfo;
import com.example.qebb.choiceness.ChoicenessParentActivity;
import com.example.qebb.login.CompleteInfoActivity;
import com.example.qebb.login.loginActivity;
import com.example.qebb.net.LoadCacheResponseLoginouthandler;
import com.example.qebb.net.LoadDatahandler;
import com.example.qebb.net.ParseByGson;
import com.example.qebb.net.RequstClient;
import com.example.qebb.placemodule.FindActivity;
import com.example.qebb.publish.ShowImageActivity;
import com.example.qebb.search.SearchIndexActivity;
import com.example.qebb.secplaymodule.SecPlayActivity;
import com.example.qebb.service.DownloadService;
import com.example.qebb.service.ICallbackResult;
import com.example.qebb.tools.Bimp;
import com.example.qebb.tools.FileUtils;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MySQLiteOpenHelper;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.Util;
import com.example.qebb.usercenter.MyRecordActivity;
import com.example.qebb.usercenter.UserMainActivity;
import com.example.qebb.login.ShowInvitationActivity;
import com.example.qebb.usercenter.settings.activity.PersonSetingActivity;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.sso.UMSsoHandler;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint suppression covers the anonymous Handler below, which as an inner class holds a
 * reference to this activity.
 */
@SuppressLint("HandlerLeak")
public class HomeActivity extends HomeBaseActivity implements View.OnClickListener,OnGetGeoCoderResultListener{    
	TextView topLeftTitle;
	ImageView topRightButton,arrowLeft;
	RadioGroup radioGroup;
	RadioButton radioSelect,radioFound,radioPayment,radioCenter;
	Intent searchIntent,infoIntent,messageIntent,moreIntent;
	/**
	 * Time of the last first back press, used by dispatchKeyEvent's two-second window; starting at
	 * 0 makes the first press always show the toast.
	 */
	private long exitTime=0;
	private Context context;
	
	/**
	 * Sent by viewRunnable when the stored entry marker is not "firthEnter"; the handler then
	 * deletes a folder and makes the overlay image dismissable by tap.
	 */
	private static final int SUCCESS_SHOW=3;
	private ImageView image_my3;
	/**
	 * Only a result with this request code and MyRecordActivity.RESULT_SCAN is treated as a
	 * scanned invite code in onActivityResult.
	 */
	private static final int REQUEST_CODE = 10;
	/**
	 * Shared between the version check callback, the parseData worker thread and the GET_DATA and
	 * EXCEPTION_DATA handler cases, which read whatever was assigned last.
	 */
	private ReturnInfo returnInfo;
	private static final int SUCCESS=7;
	private BaseApplication app;
	BaseApplication mApplication;
	private ImageView registerbut_navigation_set;
	private PreferenceUtil preferenceUtil;
	private String is_full;
	private String oauth_token;
	private String oauth_token_secret;
	private TextView tag_plus,registerbut_navigation_write;
	private Cursor cursor;
	private MySQLiteOpenHelper mySQLiteOpenHelper;
	/**
	 * Installed version code, filled in versionUpdate and compared with the server's code.
	 */
	private int currentVersionCode;
	private int count;
	private FragmentTransaction transaction;
	/**
	 * Set in onServiceConnected; onDestroy asks it whether the download was canceled before
	 * stopping the service.
	 */
	private DownloadService.DownloadBinder binder;
	private DisplayMetrics dm;
	/**
	 * True between onStart and onStop; the download service is started only while it holds.
	 */
	private boolean isDestroy=true;
	/**
	 * Tracks whether conn is bound, so that onDestroy unbinds only a bound connection.
	 */
	private boolean isBinded;
	private View get_trends;
	/**
	 * Carries the push registration id in msg.obj from the worker thread to postDeviceToken.
	 */
	private static final int UPDATA_DAT2=520;
	private static final int[] imgs = { 
		R.drawable.stuffing_002, R.drawable.stuffing_003, R.drawable.stuffing_004,R.drawable.stuffing_005 };
	private static final int GET_DATA=1;
	private static final int EXCEPTION_DATA=2;
	private RelativeLayout relativeLayout2;
	/**
	 * Ends up as the second column of the last row read from enter_bbqn; stays "" when the table
	 * has no rows.
	 */
	private String isEnter="";
	private boolean isFromNotification;
	/**
	 * Built with no Looper argument while the activity is constructed, so it uses the main thread
	 * and every case below may touch views.
	 */
	private Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SUCCESS_SHOW:
				try {
					// Errors while deleting are only printed, so the click listener is attached
					// either way.
					String foldername=FileUtils.SYSTEM_PATH+"/bbqn";
					Util.deleteFolder(foldername);
				} catch (Exception e) {
					e.printStackTrace();
				}
				setAdapterView();
				break;
			case SUCCESS:
				// The stored marker says the app was entered before, so the overlay image is
				// hidden at once.
				image_my3.setVisibility(View.GONE);
				break;
			case GET_DATA:
				// A code of "1" from the invite lookup: shows the server message and opens the
				// invitation screen with the invited user's info.
				showShortToast(returnInfo.getMessage()+"");
				Bundle bun=new Bundle();
				bun.putSerializable("returnInfo", returnInfo.getInvite_user_info());
				openActivity(ShowInvitationActivity.class,bun);
				break;
			case EXCEPTION_DATA:
				showShortToast(returnInfo.getMessage());
				break;
			case UPDATA_DAT2:
				// The token comes from the worker thread in onCreate and is posted on the main
				// thread.
				String device_token=(String) msg.obj;
				postDeviceToken(device_token);
				break;	
			}
		};
	};


	   @Override
	   @SuppressLint("ResourceAsColor")
	    protected void onCreate(Bundle savedInstanceState) {
	        super.onCreate(savedInstanceState);
	        // 在使用SDK各组件之前初始化context信息，传入ApplicationContext
	        // 注意该方法要在setContentView方法之前调用
	        SDKInitializer.initialize(getApplicationContext());
	        setContentView(R.layout.activity_home);

	        context=this;
	        app=(BaseApplication)getApplication();
			dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			String screenResolution = "手机屏幕分辨率为:" + dm.widthPixels + "* " + dm.heightPixels;   
			
			image_my3 = (ImageView) findViewById(R.id.image_my3);
				// viewRunnable does its preference, push and database work off the main thread and
				// reports back through the handler.
				new Thread(viewRunnable).start();
				
			mApplication = (BaseApplication) this.getApplication(); 
			
			// The registration id is read on a worker thread and then handed to the handler, which
			// posts it to the server.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String device_token = UmengRegistrar.getRegistrationId(context);//device_tokens
					Message msg=handler.obtainMessage(UPDATA_DAT2,device_token);
					handler.sendMessage(msg);
				}
			}).start();
			
			// Sets up the analytics agent: debug mode, no automatic activity duration tracking,
			// and a refresh of its online configuration.
			MobclickAgent.setDebugMode(true);
			MobclickAgent.openActivityDurationTrack(false);
			MobclickAgent.updateOnlineConfig(this);

			 // Views and tabs must be bound here, because onResume's initView uses the radio
			 // buttons, relativeLayout2 and tabHost without null checks.
			 findViewById();
			 putVersionsByXutils();
			// Must run in onCreate, because onPause and onDestroy call mMapView, mBaiduMap and
			// mSearch without null checks.
			initLocation();
	        
			
    }
	
	// 获取服务器上的升级信息
		private void putVersionsByXutils() {
			// Asks the server for version data; a parsed reply goes to versionUpdate, while a
			// failure or an unparsable reply does nothing.
			RequestParams param = new RequestParams();
			param.put("pass", "YOUR_VERSION_PASS");
			RequstClient.get(new BaseApplication().getUri("/Settings/get_version"), param,
					new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
						@Override
						public void onStart() {
							super.onStart();
						}

						@Override
						public void onSuccess(String getResult) {
							super.onSuccess(getResult);
							// A null body skips parsing; ParseByGson returning null also skips the
							// update check.
							if (getResult != null) {
								String jsonStr = getResult.toString();
								returnInfo = ParseByGson.initParseByGson().getInfoByGson(jsonStr,
										context);
								if (null != returnInfo) {
									versionUpdate(returnInfo.getVersion(),
											returnInfo.getVersion_code(),
											returnInfo.getCompulsory(),
											returnInfo.getUpdate_info());
								}
							}
						}
						@Override
						public void onFailure(String error, String message) {
							super.onFailure(error, message);
						}

						@Override
						public void onFinish() {
							super.onFinish();
						}

					}));
		}
		
		/**
		 * Only the integer codes decide: a server code of 12 against an installed 11 shows the
		 * dialog, and an equal or lower code shows nothing. The version name strings play no part
		 * in the decision.
		 */
		private void versionUpdate(String version,int versionCode,String mustUpdate,String message){
			PackageManager manager = this.getPackageManager();
			PackageInfo info;
			try {
				info = manager.getPackageInfo(this.getPackageName(), 0);
				String versionName = info.versionName;
				currentVersionCode = info.versionCode;
				if (versionCode > currentVersionCode) {
					showUpdateDialog(mustUpdate,message);
				}
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}		
		}
		
		
		
		/**
		 * A mustUpdate value of "2" marks a compulsory update: the dialog can't be canceled, and
		 * both the negative button and the back key end the process. Any other value lets the user
		 * dismiss it.
		 */
		private void showUpdateDialog(final String mustUpdate, String message) {
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.versions_title_string);
			if ("2".equals(mustUpdate)) { // 强制更新
				builder.setCancelable(false);
			}
			// A null or empty server message falls back to the default text resource.
			if (null != message && !"".equals(message)) {
				builder.setMessage(message + "");
			} else {
				builder.setMessage(R.string.versions_ts_string);
			}

			builder.setPositiveButton(R.string.now_update_string,
					new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// The flag is set in the application object so that onNewIntent can
							// start the download service again later.
							app.setDownload(true);
								// isDestroy is true only while the activity is started, which is
								// when this dialog can be clicked.
								if (isDestroy && app.isDownload()) {
									Intent it = new Intent(context,DownloadService.class);
									startService(it);
									// The service is both started and bound, so it keeps running
									// after onDestroy unbinds; onServiceConnected triggers the
									// actual download.
									bindService(it, conn, Context.BIND_AUTO_CREATE);
							}
							if ("2".equals(mustUpdate)) { // 强制
												
							}
						}
					});
			builder.setNegativeButton(R.string.no_say_string,
					new Dialog.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Declining a compulsory update closes the activity and ends the
							// process.
							if ("2".equals(mustUpdate)) { // 强制
								finish();
								System.exit(0);
							}
						}
					});

			final Dialog dialog = builder.create();
			// Touches outside the dialog are ignored, so only the buttons and the back key close
			// it.
			dialog.setCanceledOnTouchOutside(false);
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialogInterface,
						int keyCode, KeyEvent event) {
					// Runs on every back key event. Returning false leaves the key to the dialog's
					// default handling, after a plain dismiss or, for a compulsory update, after
					// the process has ended.
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						if ("2".equals(mustUpdate)) { // 强制
							finish();
							System.exit(0);
						} else {
							if (null != dialog) {
								dialog.dismiss();
							}
						}
					}
					return false;
				}
			});
			dialog.show();
		}
		
		/**
		 * Connection to DownloadService. On connect it stores the binder, registers the callback
		 * and starts the download; isBinded tracks the state for onDestroy.
		 */
		ServiceConnection conn = new ServiceConnection() {

			@Override
			public void onServiceDisconnected(ComponentName name) {
				// Android calls this only when the service connection is lost unexpectedly, not
				// after unbindService.
				isBinded = false;
			}

			@Override
			public void onServiceConnected(ComponentName name, IBinder service) {

				binder = (DownloadService.DownloadBinder) service;
				isBinded = true;
				binder.addCallback(callback);
	            // Start downloading
				binder.start();
			}
		};
		
		/**
		 * The download service reports through this callback; a "finish" result closes the home
		 * activity.
		 */
		private ICallbackResult callback = new ICallbackResult() {

			@Override
			public void OnBackResult(Object result) {
				if ("finish".equals(result)) {
					finish();
				}
			}
		};

		/**
		 * Sends the push registration id to the server as "machine_code"; the reply is not
		 * examined.
		 */
		private void postDeviceToken(String device_token) {
			RequestParams param = new RequestParams();
			param.put("machine_code", device_token);
			RequstClient.post(
				new BaseApplication().getUri("/Information/record_code"),
					param, new LoadCacheResponseLoginouthandler(context,
					new LoadDatahandler() {
						@Override
						public void onStart() {
								super.onStart();
							}
							@Override
							public void onSuccess(String getResult) {
								super.onSuccess(getResult);
							}
							@Override
							public void onFailure(String error, String message) {
								super.onFailure(error, message);
							}
							@Override
							public void onFinish() {
								super.onFinish();
							}
				}));
		}
		/**
		 * Runs on a worker thread. Removing "index_page" makes later reads fall back to 0, the
		 * first tab. The push agent is enabled unless the "tuisong" preference is true, and it
		 * defaults to false.
		 */
		private Runnable viewRunnable = new Runnable() {
			@Override
			public void run() {
				PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
				preferenceUtil.remove("index_page");
				ImageDownLoader.showDrawableImage(("drawable://" + R.drawable.page_icon_trend),image_my3, context);
				if (pushAgent == null) {
					pushAgent = PushAgent.getInstance(context);
				}
				boolean tuisong=preferenceUtil.getBoolean("tuisong", false);
				if(tuisong){
					pushAgent.disable();
				}else{
					pushAgent.enable();
				}
                // Reads every row of enter_bbqn and keeps only the last row's second column. The
                // cursor is closed and cleared before the handler is told what to do.
                mySQLiteOpenHelper=new MySQLiteOpenHelper(context);
                String sql = "select * from enter_bbqn";
                cursor = mySQLiteOpenHelper.selectCursor(sql,new String[]{});
            	while (cursor.moveToNext()) {
	            	isEnter=cursor.getString(1);
            	}
            	cursor.close();
            	cursor=null;
            	// Only the exact marker "firthEnter" hides the overlay; anything else, including
            	// an empty table, goes to SUCCESS_SHOW.
            	if("firthEnter".equals(isEnter)){
            		handler.sendEmptyMessage(SUCCESS);
            	}else{
            		handler.sendEmptyMessage(SUCCESS_SHOW);
            	}
			}
		};
	
	/**
	 * Does not hide the overlay by itself: it only attaches a click listener that hides it when
	 * tapped.
	 */
	private void setAdapterView() {
		image_my3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				image_my3.setVisibility(View.GONE);
			}
		});
	}
	

	/**
	 * A scan result goes to the invite lookup. Every other result is handed to the share service's
	 * SSO handler chosen by resultCode, if one exists.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data){
		super.onActivityResult(requestCode, resultCode, data) ;
		/**使用SSO授权必须添加如下代码 */
				
		if(requestCode == REQUEST_CODE && resultCode == MyRecordActivity.RESULT_SCAN){
			
				// The scanned text arrives in the "result_code" extra.
				String code = data.getStringExtra("result_code");
				byCodeGetInfo(code);
		}else{
			UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.share");
			UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(resultCode) ;
			if(ssoHandler != null){
			   ssoHandler.authorizeCallBack(requestCode, resultCode, data);
			}
		}
	}

			/**
			 * Sends the scanned invite code with the stored OAuth token pair; the pair is sent as
			 * empty strings when none is stored. A non-empty reply is parsed in parseData.
			 */
			private void byCodeGetInfo(String invite_code) {
				PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		        String oauth_token = preferenceUtil.getString("oauth_token","");
		        String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
				RequestParams param = new RequestParams();
				param.put("invite_code", invite_code);
				param.put("oauth_token", oauth_token);
				param.put("oauth_token_secret", oauth_token_secret);
				RequstClient.get(new BaseApplication().getUri("/Invite/get_invite_info"), param,new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						if(!"".equals(getResult) && null!=getResult){
							parseData(getResult);
						}
					}

					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
					}

					@Override
					public void onFinish() {
						super.onFinish();
					}
					
				}));
				
			}

			/**
			 * Parses on a worker thread. A code of "1" posts GET_DATA and any other code posts
			 * EXCEPTION_DATA; both handler cases read the shared returnInfo.
			 */
			private void parseData(final String getResult) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult,context);
						if(returnInfo!=null){
							if("1".equals(returnInfo.getCode())){
								handler.sendEmptyMessage(GET_DATA);
							}else{
								handler.sendEmptyMessage(EXCEPTION_DATA);
							}
						}else{
							showShortToast("服务器有误。。请稍后重试");
						}
					}
				}).start();
			}
	
	@Override
	protected void findViewById() {
		// Tabs are added here in the order tab01 to tab04; initView and the radio listener select
		// them by tag, and onNewIntent selects them by index 0.
		tabHost = getTabHost();
		radioGroup = (RadioGroup) findViewById(R.id.tag_radiogroup);
		tag_plus = (TextView) findViewById(R.id.tag_plus);
		// Intent to tab mapping: ChoicenessParentActivity for tab01, FindActivity for tab02,
		// SecPlayActivity for tab03, UserMainActivity for tab04.
		messageIntent = new Intent(this,ChoicenessParentActivity.class);
		moreIntent = new Intent(this, FindActivity.class);
		searchIntent = new Intent(this,SecPlayActivity.class);
		infoIntent = new Intent(this,UserMainActivity.class);
		setUpIntent();
		//header
		registerbut_navigation_set=(ImageView) findViewById(R.id.registerbut_navigation_set);
		registerbut_navigation_write=(TextView) findViewById(R.id.registerbut_navigation_write);
		radioGroup = (RadioGroup) findViewById(R.id.tag_radiogroup);
		radioGroup.setBackgroundColor(Color.TRANSPARENT);
		radioSelect = (RadioButton) findViewById(R.id.tag_select);
		radioFound = (RadioButton) findViewById(R.id.tag_found);
		radioPayment = (RadioButton) findViewById(R.id.tag_payment);
		radioCenter = (RadioButton)findViewById(R.id.tag_center);
		get_trends = findViewById(R.id.get_trends);
		topLeftTitle = (TextView) findViewById(R.id.tv_cancel_navigation);
		topRightButton = (ImageView) findViewById(R.id.registerbut_navigation);
		// Each of these views shares onClick, which picks the action by view id.
		topRightButton.setOnClickListener(this);

		 tag_plus.setOnClickListener(this);
		 radioCenter.setOnClickListener(this);
		 registerbut_navigation_set.setOnClickListener(this);
		 registerbut_navigation_write.setOnClickListener(this);
		 relativeLayout2 = (RelativeLayout) findViewById(R.id.relativeLayout2);
	}

	/**
	 * All four tabs use the same indicator text; the radio group, not the tab widget, is what the
	 * user taps to switch.
	 */
	private void setUpIntent() {
		tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator("tab").setContent(messageIntent));
		tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator("tab").setContent(moreIntent));
		tabHost.addTab(tabHost.newTabSpec("tab03").setIndicator("tab").setContent(searchIntent));
		tabHost.addTab(tabHost.newTabSpec("tab04").setIndicator("tab").setContent(infoIntent));
	}

	@Override
	public void onResume(){
		super.onResume();
		// Frees cached bitmaps on every resume before the tab views may reload images.
		if(imageLoader!=null){
			imageLoader.clearMemoryCache();
			System.gc();
		}
		
		// Restores the saved tab and its header on every resume, then installs the radio listener
		// again.
		initView();
		if( null != mMapView ){
			mMapView.onResume() ;
		}
		
		// Clears the static image selection lists in Bimp; max is reset together with drr.
		if(null!=Bimp.bmp && !Bimp.bmp.isEmpty()){
			 Bimp.bmp.clear();
		 }
		 if(null!=Bimp.drr){
			 Bimp.drr.clear();
			 Bimp.max=0;
		 }
		 if(null!=Bimp.desn && !Bimp.desn.isEmpty()){
			 Bimp.desn.clear();
		 }
		 
		 getIndexUrl();
		getTrends();//判断是否有新的动态
	}
	
	// 获取服务器上index--url then check storage
	private void getIndexUrl() {
		// Fetches the index image data. The image and its fields are downloaded and stored again
		// only when the picture path changed or its cached file is gone.
		preferenceUtil=PreferenceUtil.getInstance(context);
		RequestParams param = new RequestParams();
		param.put("pass", "YOUR_PUSH_DATA_PASS");
		RequstClient.get(new BaseApplication().getUri("/Index/get_push_data"), param,new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {

			@Override
			public void onStart() {
				super.onStart();
			}

			@Override
			public void onSuccess(String getResult) {
				super.onSuccess(getResult);
				// An empty or null body, or an unparsable reply, leaves the cached image and
				// preferences untouched.
				if(!"".equals(getResult) && null!=getResult){
					ReturnInfo retInfo=ParseByGson.initParseByGson().getInfoByGson(getResult,context);
					if(retInfo==null){
						return;
					}
					String url=retInfo.getUrl();
					String picPath=retInfo.getPicpath();
					String ctype=retInfo.getCtype();
					String title=retInfo.getTitle();
					String desn=retInfo.getDesn();
					String tid=retInfo.getTid();
					String indexImg=preferenceUtil.getString("index_img", "");
					if(picPath!=null && !"".equals(picPath)){
						// Slashes become underscores to give one flat file name, matching
						// getBitmap. For example, a picpath of "a/b.jpg" that equals "index_img",
						// with PHOTO_DIR_INDEX/a_b.jpg present, skips the refresh.
						if(!indexImg.equals(picPath) || !(new File(FileUtils.PHOTO_DIR_INDEX+"/"+picPath.replace("/", "_")).exists())){
							// The folder is emptied before the new image is requested, so only one
							// index image is kept.
							FileUtils.clearDir(FileUtils.PHOTO_DIR_INDEX.getAbsolutePath());
							String imgPath=new BaseApplication().getImageUri(picPath);
							getBitmap(imgPath,picPath);
							// The preferences are written right away, while getBitmap is still
							// downloading on its own thread.
							preferenceUtil.saveString("index_url", url);
							preferenceUtil.saveString("index_img", picPath);
							preferenceUtil.saveString("index_ctype", ctype);
							preferenceUtil.saveString("index_title", title);
							preferenceUtil.saveString("index_desn", desn);
							preferenceUtil.saveString("index_tid", tid);
						}
					}else{
						// An empty picture path clears the cached file and the "index_img" key,
						// while the other index_ keys keep their old values.
						FileUtils.clearDir(FileUtils.PHOTO_DIR_INDEX.getAbsolutePath());
						preferenceUtil.remove("index_img");
					}
				}
			}
			@Override
			public void onFailure(String error, String message) {
				super.onFailure(error, message);
			}

			@Override
			public void onFinish() {
				super.onFinish();
			}

		}));
	
	}
	
//	获取图片存储为文件
	private void getBitmap(final String imgPath, final String picPath) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					byte[] imageBytes = FileUtils.getImage(imgPath);
			        if(!FileUtils.PHOTO_DIR_INDEX.exists()){  
			        	FileUtils.PHOTO_DIR_INDEX.mkdirs(); 
			        }  
			        String pic=picPath.replace("/", "_");
			        File file=new File(FileUtils.PHOTO_DIR_INDEX, pic);  
		            if(!file.exists()){    
		                file.createNewFile();  
		            }  
		    		FileUtils.saveBitmap(imageBytes, file.getAbsolutePath());
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}).start();
	}
	//判断是否有新的动态
		private void getTrends() {

			// Sends the stored OAuth token pair. The reply's "show_tips" boolean shows or hides
			// the trends marker, and a missing key or invalid JSON leaves the marker as it was.
			RequestParams param=new RequestParams();
			preferenceUtil=PreferenceUtil.getInstance(context);
		    String oauth_token=preferenceUtil.getString("oauth_token","");
		    String oauth_token_secret=preferenceUtil.getString("oauth_token_secret","");
		    param.put("oauth_token", oauth_token);
		    param.put("oauth_token_secret", oauth_token_secret);
		    RequstClient.get(new BaseApplication().getUri("/Index/get_trends"), param,
		    new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() {
			    @Override
			    public void onStart() {
			    	super.onStart();
			    }

			    @Override
			    public void onSuccess(String getResult) {
					super.onSuccess(getResult);
					if (getResult!=null) {
						try {
							boolean show_tips=new JSONObject(getResult).getBoolean("show_tips");
							if (show_tips) {
								get_trends.setVisibility(View.VISIBLE);
							}else{
								get_trends.setVisibility(View.GONE);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
							
					}
					
			    }
			    @Override
			    public void onFailure(String error, String message) {
				    super.onFailure(error, message);
			    }

			    @Override
			    public void onFinish() {
				    super.onFinish();
			    }

		    }));	
		}
	/**
	 * Maps the saved page 0 to 3 onto a radio button. Any other value checks nothing new, so the
	 * button already checked decides. The header is then styled for that tab, and a fresh radio
	 * listener replaces the previous one.
	 */
	@Override
	protected void initView() {
			preferenceUtil=PreferenceUtil.getInstance(context);
			int page=preferenceUtil.getInt("index_page", 0);
			switch (page) {
			case 0:
				radioSelect.setChecked(true);
				break;
			case 1:
				radioFound.setChecked(true);
				break;
			case 2:
				radioPayment.setChecked(true);
				break;
			case 3:
				radioCenter.setChecked(true);
				break;
			}
			// Header rules by tab: the first two show the search button, the third hides the
			// header layout and shows the write button, and the fourth shows the settings button.
			if(radioSelect.isChecked()) {
				radioSelect.setTextColor(getResources().getColor(R.color.title_layout_bg));
				radioFound.setTextColor(Color.BLACK);
				radioPayment.setTextColor(Color.BLACK);
				radioCenter.setTextColor(Color.BLACK);
				relativeLayout2.setVisibility(View.VISIBLE);
				registerbut_navigation_set.setVisibility(View.GONE);
				registerbut_navigation_write.setVisibility(View.GONE);
				topRightButton.setVisibility(View.VISIBLE);
				tabHost.setCurrentTabByTag("tab01");
			} else if (radioFound.isChecked()) {
				radioFound.setTextColor(getResources().getColor(R.color.title_layout_bg));
				radioSelect.setTextColor(Color.BLACK);
				radioPayment.setTextColor(Color.BLACK);
				radioCenter.setTextColor(Color.BLACK);
				relativeLayout2.setVisibility(View.VISIBLE);
				registerbut_navigation_set.setVisibility(View.GONE);
				registerbut_navigation_write.setVisibility(View.GONE);
				topRightButton.setVisibility(View.VISIBLE);
				tabHost.setCurrentTabByTag("tab02");
			} else if (radioPayment.isChecked()) {
				radioPayment.setTextColor(getResources().getColor(R.color.title_layout_bg));
				radioFound.setTextColor(Color.BLACK);
				radioSelect.setTextColor(Color.BLACK);
				radioCenter.setTextColor(Color.BLACK);
				registerbut_navigation_set.setVisibility(View.GONE);
				registerbut_navigation_write.setVisibility(View.VISIBLE);
				relativeLayout2.setVisibility(View.GONE);
				topRightButton.setVisibility(View.GONE);
				tabHost.setCurrentTabByTag("tab03");
			}  else if (radioCenter.isChecked()) {
				radioCenter.setTextColor(getResources().getColor(R.color.title_layout_bg));
				radioPayment.setTextColor(Color.BLACK);
				radioFound.setTextColor(Color.BLACK);
				radioSelect.setTextColor(Color.BLACK);
				registerbut_navigation_set.setVisibility(View.VISIBLE);
				registerbut_navigation_write.setVisibility(View.GONE);
				relativeLayout2.setVisibility(View.VISIBLE);
				topRightButton.setVisibility(View.GONE);
				tabHost.setCurrentTabByTag("tab04");
			}
			
			radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

				@Override
				public void onCheckedChanged(RadioGroup group, int ragId) {
					// Each case saves its tab index, so onResume restores the same tab later.
					switch (ragId) {
					case R.id.tag_select:
						relativeLayout2.setVisibility(View.VISIBLE);
						preferenceUtil.saveInt("index_page", 0);
						radioSelect.setTextColor(getResources().getColor(R.color.title_layout_bg));
						radioFound.setTextColor(Color.BLACK);
						radioPayment.setTextColor(Color.BLACK);
						radioCenter.setTextColor(Color.BLACK);
						registerbut_navigation_set.setVisibility(View.GONE);
						registerbut_navigation_write.setVisibility(View.GONE);
						topRightButton.setVisibility(View.VISIBLE);
						tabHost.setCurrentTabByTag("tab01");
						break;
					case R.id.tag_found:
						relativeLayout2.setVisibility(View.VISIBLE);
						preferenceUtil.saveInt("index_page", 1);
						radioFound.setTextColor(getResources().getColor(R.color.title_layout_bg));
						radioSelect.setTextColor(Color.BLACK);
						radioPayment.setTextColor(Color.BLACK);
						radioCenter.setTextColor(Color.BLACK);
						registerbut_navigation_set.setVisibility(View.GONE);
						registerbut_navigation_write.setVisibility(View.GONE);
						topRightButton.setVisibility(View.VISIBLE);
						tabHost.setCurrentTabByTag("tab02");
						break;
					case R.id.tag_payment:
						preferenceUtil.saveInt("index_page", 2);
						radioPayment.setTextColor(getResources().getColor(R.color.title_layout_bg));
						radioFound.setTextColor(Color.BLACK);
						radioSelect.setTextColor(Color.BLACK);
						radioCenter.setTextColor(Color.BLACK);
						relativeLayout2.setVisibility(View.GONE);
						registerbut_navigation_set.setVisibility(View.GONE);
						registerbut_navigation_write.setVisibility(View.VISIBLE);
						topRightButton.setVisibility(View.VISIBLE);
						tabHost.setCurrentTabByTag("tab03");
						break;
					// The user center is saved as page 3 only after the login and profile checks
					// pass. If the previous page was 2, the header layout stays hidden.
					case R.id.tag_center:
						int index_page=preferenceUtil.getInt("index_page", 0);
						if(index_page == 2){
							relativeLayout2.setVisibility(View.GONE);
						}
						radioCenter.setTextColor(getResources().getColor(R.color.title_layout_bg));
						radioPayment.setTextColor(Color.BLACK);
						radioFound.setTextColor(Color.BLACK);
						radioSelect.setTextColor(Color.BLACK);
						
						oauth_token=preferenceUtil.getString("oauth_token", "");
						String uid=preferenceUtil.getString("user_id", "");
						// An empty token or an empty "user_id" opens the login screen instead. For
						// example, token "abc" with uid "" leaves index_page at the old value, so
						// the next resume returns to the previous tab.
						if(!"".equals(oauth_token) && !"".equals(uid)){
							if(!"".equals(oauth_token) && !"".equals(oauth_token_secret) && !"".equals(uid)){
								is_full=preferenceUtil.getString("is_full", "");
								oauth_token=preferenceUtil.getString("oauth_token","");
								oauth_token_secret=preferenceUtil.getString("oauth_token_secret", "");
								
								// A stored "is_full" of "false" sends the user to complete the
								// profile without switching tabs; any other value shows tab04.
								if("false".equals(is_full)){
									openCompelteActivity();
									break;
								}else{
									relativeLayout2.setVisibility(View.VISIBLE);
									preferenceUtil.saveInt("index_page", 3);
									registerbut_navigation_set.setVisibility(View.VISIBLE);
									registerbut_navigation_write.setVisibility(View.GONE);
									topRightButton.setVisibility(View.GONE);
									tabHost.setCurrentTabByTag("tab04");
								}
							}
							
						}else{
							openActivity(loginActivity.class);
							break;
						}
						
					}
				}
			});
	}
	

	@Override
	public void onClick(View view) {
		// Dispatches header and plus-button clicks by view id.
		Bundle bun = new Bundle();
		preferenceUtil=PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		switch(view.getId()){
			case R.id.registerbut_navigation:
				openActivity(SearchIndexActivity.class);
				this.transitionLeft();
				break;
			case R.id.registerbut_navigation_set:
				if(preferenceUtil == null){
					preferenceUtil = PreferenceUtil.getInstance(context);
				}
				// With no stored "score_url", the settings button does nothing.
				String score_url=preferenceUtil.getString("score_url", "");
				if(!"".equals(score_url)){
					bun.putString("score_url", score_url);
					openActivity(PersonSetingActivity.class,bun);
					transitionLeft();
				}
				break;
			case R.id.tag_plus:
				openActivity(ShowImageActivity.class);
				transitionTop();
			break;
		}
	}
	//	------------------------活动跳转-------------------------//
	public void openCompelteActivity() {
			// Passes the "nomal" flag and the token fields as last read in the user center branch
			// of the radio listener.
			Bundle bundle = new Bundle();
			bundle.putString("flag", "nomal");
			bundle.putString("oauth_token", oauth_token);
			bundle.putString("oauth_token_secret",oauth_token_secret);
			openActivity(CompleteInfoActivity.class, bundle);
			transitionLeft();
	}
	
	// 百度MapView
	MapView mMapView ;
	BaiduMap mBaiduMap ; 
	private GeoCoder mSearch;
	
	/**
	 * The activity is registered as the geocoder listener in initLocation, but both callbacks
	 * ignore their results.
	 */
	@Override  
	public void onGetGeoCodeResult(GeoCodeResult result) {  
	}  
  
	@Override  
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {  
	}  
	
	/**
	 * Holds the first fix's coordinates for the reverse geocode request.
	 */
	private LatLng mLatLng;
	
	
    boolean isFirstLoc = true; // 是否首次定位
    LocationClient mLocClient;
    /**
     * One listener instance is registered with mLocClient in initLocation.
     */
    public MyLocationListenner myListener = new MyLocationListenner();
    /**
     * Order matters: the map view and geocoder must exist before the client starts, because the
     * listener uses mBaiduMap and mSearch from its first callback on.
     */
    private void initLocation(){
			//定位导航控件
			mMapView = (MapView) findViewById(R.id.bmapView) ; 
			mBaiduMap = mMapView.getMap();
			// 开启定位图层
			mBaiduMap.setMyLocationEnabled(true);
			// 地理编码初始化
			mSearch = GeoCoder.newInstance();
			// 定位初始化
			mLocClient = new LocationClient(context);
			// 设置地理编码监听
			mSearch.setOnGetGeoCodeResultListener(this);  
			mLocClient.registerLocationListener(myListener);
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);// 打开gps
			option.setCoorType("bd09ll"); // 设置坐标类型
			// Requests a fix every 1000 ms; the listener stops the client on its second callback.
			option.setScanSpan(1000);
			option.setAddrType("all");
			mLocClient.setLocOption(option);
			mLocClient.start();
    }
    
    /**
     * Counts handled fixes: the first callback processes the location and any later one stops the
     * client.
     */
    int index = 0;
    
    /* 定位SDK监听函数 */
    public class MyLocationListenner implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
        	// A null location is skipped, and so is any callback after onDestroy has cleared
        	// mMapView.
        	if (location == null || mMapView == null) {
                return;
            }
            // The first fix moves index from 0 to 1, updates the location layer, requests a
            // reverse geocode and saves the position. The next callback, about a second later,
            // reaches the else branch.
            if (index == 0) {
                index++;
                MyLocationData locData = new MyLocationData.Builder()
                        .accuracy(location.getRadius())
                        .direction(100).latitude(location.getLatitude())
                        .longitude(location.getLongitude()).build();
                
                mBaiduMap.setMyLocationData(locData);
                
                
				mLatLng = new LatLng(location.getLatitude(), location.getLongitude());  
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(mLatLng)) ;  
				
				// The listener set here replaces the activity as the geocoder listener, and it too
				// ignores every result.
				mSearch.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
					
					@Override
					public void onGetReverseGeoCodeResult(ReverseGeoCodeResult arg0) {
					}
					
					@Override
					public void onGetGeoCodeResult(GeoCodeResult arg0) {
						
					}
				});
				
				// Stored as "longitude,latitude", for example "116.4,39.9".
				StringBuilder sb = new StringBuilder() ; 
				sb.append(location.getLongitude() + ",");
				sb.append(location.getLatitude()) ; 
				
				// A local store, so the preferenceUtil field stays on the default file.
				PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context, "position_my");
				preferenceUtil.saveString("location",sb.toString());
				preferenceUtil.saveString("address",location.getAddrStr());
				
				MyLocationData locData2 = new MyLocationData.Builder()
						.accuracy(location.getRadius())
						.direction(100).latitude(location.getLatitude())
						.longitude(location.getLongitude()).build();
				mBaiduMap.setMyLocationData(locData2);
				
            } else {
                mLocClient.stop();
            }
            // Only the first callback moves the map camera to the fix.
            if (isFirstLoc) {
                isFirstLoc = false;
                LatLng ll = new LatLng(location.getLatitude(),
                        location.getLongitude());
                MapStatusUpdate u = MapStatusUpdateFactory.newLatLng(ll);
                mBaiduMap.animateMapStatus(u);
            }
        }

		@Override
		public void onReceivePoi(BDLocation arg0) {
			
			
		}

    }
	
	//再按一次返回键退出程序
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first key-down of a back press counts, so holding the key adds nothing.
		// Example: exitTime 0 and a press at 10000 show the toast and set exitTime to 10000; a
		// press at 11500 (1500 ms later) exits; a press at 12500 shows the toast again. Exactly
		// 2000 ms also exits.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if ((System.currentTimeMillis() - exitTime) > 2000) {  
				showShortToast(R.string.exit_app);
                exitTime = System.currentTimeMillis();   
            } else {
            	this.finish();
            	System.exit(0);
            }
			return true;
		}
		return super.dispatchKeyEvent(event);
	}
	
	
	
	@Override
	protected void onNewIntent(Intent intent) { //新界面
		// A new intent to the running activity selects the first tab and, if the download flag is
		// set while the activity is started, starts and binds the download service again.
		super.onNewIntent(intent);
		tabHost.setCurrentTab(0);
		if(isDestroy  && app.isDownload()){
			Intent it = new Intent(context,DownloadService.class);
			startService(it);
			bindService(it, conn, Context.BIND_AUTO_CREATE);
		}
		Log.e("TAG", " notification  onNewIntent");
	}
	
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// Re-enables the download service start after a stop.
		isDestroy=true;
	}
	
	@Override
    public void onPause() {
        super.onPause();
        // mMapView is non-null here because initLocation ran in onCreate and only onDestroy clears
        // it.
        mMapView.onPause();
    }
    
	@Override
	public void onStop() {
		super.onStop();
		// isDestroy starts true and is set false here; onStart sets it back to true.
		isDestroy=false;
	}
	
	/**
	 * Releases location, geocoder, image cache and map resources, then unbinds the download
	 * service if bound. The service is stopped only when the binder reports a cancel, so a
	 * download in progress can continue as a started service.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
 	        if(mLocClient!=null){
 	        	mLocClient.stop();
 	        }
 	        mSearch.destroy();
 	      //释放内存，加快回收  
 	        imageLoader.clearMemoryCache();
 	        mBaiduMap.setMyLocationEnabled(false);
 	        mMapView.onDestroy();  
 	        // Clearing the field makes any later location callback return early at its null check.
 	        mMapView = null;
 	      
 	        if(isBinded){
			unbindService(conn);
 	        }
	        if(binder!=null && binder.isCanceled()){
	        	Intent it = new Intent(this, DownloadService.class);
				stopService(it);
	        }
	}
	
}
