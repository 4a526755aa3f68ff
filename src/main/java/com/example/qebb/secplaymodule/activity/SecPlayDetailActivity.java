/*
 * Shows the details of one event, identified by the "id" extra in the launching intent. It fetches
 * the record with a GET request, parses it with Gson on a worker thread, and hands the result to a
 * main-thread Handler. Message 1 makes setData fill the views and store actData. Most click
 * handlers, the collect toggle and sharing read actData, so they do nothing until a load has
 * succeeded. Related events arrive through a delayed CAN_LOAD message. Tapping one of them
 * re-creates this same screen with the new id. onRestart repeats the whole load.
 */
package com.example.qebb.secplaymodule.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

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
import com.example.qebb.placemodule.activity.PlayPlaceActivity;
import com.example.qebb.secplaymodule.adapter.RelatedActivityAdapter;
import com.example.qebb.secplaymodule.adapter.SecPlayAdapter;
import com.example.qebb.secplaymodule.bean.SecActivityList;
import com.example.qebb.secplaymodule.bean.secDetail.ActData;
import com.example.qebb.secplaymodule.bean.secDetail.SecDetailResult;
import com.example.qebb.tools.ImageDownLoader;
import com.example.qebb.tools.MyDialog;
import com.example.qebb.tools.PreferenceUtil;
import com.example.qebb.tools.WebViewUtils;
import com.example.qebb.usercenter.OtherUserCenterActivity;
import com.example.qebb.views.NoScrollListView;
import com.example.qebb.views.RippleView;
import com.example.qebb.views.scroll.AlphaScrollView;
import com.google.gson.Gson;
import com.loopj.android.http.RequestParams;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

/**
 * Silences the lint warning for the anonymous Handler subclasses created as a field and inside the
 * collect-response parser below.
 */
@SuppressLint("HandlerLeak")
public class SecPlayDetailActivity extends BaseActivity implements View.OnClickListener,AlphaScrollView.OnScrollListener {

	//fixed text
	private PreferenceUtil preferenceUtil;
	/**解析失败*/
	private final int PARSE_ERROR = 101;
	/**点赞请求*/
	private final int LIKE_DATA = 105;
	/**点赞参数错误*/
	private final int LIKE_PARSE_ERROR = 107;
	/**更新相关活动*/
	private final int CAN_LOAD = 100;

	//fixed text END

	//Declare layout values START
	private Context context;

	private Button leftButton,rightButton;
	private ScrollView scrollView;
	private TextView textView_title,imageView_place_map,textView_sec_man,textView_sec_object,
	textView_sec_time,textView_sec_place
	,textView_sec_num,textView_sec_price,textView_secDetail_numPhone,textView_secdetail_title
	,textView_secs_price;
	private LinearLayout linear_call_phone,linear_user,linear_activity_price;
	private RelativeLayout relative_map;
	private RippleView textView_active_phone,textView_active_name;//指定控件对应的水波纹效果才能正常使用
	private ImageView imageView_sectop,collectImage,shareImage;
	/**
	 * Last raw-resource stream returned by openRaw. It is closed when openRaw is called again or
	 * in onDestroy.
	 */
	private InputStream is;
	/**
	 * Only the most recently decoded background bitmap is kept here, and onDestroy recycles it.
	 */
	private Bitmap bm;
	private WebView webView_content;
	private Intent intent;
	/**
	 * Created only in findViewById, so only the first load shows a progress dialog. The response
	 * callbacks set it to null after dismissing, so later reloads from onRestart skip it.
	 */
	private Dialog dialog;

	//ListView + Adapter
	private SecDetailResult detailResult;
	private SecPlayAdapter playAdapter;
	private NoScrollListView listview_hotActivity;
	/**
	 * Built on the first CAN_LOAD message, then reused on later loads by swapping in the new list.
	 */
	private RelatedActivityAdapter activityAdapter;

	//activity data
	private ActData actData;
	//activity id
	private String activityId="";
	//Declare layout values END

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// setContentView must come before findViewById, which binds the views and also starts the
		// network load.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_secplaydetail_layout);
		context = this;
		findViewById();
		// Wires listeners onto the views bound just above, so it has to run after findViewById.
		initView();
	}

	@Override
	protected void findViewById() {
		// Showing the dialog is best effort: any exception is swallowed, and loading goes on with
		// dialog possibly null, which both response callbacks check.
		try{
			dialog = MyDialog.showProgressBarDialog(context);
			dialog.show();
		}
		catch(Exception e){
		}
		intent = getIntent();
		Bundle bun = intent.getExtras();
		// With no extras, activityId keeps its default "" and is sent to the server as is.
		if(bun != null){
			activityId = bun.getString("id");
		}
		scrollView = (ScrollView) findViewById(R.id.scrollview_detail);
		textView_title = (TextView) findViewById(R.id.textView_title);
		leftButton = (Button) findViewById(R.id.tv_cancel_navigation);
		collectImage = (ImageView) findViewById(R.id.registerbut_navigation1);
		shareImage = (ImageView) findViewById(R.id.registerbut_navigation2);
		rightButton = (Button) findViewById(R.id.registerbut_navigation);

		linear_activity_price = (LinearLayout) findViewById(R.id.linear_activity_price);
		textView_sec_price = (TextView) findViewById(R.id.textView_sec_price);
		textView_sec_man =  (TextView) findViewById(R.id.textView_sec_man);
		textView_secs_price = (TextView) findViewById(R.id.textView_secs_price);
		textView_sec_time = (TextView) findViewById(R.id.textView_sec_time);
		textView_sec_num = (TextView) findViewById(R.id.textView_sec_num);
		textView_sec_place = (TextView) findViewById(R.id.textView_sec_place);
		textView_secdetail_title = (TextView) findViewById(R.id.textView_secdetail_title);
		textView_secDetail_numPhone = (TextView) findViewById(R.id.textView_secDetail_numPhone);
		textView_active_name = (RippleView) findViewById(R.id.textView_active_name);
		textView_active_phone = (RippleView) findViewById(R.id.textView_active_phone);
		imageView_sectop = (ImageView) findViewById(R.id.imageView_sectop);
		imageView_place_map = (TextView) findViewById(R.id.imageView_place_map);
		webView_content = (WebView) findViewById(R.id.webView_content);
		linear_call_phone = (LinearLayout) findViewById(R.id.linear_call_phone);
		relative_map = (RelativeLayout) findViewById(R.id.relative_map);
		linear_user = (LinearLayout) findViewById(R.id.linear_user);
		textView_sec_object = (TextView) findViewById(R.id.textView_sec_object);//适应人群
		listview_hotActivity = (NoScrollListView) findViewById(R.id.listview_hotActivity);
		// Styles the phone button before any data arrives; setData later decides whether it is
		// visible.
		textView_active_phone.setBackgroundResource(R.drawable.button_green);

		// Started only after every view is bound, because the response path writes into these
		// views.
		getActivityData();
	}
	
	@Override
	protected void onRestart() {
		super.onRestart();
		Log.e("TAG", "dddd");
		// Re-fetches the detail whenever the activity comes back from being stopped, for example
		// after the login or sign-up screens it opens. setData then re-renders the status button
		// and collect icon.
		getActivityData();
	}
	
	private void getActivityData(){
		// The preferences helper is fetched lazily, so the first call and every reload share one
		// instance.
		if(null == this.preferenceUtil){
			this.preferenceUtil = PreferenceUtil.getInstance(context);
		}
		String oauth_token = this.preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = this.preferenceUtil.getString("oauth_token_secret", "");
		// pos_num comes from a separate preference store named "position_my", key "location", and
		// is "" when nothing is saved there.
		String pos_num = PreferenceUtil.getInstance(context,"position_my").getString("location","");

		RequestParams param = new RequestParams();
		param.put("oauth_token", ""+oauth_token);
		param.put("oauth_token_secret", ""+oauth_token_secret);
		param.put("id", ""+activityId);
		param.put("pos_num", ""+pos_num);

		// The path is resolved by BaseApplication.getUri. The response passes through
		// LoadCacheResponseLoginouthandler before reaching the callbacks below.
		RequstClient.get(new BaseApplication().getUri("/Newactivity/get_act_detail"), param,
				new LoadCacheResponseLoginouthandler(context, new LoadDatahandler() { 
		
					@Override
					public void onStart() {
						super.onStart();
					}
			
					@Override
					public void onSuccess(String getResult) {
						super.onSuccess(getResult);
						try{
							// The dialog is dismissed before the body is checked, so it disappears
							// even for an empty or unparsable response.
							if(null != dialog && dialog.isShowing()){
								dialog.dismiss();
								dialog = null;
							}
							// An empty or null body is silently ignored: no toast, and the screen
							// stays as laid out.
							if(null != getResult && !"".equals(getResult)){
								parseDataOrHandler(getResult);
							}
						}
						catch(Exception e){
							e.printStackTrace();
						}
					}
			
					@Override
					public void onFailure(String error, String message) {
						super.onFailure(error, message);
						// Failure path: close the dialog and show the network_not_well toast.
						// Nothing is retried until onRestart.
						if(null != dialog && dialog.isShowing()){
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

	@Override
	protected void initView() {
		// Starts with the not-collected icon. setData switches it to the collected icon only when
		// has_collect is "true".
		collectImage.setImageResource(R.drawable.activity_28);
		shareImage.setImageResource(R.drawable.icon_16);

		leftButton.setText(R.string.active_detail);
		rightButton.setVisibility(View.GONE);
		collectImage.setVisibility(View.VISIBLE);
		shareImage.setVisibility(View.VISIBLE);

		collectImage.setOnClickListener(this);
		shareImage.setOnClickListener(this);
		leftButton.setOnClickListener(this);
		textView_active_name.setOnClickListener(this);
		linear_call_phone.setOnClickListener(this);
		relative_map.setOnClickListener(this);
		linear_user.setOnClickListener(this);
		textView_active_phone.setOnClickListener(this);
		listview_hotActivity.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				try{
					// Reuses this activity's own intent and overwrites its "id" extra. recreate()
					// then rebuilds the activity with that intent, so findViewById reads the new
					// id and loads it.
					Intent intent = getIntent();
					intent.setClass(context, SecPlayDetailActivity.class);
					// Positions map straight to detailResult's activity list, which is also the
					// list the adapter was built from. Tapping row 2 therefore loads the id at
					// index 2. If detailResult is null the exception is only printed.
					intent.putExtra("id", detailResult.getActivity_list().get(position).getId());
					recreate();
				}catch(Exception e){
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onScroll(int scrollY) {

	}

	@Override
	public void onClick(View view) {
		// One bundle is shared by all branches; each branch fills only the keys its target screen
		// reads.
		Bundle bun = new Bundle();
		switch (view.getId()) {
		case R.id.textView_active_name:
			// Acts only when status is "1", the only status for which setData leaves this button
			// enabled. atype "2" opens a place page with the url, atype "3" dials the phone, and
			// any other atype goes to sign-up.
			if(null != actData && "1".equals(actData.getStatus())){
				if("2".equals(actData.getAtype())){
					bun.putString("contentValue", actData.getUrl());
					openActivity(PlaceDetailActivity.class,bun);
					transitionLeft();
				}
				else if("3".equals(actData.getAtype())){
					Uri uri = Uri.parse("tel:"+actData.getPhone());
					Intent intent = new Intent(Intent.ACTION_DIAL,uri);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
				}
				else{
					preferenceUtil = PreferenceUtil.getInstance(context);
					String oauth_token = preferenceUtil.getString("oauth_token", "");

					// Sign-up needs a stored oauth_token. Without one the user is sent to the
					// login screen and the bundle is dropped.
					if(oauth_token == null || "".equals(oauth_token)){
						openActivity(loginActivity.class);
						transitionLeft();
					}
					else{
						bun.putString("title", actData.getTitle());
						bun.putString("person_num", actData.getAllow_num());
						bun.putString("price", actData.getPrice());
						bun.putString("aid", actData.getId());
						bun.putString("dtype", actData.getDtype());
						if(null != actData.getNew_enter()){
							bun.putString("uname",actData.getNew_enter().getUname());
							bun.putString("phone",actData.getNew_enter().getPhone());
						}
						else{
							Log.e("TAG","new_enter is null");
						}
						// Concatenating with "" turns the price count into a string whatever its
						// field type is.
						bun.putString("price_num", actData.getPrice_num()+"");
						// SecSelectActivity is chosen only when both time_list and price_list are
						// present. If either is null, the simpler SignOldActivity gets the same
						// bundle without them.
						if(null != actData.getTime_list() && null != actData.getPrice_list()){
							bun.putSerializable("time_list", (Serializable) actData.getTime_list());
							bun.putSerializable("price_list", (Serializable) actData.getPrice_list());
							openActivity(SecSelectActivity.class,bun);
							transitionLeft();
						}
						else{
							openActivity(SignOldActivity.class,bun);
							transitionLeft();
						}
					}
				}	
			}
			break;
		case R.id.tv_cancel_navigation:
			finish();
			transitionRight();
			break;
		case R.id.linear_call_phone:
		case R.id.textView_active_phone:

			if(null != actData){
				// ACTION_DIAL only opens the dialer with the number filled in; it does not place
				// the call.
				Uri uri = Uri.parse("tel:"+actData.getPhone());
				Intent intent = new Intent(Intent.ACTION_DIAL,uri);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
			break;
		case R.id.linear_user:
			// The organiser profile opens only when a user object came back and uid is not "0".
			if(null != actData && null != actData.getUser() && !"0".equals(actData.getUid())){
				bun.putString("uid", actData.getUser().getId());
				openActivity(OtherUserCenterActivity.class,bun);
			}
			break;
		case R.id.relative_map:
			if(null != actData){
				// pid is concatenated with "" so it is passed as a string whatever its field type
				// is.
				bun.putString("pid", actData.getPid()+"");
				openActivity(PlayPlaceActivity.class,bun);
			}
			break;
		case R.id.registerbut_navigation2:

			// Sharing waits for loaded data, because setData sets up the share title, link, image
			// and text at its end.
			if(null != actData){
				mController.openShare(this, false);
			}
			break;
		case R.id.registerbut_navigation1:
			// actData may still be null here; noteListPost then sends nothing.
			noteListPost(actData,context,collectImage);
			break;
		default:
			break;
		}
	}

	private void parseDataOrHandler(final String getResult){
		// Gson parsing runs off the main thread. The result is stored in detailResult, and the
		// main-thread handler gets 1 for code "1", 2 for any other code, or 3 for an unparsable
		// body. For 3 a toast says the data could not be loaded.
		new Thread(new Runnable() {

			@Override
			public void run() {
				// detailResult is written on the worker thread. The handler reads it only after
				// receiving the message sent afterwards.
				detailResult = parseData(getResult);
				if(null != detailResult){
					if("1".equals(detailResult.getCode())){
						handler.sendEmptyMessage(1);
					}
					else{
						handler.sendEmptyMessage(2);
					}
				}
				else{
					handler.sendEmptyMessage(3);
				}
			}
		}).start();
	}

	/**
	 * Runs on the main thread, which created it as a field. It turns parse outcomes 1, 2 and 3 and
	 * the delayed CAN_LOAD into UI updates.
	 */
	private Handler handler = new Handler(){

		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 3:
				showShortToast("获取数据失败！！");
				break;
			case 2:
				// Code other than "1": the toast shows the server's message text.
				showShortToast(""+detailResult.getMessage());
				break;
			case 1:
				setData();
				break;
				//更新相关活动
			case CAN_LOAD:
				// After a reload the existing adapter is refreshed in place rather than set again,
				// so the list view keeps its adapter.
				if(activityAdapter != null){
					activityAdapter.setActivity_list(detailResult.getActivity_list());
					activityAdapter.notifyDataSetChanged();
				}
				else{
					activityAdapter = new RelatedActivityAdapter(detailResult.getActivity_list(),context);
					listview_hotActivity.setAdapter(activityAdapter);
				}
				break;
			default:
				break;
			}
		}
	};

	//解析数据
	private SecDetailResult parseData(String getResult){
		// Any Gson exception, such as malformed JSON, leaves null. parseDataOrHandler turns that
		// into message 3.
		SecDetailResult detailResult = null;
		try{
			Gson gson = new Gson();
			detailResult = gson.fromJson(getResult, SecDetailResult.class);
		}
		catch(Exception e){}
		return detailResult;
	}

	private InputStream openRaw(int resId){
		// Closes the previously opened stream before opening a new one, so at most one raw stream
		// stays referenced through `is`.
		if(is != null){
			try{
				is.close();
			}catch(IOException e){
				e.printStackTrace();
			}
		}
		return getResources().openRawResource(resId);
	}

	private void setData(){
		// Runs on the main thread for message 1. If act_data is missing, nothing on screen
		// changes.
		actData = detailResult.getAct_data();
		if(null != actData){
			// has_collect is a string. Values other than "true" or "false" keep whatever icon is
			// showing.
			if("true".equals(actData.getHas_collect())){
				collectImage.setImageResource(R.drawable.activity_27);
			}
			else if("false".equals(actData.getHas_collect())){
				collectImage.setImageResource(R.drawable.activity_28);
			}

			if(!TextUtils.isEmpty(actData.getGet_desn_url()) && !TextUtils.equals("", actData.getGet_desn_url())){
				// The description page is loaded into the WebView only when its URL is non-empty;
				// otherwise the WebView keeps its earlier content.
				WebViewUtils.initWebViewUtils(webView_content, null, SecPlayDetailActivity.this).setWebView(actData.getGet_desn_url());
			}
			textView_secDetail_numPhone.setText(actData.getPhone());
			textView_secdetail_title.setText(actData.getTitle());
			if(null != actData.getScenic()){
				textView_sec_place.setText(actData.getScenic().getTitle());
			}
			textView_sec_num.setText(""+actData.getA_nums());
			textView_sec_time.setText(""+actData.getA_time());
			//判断是否可以选择票种
			if(null != actData.getAct_price_desn() && !"".equals(actData.getAct_price_desn())){
				// A non-empty price description swaps the price row for the single
				// textView_secs_price line. Otherwise the row is shown and that line is hidden.
				linear_activity_price.setVisibility(View.GONE);
				textView_secs_price.setVisibility(View.VISIBLE);
				textView_secs_price.setText(""+actData.getPrice());
			}
			else{
				textView_secs_price.setVisibility(View.GONE);
				linear_activity_price.setVisibility(View.VISIBLE);
				textView_sec_price.setText(actData.getPrice());
			}
			textView_sec_object.setText(actData.getA_object());
			BitmapFactory.Options opt = new BitmapFactory.Options();  
			// RGB_565 uses 2 bytes per pixel instead of 4 for ARGB_8888. A 200x200 background then
			// takes 80,000 bytes instead of 160,000.
			opt.inPreferredConfig = Bitmap.Config.RGB_565;   
			opt.inPurgeable = true;  
			opt.inInputShareable = true;
			// When a distance string is present it is shown as text. Otherwise the map_10 image is
			// decoded and set as the view's background.
			if(null != actData.getDistance() && !"".equals(actData.getDistance())){
				imageView_place_map.setText(actData.getDistance());
			}
			else{
				is = openRaw(R.drawable.map_10);
				bm = BitmapFactory.decodeStream(is,null,opt);  
				BitmapDrawable bd = new BitmapDrawable(getResources(), bm);  
				imageView_place_map.setBackgroundDrawable(bd);
			}
			// Both action buttons are made visible first. The status branches below then hide or
			// restyle them.
			textView_active_phone.setVisibility(View.VISIBLE);
			textView_active_name.setVisibility(View.VISIBLE);
			// Status "1" enables the sign-up button with white text. atype "3" hides it and leaves
			// only the phone button. atype "2" hides the phone button instead. Any other atype
			// shows both.
			if("1".equals(actData.getStatus())){
				textView_active_name.setBackgroundResource(R.drawable.button_2);
				textView_active_name.setTextColor(0xffffffff);
				if("3".equals(actData.getAtype())){
					textView_active_name.setText(R.string.me_select);
					textView_active_name.setVisibility(View.GONE);
				}
				else if("2".equals(actData.getAtype())){
					textView_active_phone.setVisibility(View.GONE);
					textView_active_name.setVisibility(View.VISIBLE);
					textView_active_name.setText(R.string.i_signup);
				}
				else{
					textView_active_name.setVisibility(View.VISIBLE);
					textView_active_name.setText(R.string.i_signup);
				}
				textView_active_name.setEnabled(true);
				textView_active_name.setClickable(true);
			}
			else if("2".equals(actData.getStatus())){
				is = openRaw(R.drawable.exitact);
				bm = BitmapFactory.decodeStream(is,null,opt);  
				BitmapDrawable bd = new BitmapDrawable(getResources(), bm);  
				textView_active_name.setBackgroundDrawable(bd);
				try {
					textView_active_name.setTextColor(Color.parseColor("#666666"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				textView_active_name.setEnabled(false);
				textView_active_name.setClickable(false);
				textView_active_name.setText(R.string.activity_topUp);
			}
			else if("3".equals(actData.getStatus())){
				is = openRaw(R.drawable.exitact);
				bm = BitmapFactory.decodeStream(is,null,opt);  
				BitmapDrawable bd = new BitmapDrawable(getResources(), bm);  
				textView_active_name.setBackgroundDrawable(bd);
				try {
					textView_active_name.setTextColor(Color.parseColor("#666666"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				textView_active_name.setEnabled(false);
				textView_active_name.setClickable(false);
				textView_active_name.setText(R.string.activity_end);
			}
			else if("4".equals(actData.getStatus())){
				is = openRaw(R.drawable.exitact);
				bm = BitmapFactory.decodeStream(is,null,opt);  
				BitmapDrawable bd = new BitmapDrawable(getResources(), bm);  
				textView_active_name.setBackgroundDrawable(bd);
				try {
					textView_active_name.setTextColor(Color.parseColor("#666666"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				textView_active_name.setEnabled(false);
				textView_active_name.setClickable(false);
				textView_active_name.setText(R.string.activity_close);
			}
			else if("8".equals(actData.getStatus())){
				is = openRaw(R.drawable.exitact);
				bm = BitmapFactory.decodeStream(is,null,opt);  
				BitmapDrawable bd = new BitmapDrawable(getResources(), bm);  
				textView_active_name.setBackgroundDrawable(bd);
				try {
					textView_active_name.setTextColor(Color.parseColor("#666666"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				textView_active_name.setEnabled(false);
				textView_active_name.setClickable(false);
				textView_active_name.setText(R.string.activity_ing);
			}

			if(null != actData.getUser()){
				textView_sec_man.setVisibility(View.VISIBLE);
				textView_sec_man.setText(actData.getUser().getNickname());
			}
			else{
				textView_sec_man.setVisibility(View.GONE);
			}
			// With at least one related event, the section title is shown and CAN_LOAD is sent
			// 1000 ms later from a main-thread Handler. With a null or empty list only the title
			// is hidden.
			if(detailResult.getActivity_list() != null && detailResult.getActivity_list().size() > 0){
				textView_title.setVisibility(View.VISIBLE);
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(CAN_LOAD);
					}
				}, 1000);

			}
			else{
				textView_title.setVisibility(View.GONE);
			}
			// The same full image URL feeds both the header image and the share content below.
			String imgPath = new BaseApplication().getImageUri(actData.getLpicpath());
			ImageDownLoader.displayImageView(imgPath, imageView_sectop,
					null, null, R.drawable.pic_default, R.drawable.pic_default, R.drawable.pic_default);

			shareUmeng(actData.getTitle(), actData.getFenxiang_url(),imgPath,actData.getContent(), 7);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(handler != null){
			// Drops messages already queued on the field handler, so queued parse results do not
			// reach views after destruction.
			handler.removeCallbacksAndMessages(null);
		}
		try{
			// Only the last stream and bitmap are tracked, so these are the ones released here.
			if(is != null){
				is.close();
			}
			if(bm != null && !bm.isRecycled()){
				bm.recycle();
				bm = null;
			}
		}catch(IOException e){
			e.printStackTrace();
		}
	}

	/**
	 * 点赞
	 */
	private void noteListPost(final ActData actData2,final Context context,final ImageView imageView){

		// Sends notes_id set to the event's id, plus the stored tokens. With no event loaded no
		// request is made. The body goes to the four-argument parseData overload, not the Gson
		// detail parser.
		RequestParams param = new RequestParams();

		PreferenceUtil preferenceUtil = PreferenceUtil.getInstance(context);
		String oauth_token = preferenceUtil.getString("oauth_token", "");
		String oauth_token_secret = preferenceUtil.getString("oauth_token_secret", "");
		param.put("oauth_token", oauth_token);
		param.put("oauth_token_secret", oauth_token_secret);

		if(null != actData2){
			param.put("notes_id", actData2.getId());

			RequstClient.post(new BaseApplication().getUri("/Newactivity/activity_like"), param,
			new LoadCacheResponseLoginouthandler(context,new LoadDatahandler() {
				@Override
				public void onStart() {
					super.onStart();
				}

				@Override
				public void onSuccess(String getResult) {

					super.onSuccess(getResult);
					// An empty body is only logged, so the collect icon keeps its state.
					if(getResult != null && !"".equals(getResult)){
						parseData(getResult,context,imageView,actData2);
					}
					else{
						Log.e("TAG","获取数据失败");
					}
				}

				@Override
				public void onFailure(String error, String message) {
					super.onFailure(error, message);
					MyDialog.showShortToast(R.string.network_not_well, context);
				}

				@Override
				public void onFinish() {
					super.onFinish();
				}})
					);
		}
	}
	/**
	 * 解析点赞返回数据
	 * login 4004
	 */
	private void parseData(final String getResult,final Context context,
			final ImageView textView_detail_like,final ActData actData2){
		// A new Handler is made for each response on the thread running this method, which needs a
		// Looper. It captures the icon and event to update.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(android.os.Message msg) {
				switch (msg.what) {
				case LIKE_DATA:
					ReturnInfo returnInfo = (ReturnInfo) msg.obj;
					// collect_status "1" switches to the not-collected state, with the empty icon
					// and a shrinking animation. "2" switches to collected, with the filled icon
					// and a growing animation. Updating actData keeps a later setData-free toggle
					// consistent with the icon.
					if("1".equals(returnInfo.getCollect_status())){
						try {
							actData2.setHas_collect("false");
						} catch (Exception e) {
							Log.e("ChoiceAdapter","类型转换错误");
						}
						textView_detail_like.setImageResource(R.drawable.activity_28);
						setZanAnim(R.anim.small_2_small, textView_detail_like, false);
					}
					else if("2".equals(returnInfo.getCollect_status())){
						try {
							actData2.setHas_collect("true");
						} catch (Exception e) {
							Log.e("ChoiceAdapter","类型转换错误");
						}
						textView_detail_like.setImageResource(R.drawable.activity_27);
						setZanAnim(R.anim.small_2_big, textView_detail_like, false);
					}
					break;
				case PARSE_ERROR:
					showShortToast("获取数据失败！！");
					break;
				case LIKE_PARSE_ERROR:
					ReturnInfo returnInfo2 = (ReturnInfo) msg.obj;
					showShortToast(""+returnInfo2.getMessage());
					break;
				}
			}
		};
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Parsed on a worker thread. Code "4004" goes to the login screen, and no message
				// is sent, so the icon is untouched. Code "1" sends LIKE_DATA. Any other code
				// toasts the server message, and a null result sends PARSE_ERROR.
				ReturnInfo returnInfo = ParseByGson.initParseByGson().getInfoByGson(getResult,context);
				if(null != returnInfo){
					if("4004".equals(returnInfo.getCode())){
						openActivity(loginActivity.class);
						transitionLeft();
					}
					else if("1".equals(returnInfo.getCode())){
						Message msg = handler.obtainMessage(LIKE_DATA, returnInfo);
						handler.sendMessage(msg);
					}
					else{
						Message msg = handler.obtainMessage(LIKE_PARSE_ERROR, returnInfo);
						handler.sendMessage(msg);
					}
				}
				else{
					handler.sendEmptyMessage(PARSE_ERROR);
				}
			}
		}).start();
	}

	/**
	 * set Zan效果
	 */
	private void setZanAnim(int animId,final View view,final boolean visible){
		// With visible true, the view is shown for the animation and hidden when it ends. Both
		// callers pass false, so the icon just animates in place.
		if(visible){
			view.setVisibility(View.VISIBLE);
		}
		Animation anim = AnimationUtils.loadAnimation(context, animId);
		view.startAnimation(anim);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}
			@Override
			public void onAnimationRepeat(Animation animation) {
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				if(visible){
					view.setVisibility(View.GONE);
				}
			}
		});
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is handled on key-up, first event only. Returning true stops the default
		// back handling from also finishing the activity, so the right-slide transition is used.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			finish();
			transitionRight();
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

}
